package mimr.ciiid.tp.gui.components;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import mimr.ciiid.tp.core.Dbg;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * This class stores and displays standard out messages.
 */
public class StandardOutText {
	//Initialized UI Widgets
	private Label txtLabel = null;
	protected StyledText txtOutput;
	
	protected Display display = null;
	protected Shell parentShell = null;
	protected Composite parent = null;
	protected Composite cmp = null;
	
	private String stdOutputStr = "";
	private String errOutputStr = "";
	private int textLength = 80;
	
	/**
	 * Built when the class loads, before any constructor can redirect System.out and System.err,
	 * so these keep printing to the console streams that were active at load time.
	 */
	public static final PrintStream STANDARDOUT = new PrintStream(System.out);
	public static final PrintStream STANDARDERR = new PrintStream(System.err);
	
	
	/**
	 * Constructing this widget redirects System.out and System.err for the whole JVM, so every
	 * later print from any code ends up in this text box.
	 */
	public StandardOutText(Display d, Composite parent, int style) {
		this.display = d;
		this.parent = parent;
		this.parentShell = parent.getShell();
		
		cmp = new Composite(parent, SWT.NONE);
		cmp.setSize(780, 240);
		RowLayout r = new RowLayout(SWT.HORIZONTAL);
		r.justify = true;
		cmp.setLayout(r);
		
		txtLabel = new Label(cmp, SWT.NONE);
		txtLabel.setText("Runtime Outputs");
		txtLabel.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.BOLD));
		
		//Initialize Output Text
		txtOutput = new StyledText(cmp, SWT.MULTI | SWT.V_SCROLL);
		txtOutput.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.NORMAL));
		txtOutput.setBackground(new Color(d, 255, 255, 255));
		txtOutput.setEditable(false);
		txtOutput.setVisible(false);
		txtOutput.setMenu(getMenu());
		
		resize();
		
		cmp.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				 resize();
			}
		});
		
		OutputStream stdOut = new OutputStream() {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// The PrintStream below hands over whole UTF-8 characters; each goes on as one char.
				for (char c : new String(b, off, len, StandardCharsets.UTF_8).toCharArray())
					write(c);
			}

			@Override
			public void write(int b) throws IOException {
				String s = Character.toString((char)b);
				
				//If newline, add to output and clear buffer
				if (s.matches("[\n\r]")) {
					// The "Running Workflow" test runs first, so such lines are bold blue even
					// when they also start with "Run" or "Completed".
					if (stdOutputStr.contains("Completed Running Workflow") || stdOutputStr.contains("Running Workflow"))
						append(stdOutputStr + s, new Color(display, 0, 0, 255), SWT.BOLD);
					else if (stdOutputStr.startsWith("Run") || stdOutputStr.startsWith("run") ||
							 stdOutputStr.startsWith("Completed") || stdOutputStr.startsWith("completed"))
						append(stdOutputStr + s, new Color(display, 0, 0, 255), SWT.NORMAL);
					else if (stdOutputStr.startsWith("Stop") || stdOutputStr.startsWith("Successfully Terminated") ||
							 stdOutputStr.startsWith("Workflow Already Running"))
						append(stdOutputStr + s, new Color(display, 255, 0, 0), SWT.BOLD);
					else
						append(stdOutputStr + s, new Color(display, 0, 0, 0), SWT.NORMAL);
					
					stdOutputStr = "";
				}
				else {
					stdOutputStr += s;
				}
				
				//If greater than length parameter of window
				if (stdOutputStr.length() > textLength) {
					//Break at last white space, if possible
					int pos = stdOutputStr.lastIndexOf(" ");
					// The text after the last space stays buffered. Without a space, the whole
					// buffer is emitted as a hard break.
					if (pos >= 0) {
						String temp = stdOutputStr.substring(0, pos) + "\n";
						append(temp, new Color(display, 0, 0, 0), SWT.NORMAL);
						stdOutputStr = stdOutputStr.substring(pos + 1);
					}
					else {
						append(stdOutputStr + "\n", new Color(display, 0, 0, 0), SWT.NORMAL);
						stdOutputStr = "";
					}
				}
			}
		};
		System.setOut(new PrintStream(stdOut, false, StandardCharsets.UTF_8));
		
		OutputStream stdErr = new OutputStream() {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				for (char c : new String(b, off, len, StandardCharsets.UTF_8).toCharArray())
					write(c);
			}

			@Override
			public void write(int b) throws IOException {
				String s = Character.toString((char)b);
				// Same buffering and wrapping rules as standard out, except that every chunk is
				// red.
				if (s.matches("[\n\r]")) {
					append(errOutputStr + s, new Color(display, 255, 0, 0), SWT.NORMAL);
					errOutputStr = "";
				}
				else {
					errOutputStr += s;
				}
				
				if (errOutputStr.length() > textLength) {
					//Break at last white space, if possible
					int pos = errOutputStr.lastIndexOf(" ");
					if (pos >= 0) {
						String temp = errOutputStr.substring(0, pos) + "\n";
						append(temp, new Color(display, 255, 0, 0), SWT.NORMAL);
						errOutputStr = errOutputStr.substring(pos + 1);
					}
					else {
						append(errOutputStr + "\n", new Color(display, 255, 0, 0), SWT.NORMAL);
						errOutputStr = "";
					}
				}
			}
		};
		System.setErr(new PrintStream(stdErr, false, StandardCharsets.UTF_8));
	}
	
	/**
	 * Method to be run on window resizing to automatically
	 * adjust height and width of the output text
	 */
	protected void resize() {
		//Resize text label to max width
		RowData txtLblData = new RowData();
		txtLblData.width = cmp.getBounds().width;
		txtLblData.height = 20;
		txtLabel.setLayoutData(txtLblData);
		
		//Resize text output to offset of text label width
		RowData txtOutputData = new RowData();
		// The output box is 30 px narrower and shorter than the composite to leave room for the
		// label row.
		txtOutputData.width = cmp.getBounds().width - 30;
		txtOutputData.height = cmp.getBounds().height - 30;
		// textLength follows the box width. The first call uses the 780x240 set above: 750 px wide
		// with an average char width of 7 gives 107.
		txtOutput.setLayoutData(txtOutputData);
		
		//Reset max character length of text box
		textLength = getMaximumTextWidth(txtOutput, txtOutputData);
	}
	
	/**
	 * Create drop down menu
	 * 
	 * @return	Menu context menu
	 */
	private Menu getMenu() {
		Menu menu = new Menu(parentShell, SWT.POP_UP);
        
        MenuItem itmSave = new MenuItem(menu, SWT.PUSH);
        itmSave.setText("Save Output Log");
        itmSave.addListener(SWT.Selection, new Listener() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
			 */
			@Override
			public void handleEvent(Event e) {
				save();
			}
        });
        
        MenuItem itmCopy = new MenuItem(menu, SWT.PUSH);
        itmCopy.setText("Copy Output Log");
        itmCopy.addListener(SWT.Selection, new Listener() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
			 */
			@Override
			public void handleEvent(Event e) {
				txtOutput.copy();
			}
        });
        
        MenuItem itmClear = new MenuItem(menu, SWT.PUSH);
        itmClear.setText("Clear Output Log");
        itmClear.addListener(SWT.Selection, new Listener() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
			 */
			@Override
			public void handleEvent(Event e) {
				txtOutput.setText("");
			}
        });
		
		return menu;
	}
	
	/**
	 * Append message to output display
	 * 
	 * @param string	Text to be added
	 * @param color		Color of text
	 * @param bold		Font style such as SWT.BOLD, etc.
	 */
	public void append(final String string, final Color color, final int bold) {
		// append may be called from any thread. asyncExec runs the update later on the UI thread,
		// keeping call order.
		display.asyncExec(new Runnable() {
			@Override
      		public void run() {
		        //Get original index of text and styles
				int start = txtOutput.getText().length();
		        // setText drops all styles, so the existing ranges are saved here and reapplied
		        // after the text is replaced.
		        StyleRange[] styleRanges = txtOutput.getStyleRanges();
		         
		        //Append text
				txtOutput.setText(txtOutput.getText() + string);
				// Moves the caret to the end and scrolls to the last line so the newest output
				// stays visible.
				txtOutput.setSelection(txtOutput.getText().length());  
				txtOutput.setTopIndex(txtOutput.getLineCount() - 1);
				txtOutput.setStyleRanges(styleRanges);
	        
				//Append style range to latest text
				StyleRange newStyle = new StyleRange();
				// start is the length before appending, so the new range covers exactly the
				// appended string.
				newStyle.start = start;
				newStyle.length = string.length();
				newStyle.foreground = color;
				newStyle.fontStyle = bold;
				txtOutput.setStyleRange(newStyle);
			}
		});
	}
	
	/**
	 * Save output screen to file
	 */
	private void save() 
	{
	    String[] filterExt = {"*.log", "*.txt", "*.*"};
	    FileDialog fd = new FileDialog(parentShell, SWT.SAVE);
	    fd.setText("Save");
	    fd.setFilterPath(System.getProperty("user.home"));
	    fd.setFilterExtensions(filterExt);
	    // open returns null when the dialog is cancelled.
	    String filename = fd.open();
	    if (filename != null) {
	    	writeToFile(new File(filename), txtOutput.getText());
	    }
	}
	
	/**
	 * Set display visibility
	 * 
	 * @param visible	Boolean for hide/unhide
	 */
	public void setVisible(Boolean visible) {
		txtOutput.setVisible(visible);
	}
	
	/**
	 * Resets the text box with a clear output
	 */
	public void reset() {
		txtOutput.setText("");
	}

	/**
	 * 
	 * Writes the given string contents to the given file.
	 * 
	 * @param file					The file on the local system to be written to.
	 * @param fileContents			The string content.
	 * @return						The success of writing string to file.
	 */
	private boolean writeToFile(File file, String fileContents) 
	{
		// An existing file is overwritten. Any failure is reported through Dbg and returns false.
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(file)))
		{
			bw.write(fileContents);
		} 
		catch (Exception ex) 
		{
			Dbg.printError("Unable to Write to File: " + file.getName());
			return false;
		}
		return true;	
	}  
	
	/**
	 * Gets maximum length of string which "probably" fits across the given StyledText.
	 * 
	 * @param txt		StyledText to measure.
	 * @param rd		RowData associated with StyledText
	 * @return			Maximum length of string per StyledText
	 */
	protected int getMaximumTextWidth(StyledText txt, RowData rd) {
		GC gc = new GC(txt);
	  	FontMetrics fm = gc.getFontMetrics();
	  	int charWidth = fm.getAverageCharWidth();
		gc.dispose();
		
		// The width is based on the average char width, so it is only approximate. A zero width
		// returns 0 instead of dividing by zero.
		return charWidth > 0 ? rd.width / charWidth : 0;
	}
}
