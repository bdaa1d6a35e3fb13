package mimr.ciiid.tp.gui.drawing;

import java.util.ArrayList;
import java.util.Collections;

import mimr.ciiid.tp.core.Dbg;
import mimr.ciiid.tp.filetypes.gtf.Bin;
import mimr.ciiid.tp.filetypes.gtf.GtfHistogram;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Draws a bar histogram on a canvas, with axes, a title, axis labels and rotated scale labels.
 * Bins lie end to end along the x range.
 */
public class Histogram {
	private Display display;
	private ArrayList<HistogramBin> bins = new ArrayList<HistogramBin>();
	private String title;
	private int height;
	private int width;
	private int margin;
	private int yMargin;
	private int xMargin;
	private int binPadding = 0;
	private Composite comp;
	private Canvas canvas;
	private Color lineColor;
	private Color fillColor;
	private Color backgroundColor;
	private String xAxisLabel = "";
	private String yAxisLabel = "";
	private int maxYValue = 0;
	private ArrayList<Integer> yScale = new ArrayList<Integer>();
	private int yScaleInterval = -1;
	
	/**
	 * Constructor to provide nested histogram without title.
	 * 
	 * @param display
	 * @param shell
	 * @param comp
	 * @param height
	 * @param width
	 * @param margin
	 * @param backgroundColor
	 * @param lineColor
	 * @param fillColor
	 */
	public Histogram(Display display, Shell shell, Composite comp, int height, int width, int margin, Color backgroundColor, Color lineColor, Color fillColor) {
		this(display, shell, comp, "", height, width, margin, backgroundColor, lineColor, fillColor);
	}
	
	/**
	 * Constructor to provide nested histogram.
	 * 
	 * @param display
	 * @param shell
	 * @param comp
	 * @param title
	 * @param height
	 * @param width
	 * @param margin
	 * @param backgroundColor
	 * @param lineColor
	 * @param fillColor
	 */
	public Histogram(Display display, Shell shell, Composite comp, String title, int height, int width,  int margin, Color backgroundColor, Color lineColor, Color fillColor) {
		this.lineColor = lineColor;
		this.fillColor = fillColor;
		this.backgroundColor = backgroundColor;
		this.display = display;
		this.height = height;
		this.width = width;
		// The margin passed in gets an extra 20 px. xMargin and yMargin are recomputed from the
		// axis labels each time the background is drawn.
		this.margin = margin + 20;
		this.yMargin = margin;
		this.xMargin = margin;
		this.comp = comp;
		this.title = title;
		
		// The canvas must exist before listeners are attached, because addBin and the label
		// setters call redraw on it.
		drawCanvas(backgroundColor);
		
		canvas.addListener(SWT.Paint, new Listener() {
		      public void handleEvent(Event event) {
		    	drawCanvas(backgroundColor);

		        GC gc = event.gc;
		        drawBackground(gc);
		        drawBins(gc);
		      }
		});
		
		// Add save dialog
		addSaveDialog(shell);
      		
	}
	
	/**
	 * Setup core canvas on which items will be drawn.
	 * 
	 * @param backgroundColor
	 */
	private void drawCanvas(Color backgroundColor) {
		if (canvas != null) {
			return;
		}
			
		//Create canvas once; later calls keep it
		canvas = new Canvas(comp, SWT.NONE);
		canvas.setLayoutData(null);
		canvas.setBounds(0, 0, this.width, this.height);
		canvas.setBackground(backgroundColor);
	}
	
	/**
	 * Draw background including x-, y-axes and axis labels.
	 * 
	 * @param gc
	 */
	private void drawBackground(GC gc) {
		//Create x-axis
		Color fgColor = gc.getForeground();	
		gc.setForeground(lineColor);
        gc.setLineWidth(2);
        
        //Adjust margins based on diagram labels
        Image yAxisLabel = GraphicUtils.createRotatedText(String.valueOf(this.yAxisLabel), gc.getFont(), gc.getForeground(), gc.getBackground(), SWT.UP);
        // Margins grow with the labels. With margin 20 (so this.margin 40) and a rotated y-label
        // 14 px wide, xMargin is 68. A wider x-axis label raises yMargin and lifts the x-axis. The
        // axes span from xMargin to width - xMargin/2 and from yMargin/2 to height - yMargin.
        xMargin = margin + (yAxisLabel.getBounds().width * 2);
        yMargin = margin + (gc.textExtent(xAxisLabel).x * 2);

        //Draw y-axis
        gc.drawLine(xMargin, yMargin / 2, xMargin, this.height - yMargin);
        
        //Draw x-axis
        gc.drawLine(xMargin, this.height - yMargin, this.width - (xMargin / 2), this.height - yMargin);
        gc.setForeground(fgColor);
	 
        //Set title
        Font standardFont = gc.getFont();
        Font titleFont = new Font(this.display, "Helvetica", 14, SWT.BOLD);
        gc.setFont(titleFont);
        Point textSize = gc.textExtent(this.title);
        // Centres the title over the plot span. Width 500 and xMargin 60 give a span from 60 to
        // 470, centred at 265.
        gc.drawText(this.title, ((this.width - (xMargin / 2) - xMargin) / 2) + xMargin - (textSize.x / 2), yMargin / 4);
        gc.setFont(standardFont);
        titleFont.dispose();
        
        //Set x-axis label
        textSize = gc.textExtent(this.xAxisLabel);
        // The x-axis label is centred on the whole canvas width, not on the plot span.
        gc.drawText(this.xAxisLabel, (this.width / 2) - (textSize.x / 2), this.height - ((yMargin / 2) + 5));
    
        //Set y-axis label
        gc.drawImage(yAxisLabel, 5, ((this.height - yMargin - (yMargin / 2)) / 2) + (yAxisLabel.getBounds().height / 2));
        yAxisLabel.dispose();
	}

