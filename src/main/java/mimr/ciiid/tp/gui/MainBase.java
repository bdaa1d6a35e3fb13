package mimr.ciiid.tp.gui;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import mimr.ciiid.tp.core.Dbg;
import mimr.ciiid.tp.core.Workflow;
import mimr.ciiid.tp.gui.components.NavigationTree;
import mimr.ciiid.tp.gui.components.StandardOutText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.wb.swt.SWTResourceManager;

import swing2swt.layout.BorderLayout;

/**
 * The base class used for creating an interface
 */
public class MainBase extends GUI {
    /** Display Window */
    protected Display display = null;

    /** Main Shell */
    protected Shell main = null;

    /** Background Composite */
    protected Composite cmpBackground = null;

    /** Main Centre Composite */
    protected Composite cmpCentre = null;

    /** Navigation Tree Composite */
    protected Composite cmpNavTree = null;

    /** Work Area Composite */
    protected Composite cmpWork = null;

    /** Navigation Tree Object - Holds navigation tree */
    protected NavigationTree nt = null;

    /** North Composite */
    protected Composite cmpNorth = null;

    /** Output Composite */
    protected Composite cmpOutput = null;

    /** Output Text Area */
    protected Text txtOutput = null;

    /** The current config file */
    protected File configFile = null;

    /** Toolbar */
    protected ToolBar tb = null;

    /** Output Text Holder */
    protected StandardOutText roc = null;

    // SASH FORMS
    /** Vertical Sash Form to hold the centre and output composites */
    protected SashForm verticalSash = null;

    /** Horizontal Sash Form to hold the navigation tree and work composites */
    protected SashForm horizontalSash = null;

    // PROCESSING OBJECTS
    /** Workflow to use for analysis */
    protected Workflow workflow = null;

    /** Thread to run workflow in */
    protected Thread workflowThread = null;

    /** Set to true if stopping workflow */
    protected boolean stopping = false;

    /** Set to true if workflow running */
    protected boolean running = false;

    /** Set to true if summary node is actively processing */
    protected boolean summary = false;

    /**
     * Initialize GUI components with the given display
     * 
     * @param display
     *            the main display to render the GUI components within
     * @param configFile
     *            a config file to open with the GUI being created - OPTIONAL
     */
    public MainBase(Display display, String configFile) {
        this.display = display;
        // Build order matters: each widget's parent must exist first. The output text (roc) and
        // the navigation tree are both used by importFile, so they are created before any config
        // file is loaded.
        main = drawMain();
        cmpBackground = drawBackgroundComposite(main);
        verticalSash = drawVerticalSash(cmpBackground);
        cmpCentre = drawWorkComposite(verticalSash);
        cmpOutput = drawOutputComposite(verticalSash);
        drawOutput(cmpOutput);
        horizontalSash = drawHorizontalSash(cmpCentre);
        cmpNorth = drawNorthComposite(main);
        drawToolBar(cmpNorth);
        cmpNavTree = drawNavTreeComposite(horizontalSash);
        cmpWork = drawEastComposite(horizontalSash);
        // The tree draws its pages into cmpWork, whose StackLayout shows one child at a time.
        nt = drawNavigationTree(main, cmpNavTree, cmpWork);
        nt.drawCurrent();

        // open config file if given
        if (configFile != null) {
            // A failed import is only reported; the window still opens, and configFile keeps its
            // current value (null here).
            importFile(new File(configFile));
        }

        // resize sash forms appropriately
        setSashWeight(horizontalSash, .4);
        setSashWeight(verticalSash, .80);
    }

    /* *************** GUI Widget Draw Methods ******************* */
    /**
     * Draw Main GUI window
     * 
     * @return main window
     */
    protected Shell drawMain() {
        final Shell s = new Shell();

        s.setImage(SWTResourceManager.getImage(MainBase.class, "/icons/tp.png"));
        s.setSize(850, 700);
        s.setText("RNA-eXpress NGS Analysis");
        s.setLayout(new BorderLayout());

        // Every close request asks for confirmation. Yes ends the whole JVM, including any running
        // workflow thread. No sets doit to false, which cancels the close.
        s.addListener(SWT.Close, new Listener() {

            @Override
            public void handleEvent(Event event) {
                MessageBox messageBox = new MessageBox(s, SWT.ICON_QUESTION | SWT.YES | SWT.NO);

                messageBox.setText("Close Confirmation");
                messageBox.setMessage("Are you sure you want to close this program? Active processing and unsaved configuration changes will be lost.");
                if (messageBox.open() == SWT.YES) {
                    System.exit(0);
                } else {
                    event.doit = false;
                }

            }

        });

        // Centre the shell before it is returned, so it opens centred when display() is called.
        center(s, display);

        return s;
    }

