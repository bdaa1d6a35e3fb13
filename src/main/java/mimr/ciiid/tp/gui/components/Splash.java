package mimr.ciiid.tp.gui.components;

import mimr.ciiid.tp.gui.GUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * A small window, centred on the screen, that shows a progress bar while the main window is being
 * built. Its position is a fraction from 0 to 1.
 */
public class Splash extends GUI {
	/** Milliseconds of event loop after each change, for GTK to paint it */
	private static final int PAINT_TIME = 40;

	private Display display = null;
	private Shell shell = null;
	private ProgressBar bar = null;
	private double position = 0;

	/**
	 * Opens the splash window on the given display.
	 * 
	 * @param display
	 *            the display to show it on
	 */
	public Splash(Display display) {
		this.display = display;
		shell = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP);
		shell.setImage(SWTResourceManager.getImage(Splash.class, "/icons/tp.png"));
		shell.setText("Loading");
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 15;
		layout.marginHeight = 15;
		shell.setLayout(layout);

		Label icon = new Label(shell, SWT.NONE);
		icon.setImage(SWTResourceManager.getImage(Splash.class, "/icons/tp.png"));
		Label title = new Label(shell, SWT.NONE);
		title.setText("NGS Analysis");
		title.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));

		bar = new ProgressBar(shell, SWT.HORIZONTAL | SWT.SMOOTH);
		bar.setMinimum(0);
		bar.setMaximum(100);
		GridData barData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		barData.widthHint = 300;
		bar.setLayoutData(barData);

		shell.pack();
		center(shell, display);
		shell.open();
		refresh();
	}

	/**
	 * @return the position of the progress bar, from 0 to 1
	 */
	public double getPosition() {
		return position;
	}

	/**
	 * Moves the progress bar on by the given percentage.
	 * 
	 * @param percent
	 *            the percentage to add, from 0 to 100
	 */
	public void loadIncrement(double percent) {
		setPosition(position + percent / 100);
	}

	/**
	 * Moves the progress bar to the given percentage.
	 * 
	 * @param percent
	 *            the new position, from 0 to 100
	 */
	public void loadPosition(int percent) {
		setPosition(percent / 100.0);
	}

	/**
	 * Moves the progress bar to the given fraction; at 1 the splash closes.
	 * 
	 * @param fraction
	 *            the new position, from 0 to 1
	 */
	public void load(int fraction) {
		setPosition(fraction);
		if (position >= 1) {
			shell.dispose();
		}
	}

	private void setPosition(double p) {
		position = Math.min(1, Math.max(0, p));
		bar.setSelection((int) Math.round(position * 100));
		refresh();
	}

	/** Runs the event loop for a moment, so that the splash paints its changes. */
	private void refresh() {
		final boolean[] painted = { false };
		display.timerExec(PAINT_TIME, new Runnable() {
			public void run() {
				painted[0] = true;
			}
		});
		while (!painted[0]) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
}
