/*
 * Starts the application: gets the default SWT display and shows a splash, advancing it in random
 * steps while its position is below .90. It then builds MainBase with the optional config path and
 * runs that window's event loop. Any exception escaping this sequence is reported on standard
 * error and written to error.log.
 */
package mimr.ciiid.tp.gui;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import mimr.ciiid.tp.gui.components.Splash;
import mimr.ciiid.tp.gui.components.StandardOutText;

import org.eclipse.swt.widgets.Display;

/**
 * The Main class used for instantiating the GUI
 */
public class MainGUI {

    /** Application main Display window */
    protected Display display = null;

    /** Configuration file to load on startup - optional */
    protected String configFile = null;

    /**
     * Main for stand-alone GUI Instatiation
     * 
     * @param args
     *            command line arguments (unused)
     */
    @SuppressWarnings("unused")
    public static void main(String[] args) {
        // The instance is not kept; constructing it opens the interface and blocks inside the
        // event loop while the window is open.
        new MainGUI();
    }

    /**
     * Create MainGUI
     * 
     * @param configFile
     *            configuration file to load on startup
     */
    public MainGUI(String configFile) {
        // Must be set before open(), which passes it to MainBase; MainBase imports the file only
        // when the path is non-null.
        this.configFile = configFile;
        open();
    }

    /**
     * Create MainGUI
     */
    public MainGUI() {
        // configFile stays null here, so MainBase skips the startup import.
        open();
    }

    /**
     * Opens display
     */
    protected void open() {
        try {
            display = Display.getDefault();
            Splash s = new Splash(display);
            s.loadIncrement(1.0);
            while (s.getPosition() < .90) {
                int pos = (int) (Math.random() * 101);
                // don't overshoot by too much
                if ((s.getPosition() + pos) > 90) {
                    // Caps the step, e.g. position 0.5 plus a random 95 gives 95.5, above 90, so
                    // 90 is passed to loadPosition.
                    pos = 90;
                }
                s.loadPosition(pos);
            }
            MainBase main = new MainBase(display, configFile);
            s.load(1);

            // Blocks until the main shell is disposed.
            main.display();
        } catch (Exception ex) {
            StandardOutText.STANDARDERR.println("The RNA-eXpress User Interface Encountered an Unexpected Error and Was Closed");
            StandardOutText.STANDARDERR.println("More Information about this error is being written to the error.log file");
            try {
                // FileWriter without the append flag replaces any earlier error.log.
                BufferedWriter bw = new BufferedWriter(new FileWriter("error.log"));
                bw.write("The RNA-eXpress User Interface Encountered an Unexpected Error and Was Closed\n");
                bw.write("The following error was encountered:\n");
                // String.valueOf writes "null" for an exception without a message instead of
                // throwing.
                bw.write(String.valueOf(ex.getMessage()));
                bw.write("Please report this error on the forum at http://www.project.example/forum or email support@project.example");
                bw.flush();
                bw.close();
            } catch (IOException e) {
                StandardOutText.STANDARDERR.println("Unable to Write");
                StandardOutText.STANDARDERR.println("Original error: " + ex);
                StandardOutText.STANDARDERR.println("Write error: " + e);
                // Exits with status 1 only when the log cannot be written; otherwise open()
                // returns normally after logging.
                System.exit(1);
            }
        }
    }
}
