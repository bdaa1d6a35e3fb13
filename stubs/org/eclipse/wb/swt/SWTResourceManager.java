/*
 * Stand-in for the SWT resource manager of the GUI designer's runtime, which no package registry
 * serves. Written from this program's calls alone: it loads classpath images and fonts once and
 * keeps them for reuse.
 */
package org.eclipse.wb.swt;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {
    private static final Map<String, Image> images = new HashMap<String, Image>();
    private static final Map<String, Font> fonts = new HashMap<String, Font>();

    /**
     * @return the image at path on the classpath of clazz, loaded once; null when it is missing
     */
    public static Image getImage(Class<?> clazz, String path) {
        String key = clazz.getName() + '|' + path;
        Image image = images.get(key);
        if (image == null || image.isDisposed()) {
            try (InputStream is = clazz.getResourceAsStream(path)) {
                if (is == null) {
                    return null;
                }
                image = new Image(Display.getCurrent(), is);
            } catch (Exception e) {
                return null;
            }
            images.put(key, image);
        }
        return image;
    }

    /**
     * @return the font of that name, size and style, made once
     */
    public static Font getFont(String name, int size, int style) {
        String key = name + '|' + size + '|' + style;
        Font font = fonts.get(key);
        if (font == null || font.isDisposed()) {
            font = new Font(Display.getCurrent(), new FontData(name, size, style));
            fonts.put(key, font);
        }
        return font;
    }
}
