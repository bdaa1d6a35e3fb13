package mimr.ciiid.tp.gui.drawing;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

// SKELETON: to be written
public class GraphicUtils {
    public static Image createRotatedText(String text, Font font, Color foreground, Color background, int style) {
        return null;
    }
}
