package com.installshield.product.wizardbeans;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.OperationRejectedException;
import com.installshield.util.Progress;
import com.installshield.wizard.AbstractCancelableProgressRenderer;
import com.installshield.wizard.ProgressRenderer;
import com.installshield.wizard.RunnableWizardBeanState;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTProgressRenderer;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.awt.ISProgressBar;
import com.installshield.wizard.awt.InsetsPanel;
import com.installshield.wizard.awt.Spacing;
import com.installshield.wizard.service.OperationKey;
import com.installshield.wizard.service.ServiceException;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Executes the installation operation of the product referenced by
 * <code>productURL</code>, optionally showing billboards while the
 * installation is in progress.
 */
public class InstallAction extends WizardAction { 


    private String productURL = "/product.xml";
    /**
     * Stays null until execute starts the install; cancel, suspend and resume only reach the
     * product service once it is set.
     */
    private OperationKey key = null;
    private WizardUI ui = null;
    
    private BillboardDisplayInfo billboards = new BillboardDisplayInfo();
    /**
     * Image resources are keyed by this prefix plus the billboard index, for example
     * "BillboardImage0" and "BillboardImage1", and build and retrieveImages must form the keys the
     * same way.
     */
    private static String billboardKey = "BillboardImage";
    private BillboardDisplayUI billboardUI = null;
    /**
     * Set while the billboard frame stands in for the wizard frame; it gates the swap, the
     * progress forwarding and the restore in hideBillboards.
     */
    private boolean wizardHidden = false;
    private Frame parentFrame = null;
    private Image[] images = new Image[0];
    private int[] percentages = new int[0];



    /**
     * Constructs a default <code>InstallAction</code>.
     */
    public InstallAction() {
	super();

	setCancelable( true );
    }



    /**
     * Specifies all of the resources required on the target machine for
     * the wizard to run successfully. 
     *
     * @param support The support class the bean uses to specify any
     *                required resources for that bean to run in a
     *                wizard on the target machine.
     */
    public void build( WizardBuilderSupport support ) {
	try {
	    support.putRequiredService( "productService" );
	    support.putClass( BillboardDisplayInfo.class.getName() );
	    support.putClass( BillboardDisplayUI.class.getName() );
	    // Nested classes are listed by their binary names, with '$', so they are packaged along
	    // with the outer class.
	    support.putClass( "com.installshield.product.wizardbeans.BillboardDisplayUI$BillboardImageWindow" );
	    support.putClass( "com.installshield.product.wizardbeans.BillboardDisplayUI$BillboardProgressWindow" );
	    support.putClass( BillboardInfo.class.getName() );
	    support.putClass( InstallActionProgressRenderer.class.getName() );

	    // Each image is packaged under billboardKey plus its index, so retrieveImages can look it
	    // up by the same index at run time.
	    if ( (billboards != null) && (billboards.getBillboardsCount() > 0) ) {
	    	for ( int i = 0; i < billboards.getBillboardsCount(); i++ ) {
	    	    String imageKey = new StringBuffer( billboardKey ).append( i ).toString();
	    	    String resource = billboards.getBillboardAt( i ).getImageSource();

		    // Tried first as a URL; if it does not parse, it is treated as a file path with '/'
		    // turned into the platform separator. A missing file is logged and the loop goes on.
		    try { // Try to use value as URL
	    		support.putResource( new URL( resource ), imageKey );
		    }
		    catch ( MalformedURLException e ) {
			// Fall back to a file system path
			File file = new File( resource.replace( '/', File.separatorChar ) );
			if ( file.isFile() ) {	
	    		    support.putResource( file.getAbsolutePath(), imageKey );
			}
			else {
			    support.logEvent( this, "err", "Cannot build wizard image: file does not exist or is not a valid URL" );
			}
		    }
	    	}
	    }
	}    
        catch ( IOException e ) {
            // The loop runs inside this try, so an IOException from one putResource skips every
            // later billboard.
            support.logEvent( this, "err", e );
        }
    }



    /**
     * Cancels the current execution of the install operation.
     * 
     * @exception com.installshield.util.OperationRejectedException 
     *		Thrown to indicate the request to cancel was rejected.
     */
    public void cancel() throws OperationRejectedException { 
	// If the superclass rejects the cancel, it throws before the product service is asked to
	// cancel.
	super.cancel();

	if ( key != null ) {
	    try {
		ProductService svc = (ProductService)getService( "productService" );
		svc.cancelOperation( key );
		// Puts the wizard frame back if billboards had replaced it.
		hideBillboards();
	    }
	    catch ( ServiceException e ) {
		logEvent( this, "err", e );
	    }
	}
    }






