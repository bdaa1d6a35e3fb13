package mimr.ciiid.tp.core;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Debug output: messages to the current standard streams, filtered by priority, and a log file.
 */
public class Dbg {
    /** Name of the part whose debug lines are written (for example "AlgorithmBorders"), or null */
    public static String section = null;

    /** Messages printed with a priority above this one are not shown */
    public static int priority = 1;

    /** Log file, or null when none is set */
    private static File logFile = null;

    /**
     * Sets the log file, creating its folders.
     * 
     * @param file
     *            the file that print, printError and log also write to
     */
    public static void setLogFile(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        logFile = file;
    }

    /**
     * Prints a message to standard out when p is not above the current priority.
     */
    public static void print(String msg, int p) {
        if (p <= priority) {
            System.out.println(msg);
            log(msg);
        }
    }

    /**
     * Prints an error message to standard error.
     */
    public static void printError(String msg) {
        System.err.println(msg);
        log(msg);
    }

    /**
     * Prints an error message to standard error when p is not above the current priority.
     */
    public static void printError(String msg, int p) {
        if (p <= priority) {
            printError(msg);
        }
    }

    /**
     * Appends a line to the log file, if one is set.
     */
    public static synchronized void log(String msg) {
        if (logFile == null) {
            return;
        }
        try (FileWriter fw = new FileWriter(logFile, true)) {
            fw.write(msg + "\n");
        } catch (IOException e) {
            System.err.println("Unable to write to log file " + logFile);
        }
    }

    /**
     * Returns the stack trace of t as a String.
     */
    public static String stackString(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Reports a fatal error and returns an Error for the caller to throw.
     */
    public static Error fatalError(String msg) {
        return fatalError(new Error(msg), msg);
    }

    /**
     * Reports a fatal error caused by t and returns an Error for the caller to throw.
     */
    public static Error fatalError(Throwable t, String msg) {
        printError(msg);
        log(stackString(t));
        return new Error(msg, t);
    }
}
