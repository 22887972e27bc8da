/*
 * Shows an installation billboard: a screen-sized Frame tinted with the configured colour, an
 * image window at the top-left margins, and a non-modal progress dialog near the bottom-right
 * corner. The dialog takes over the label, grid and cancel button of a supplied progress panel, so
 * that panel must be set before initialize. initialize builds the frame before the dialog because
 * the dialog is placed using the frame's size, and setFrameProperties and showBillboard need the
 * windows it creates. Each updateProgress picks an image by percentage threshold and hands it to
 * the image window, which draws it only once fully loaded and then resizes to it. hideBillboard
 * disposes everything once and turns later updates into no-ops.
 */
package com.installshield.product.wizardbeans;

import com.installshield.util.PropertyUtils;
import com.installshield.wizard.awt.InsetsPanel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.ImageObserver;

public class BillboardDisplayUI {
	private Frame billboardFrame = new Frame();
	private Image[] images = null;
	/**
	 * Progress thresholds indexed like images. getImageIndexToShow picks the first entry, from
	 * currentImageIndex on, that is at least the current progress.
	 */
	private int[] atPercentage = null;
	/**
	 * Lower bound for the threshold scan, so the shown image never moves back to an earlier index.
	 */
	private int currentImageIndex = 0;
	private boolean startBillboardDisplay;
	private boolean displayComplete;
	private int progressComplete;
	private boolean imagesLoaded;
	private Panel progressPane = new Panel();
	private BillboardImageWindow imageWindow;
	private BillboardProgressWindow progressWindow;
	private BillboardDisplayInfo billboards;	
	
	// margins for billboard display
	private static final int TOP_MARGIN = 40;
	private static final int LEFT_MARGIN = 20;
	private static final int RIGHT_MARGIN = 20;
	private static final int BOTTOM_MARGIN = 20;
    
    private static class BillboardImageWindow extends Window
	implements ImageObserver {
    		
       	private final BillboardDisplayUI owner;
        private Image image;
		/**
		 * True while the window still has to be resized to the current image. setImage sets it,
		 * and calculateWindowSize clears it after one resize.
		 */
		private boolean isShown;
		private int imageWidth;
		private int imageHeight;
		private int windowWidth;
		private int windowHeight;
		private Dimension screenSize;
		private Frame parentFrame;
		
		/**
		 * Guards loaded, which imageUpdate sets from an image-loading thread while paint reads it
		 * on the event thread.
		 */
		private Object imageLoadLock;
        private boolean loaded;
		
		// starting positions
		private int xPosition;
		private int yPosition;
		
        public BillboardImageWindow(BillboardDisplayUI ui, 
        	java.awt.Frame parentFrame, java.awt.Image image) {
            	
			super(parentFrame);
            
            owner = ui;    
			this.image = null;
			this.isShown = true;
			// assign unreal values to start with
			this.imageWidth = -1;
			this.imageHeight = -1;
			
			this.windowWidth = 1;
			this.windowHeight = 1;
			
			this.screenSize = null;
			this.parentFrame = null;
			
			this.imageLoadLock = new Object();
			loaded = false;
			
			// start at the left and top margins
			this.xPosition = LEFT_MARGIN ;
			this.yPosition = TOP_MARGIN;
    	
			
			this.image = image;
			this.parentFrame = parentFrame;
			
			this.screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
			
			// start as a dummy window
			setSize(windowWidth + xPosition, windowHeight + yPosition);
			
			show();
			toFront();
		}
		
		/**
		 * Resizes the window to the size of the current image once,
		 * after the image has been shown.
		 */
		private void calculateWindowSize() {
			int width = image.getWidth(this);
			int height = image.getHeight(this);
	         
			// getWidth and getHeight give -1 while the dimensions are unknown, so the resize waits
			// for a later paint.
			if (width > 0 && height > 0 && isShown) {
	         
				windowWidth = width;
				windowHeight = height;
	         
				isShown = false;
				setSize(windowWidth,windowHeight);
	         
				// bring overall to front
				toFront();
			}
		}
	
		public Image getImage() {
			return image;
		}
	
		public synchronized boolean imageUpdate(java.awt.Image img,
			int infoflags,
			int x,
			int y,
			int width,
			int height) {
			
			// Once ALLBITS arrives the image is complete: loaded is set, a repaint draws it, and
			// returning false stops further updates for this image. Any other flags return true to
			// keep receiving them.
			if ((infoflags & ImageObserver.ALLBITS) != 0) {

			   synchronized (imageLoadLock) {
				  loaded = true;
			   }
			   
			   repaint();
			
			   return false;
			}
	
			return true;
		}
	 	
		private boolean isImageLoaded() {
			boolean check = false;
			
			synchronized (imageLoadLock) {
				check = loaded;
			}
			
			return check;
		}
	 	
		public void paint(Graphics g) {
			super.paint(g);
			
			if (image == null) {
				return;
			}
			
			// Partial images are never drawn, and the resize happens right after the first full
			// draw.
			if (isImageLoaded()) {
         	
				g.drawImage(image, 0, 0, this);
		
				calculateWindowSize();
			}
		}
	
		public void positionAt(Point point) {
			setLocation(point);
		}
    
		public void setImage(Image image) {
			// A new image counts as loaded only once it has arrived in full.
			if (image != this.image) {
				synchronized (imageLoadLock) {
					loaded = false;
				}
			}
			this.image = image;
        	
			// Starts loading with this window as observer so that imageUpdate is called. An image
			// already loaded in full gets no further update, so prepareImage's answer marks it.
			if (prepareImage(image,this)) {
				synchronized (imageLoadLock) {
					loaded = true;
				}
			}
            
			isShown = true;
			repaint();
		}   
		/**
		 * Goes straight to paint so that a repaint does not clear the window first.
		 */
		public void update(Graphics g) {
			paint(g);
		}
    }
    
