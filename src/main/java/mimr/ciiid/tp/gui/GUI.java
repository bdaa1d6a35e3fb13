package mimr.ciiid.tp.gui;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Base class of the program's windows.
 */
public class GUI {

    /**
     * Centres the shell on the display's primary monitor.
     */
    public void center(Shell s, Display display) {
        Rectangle screen = display.getPrimaryMonitor().getBounds();
        Rectangle bounds = s.getBounds();
        s.setLocation(screen.x + (screen.width - bounds.width) / 2, screen.y + (screen.height - bounds.height) / 2);
    }
}