    /**
     * Create the billboard UI
     */

    private void createBillboardUI() {

	// billboardUI is assigned only by the progress renderer's createUI, so an enabled display
	// relies on that having run first.
	if ( !billboards.isEnabled() ) {
	    return;
	}

        if ( retrieveImages() ) { // We have some images to display actually...

    	    // Reached only from execute after ui was checked to be an AWTWizardUI.
    	    parentFrame = ((AWTWizardUI)ui).getFrame();
	    billboardUI.setImages( images );

	    // Percentages are index-aligned with images, one entry per billboard.
	    percentages = new int[ billboards.getBillboardsCount() ];
	    for ( int i = 0; i < percentages.length; i++ ) {
	        percentages[ i ] = billboards.getBillboardAt( i ).getPercentage();
	    }
	    billboardUI.setPercentages( percentages );

	    // After the swap, ui reports the billboard frame until hideBillboards restores
	    // parentFrame.
	    if ( !wizardHidden ) { // Swap the wizard frame for the billboard frame once
		parentFrame.setVisible( false );

		billboardUI.showBillboard();
		billboardUI.setFrameProperties( parentFrame.getIconImage(), resolveString( parentFrame.getTitle() ) );

    		((AWTWizardUI)ui).setFrame( billboardUI.getBillboardFrame() );
		wizardHidden = true;
	    }

	    billboardUI.showBillboard();
	}
    }






    /**
     * Executes the install operation.
     * 
     * @param evt Management information about this bean
     *            in the wizard hierarchy, and information about the
     *            current state of its containing wizard.
     */
    public void execute( WizardBeanEvent evt ) { 
	ui = evt.getUserInterface();
	if ( (ui != null) && (ui instanceof AWTWizardUI) ) {
	    createBillboardUI();  
        } 

	try {
	    ProductService svc = (ProductService)getService( "productService" );
	    // Kept in a field so cancel, suspend and resume can address this operation.
	    key = svc.installProduct( productURL );

	    // Polls the service about every 100 ms and copies its progress into the bean state.
	    while ( !svc.isOperationEnded( key ) ) {
		// While suspended, blocks on the state's monitor until notified; an interrupt is ignored
		// and the loop checks again.
		if ( getState().isSuspended() ) {
		    getState().setStatusDescription( LocalizedStringResolver.resolve( 
			"com.installshield.product.i18n.ProductResources", 
			"UninstallAction.operationSuspended" ) );
		    RunnableWizardBeanState state = getState();
		    synchronized( state ) {
			try {
			    state.wait();
			}
			catch ( InterruptedException e ) {
			}
		    }
		}

		getState().update( svc.getOperationProgress( key ) );

		synchronized( this ) {
		    try {
			// An interrupt here throws Error, which is not an Exception, so it passes the catch
			// below instead of being logged.
			wait( 100 );
		    } catch (InterruptedException e) {
			throw new Error();
		    }
		}
	    }
	}
	catch ( Exception e ) {
	    // Any failure, including one from starting the install, is logged and execute returns
	    // normally.
	    logEvent( this, "err", e );
	}
	hideBillboards();
    }



    /**
     * Returns the BillboardDisplayInfo
     * @return the BillboardDisplayInfo
     */
    public BillboardDisplayInfo getBillboards() {
	return billboards;
    }




    /**
     * Returns an implementation of ProgressRenderer that can 
     * be used to manage and display progress of how much work 
     * the bean has performed.
     * @param requester The interface extended from ProgressRenderer
     *			that defines the style of progress to be 
     * 			rendered.
     * @return an implementation of the requested interface, or null if
     *		no implementation could be found.
     */
    public ProgressRenderer getProgressRendererImpl( Class requester ) {

	// A new renderer is returned on every call, and only when AWTProgressRenderer satisfies the
	// requested interface.
	return requester.isAssignableFrom( AWTProgressRenderer.class )
	    ? new InstallActionProgressRenderer() : null;
    }



