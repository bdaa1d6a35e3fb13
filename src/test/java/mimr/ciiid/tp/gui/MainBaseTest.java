/*
 * Drives one MainBase window through its configuration workflow. The window is built once for the
 * whole class on the default display. The tests import an .ini file and regenerate it from the
 * navigation tree, save it and import it again, and run a one-read BAM set through every stage.
 * All tests share the same gui, so each one imports its own file first and replaces whatever an
 * earlier test left. Teardown drains pending events, points System.out and System.err back at
 * StandardOutText's streams, and disposes the main shell.
 */
package mimr.ciiid.tp.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMFileWriterFactory;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMSequenceRecord;
import mimr.ciiid.tp.gui.components.NavigationTreeItem;
import mimr.ciiid.tp.gui.components.StandardOutText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window with its navigation tree: importing, saving and running a configuration.
 */
public class MainBaseTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static Display display;
    private static MainBase gui;

    /**
     * Shared tail of every config. The round-trip assertions compare whole strings, so key order,
     * spacing and the trailing newline must match what generateConfigFile emits.
     */
    private static final String TLA = "wigCutOff = 3\nalgorithm = TLA\nheight = 9\nwidth = 8\ntolerance = 7\nlowCutOff = 6\n";

    @BeforeClass
    public static void open() {
        display = Display.getDefault();
        gui = new MainBase(display, null);
    }

    @AfterClass
    public static void close() {
        // readAndDispatch returns false once the queue is empty, so this drains leftover events
        // before the window goes away.
        while (display.readAndDispatch()) {
        }
        System.setOut(StandardOutText.STANDARDOUT);
        System.setErr(StandardOutText.STANDARDERR);
        gui.main.dispose();
    }

    private static File write(String name, String text) throws IOException {
        File f = new File(folder.getRoot(), name);
        // getBytes uses the platform charset, which is fine for these ASCII-only configs.
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    @Test
    public void importedConfigComesBackOut() throws IOException {
        String config = "bamFolder = /b\noutputFolder = /o\n" + TLA;
        assertTrue(gui.importFile(write("in.ini", config)));
        assertEquals(config, gui.nt.generateConfigFile());
    }

    @Test
    public void savedConfigImportsAgain() throws IOException {
        String config = "bamFolder = /s\noutputFolder = /t\n" + TLA;
        gui.importFile(write("a.ini", config));
        File saved = new File(folder.getRoot(), "saved.ini");
        assertTrue(gui.writeToFile(saved));
        // Loading a different config in between means the later re-import must really overwrite
        // bamFolder, algorithm and height, not just leave the earlier values in place.
        gui.importFile(write("b.ini", "bamFolder = /x\nalgorithm = Transcripts\nheight = 1\n"));
        assertTrue(gui.importFile(saved));
        assertEquals(config, gui.nt.generateConfigFile());

        // A file that cannot be written is not saved
        saved.delete();
        // A directory now sits where the saved file was.
        saved.mkdir();
        assertFalse(gui.save(config, null));
    }

    @Test
    public void runCompletesEveryStage() throws IOException {
        File bams = folder.newFolder("bam");
        SAMFileHeader header = new SAMFileHeader();
        header.setSortOrder(SAMFileHeader.SortOrder.coordinate);
        header.addSequence(new SAMSequenceRecord("chr1", 1000));
        SAMRecord r = new SAMRecord(header);
        r.setReadName("r");
        r.setReferenceName("chr1");
        r.setAlignmentStart(100);
        r.setCigarString("50M");
        r.setReadString("A".repeat(50));
        r.setBaseQualityString("I".repeat(50));
        // With presorted set to true the writer keeps records in the given order, and a single
        // record is trivially in coordinate order. The try block closes the writer, so the BAM is
        // complete before the run reads it.
        try (SAMFileWriter w = new SAMFileWriterFactory().makeBAMWriter(header, true, new File(bams, "r.bam"))) {
            w.addAlignment(r);
        }
        gui.importFile(write("run.ini", "bamFolder = " + bams + "\noutputFolder = " + folder.getRoot() + "/out\n" + TLA));

        // Presses Enter now and then, closing the message box that ends the run (the main
        // window, never opened, takes no keys).
        Runnable enter = new Runnable() {
            public void run() {
                for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
                    Event e = new Event();
                    e.type = type;
                    e.character = SWT.CR;
                    e.keyCode = SWT.CR;
                    display.post(e);
                }
                // Reschedules itself, so Enter is posted every 300 ms until the timer is
                // cancelled.
                display.timerExec(300, this);
            }
        };
        // Armed before jumpToRun, so key presses are already flowing while the run and its closing
        // message box go through the event loop.
        display.timerExec(300, enter);
        assertTrue(gui.jumpToRun());
        // Waits at most 30 seconds, dispatching events and sleeping when none are queued, until
        // every top-level item shows the tick.
        long end = System.currentTimeMillis() + 30000;
        while (!allTicked() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // A delay of -1 cancels the pending runnable, so no stray Enter events reach later tests.
        display.timerExec(-1, enter);
        assertTrue(allTicked());
    }

    private static boolean allTicked() {
        // The resource manager caches one Image per class and path, so the != check below compares
        // the same instance the tree items were given.
        Image tick = SWTResourceManager.getImage(NavigationTreeItem.class, "/icons/tick.png");
        // Only the top-level items of the first child Tree are checked, and an empty tree counts
        // as all ticked.
        for (TreeItem item : ((Tree) gui.cmpNavTree.getChildren()[0]).getItems()) {
            if (item.getImage() != tick) {
                return false;
            }
        }
        return true;
    }
}
