package mimr.ciiid.tp.gui.components;

import org.eclipse.swt.widgets.Display;

// SKELETON: to be written
public class Splash {
    public Splash(Display display) {
    }

    public double getPosition() {
        return 1;
    }

    public void loadIncrement(double percent) {
    }

    public void loadPosition(int percent) {
    }

    public void load(int fraction) {
    }
}