    /**
     * Inner, not static, so it can use the action's billboards, billboardUI, wizardHidden and
     * hideBillboards.
     */
    class InstallActionProgressRenderer extends AbstractCancelableProgressRenderer 
	implements AWTProgressRenderer, ActionListener { 

	private boolean cancelable = false;
	private Container content = null;
	private FlowLabel caption = null;
	private FlowLabel detail = null;
	private Button cancelButton = null;
	private Cursor saveCursor = null;
	private ISProgressBar progressBar = null;
	private boolean isProgressHidden = false; 
	private boolean isCancelButtonHidden = false; 
	private Panel cancelPane = null;

	private String uninstallerDescription = 
	    LocalizedStringResolver.resolve( "com.installshield.product.i18n.ProductResources",
	    "PureJavaProductServiceImpl.Installer.createUninstaller" );



	/**
	 * Called when the cancel button is pressed.
	 * @param evt The event that occurred.
	 */
	public void actionPerformed(ActionEvent evt) {
	    fireCancelPerformed();
	}



	private GridBagConstraints constrain( int gridy, int gridx, 
	    double weightx ) {

	    GridBagConstraints c = new GridBagConstraints();

	    c.gridx     = gridx;
	    c.gridy     = gridy;
	    c.weightx   = weightx;
	    c.anchor    = GridBagConstraints.CENTER;
	    c.fill	= GridBagConstraints.NONE;

	    return c;
	}



	private void createUI() {
	    content = new InsetsPanel( 0, 10, 0, 10 );
	    content.setLayout( new ColumnLayout() ); 

	    content.add( new Panel(), ColumnConstraints.createVerticalFill() );

	    // Labels never hold empty text; " " is used instead, as updateProgress does too.
	    caption = new FlowLabel( " " ); 
	    content.add( caption, ColumnConstraints.createHorizontalFill() );

	    detail = new FlowLabel( " " ); 
	    content.add( detail, ColumnConstraints.createHorizontalFill() );

	    content.add( Spacing.createVerticalSpacing( 4 ) );

	    progressBar = new ISProgressBar();
	    content.add( progressBar, ColumnConstraints.createHorizontalFill() );
	    
	    content.add( Spacing.createVerticalSpacing( 4 ) );

	    // Pads the label to 12 characters; for example, a 6-character label gets 3 spaces on each
	    // side.
	    cancelButton = new Button( pad( 
	        LocalizedStringResolver.resolve( 
	            "com.installshield.wizard.i18n.WizardResources",
	            "cancel" ), 12 ) );
	    content.add( cancelButton, ColumnConstraints.createCenterAlign() );
	    cancelButton.addActionListener( this );
	    cancelButton.setCursor( Cursor.getDefaultCursor() );
	    cancelButton.setVisible( cancelable );

	    
	    content.add( new Panel(), ColumnConstraints.createVerticalFill() );


	    // The billboard display gets this same panel, the one getComponent returns, as its
	    // progress pane.
	    if ( billboards.isEnabled() ) {
		billboardUI = new BillboardDisplayUI( billboards );
		billboardUI.setProgressPane( (Panel)content );
		billboardUI.initialize();
	    }
	}



	/**
	 * Called by the wizard at the end of this bean's execution. 
	 * You can release any system resources at this time. The same
	 * ProgressRenderer can be started and ended many different times
	 * for itself in order to provide progress report to the user.
	 */
	public void endProgress() {
	}




	/**
	 * Returns the component to be displayed as progress is rendered.
	 * @return the component that shows progress feedback.
	 */
	public Component getComponent() {
	    return content;
	}



	private void hideProgress() {
	    if ( !isProgressHidden ) {
		progressBar.setVisible( false );
		isProgressHidden = true;
		content.invalidate();
		content.validate();
	    }
	}




	/**
	 * Return true if the operation this progress renderer is
	 * reporting progress for can be cancelable.
	 * @return true if the operation being reported can be cancelable;
	 *		otherwise, false.
	 */
	public boolean isCancelable() {
	    return cancelable;
	}




	/**
	 * Only an even shortfall is filled in full: text of 7 characters with size 12 gives padSize 5
	 * and padHalf 2, so 11 characters. Text already at or over size is returned unchanged.
	 */
	private String pad( String text, int size ) { 
	    int padSize = size - text.length();
	    if ( padSize > 0 ) {
		int padHalf = padSize / 2;
		StringBuffer buf = new StringBuffer();
		for ( int i = 0; i < padHalf; i++ ) {
		    buf.append( ' ' );
		}
		buf.append( text );
		for ( int i = 0; i < padHalf; i++ ) {
		    buf.append( ' ' );
		}
		text = buf.toString();
	    }

	    return text;
	}




	/**
	 * Specifies whether the operation this progress renderer is
	 * reporting progress for can be cancelable.
	 * @param value Specifies whether the operation this progress 
	 *		renderer is reporting progress for can be cancelable.
	 */
	public void setCancelable( boolean value ) {
	    cancelable = value;

	    // The UI is built lazily because cancelButton exists only after createUI.
	    if ( content == null ) {
		createUI();
	    }

	    cancelButton.setVisible( value );
	}




	private void showProgress( int progress ) {
	    if ( isProgressHidden ) {
		progressBar.setVisible( true );
		isProgressHidden = false;
		content.invalidate();
		content.validate();
	    }
	    progressBar.setProgress( progress );
	}



	/**
	 * Called by the wizard at the beginning of this bean's execution. 
	 * You can do any setup work needed by the renderer before 
	 * showing progress updates.
	 * The same ProgressRenderer can be started and ended many different
	 * times for itself in order to provide progress report to the user.
	 */
	public void startProgress() {
	}




	/**
	 * Updates the progress display with the current status, detail
	 * and percentage, and forwards the percentage to the billboards.
	 * @param progress Contains information about the current status
	 *                 of the execution of this bean's business
	 *                 method.
	 */
	public void updateProgress( Progress progress ) {
	    if ( content == null ) {
		createUI();
	    }

	    String statusDesc = progress.getStatusDescription();
	    // Text is set only when it differs from what the label already shows.
	    if ( !statusDesc.equals( caption.getText() ) ) {
		if ( statusDesc.length() > 0 ) {
		    caption.setText( statusDesc );
		}
		else {
		    caption.setText( " " );
		}
	    }

	    String statusDetail = progress.getStatusDetail(); 
	    if ( !statusDetail.equals( detail.getText() ) ) {
		if ( statusDetail.length() > 0 ) {
		    detail.setText( statusDetail );
		}
		else {
		    detail.setText( " " );
		}
	    }

	    int percent = progress.getPercentComplete();
	    progressBar.setProgress( percent );

	    // Progress goes to the billboards only once they have replaced the wizard frame.
	    if ( billboards.isEnabled() && wizardHidden ) {
	    	billboardUI.updateProgress( percent );
	    }

	    // At 100 the billboards come down and Cancel is hidden; any other value makes Cancel
	    // visible again.
	    if ( percent == 100 ) {
		hideBillboards();
		setCancelable( false );
	    }
	    else {
		setCancelable( true );
	    }
	}
    }






