package mimr.ciiid.tp.gui.components;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

// SKELETON: to be written
public class NavigationTreeItem {
    public Composite getComposite() {
        return null;
    }

    public boolean currentlyRunning() {
        return false;
    }

    public TreeItem getTreeItem() {
        return null;
    }

    public boolean getRunResult() {
        return false;
    }
}