	/**
	 * Draw graph bins.
	 * 
	 * @param gc
	 */
	private void drawBins(GC gc) {
		int position = xMargin + this.binPadding;
	 
		if(bins.size() > 0) {
			// Every bar gets the same pixel width, whatever its numeric range. Integer division
			// leaves leftover pixels empty at the right: (500 - 30 - 60) / 9 = 45.
			int binWidth = (this.width - (xMargin / 2) - xMargin) / bins.size();
			int maxHeight = calculateMaxBinHeight();
			
			//Scale heights based on histogram height and maximum bin height
			//
			//For example, if the max_height is 500, histogram_height (without margins) is 300, and
			//the bin_height is 200, then 200 (bin_height) * 0.6 (300 / 500) = 120 (scaled_height).
			double heightScaleFactor = ((double)this.height - (this.yMargin * 2)) / maxHeight;

			for (HistogramBin hb : bins) {
				//Draw bars with given color
				Color bgColor = gc.getBackground();
				gc.setBackground(fillColor);
				int origAlpha = gc.getAlpha();
				// Alpha 100 of 255 makes the fill translucent. The original alpha is restored
				// right after the fill.
				gc.setAlpha(100);
				
				int scaledHeight = (int)(hb.getHeight() * heightScaleFactor);
				gc.fillRectangle(position, this.height - this.yMargin - scaledHeight, binWidth, scaledHeight);
				gc.setAlpha(origAlpha);
				
				//Draw outline for bars
				gc.setForeground(lineColor);
				gc.drawRectangle(position, this.height - this.yMargin - scaledHeight, binWidth, scaledHeight);
				gc.setBackground(bgColor);	
				
				//Set x-axis tick label
				gc.setForeground(new Color(this.display, 0, 0, 0));
		        Point textSize = gc.textExtent(hb.getTitle());
				gc.drawText(hb.getTitle(), position + ((binWidth / 2) - (textSize.x / 2)), this.height - this.yMargin + (textSize.y * 2));

		        //Add bin padding to current position
		        position = position + binWidth + this.binPadding;

		        //Add end-delimiting tick
		        gc.drawLine(position, this.height - this.yMargin, position, this.height - this.yMargin + 5);
		        
		        //Set x-axis scale
		        drawXScale(gc, hb, position, binWidth);
			}
			
			//Set right-most (last) x-axis tick label
	        HistogramBin lastBin = bins.get(bins.size() - 1);
			// After the loop, position is the right edge of the last bin. drawXScale subtracts
			// binWidth, so adding it here places the end value at that edge.
			drawXScale(gc, lastBin, String.valueOf(lastBin.getEnd()), position + binWidth, binWidth);
			
			//Set y-axis scale
			drawYScale(gc, heightScaleFactor);
		}
	}
	
	/**
	 * Draws a rotated x-axis scale label in a reduced font.
	 */
	private void drawXScale(GC gc, HistogramBin hb, String label, int position, int binWidth) {
		//Get font information and draw scale item
        Font font = reduceFontSize(this.display, gc.getFont(), 0.75);
        Image scaleLabel = drawXScaleItem(label, font, gc.getForeground(), gc.getBackground(), position);
        // Centres the rotated label on the bin's left edge, 8 px below the x-axis.
        gc.drawImage(scaleLabel, position - binWidth - (scaleLabel.getBounds().width / 2), this.height - this.yMargin + 8);
        scaleLabel.dispose();
        font.dispose();
	}
	