    private void hideBillboards() {
	if ( (ui != null) && (ui instanceof AWTWizardUI) ) {
	    // Nothing is restored unless the frame swap happened.
	    if ( billboards.isEnabled() && wizardHidden ) { // The wizard frame was replaced
		billboardUI.hideBillboard();

        	((AWTWizardUI)ui).setFrame( parentFrame );
		parentFrame.setVisible( true );
		wizardHidden = false;
	    }
	}
    }





    /**
     * Resumes the installation operation.
     */
    public void resume() {
	super.resume();

	if ( key != null ) {
	    try {
		ProductService svc = (ProductService)getService( "productService" );
		svc.resumeOperation( key );
	    }
	    catch ( ServiceException e ) {
		logEvent( this, "err", e );
	    }
	}
    }






    /**
     * Retrieve BillboardImages from resources
     * @return true if the images were retrieved, false otherwise
     */
    private boolean retrieveImages() {
	try {
	    // One image per billboard, loaded by the same index keys used in build. If any resource
	    // lookup fails, false is returned and no billboards are shown.
	    images = new Image[ billboards.getBillboardsCount() ];
	    for ( int i = 0; i < images.length; i++ ) {
		String imageKey = new StringBuffer( billboardKey ).append( i ).toString();
	        URL url = getWizard().getResource( imageKey );
		images[ i ] = Toolkit.getDefaultToolkit().getImage( url );
	    }

	    return true;
	}
	catch ( IOException e ) {
	    logEvent( this, "err", e );
	    return false;
	}
    }






    /**
     * Sets the BillboardDisplayInfo
     * @param info the BillboardDisplayInfo
     */
    public void setBillboards( BillboardDisplayInfo info ) {
	billboards = info;
    }






    /**
     * Suspends the installation operation.
     */
    public void suspend() throws OperationRejectedException {
	super.suspend();

	if ( key != null ) {
	    try {
		ProductService svc = (ProductService)getService( "productService" );
		svc.suspendOperation( key );
	    }
	    catch ( ServiceException e ) {
		logEvent( this, "err", e );
	    }
	}
    }
}
