/*
 * Draws a histogram with three bins on a throwaway shell, writes it to a temporary PNG, reloads
 * the file and counts strongly blue pixels to show that the bars were filled.
 */
package mimr.ciiid.tp.gui.drawing;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * A histogram written to a file shows its bars.
 */
public class HistogramTest {

    @Test
    public void writtenPictureShowsBars() throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        Histogram h = new Histogram(display, shell, shell, 300, 300, 20, new Color(display, 255, 255, 255),
                new Color(display, 0, 0, 0), new Color(display, 0, 0, 255));
        h.addBin(5, 100);
        h.addBin(20, 100);
        h.addBin(10, 100);
        File png = File.createTempFile("histogram", ".png");
        png.deleteOnExit();
        h.writeToFile(png.getPath());
        shell.dispose();

        // load returns one ImageData per frame, and a PNG has a single frame.
        ImageData image = new ImageLoader().load(png.getPath())[0];
        int bluish = 0;
        for (int x = 0; x < image.width; x++) {
            for (int y = 0; y < image.height; y++) {
                // Mapping the pixel value through the palette works for both indexed and
                // direct-color images.
                RGB c = image.palette.getRGB(image.getPixel(x, y));
                // Blue must beat both red and green by more than 60, so white, black and blended
                // edge pixels are not counted.
                if (c.blue > c.red + 60 && c.blue > c.green + 60) {
                    bluish++;
                }
            }
        }
        assertTrue("bar fill pixels: " + bluish, bluish > 1000);
    }
}
