package mimr.ciiid.tp.gui.components;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import mimr.ciiid.tp.core.Workflow;
import mimr.ciiid.tp.filetypes.gtf.Bin;
import mimr.ciiid.tp.filetypes.gtf.GtfHistogram;
import mimr.ciiid.tp.gui.MainBase;
import mimr.ciiid.tp.gui.algorithm.xml.ParameterMap;
import mimr.ciiid.tp.gui.drawing.Histogram;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * The tree of the pipeline's stages, then a Summary item. Each item has a page in the work area,
 * shown through the work area's StackLayout when the item is selected; the stage pages hold the
 * configuration's fields, and the Summary page shows the results of a completed run.
 */
public class NavigationTree {
	/** Number of frames, icons/busy0.png to busy7.png, that a running item cycles */
	private static final int FRAMES = 8;
	private static final int FRAME_DELAY = 100;

	private static final String[] COVERAGE_KEYS = { "bamFolder", "outputFolder", "wigCutOff" };
	private static final String[] COVERAGE_DEFAULTS = { "", "", "0" };
	private static final String[] COVERAGE_DESCRIPTIONS = { "Folder holding the BAM files to read (every .bam in it)",
			"Folder that coverage, junctions and features.gtf are written to",
			"Bases whose coverage is not above this value are not written" };
	private static final String DEFAULT_ALGORITHM = "Transcripts";

	private static final int HISTOGRAM_WIDTH = 460;
	private static final int HISTOGRAM_HEIGHT = 320;

	private Display display = null;
	private Shell shell = null;
	private Composite workArea = null;
	private Tree tree = null;
	private ArrayList<NavigationTreeItem> items = new ArrayList<NavigationTreeItem>();
	private Image[] frames = new Image[FRAMES];

	private LinkedHashMap<String, Text> coverageFields = new LinkedHashMap<String, Text>();
	private Combo algorithmCombo = null;
	private Composite parameterArea = null;
	private LinkedHashMap<String, Control> parameterFields = new LinkedHashMap<String, Control>();
	private Composite results = null;

