/*
 * Stand-in for the border layout of the Swing-to-SWT layout library, which no package registry
 * serves. Written from this program's calls alone: children whose layout data is "North", "South",
 * "East", "West" or "Center" are placed along the edges and in the middle of the composite.
 */
package swing2swt.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class BorderLayout extends Layout {
    private int hgap;
    private int vgap;

    public BorderLayout() {
        this(0, 0);
    }

    public BorderLayout(int hgap, int vgap) {
        this.hgap = hgap;
        this.vgap = vgap;
    }

    private Control find(Composite composite, String region) {
        for (Control c : composite.getChildren()) {
            if (region.equals(c.getLayoutData()) && c.isVisible()) {
                return c;
            }
        }
        return null;
    }

    private Point size(Control c, boolean flushCache) {
        return c == null ? new Point(0, 0) : c.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
    }

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        Point n = size(find(composite, "North"), flushCache);
        Point s = size(find(composite, "South"), flushCache);
        Point e = size(find(composite, "East"), flushCache);
        Point w = size(find(composite, "West"), flushCache);
        Point c = size(find(composite, "Center"), flushCache);
        int width = Math.max(Math.max(n.x, s.x), w.x + c.x + e.x + 2 * hgap);
        int height = n.y + s.y + Math.max(c.y, Math.max(w.y, e.y)) + 2 * vgap;
        return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        Rectangle area = composite.getClientArea();
        int top = area.y, bottom = area.y + area.height, left = area.x, right = area.x + area.width;
        Control north = find(composite, "North");
        if (north != null) {
            int h = size(north, flushCache).y;
            north.setBounds(left, top, area.width, h);
            top += h + vgap;
        }
        Control south = find(composite, "South");
        if (south != null) {
            int h = size(south, flushCache).y;
            south.setBounds(left, bottom - h, area.width, h);
            bottom -= h + vgap;
        }
        Control west = find(composite, "West");
        if (west != null) {
            int w = size(west, flushCache).x;
            west.setBounds(left, top, w, Math.max(0, bottom - top));
            left += w + hgap;
        }
        Control east = find(composite, "East");
        if (east != null) {
            int w = size(east, flushCache).x;
            east.setBounds(right - w, top, w, Math.max(0, bottom - top));
            right -= w + hgap;
        }
        Control center = find(composite, "Center");
        if (center != null) {
            center.setBounds(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
        }
    }
}
