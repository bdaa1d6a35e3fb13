package mimr.ciiid.tp.gui.drawing;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Drawing helpers.
 */
public class GraphicUtils {

    /**
     * Draws the text into an image and returns it turned a quarter: SWT.UP turns it
     * counter-clockwise (it reads bottom to top), SWT.DOWN clockwise. An empty text gives a 1 px
     * wide image. The caller disposes the image.
     */
    public static Image createRotatedText(String text, Font font, Color foreground, Color background, int style) {
        Device device = font.getDevice();
        Image measure = new Image(device, 1, 1);
        GC gc = new GC(measure);
        gc.setFont(font);
        Point size = gc.textExtent(text);
        gc.dispose();
        measure.dispose();

        Image flat = new Image(device, Math.max(1, size.x), Math.max(1, size.y));
        gc = new GC(flat);
        gc.setFont(font);
        gc.setForeground(foreground);
        gc.setBackground(background);
        gc.fillRectangle(flat.getBounds());
        gc.drawText(text, 0, 0, true);
        gc.dispose();
        ImageData src = flat.getImageData();
        flat.dispose();

        ImageData dst = new ImageData(src.height, src.width, src.depth, src.palette);
        for (int x = 0; x < src.width; x++) {
            for (int y = 0; y < src.height; y++) {
                if (style == SWT.DOWN) {
                    dst.setPixel(src.height - 1 - y, x, src.getPixel(x, y));
                } else {
                    dst.setPixel(y, src.width - 1 - x, src.getPixel(x, y));
                }
            }
        }
        return new Image(device, dst);
    }
}
