/*
 * Animates a tree item's icon on a background thread. While the item reports it is running, each
 * frame is set on the UI thread and followed by a delay of that many milliseconds. When the run
 * ends, a tick or cross icon replaces the animation, chosen by the item's run result.
 */
package mimr.ciiid.tp.gui.components;

import mimr.ciiid.tp.core.Dbg;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wb.swt.SWTResourceManager;

public class AnimatedTreeItem implements Runnable{
	private Display display = null;
	private Image[] images = null;
	private int delay = 0;
	private NavigationTreeItem nti = null;
	private int count = 0;	

	public AnimatedTreeItem(Display d, Image[] images, NavigationTreeItem nti, int delay) {
			display = d;
			this.delay = delay;
			this.images = images;
			this.nti = nti;
	}

	@Override
	public void run() {
		// count starts at 0 and wraps to the last index, so with 3 images the frames go 0, 2, 1,
		// 0, … and the count test never ends the loop.
		while (count >= 0 && !display.isDisposed() && nti.currentlyRunning()) {
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					// The item is checked again because the run may have finished between the loop
					// test and this UI-thread call.
					if(nti.currentlyRunning())
						nti.getTreeItem().setImage(images[count]);
				}
			});
			// The delay is skipped once the run is over, so the final icon appears without
			// waiting.
			if(nti.currentlyRunning()){
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					Dbg.printError("Interupted Thread Exception");
				}
			}
			count--;
			if (count < 0) 
				count = images.length - 1;
		}
		// Once the display is disposed, no final icon can be set.
		if (display.isDisposed())
			return;
		display.syncExec(new Runnable(){
			@Override
			public void run() {
				if(nti.getRunResult())
					nti.getTreeItem().setImage(SWTResourceManager.getImage(NavigationTreeItem.class, "/icons/tick.png"));
				else
					nti.getTreeItem().setImage(SWTResourceManager.getImage(NavigationTreeItem.class, "/icons/cross.png"));
			}
	
		});
	}
}