	private static class BillboardProgressWindow extends Dialog {	
		private final BillboardDisplayUI owner;
		private Button cancelButton;
		private Frame parentFrame;
		private String title = "";
       
		public BillboardProgressWindow(BillboardDisplayUI ui,
			Frame parentFrame,
			String title) {
        	
			super(parentFrame, false);						
			this.owner = ui;
			this.parentFrame = parentFrame;
			this.title = title;
			initialize();
			parentFrame.toFront();
		}

		private void initialize() {	
			// move the progress pane components into this dialog
			setCurrent(owner.getProgressPane());
			setTitle(title);
			setResizable(false);
		}

		public void positionAt(Point point) {
			setLocation(point);
		}
		
		/**
		 * Takes children 1, 4 and 6 of the progress pane, so that pane must hold at least seven
		 * components with a Button at index 6. Adding them to this dialog removes them from the
		 * pane, since an AWT component has only one parent.
		 */
		private void setCurrent(Container progressPane) {	
         Container outer = new InsetsPanel(10, 10, 0, 10);
         outer.setLayout(new BorderLayout(0, 2));

         // get the components of the progressPane
         Component label = progressPane.getComponent(1);
         Component grid = progressPane.getComponent(4);
         Button cancelButton = (Button)progressPane.getComponent(6);

         outer.add(label, BorderLayout.NORTH);
         outer.add(grid, BorderLayout.CENTER);
         // put the button in a panel, for centering
         Container panel = new Panel();
         panel.add(cancelButton);
         outer.add(panel, BorderLayout.SOUTH);

         add(outer, BorderLayout.CENTER);
         pack();  
		}		 
   }
    
	public BillboardDisplayUI(BillboardDisplayInfo billboards) {
		super();

		this.billboards = billboards;
		
	}

	private void createImageWindow() {
    	
		imageWindow = new BillboardImageWindow(this, billboardFrame, null);
		imageWindow.positionAt(new Point(LEFT_MARGIN, TOP_MARGIN));
	}    
    
