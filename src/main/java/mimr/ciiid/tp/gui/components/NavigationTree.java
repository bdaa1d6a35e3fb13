package mimr.ciiid.tp.gui.components;

import mimr.ciiid.tp.gui.MainBase;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

// SKELETON: to be written
public class NavigationTree {
    public NavigationTree(Shell s, Composite treeArea, Composite workArea, MainBase main) {
    }

    public void drawCurrent() {
    }

    public String generateConfigFile() {
        return "";
    }

    public void importConfigFile(String config) {
    }

    public void dispose() {
    }

    public int getCurrentPosition() {
        return 0;
    }

    public void moveSelected(int position) {
    }

    public void moveSummary() {
    }

    public void resetForRun() {
    }

    public void setRunEnabled(boolean enabled) {
    }

    public String getOutputFolder() {
        return null;
    }

    public void setItemProcessing(int index) {
    }

    public void setItemComplete(int index, boolean result) {
    }

    public void setSummaryComplete(boolean result) {
    }
}
