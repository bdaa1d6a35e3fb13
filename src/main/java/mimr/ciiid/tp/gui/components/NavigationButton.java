/*
 * Abstract base that creates an SWT button with the given style inside the tree item's composite.
 * It keeps that item so subclasses can reach it.
 */
package mimr.ciiid.tp.gui.components;

import org.eclipse.swt.widgets.Button;

public abstract class NavigationButton {
	protected Button button = null;
	protected NavigationTreeItem navigationTreeItem = null;
	
	public NavigationButton(NavigationTreeItem nti, int style){
		button = new Button(nti.getComposite(), style);
		navigationTreeItem = nti;
	}
	
	public void setLayoutData(Object layoutData){
		button.setLayoutData(layoutData);
	}
	
	public Object getLayoutData(){
		return button.getLayoutData();
	}
	
	public Button getButton(){
		return button;
	}
}