	/**
	 * Builds the tree in treeArea and one page per item in workArea.
	 * 
	 * @param s			the main window
	 * @param treeArea	the composite that holds the tree
	 * @param workArea	the composite, with a StackLayout, that holds the pages
	 * @param main		the main window's owner
	 */
	public NavigationTree(Shell s, Composite treeArea, Composite workArea, MainBase main) {
		this.shell = s;
		this.workArea = workArea;
		this.display = main.getDisplay();
		for (int i = 0; i < FRAMES; i++) {
			frames[i] = SWTResourceManager.getImage(NavigationTree.class, "/icons/busy" + i + ".png");
		}

		tree = new Tree(treeArea, SWT.SINGLE | SWT.BORDER);
		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				drawCurrent();
			}
		});
		for (String stage : Workflow.STAGES) {
			items.add(new NavigationTreeItem(tree, workArea, stage));
		}
		items.add(new NavigationTreeItem(tree, workArea, "Summary"));

		drawCoveragePage(items.get(0));
		drawFeaturesPage(items.get(1));
		drawSummaryPage(items.get(items.size() - 1));
		tree.setSelection(items.get(0).getTreeItem());
	}

	/* ******************* Pages ******************** */

	private void drawCoveragePage(NavigationTreeItem item) {
		Composite page = drawPage(item);
		for (int i = 0; i < COVERAGE_KEYS.length; i++) {
			coverageFields.put(COVERAGE_KEYS[i], drawText(page, COVERAGE_KEYS[i], COVERAGE_DESCRIPTIONS[i], COVERAGE_DEFAULTS[i]));
		}
		drawButtons(item, false, true);
	}

	private void drawFeaturesPage(NavigationTreeItem item) {
		Composite page = drawPage(item);
		drawLabel(page, "algorithm", "The feature detection algorithm to run");
		algorithmCombo = new Combo(page, SWT.DROP_DOWN | SWT.READ_ONLY);
		algorithmCombo.setItems(Workflow.ALGORITHMS);
		algorithmCombo.select(algorithmCombo.indexOf(DEFAULT_ALGORITHM));
		algorithmCombo.setToolTipText("The feature detection algorithm to run");
		algorithmCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				drawParameters(algorithmCombo.getText());
			}
		});

		parameterArea = new Composite(page, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		parameterArea.setLayout(layout);
		parameterArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		drawParameters(algorithmCombo.getText());
		drawButtons(item, true, true);
	}

	/**
	 * Replaces the parameter fields with those of the given algorithm, holding their defaults.
	 */
	private void drawParameters(String algorithm) {
		clear(parameterArea);
		parameterFields.clear();
		for (ParameterMap pm : Workflow.getAlgorithmRecord(algorithm).getParameterMap()) {
			if (pm.hasOptionList()) {
				drawLabel(parameterArea, pm.getParamName(), pm.getParamDesc());
				Combo combo = new Combo(parameterArea, SWT.DROP_DOWN | SWT.READ_ONLY);
				combo.setItems(pm.getOptionList().toArray(new String[0]));
				combo.select(Math.max(0, combo.indexOf(pm.getParamDefaultVal())));
				combo.setToolTipText(pm.getParamDesc());
				parameterFields.put(pm.getParamName(), combo);
			} else {
				parameterFields.put(pm.getParamName(), drawText(parameterArea, pm.getParamName(), pm.getParamDesc(), pm.getParamDefaultVal()));
			}
		}
		parameterArea.getParent().layout(true, true);
	}

	private void drawSummaryPage(NavigationTreeItem item) {
		Composite page = drawPage(item);
		results = new Composite(page, SWT.NONE);
		results.setLayout(new GridLayout(1, false));
		results.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		drawNoResults();
		drawButtons(item, true, false);
	}

	private void drawNoResults() {
		clear(results);
		new Label(results, SWT.NONE).setText("Run the pipeline to see its results here.");
		results.getParent().layout(true, true);
	}

	/**
	 * Shows where the run wrote its features, how many there are and a histogram of their lengths.
	 */
	private void drawResults() {
		clear(results);
		File gtf = new File(getOutputFolder(), "features.gtf");
		GtfHistogram lengths = new GtfHistogram(gtf);
		int count = 0;
		for (Bin b : lengths.bins) {
			count += b.frequency;
		}
		new Label(results, SWT.NONE).setText("Features written to " + gtf.getAbsolutePath());
		new Label(results, SWT.NONE).setText("Number of features: " + count);

		// The histogram sets its canvas bounds itself, so its composite has no layout.
		Composite holder = new Composite(results, SWT.NONE);
		GridData gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		gd.widthHint = HISTOGRAM_WIDTH;
		gd.heightHint = HISTOGRAM_HEIGHT;
		holder.setLayoutData(gd);
		Histogram histogram = new Histogram(display, shell, holder, "Feature Lengths (bases)", HISTOGRAM_HEIGHT, HISTOGRAM_WIDTH, 20,
				new Color(display, 255, 255, 255), new Color(display, 0, 0, 0), new Color(display, 0, 0, 255));
		histogram.setYAxisLabel("Features");
		histogram.addBins(lengths);
		results.getParent().layout(true, true);
	}

	private void clear(Composite c) {
		for (Control child : c.getChildren()) {
			child.dispose();
		}
	}

	/** Lays out a page: a heading over two columns of labels and fields. */
	private Composite drawPage(NavigationTreeItem item) {
		Composite page = item.getComposite();
		page.setLayout(new GridLayout(2, false));
		Label heading = new Label(page, SWT.NONE);
		heading.setText(item.getTreeItem().getText());
		heading.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		heading.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		return page;
	}

	private void drawLabel(Composite parent, String key, String description) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(key);
		label.setToolTipText(description);
	}

	private Text drawText(Composite parent, String key, String description, String value) {
		drawLabel(parent, key, description);
		Text text = new Text(parent, SWT.BORDER);
		text.setText(value);
		text.setToolTipText(description);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}

	/** Puts the page's Back and Next buttons on its last row. */
	private void drawButtons(NavigationTreeItem item, boolean back, boolean next) {
		if (back) {
			new StepButton(item, "< Back", -1).setLayoutData(new GridData(SWT.BEGINNING, SWT.END, false, true, next ? 1 : 2, 1));
		}
		if (next) {
			new StepButton(item, "Next >", 1).setLayoutData(new GridData(SWT.END, SWT.END, true, true, back ? 1 : 2, 1));
		}
	}

	/** Moves the selection by step items from the one whose page holds the button (Back -1, Next 1). */
	private class StepButton extends NavigationButton {
		StepButton(NavigationTreeItem nti, String text, final int step) {
			super(nti, SWT.PUSH);
			button.setText(text);
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					moveSelected(items.indexOf(navigationTreeItem) + step);
				}
			});
		}
	}

	/* ******************* Navigation ******************** */

	/**
	 * Shows the selected item's page in the work area.
	 */
	public void drawCurrent() {
		((StackLayout) workArea.getLayout()).topControl = items.get(getCurrentPosition()).getComposite();
		workArea.layout();
	}

	/**
	 * @return the index of the selected item
	 */
	public int getCurrentPosition() {
		if (tree.getSelectionCount() == 0) {
			return 0;
		}
		return tree.indexOf(tree.getSelection()[0]);
	}

	/**
	 * Selects the item at the given index and shows its page.
	 * 
	 * @param position	the item's index
	 */
	public void moveSelected(int position) {
		tree.setSelection(items.get(position).getTreeItem());
		drawCurrent();
	}

	/**
	 * Selects the Summary item and shows its page.
	 */
	public void moveSummary() {
		moveSelected(items.size() - 1);
	}

	/**
	 * Disposes the tree and its pages.
	 */
	public void dispose() {
		for (NavigationTreeItem item : items) {
			item.setRunning(false);
			item.getComposite().dispose();
		}
		tree.dispose();
	}

	/* ******************* Configuration ******************** */

	/**
	 * @return the configuration as "key = value" lines
	 */
	public String generateConfigFile() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Text> e : coverageFields.entrySet()) {
			sb.append(e.getKey()).append(" = ").append(e.getValue().getText()).append("\n");
		}
		sb.append("algorithm = ").append(algorithmCombo.getText()).append("\n");
		for (Map.Entry<String, Control> e : parameterFields.entrySet()) {
			sb.append(e.getKey()).append(" = ").append(getValue(e.getValue())).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Fills the pages from a configuration's "key = value" lines. Keys that the pages do not have
	 * are ignored, and fields whose keys are missing keep their values.
	 * 
	 * @param config	the configuration
	 */
	public void importConfigFile(String config) {
		LinkedHashMap<String, String> values = Workflow.parseConfig(config);
		for (Map.Entry<String, Text> e : coverageFields.entrySet()) {
			if (values.containsKey(e.getKey())) {
				e.getValue().setText(values.get(e.getKey()));
			}
		}
		String algorithm = values.get("algorithm");
		if (algorithm != null && algorithmCombo.indexOf(algorithm) >= 0) {
			algorithmCombo.select(algorithmCombo.indexOf(algorithm));
			drawParameters(algorithm);
		}
		for (Map.Entry<String, Control> e : parameterFields.entrySet()) {
			if (values.containsKey(e.getKey())) {
				setValue(e.getValue(), values.get(e.getKey()));
			}
		}
	}

	/**
	 * @return the output folder, or null when it is empty
	 */
	public String getOutputFolder() {
		String folder = coverageFields.get("outputFolder").getText().trim();
		return folder.isEmpty() ? null : folder;
	}

	private String getValue(Control field) {
		if (field instanceof Combo) {
			return ((Combo) field).getText();
		}
		return ((Text) field).getText();
	}

	private void setValue(Control field, String value) {
		if (field instanceof Combo) {
			Combo combo = (Combo) field;
			if (combo.indexOf(value) >= 0) {
				combo.select(combo.indexOf(value));
			}
		} else {
			((Text) field).setText(value);
		}
	}

	/* ******************* Run ******************** */

	/**
	 * Clears the marks and results of an earlier run.
	 */
	public void resetForRun() {
		for (NavigationTreeItem item : items) {
			item.setRunning(false);
			item.setRunResult(false);
			item.getTreeItem().setImage((Image) null);
		}
		drawNoResults();
	}

	/**
	 * Enables or disables the configuration's fields.
	 * 
	 * @param enabled	false while a run is in progress
	 */
	public void setRunEnabled(boolean enabled) {
		for (Text t : coverageFields.values()) {
			t.setEnabled(enabled);
		}
		algorithmCombo.setEnabled(enabled);
		parameterArea.setEnabled(enabled);
	}

	/**
	 * Marks the item as running: its icon cycles through the frames until it completes.
	 * 
	 * @param index	the item's index
	 */
	public void setItemProcessing(int index) {
		NavigationTreeItem item = items.get(index);
		item.setRunning(true);
		Thread animation = new Thread(new AnimatedTreeItem(display, frames, item, FRAME_DELAY));
		animation.setDaemon(true);
		animation.start();
	}

	/**
	 * Marks the item as complete, with a tick or a cross; a completed item starts the next one.
	 * 
	 * @param index		the item's index
	 * @param result	true when its stage succeeded
	 */
	public void setItemComplete(int index, boolean result) {
		complete(items.get(index), result);
		if (result && index + 1 < items.size()) {
			setItemProcessing(index + 1);
		}
	}

	/**
	 * Marks the Summary item as complete; after a successful run its page shows the results.
	 * 
	 * @param result	true when the run succeeded
	 */
	public void setSummaryComplete(boolean result) {
		complete(items.get(items.size() - 1), result);
		if (result) {
			drawResults();
		}
	}

	private void complete(NavigationTreeItem item, boolean result) {
		item.setRunResult(result);
		if (item.currentlyRunning()) {
			// Its AnimatedTreeItem then ends with the tick or the cross.
			item.setRunning(false);
		} else {
			item.getTreeItem().setImage(SWTResourceManager.getImage(NavigationTreeItem.class, result ? "/icons/tick.png" : "/icons/cross.png"));
		}
	}
}
