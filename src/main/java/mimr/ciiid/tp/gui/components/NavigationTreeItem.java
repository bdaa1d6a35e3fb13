package mimr.ciiid.tp.gui.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * One item of the navigation tree: its TreeItem, its page in the work area, and the state of its
 * stage in the current run. The run state is read by the item's AnimatedTreeItem thread.
 */
public class NavigationTreeItem {
	private TreeItem treeItem = null;
	private Composite composite = null;
	private volatile boolean running = false;
	private volatile boolean runResult = false;

	/**
	 * Adds an item to the tree and an empty page to the work area.
	 * 
	 * @param tree		the navigation tree
	 * @param workArea	the composite that holds the pages
	 * @param name		the item's text
	 */
	NavigationTreeItem(Tree tree, Composite workArea, String name) {
		treeItem = new TreeItem(tree, SWT.NONE);
		treeItem.setText(name);
		composite = new Composite(workArea, SWT.NONE);
	}

	/**
	 * @return the item's page in the work area
	 */
	public Composite getComposite() {
		return composite;
	}

	/**
	 * @return true while the item's stage is running
	 */
	public boolean currentlyRunning() {
		return running;
	}

	/**
	 * @return the item in the tree
	 */
	public TreeItem getTreeItem() {
		return treeItem;
	}

	/**
	 * @return true when the item's stage completed in the last run
	 */
	public boolean getRunResult() {
		return runResult;
	}

	void setRunning(boolean running) {
		this.running = running;
	}

	void setRunResult(boolean runResult) {
		this.runResult = runResult;
	}
}