    /**
     * Display the main window
     */
    public void display() {
        // Blocks the calling thread until the main shell is disposed.
        main.open();
        // Event Loop - runs until the main window is disposed
        while (!main.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * Create and render background composite
     * 
     * @param s
     *            the shell to attach it to
     * @return the new background composite
     */
    protected Composite drawBackgroundComposite(Shell s) {
        Composite c = new Composite(s, SWT.NONE);
        c.setLayoutData("Center");
        c.setLayout(new FillLayout());
        return c;
    }

    /**
     * Create and render workflow/selected tool composite
     * 
     * @param s
     *            the SashForm to attach it to
     * @return the new work composite
     */
    protected Composite drawWorkComposite(SashForm s) {
        Composite c = new Composite(s, SWT.NONE);
        c.setLayout(new FillLayout());
        return c;
    }

    /**
     * Create and render north composite
     * 
     * @param s
     *            the shell to attach it to
     * @return the new north composite
     */
    protected Composite drawNorthComposite(Shell s) {
        Composite c = new Composite(s, SWT.NONE);
        c.setLayoutData("North");
        c.setLayout(new BorderLayout(5, 5));
        return c;
    }

    /**
     * Create and render the toolbar
     * 
     * @param c
     *            the composite to attach it to
     * @return the new toolbar
     */
    protected ToolBar drawToolBar(Composite c) {
        tb = new ToolBar(c, SWT.FLAT | SWT.RIGHT);
        tb.setLayoutData("Center");
        // The width is read from the parent's bounds at creation time. It is not updated when the
        // parent is later resized.
        tb.setSize(c.getBounds().width, 20);
        // Buttons appear in the order they are added: Import, Save, Save As, Reset, Stop, Run.
        drawOpenItem(tb);
        drawSaveItem(tb);
        drawSaveAsItem(tb);
        drawResetItem(tb);
        drawStopItem(tb);
        drawRunItem(tb);
        // The separators frame the toolbar on the south, north and west sides of the north
        // composite's BorderLayout.
        Label l1 = new Label(c, SWT.SEPARATOR | SWT.HORIZONTAL);
        l1.setLayoutData("South");
        Label l2 = new Label(c, SWT.SEPARATOR | SWT.HORIZONTAL);
        l2.setLayoutData("North");
        Label l3 = new Label(c, SWT.SEPARATOR | SWT.VERTICAL);
        l3.setLayoutData("West");
        return tb;
    }

    /**
     * Draw open item button on tool bar
     * 
     * @param tb
     *            the toolbar to add it to
     */
    protected void drawOpenItem(ToolBar tb) {
        ToolItem ti = new ToolItem(tb, SWT.NONE);
        ti.setToolTipText("Import Configuration File");
        ti.setImage(SWTResourceManager.getImage(MainBase.class, "/icons/open.png"));
        ti.setText("Import");
        ti.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                MainBase.this.open();
            }
        });
    }

    /**
     * Draw save item button on tool bar
     * 
     * @param tb
     *            the toolbar to add it to
     */
    protected void drawSaveItem(ToolBar tb) {
        ToolItem ti = new ToolItem(tb, SWT.NONE);
        ti.setToolTipText("Save Configuration File");
        ti.setImage(SWTResourceManager.getImage(MainBase.class, "/icons/save.png"));
        ti.setText("Save");
        ti.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The home folder is used only when no config file is set yet. Otherwise save
                // writes straight to configFile without a dialog.
                MainBase.this.save(nt.generateConfigFile(), System.getProperty("user.home"));
            }
        });
    }

    /**
     * Draw saveAs item button on tool bar
     * 
     * @param tb
     *            the toolbar to add it to
     */
    protected void drawSaveAsItem(ToolBar tb) {
        ToolItem ti = new ToolItem(tb, SWT.NONE);
        ti.setToolTipText("Save Configuration File");
        ti.setImage(SWTResourceManager.getImage(MainBase.class, "/icons/save.png"));
        ti.setText("Save As");
        ti.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                MainBase.this.saveAs(nt.generateConfigFile());
            }
        });
    }

    /**
     * Draw reset item button on tool bar
     * 
     * @param tb
     *            the toolbar to add it to
     */
    protected void drawResetItem(ToolBar tb) {
        ToolItem ti = new ToolItem(tb, SWT.NONE);
        ti.setToolTipText("Reload Default Analysis Pipeline");
        ti.setImage(SWTResourceManager.getImage(MainBase.class, "/icons/undo.png"));
        ti.setText("Reset");
        ti.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                MainBase.this.reset();
            }
        });
    }

    /**
     * Draw Run item button on tool bar
     * 
     * @param tb
     *            the toolbar to add it to
     */
    protected void drawRunItem(ToolBar tb) {
        ToolItem ti = new ToolItem(tb, SWT.NONE);
        ti.setToolTipText("Run Analysis");
        ti.setImage(SWTResourceManager.getImage(MainBase.class, "/icons/run.png"));
        ti.setText("Run");
        ti.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Only one workflow may run at a time; a second Run click is just logged.
                if (!running) {
                    jumpToRun();
                } else {
                    Dbg.print("Workflow Already Running. Cannot Start a second analysis", 1);
                }
            }
        });
    }

    /**
     * Draw Stop item button on tool bar
     * 
     * @param tb
     *            the toolbar to add it to
     */
    protected void drawStopItem(ToolBar tb) {
        ToolItem ti = new ToolItem(tb, SWT.NONE);
        ti.setToolTipText("Stop Analysis at Next Stage");
        ti.setImage(SWTResourceManager.getImage(MainBase.class, "/icons/cross.png"));
        ti.setText("Stop");
        ti.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Stop works in two stages. The first click asks the workflow to end after its
                // current stage. A second click while that request is pending offers a forced
                // stop. Clicks when nothing is running are ignored.
                if (running) {
                    if (stopping) {
                        immediateStopRun();
                    } else {
                        stopRun();
                    }
                }
            }
        });
    }

    /**
     * Create and render the east composite
     * 
     * @param s
     *            the SashForm object to add it to
     * @return the new east composite
     */
    protected Composite drawEastComposite(SashForm s) {
        Composite c = new Composite(s, SWT.NONE);
        // StackLayout shows one page at a time, and the navigation tree chooses which.
        c.setLayout(new StackLayout());
        return c;
    }

    /**
     * Create and render the output composite
     * 
     * @param s
     *            the SashForm object to add it to
     * @return the new output composite
     */
    protected Composite drawOutputComposite(SashForm s) {
        Composite c = new Composite(s, SWT.NONE);
        c.setLayout(new FillLayout());
        return c;
    }

    /**
     * 
     * Draw standard out text object
     * 
     * @param c
     *            the composite object created with the
     *            {@link #drawOutputComposite(SashForm)} method
     */
    private void drawOutput(Composite c) {
        // Must exist before importFile or run, both of which call roc.reset().
        roc = new StandardOutText(display, c, SWT.V_SCROLL);
        roc.setVisible(true);
    }

    /**
     * Draw navigation tree's containing composite
     * 
     * 
     * @param s
     *            the sashform to add it to
     * @return the new navigation tree composite
     */
    protected Composite drawNavTreeComposite(SashForm s) {
        Composite c = new Composite(s, SWT.NONE);
        c.setLayout(new FillLayout(SWT.HORIZONTAL));
        return c;
    }

    /**
     * Draw navigation tree
     * 
     * @param s
     *            the shell to attach tree to
     * @param c
     *            the composite holding the tree
     * @param main
     *            the work composite
     * @return the new navigation tree
     */
    protected NavigationTree drawNavigationTree(Shell s, Composite c, Composite main) {
        return new NavigationTree(s, c, main, this);
    }

    /**
     * Creates vertical sash form
     * 
     * @param s
     *            the component to attach the sash form
     * @return the sash form
     */
    protected SashForm drawVerticalSash(Composite s) {
        SashForm form = new SashForm(s, SWT.VERTICAL);
        // Seen as the colour of the sash dividers.
        form.setBackground(new Color(display, 180, 180, 180));
        form.setLayout(new FillLayout());
        return form;
    }

    /**
     * Creates horizontal sash form
     * 
     * @param s
     *            the component to attach the sash form
     * @return the sash form
     */
    protected SashForm drawHorizontalSash(Composite s) {
        SashForm form = new SashForm(s, SWT.HORIZONTAL);
        form.setBackground(new Color(display, 180, 180, 180));
        form.setLayout(new FillLayout());
        return form;
    }

    /* *********************** Config Management Methods **************************** */

    /**
     * Set the weight of a sash form
     * 
     * @param sash
     *            the sash form to resize
     * @param weight
     *            the desired weight [0,1]
     */
    private void setSashWeight(SashForm sash, double weight) {
        // Keeps the sash's current total and splits it into two parts. For example, a total of
        // 1000 with weight .4 gives 400 and 600. The cast truncates, and right takes the
        // remainder, so the sum stays the same.
        int totalWeight = 0;
        int weights[] = sash.getWeights();
        for (int i = 0; i < weights.length; i++) {
            totalWeight += weights[i];
        }
        int left, right;
        left = (int) (totalWeight * weight);
        right = totalWeight - left;
        sash.setWeights(new int[] { left, right });
    }

    /**
     * Open and load config.ini file
     */
    protected void open() {
        FileDialog fd = new FileDialog(main, SWT.OPEN);
        fd.setText("Open");
        fd.setFilterPath(System.getProperty("user.home"));
        String[] filterExt = { "*.ini", "*.*" };
        fd.setFilterExtensions(filterExt);
        String selected = fd.open();
        // A cancelled dialog returns null and changes nothing.
        if (selected != null) {
            importFile(new File(selected));
        }
    }

    /**
     * Import the given filename to nt
     * 
     * @param filename
     *            the filename to import
     * @param retainConfig
     *            True if current configFile should be retained, false to erase
     *            the current configFile
     * @return true if the import succeeded
     */
    public boolean importFile(File filename, boolean retainConfig) {
        // configFile is cleared when retainConfig is false, even if the import failed.
        boolean b = importFile(filename);
        if (!retainConfig) {
            configFile = null;
        }
        return b;
    }

    /**
     * Import the given filename to nt
     * 
     * @param filename
     *            the filename to import
     * @return true if the import succeeded
     */
    protected boolean importFile(File filename) {
        // The text always starts with a newline. Blank lines are dropped, and every kept line ends
        // with one newline.
        String config = "\n";
        try (BufferedReader br = new BufferedReader(new FileReader(filename))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.length() > 0)
                    config += line + "\n";
            }
        } catch (FileNotFoundException e) {
            Dbg.printError("Import Failed: Unable to Locate File to Import");
            return false;
        } catch (IOException e) {
            Dbg.printError("Import Failed: Failed to Read File");
            return false;
        }
        // configFile and the output reset are updated only after a successful read and import.
        nt.importConfigFile(config);
        configFile = filename;
        roc.reset();
        return true;
    }

    /**
     * Save the given fileContents to a newly selected file
     * 
     * @param fileContents
     *            the configurtion settings to save
     * @return true if save succeedeed
     */
    protected boolean saveAs(String fileContents) {
        String defaultFileLocation = getDefaultFileLocation();
        // Clearing configFile makes save show the file dialog. If the dialog is cancelled, the
        // previous file is restored.
        File originalConfigFile = configFile;
        configFile = null;
        if (!save(fileContents, defaultFileLocation)) {
            configFile = originalConfigFile;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Save the current file to a config.ini file
     * 
     * @param fileContents
     *            the file's contents
     * @param defaultFileLocation
     *            the default folder location to save the file (if no config
     *            file explicitly set)
     * @return true if the file was saved, false otherwise
     */
    protected boolean save(String fileContents, String defaultFileLocation) {
        File selected = null;
        // With no current file the user picks one, offered as config.ini in the *.ini filter.
        // Otherwise the current file is overwritten silently.
        if (configFile == null) {
            String ext = "*.ini";
            FileDialog fd = new FileDialog(main, SWT.SAVE);
            fd.setText("Save");
            fd.setFileName("config.ini");
            fd.setFilterPath(defaultFileLocation);
            String[] filterExt = { ext, "*.*" };
            fd.setFilterExtensions(filterExt);
            String filename = fd.open();
            if (filename != null)
                selected = new File(filename);
        } else {
            selected = configFile;
        }
        // Once written, the chosen file becomes configFile, so later saves skip the dialog.
        if (selected != null && writeToFile(selected, fileContents)) {
            configFile = selected;
            return true;
        }
        return false;
    }

    /**
     * Write specified contents to the given file
     * 
     * @param file
     *            the file to write contents to
     * @param fileContents
     *            the contents to write to the file
     * @return true if file was successfully written
     */
    protected boolean writeToFile(File file, String fileContents) {
        // FileWriter replaces any existing contents of the file.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
            bw.write(fileContents);
        } catch (FileNotFoundException ex) {
            Dbg.printError("File Not Found: Unable to Write to File");
            return false;
        } catch (IOException e) {
            Dbg.printError("File Access Error: Unable to Write To File");
            return false;
        }
        return true;
    }

    /**
     * Write the current configuration file to the given file.
     * 
     * @param file
     *            the file to write the configuration to
     * @return true if the operation succeeded
     */
    public boolean writeToFile(File file) {
        return writeToFile(file, nt.generateConfigFile());
    }

    /**
     * Reset the current configuration to the default settings
     */
    public void reset() {
        MessageBox messageBox = new MessageBox(main, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
        messageBox.setMessage("Do you really want to reset pipeline? Changes will be lost.");
        messageBox.setText("Reset Pipeline");
        int response = messageBox.open();
        if (response == SWT.YES) {
            // The old tree is disposed and a new default tree is built in the same composites.
            // cmpNavTree.layout() is needed so the new tree is laid out and shown.
            nt.dispose();
            nt = drawNavigationTree(main, cmpNavTree, cmpWork);
            nt.drawCurrent();
            cmpNavTree.layout();
            // After a reset, the next save asks for a new file.
            configFile = null;
        }
    }

    /* ******************* Run Methods ******************** */

    /**
     * Jump to summary folder and run
     */
    protected boolean jumpToRun() {
        // select summary folder
        int currentPos = nt.getCurrentPosition();
        nt.moveSummary();
        // run, and in case of error switch back to old node
        if (!run()) {
            nt.moveSelected(currentPos);
            return false;
        }
        return true;
    }

    /**
     * Run configuration file
     */
    protected boolean run() {
        return run(nt.generateConfigFile());
    }

    /**
     * Run configuration file
     * 
     * @param fileContents
     *            The current configuration
     */
    public boolean run(String fileContents) {
        roc.reset();
        if (configFile == null) {
            // This warning only tells the user. The save call below then opens the dialog.
            MessageBox mb = new MessageBox(main, SWT.ICON_WARNING | SWT.OK);
            mb.setText("Warning");
            mb.setMessage("The configuration file is not saved. " + System.getProperty("line.separator")
                    + "Please save file before continuing.");
            mb.open();
        }
        // A run always saves first: the workflow reads the saved file from disk, not the in-memory
        // tree.
        if (!save(fileContents, getDefaultFileLocation())) {
            MessageBox mb = new MessageBox(main, SWT.ICON_ERROR | SWT.OK);
            mb.setText("File Save Failed");
            mb.setMessage("Unable to Save File");
            mb.open();
            return false;
        }
        // Called with true, this also sets running to false, so running has to be set to true
        // afterwards, as below.
        setEnableRunControls(true);

        nt.resetForRun();
        // A new Workflow and Thread are made for each run, so the Stop actions act on the latest
        // run.
        workflow = new Workflow(configFile.getAbsolutePath(), this);
        workflowThread = new Thread(workflow);
        workflowThread.start();
        // Clears any stop request left over from an earlier run.
        stopping = false;
        running = true;
        return true;
    }

    /**
     * Stops the current thread (and subsequently workflow) immediately And
     * causes the Run/AutoRun button to be functional
     */
    public void immediateStopRun() {
        if (workflowThread != null) {

            // The thread is killed only when the user confirms; No leaves the pending stage-end
            // stop in place.
            MessageBox messageBox = new MessageBox(main, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            messageBox.setText("Force Run Interuption");
            messageBox.setMessage("Are you sure you want to interupt run? Forced run completion may result in corrupted files. Click No to allow run to complete safely at the end of this processing stage.");
            if (messageBox.open() == SWT.YES) {
                // Clears both flags at once, so the next Run click can start a new workflow.
                workflowThread.stop();
                running = false;
                stopping = false;
            }
        }
    }

    /**
     * Stops the current thread (and subsequently workflow) at the end of the
     * current processing stage
     */
    public void stopRun() {
        if (workflow != null) {
            // Only asks the workflow to end after its current stage. Setting stopping makes the
            // next Stop click offer a forced stop.
            workflow.setEarlyTerminate(true);
            stopping = true;
            Dbg.print("Stopping Workflow at Next Stage", 1);
        }
    }

    /**
     * Gets the application Display object
     * 
     * @return the display object
     */
    public Display getDisplay() {
        return display;
    }

    /**
     * Enables or disables the run controls and changes the mouse cursor
     * 
     * @param set
     *            true to enable the run controls, false to disable
     */
    public void setEnableRunControls(boolean set) {
        // running is the opposite of the flag: false marks a run in progress, and true ends it.
        running = !set;
        setActiveCursor(set);
        tb.setEnabled(set);
        nt.setRunEnabled(set);
    }

    /**
     * Sets the activeCursor for the home and workingDisplay
     * 
     * @param set
     *            true for default cursor and false for wait cursor
     */
    private void setActiveCursor(boolean set) {
        // true gives the arrow cursor; false gives the wait cursor. Both are the display's shared
        // system cursors.
        int cursortype = SWT.CURSOR_ARROW;
        if (!set)
            cursortype = SWT.CURSOR_WAIT;
        Cursor c = display.getSystemCursor(cursortype);
        main.setCursor(c);
        cmpWork.setCursor(c);
    }

    /**
     * Gets the default file location. If a config file has been loaded, its
     * location is automatically chosen, otherwise the output folder or the
     * user's home folder is chosen
     */
    private String getDefaultFileLocation() {
        String defaultFileLocation;
        // Order of preference: the loaded config file's folder, then the tree's output folder,
        // then the user's home folder.
        if (configFile != null) {
            defaultFileLocation = configFile.getParent();
        } else if (nt.getOutputFolder() != null) {
            // Creates the output folder if needed, so the save dialog can open in it.
            new File(nt.getOutputFolder()).mkdirs();
            defaultFileLocation = nt.getOutputFolder();
        } else {
            defaultFileLocation = System.getProperty("user.home");
        }
        return defaultFileLocation;
    }

    /******************* Notify Status Methods ***********************/

    /**
     * Called when a run starts
     */
    public void notifyRunStart() {
        // Stage 0 is the first item marked as processing.
        nt.setItemProcessing(0);
    }

    /**
     * Called when the status is updated
     * 
     * @param runStatus
     *            the run status
     */
    public void notifyStatusUpdate(int runStatus) {
        // set previous item as complete
        nt.setItemComplete(runStatus, true);
    }

    /**
     * Called when a run is complete
     * 
     * @param completionstatus
     *            the status from the last run
     */
    public void notifyRunComplete(boolean completionstatus) {
        // The summary node is marked with the run's status, and run controls are re-enabled before
        // the message box opens.
        nt.setSummaryComplete(completionstatus);
        setEnableRunControls(true);
        MessageBox mb = new MessageBox(main, SWT.ICON_WORKING | SWT.OK);
        mb.setText("Run Complete");
        mb.setMessage(completionstatus ? "Run Completed Successfully" : "Run Did Not Complete Successfully");
        mb.open();
    }

    /**
     * Called when an error is encountered during run
     * 
     * @param runStatus
     *            the run status causing error
     * @param errMsg
     *            the error message to provide to the user
     */
    public void notifyError(int runStatus, String errMsg) {
        // The failing stage is marked as failed before the user is told. Controls are enabled
        // again only after the message box closes.
        nt.setItemComplete(runStatus, false);
        MessageBox mb = new MessageBox(main, SWT.ICON_ERROR | SWT.OK);
        mb.setText("An Error Has Occured");
        mb.setMessage("Error: " + errMsg);
        mb.open();
        setEnableRunControls(true);
    }

    /**
     * Called when a run is terminated
     * 
     * @param runStatus
     *            the runStatus terminated at
     */
    public void notifyRunTerminate(int runStatus) {
        stopping = false;
        running = false;
        // The stage after runStatus, the one that would have run next, is marked as not completed.
        nt.setItemComplete(runStatus + 1, false);
    }

    /**
     * Gets the configFile
     * 
     * @return the configFile
     */
    public File getConfigFile() {
        return configFile;
    }

    /**
     * @return the workflow
     */
    public Workflow getWorkflow() {
        return workflow;
    }

}