	private void createProgressWindow() {
    	
		progressWindow = new BillboardProgressWindow(this, 
		billboardFrame, 
		billboardFrame.getTitle());
		Dimension billboardSize = billboardFrame.getSize();
		Dimension progressSize = progressWindow.getSize();

		// Places the dialog at the frame's bottom-right. For a 1024x768 frame and a 300x120
		// dialog, x = 1024 - 320 = 704 and y = 768 - 140 = 628. This relies on createUI having
		// already sized the frame to the screen.
		int progressX = billboardSize.width - (progressSize.width + 
			RIGHT_MARGIN);
		int progressY = billboardSize.height - (progressSize.height +
			BOTTOM_MARGIN);
            
    		progressWindow.positionAt(new Point(progressX,progressY));
	}	
    
	private void createUI() {
    
		currentImageIndex = 0;
		startBillboardDisplay = false;
		displayComplete = false;
		
		// hideBillboard nulls the frame, so a later initialize starts with a fresh Frame.
		if (billboardFrame == null) {
    	
		  billboardFrame = new Frame();
		}
		
		// The background is set only when there is at least one billboard; Color.blue is passed to
		// createColor as the default.
		if (billboards != null && billboards.getBillboardsCount() > 0) { 
    	
			billboardFrame.setBackground(PropertyUtils.createColor(
				billboards.getBackgroundColor(),
				Color.blue));
		}       
    	
		billboardFrame.setSize(Toolkit.getDefaultToolkit().getScreenSize());
	}
	
	Frame getBillboardFrame() {
		return billboardFrame;
	}
    
	
	private int getImageIndexToShow(){
		if (imagesLoaded) {
			int bound = atPercentage.length;
			// Scans from currentImageIndex for the first threshold at or above the progress. With
			// thresholds {10, 50, 100}, index 0 and progress 30, this returns 1; progress 120
			// passes every threshold and falls back to the last index, 2. An empty threshold array
			// gives -1, which updateProgress treats as nothing to show.
			for (int i = currentImageIndex; i <= bound - 1; i++) {
        		
				if (progressComplete <= atPercentage[i]) {
					return i;
				}
			}
			
			return bound - 1;
		} else {
    		
			return -1;
		}
	}
    
	private Panel getProgressPane() {
		return this.progressPane;
	}
	
	protected void hideBillboard() {
		// The flag makes a second call harmless, since the window fields are null after the first.
		if (!displayComplete) {
			progressWindow.dispose();
			imageWindow.dispose();
			billboardFrame.setVisible(false);
			billboardFrame.dispose();
		    billboardFrame = null;
		    progressWindow = null;
			imageWindow = null;
			
			displayComplete = true;
		}
	}
    
	void initialize() {
		createUI();
		createProgressWindow();
		createImageWindow();
	}
	
	void setFrameProperties(Image iconImage, String title) {
		// set the Icon image
      	if (iconImage != null) {
			billboardFrame.setIconImage(iconImage);
      	}
    
      	// set the title of the Frame and of the progress window
      	billboardFrame.setTitle(title);
      
      	// progressWindow exists only after initialize, so this method must be called after it.
      	this.progressWindow.setTitle(title);
    }    
    
	void setImages(Image[] images) {
		this.images = images;
		
		if (images != null && images.length > 0) {
        	
		 	imagesLoaded = true;
		}			
	}

	void setPercentages(int[] percentArray) {
		atPercentage = percentArray;
	}   

	void setProgressPane(Panel progressPane)
	{
		this.progressPane = progressPane;
	}
    
	void showBillboard() {
		billboardFrame.setVisible(true);
		imageWindow.setVisible(true);
		progressWindow.setVisible(true);
	}	
	
	void updateProgress(int percent) {	
		progressComplete = percent;

		// progressComplete is still recorded after hideBillboard, but no window is touched.
		if (displayComplete) {
			return;
		}

		if (imageWindow != null) {
    	
			int index =  getImageIndexToShow() ;
			if (index == -1) {
        	
				return;
			}
			if (currentImageIndex != index) {
        	
				currentImageIndex = index;
			}
			// images needs at least as many entries as atPercentage, because the index comes from
			// the threshold array. Passing the same image again keeps it marked loaded but lets
			// the window resize to it again.
			imageWindow.setImage(images[index]);
		}
	}
}