	/**
	 * Draws the bin's start value as x-axis scale label.
	 */
	private void drawXScale(GC gc, HistogramBin hb, int position, int binWidth) {
		drawXScale(gc, hb, String.valueOf(hb.getStart()), position, binWidth);
	}
	
	private Image drawXScaleItem(String label, Font font, Color foregroundColor, Color backgroundColor, int position) {
		return GraphicUtils.createRotatedText(label, font, foregroundColor, backgroundColor, SWT.UP);
	}
	
	/**
	 * Draws the y-axis scale values and ticks.
	 */
	private void drawYScale(GC gc, double scaleFactor) {
		populateYScale();
		
		if (yScale.size() > 0 && bins.size() > 0) {
			int textHeight = gc.textExtent(String.valueOf(yScale.get(0))).y;
	        
			Collections.sort(yScale);
			// Sorting in descending order puts the largest value first, so maxTextWidth measures
			// the widest number and all labels right-align against the axis.
			Collections.reverse(yScale);
			int maxTextWidth = gc.textExtent(String.valueOf(yScale.get(0))).x;
	        
			for (Integer scaleVal : yScale) {
	        	// Uses the same factor as the bars, so scale ticks line up with bar heights.
	        	// Values outside the plot, often the final value above the maximum, are logged and
	        	// skipped.
	        	int yPos = (int)(this.height - this.yMargin - (scaleVal * scaleFactor));
	        	
	        	if (yPos >= (this.yMargin / 2) && yPos <= (this.height - this.yMargin)) {
	        		//Add scale based on bins, but reduce font before drawing
	        		Font standardFont = gc.getFont();
	        		Font scaleFont = reduceFontSize(this.display, standardFont, 0.75);
	        		gc.setFont(scaleFont);
					gc.drawText(String.valueOf(scaleVal), (this.xMargin - maxTextWidth) - 4, yPos - (textHeight / 2));
					gc.drawLine(this.xMargin, yPos, this.xMargin - 5, yPos);
					gc.setFont(standardFont);
					scaleFont.dispose();
	        	}
	        	else {
	        		Dbg.printError("Histogram Error: Skipping " + String.valueOf(scaleVal) + " scale value", 3);
	        	}
	        }
		}
	}
	
	private Font reduceFontSize(Display display, Font standardFont, double reduction) {
		FontData[] fd = standardFont.getFontData();
		return new Font(display, reduceFontSize(fd, reduction));
	}
	
	/**
	 * Changes the heights of the given FontData elements in place and returns the same array.
	 */
	private FontData[] reduceFontSize(FontData[] fontData, double reduction){
		for (int i = 0; i < fontData.length; i++) {
			fontData[i].setHeight((int)(fontData[i].getHeight() * reduction));
		}
		
		return fontData;
	}
	
	/**
	 * Fills the y-axis scale values up to the first value above the maximum.
	 */
	private void populateYScale() {
		// The step depends on the largest frequency. Up to 10 it is 5, up to 100 it is 50, up to
		// 1000 it is 100, up to 10000 it is 500, and above that it is 2500. An explicit interval
		// overrides this.
		int value = 0;
		int scaleBreak = 5;
		
		this.yScale.clear();
		
		//Find optimal y-axis scale interval based on max value (if given)
		if (this.yScaleInterval == -1) {
			if (this.maxYValue > 10) {
				scaleBreak = 50;
			}
			if (this.maxYValue > 100) {
				scaleBreak = 100;
			}
			if (this.maxYValue > 1000) {
				scaleBreak = 500;
			}
			if (this.maxYValue > 10000) {
				scaleBreak = 2500;
			}
		}
		else {
			scaleBreak = this.yScaleInterval;
		}
		
		while (value <= this.maxYValue) {
			this.yScale.add(value);
			value += scaleBreak;
		}
		// Always adds one value past the maximum. With a maximum of 400: 0, 100, 200, 300, 400,
		// then 500.
		this.yScale.add(value);
	}
	
	/**
	 * Returns the maximum bin height.
	 * 
	 * @return
	 */
	private int calculateMaxBinHeight() {
		// Returns 0 when there are no bins.
		int maxHeight = 0;
		for (HistogramBin hb : bins) {
			if (hb.getHeight() > maxHeight) {
				maxHeight = hb.getHeight();
			}
		}
		return maxHeight;
	}
	
	/**
	 * Adds a histogram bin.
	 * 
	 * @param title
	 * @param frequency
	 * @param width
	 */
	public void addBin(String title, int frequency, int width) {
		// width is a numeric range, not pixels. Each bin starts where the previous one ended, so
		// two bins of width 999 cover 0 to 999 and 999 to 1998.
		int startPos = 0;
		
		if (bins.size() > 0) {
			HistogramBin lastBin = bins.get(bins.size() - 1);
			startPos = lastBin.getEnd();
		}
 	   
		bins.add(new HistogramBin(title, frequency, startPos, startPos + width));
		
		// maxYValue only grows and drives the y-axis scale.
		if (frequency > maxYValue)
			maxYValue = frequency;
		
		canvas.redraw();
	}
	
	public void addBins(GtfHistogram ghb) {
		if (ghb != null) {
			// GtfHistogram bins carry cumulative upper bounds, so each width is the difference
			// from the previous bound. Bounds 10 and 25 give widths 10 and 15. A null histogram
			// adds nothing.
			int previousUpperBound = 0;
			for (Bin b : ghb.bins) {
				addBin(b.frequency, b.upperBound - previousUpperBound);
				previousUpperBound = b.upperBound;
			}
		}
	}
	
	public void addBin(int frequency, int width) {
		addBin("", frequency, width);
	}
	
	/**
	 * Sets the x-axis label.
	 * 
	 * @param label  
	 */
	public void setXAxisLabel(String label) {
		this.xAxisLabel = label;
		canvas.redraw();
	}
	
	/**
	 * Sets the y-axis label.
	 * 
	 * @param label  
	 */
	public void setYAxisLabel(String label) {
		this.yAxisLabel = label;
		canvas.redraw();
	}
	
	/**
	 * Returns the core composite.
	 * 
	 * @return
	 */
	public Composite getComposite() {
		return this.comp;
	}
	
	public void writeToFile(String file) {
	    // Renders the same picture into an off-screen image of the canvas size. The result is
	    // saved as PNG whatever the file extension.
	    Image image = new Image(this.display, this.canvas.getSize().x, this.canvas.getSize().y);
	    GC gc = new GC(image);
	    try {
	        drawCanvas(this.backgroundColor);
	        drawBackground(gc);
	        drawBins(gc);

	        gc.copyArea(image, 0, 0);
	        ImageLoader loader = new ImageLoader();
	        loader.data = new ImageData[] {image.getImageData()};
	        loader.save(file, SWT.IMAGE_PNG);
	    } finally {
	        gc.dispose();
	        image.dispose();
	    }
	}
	
	/**
	 * Add separate dialog listener for picture saving
	 * 
	 * @param shell
	 */
	private void addSaveDialog(final Shell shell) {
		canvas.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				// A new menu is built on every right click. The nested event loop below runs until
				// the menu closes, and then the menu is disposed.
				Menu menu = new Menu(shell, SWT.POP_UP);

	            MenuItem itemSaveImage = new MenuItem(menu, SWT.PUSH);
	            itemSaveImage.setText("Save Image");
	            
	            itemSaveImage.addListener(SWT.Selection, new Listener() {
					/* (non-Javadoc)
					 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
					 */
					@Override
					public void handleEvent(Event e) {
						String ext = "*.png";
					    FileDialog fd = new FileDialog(shell, SWT.SAVE);
					    fd.setText("Save");
					    fd.setFilterPath(System.getProperty("user.home"));
					    String[] filterExt = {ext, "*.*"};
					    fd.setFilterExtensions(filterExt);
					    String filename = fd.open();
					    if (filename != null) {
					    	writeToFile(filename);
					    }
					}
	            });

	            menu.setLocation(event.x, event.y);
				menu.setVisible(true);
				
	            while (!menu.isDisposed() && menu.isVisible()) {
	                if (!display.readAndDispatch()) display.sleep ();
	            }
	            menu.dispose();
			}
        });
	}

	/**
	 * Main method for standalone testing/development.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Standalone demo: nine bins of equal width with one tall bin to exercise height scaling
		// and the y-axis scale.
		Display display = new Display();
		Shell shell = new Shell(display);
		Histogram h = new Histogram(display, shell, shell, "This is a long title", 500, 500, 20, new Color(display, 255, 255, 255), new Color(display, 0, 0, 0), new Color(display, 0, 0, 255));

		h.addBin("Pos", 10, 999);
		h.addBin("Pos", 20, 999);
		h.addBin("Pos", 30, 999);
		h.addBin("Pos", 400, 999);
		h.addBin("Pos", 10, 999);
		h.addBin("Pos", 20, 999);
		h.addBin("Pos", 30, 999);
		h.addBin("Pos", 40, 999);
		h.addBin("Pos", 10, 999);
		
		h.setXAxisLabel("X Axis Label");
		h.setYAxisLabel("Y Axis Label");
			
		shell.open();
		 
	    while (!shell.isDisposed()) {
	        if (!display.readAndDispatch()) display.sleep ();
	    }
	    display.dispose();
	}
}
