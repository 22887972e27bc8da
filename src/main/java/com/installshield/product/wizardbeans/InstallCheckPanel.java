package com.installshield.product.wizardbeans;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizardx.panels.TextDisplayPanel;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Executes install checks in a console/GUI interaction.
 *
 */
public class InstallCheckPanel extends TextDisplayPanel { 

    /**
     * Executes only the <code>checkNames</code> (default).
     */
    public static final int EXECUTE_ONLY_CHECK_NAMES = 1;

    /**
     * Executes all checks <i>except</i> those in
     * <code>checkNames</code>.
     */
    public static final int EXECUTE_ALL_BUT_CHECK_NAMES = 2;



    /**
     * Stops the wizard from going to the next panel if install checks fail,
     * and asks the user whether to override the failed checks.
     */
    public static final int DISABLE_NEXT = 1;

    /**
     * Shows the stop message if install checks fail.
     */
    public static final int CONTINUE = 2;

    /**
     * Asks the user whether to override the failed install checks.
     */
    public static final int CONTINUE_WITH_OVERRIDE = 3;




    /**
     * Defaults: run only the named checks, and block Next when one fails.
     */
    private int operation = EXECUTE_ONLY_CHECK_NAMES;
    private int onFailure = DISABLE_NEXT;
    /**
     * $L(bundle, key) values are resolved through resolveString when shown.
     */
    private String stopMessage =
	"$L(com.installshield.product.i18n.ProductResources, ProductCheckPanel.defaultStopMessage)";
    private String overrideMessage = 
	"$L(com.installshield.product.i18n.ProductResources, ProductCheckPanel.defaultOverrideMessage)";
    private static final String YES = 
        "$L(com.installshield.wizard.i18n.WizardResources, yes)";
    private static final String NO =
	"$L(com.installshield.wizard.i18n.WizardResources, no)";


    private String[] checkNames = new String[] { "diskspace", "dependencies" }; 
    private boolean canContinue = true;
    private String[] failedCheckNames = new String[0];




    /**
     * Constructs this InstallCheckPanel.
     */
    public InstallCheckPanel() {
	super();
    }



    /**
     * Specifies all of the resources required by this bean.
     * @param support The support class the bean uses to specify any
     *                required resources for that bean to run in a
     *                wizard on the target machine.
     */
    public void build( WizardBuilderSupport support ) { 
	support.putRequiredService( "productService" );
    }



    /**
     * Shows the install check results on the console.
     * 
     * @param evt Information about this bean and its containing 
     * 		wizard in the wizard hierarchy.
     */
    public void consoleInteraction( WizardBeanEvent evt ) {
	super.consoleInteraction( evt );

        TTYDisplay tty = new TTYDisplay();

	// The tty instance is used only to exit when entered reports true.
	TTYDisplay.showText( getText() );

        if ( entered( evt ) ) {
            tty.exit();
        }
    }




    /**
     * Returns the install check names, which are used to
     * determine which checks to run, depending on the
     * current <code>operation</code>.
     *
     * @return The install check names.
     * @see #setCheckNames
     * @see #setOperation
     */
    public String[] getCheckNames() {
	return checkNames;
    }



    /**
     * Returns the result of the install check failure.
     *
     * @return <code>DISABLE_NEXT</code>,
     *	       <code>CONTINUE</code>, or
     *         <code>CONTINUE_WITH_OVERRIDE</code>.
     * @see #setOnFailure
     */
    public int getOnFailure() {
	return onFailure;
    }



    /**
     * Returns the current operation.
     *
     * @return <code>EXECUTE_ONLY_CHECK_NAMES</code> or
     *	       <code>EXECUTE_ALL_BUT_CHECK_NAMES</code>.
     * @see #setOperation
     */
    public int getOperation() {
	return operation;
    }



    /**
     * Returns the message that will be displayed when asking the
     * user whether to override failed install checks.
     *
     * @return The override message.
     * @see #setOverrideMessage
     */
    public String getOverrideMessage() {
	return overrideMessage;
    }



    /**
     * Returns the message that will be displayed if the
     * <code>onFailure</code> property is set to
     * <code>CONTINUE</code>.
     *
     * @return The stop message.
     * @see #setStopMessage
     */
    public String getStopMessage() {
	return stopMessage;
    }



    /**
     * Runs the selected install checks and returns whether this
     * panel should be displayed.
     */
    public boolean queryEnter( WizardBeanEvent evt ) { 

	boolean checkContinue = false;

        try { 
	    // Used as a set. Names are resolved first so they can match the names the service reports;
	    // a null checkNames acts as an empty list.
	    Hashtable checkNamesHash = new Hashtable();
	    for ( int i = 0; (checkNames != null) && (i < checkNames.length); i++ ) {
		checkNamesHash.put( resolveString( checkNames[ i ] ), "" );
	    }
 
	    ProductService svc = (ProductService)getService( "productService" );
	    String[] allCheckNames = svc.getInstallCheckNames( "/product.xml" );
	    Vector installCheckNames = new Vector();

	    // True for EXECUTE_ONLY_CHECK_NAMES, which keeps only listed checks; any other value keeps
	    // only unlisted ones. Listed names the product does not declare are never run.
	    boolean include = operation == EXECUTE_ONLY_CHECK_NAMES;

	    for ( int i = 0; i < allCheckNames.length; i++ ) {

		// include == true if only run the chosen
		// include == false if only run the not-chosen

		if ( (include && (checkNamesHash.containsKey( allCheckNames[ i ] ))) ||
		    (!include && !(checkNamesHash.containsKey( allCheckNames[ i ] ))) ) {
		    installCheckNames.addElement( allCheckNames[ i ] );
		}
	    }

	    String[] installCheckNamesArray = new String[ installCheckNames.size() ];
	    installCheckNames.copyInto( installCheckNamesArray );

	    Hashtable results = svc.executeChecks( "/product.xml", installCheckNamesArray, "html" );

	    canContinue = true;

	    Vector failureList = new Vector();

	    for ( int i = 0; i < installCheckNamesArray.length; i++ ) {
		// A passed value of 2 counts as a failure; a missing entry or any other value does not.
		Integer result = (Integer)results.get( installCheckNamesArray[ i ] + "." + "passed" );

		if ( (result != null) && (result.intValue() == 2) ) {
		    failureList.addElement( installCheckNamesArray[ i ] );
		    canContinue = false;
		}
	    }

	    if ( canContinue ) {
		// failedCheckNames is what queryExit passes to overrideChecks.
		failedCheckNames = new String[ 0 ];
	    }
	    else {
		failedCheckNames = new String[ failureList.size() ];
		failureList.copyInto( failedCheckNames );
	    }

	    String errorCount = (String)results.get( "summary.error.count" );
	    String warningCount = (String)results.get( "summary.warning.count" );

	    checkContinue = ((errorCount != null) && !errorCount.equals( "0" )) ||
		((warningCount != null) && !warningCount.equals( "0" ));

	    setText( (String)results.get( "summary.msg" ) );
        } 
	catch ( ServiceException e ) {
	    logEvent( this, "err", e );
	    // A service failure counts as failed checks, and failedCheckNames keeps whatever it held
	    // before.
	    canContinue = false;
        }

	// Recomputed on every entry, so Next is enabled again once the checks pass.
	getWizard().getUI().setStopped( (onFailure == DISABLE_NEXT) && !canContinue );


        if ( canContinue && checkContinue ) {
            return true;
        }
	else {
	    // When checks failed, the panel is always entered so queryExit can deal with the failure.
	    return !canContinue;
	}
    }






    /**
     * Returns whether the wizard may leave this panel. It returns
     * <code>false</code> if install checks have failed and were not
     * overridden by the user.
     * @param beanEvent Management information about this bean
     *                  in the wizard hierarchy, and information about the
     *                  current state of its containing wizard.
     * @return <code>true</code> to exit.
     * @see #setOnFailure
     */
    public boolean queryExit( WizardBeanEvent beanEvent ) {
	if ( !canContinue ) {

	    try {
		// Under CONTINUE the stop message is shown but canContinue stays false, so the panel still
		// refuses to exit.
		if ( onFailure == CONTINUE ) {
		    getWizard().getServices().displayUserMessage( resolveString( getWizard().getTitle() ), resolveString( stopMessage ),
			1 );
		}
		else {
		    // ask if the user wants to continue
		    String result = (String)getWizard().getServices().getUserInput( resolveString( getWizard().getTitle() ),
			resolveString( overrideMessage ),
			new Object[]{ resolveString( YES ), resolveString( NO ) },
			resolveString( NO ) );

		    // Only an exact match with the resolved YES text overrides; NO is the default answer.
		    if ( result.equals( resolveString( YES ) ) ) {
			ProductService svc = (ProductService)getService( "productService" );
			svc.overrideChecks( "/product.xml", failedCheckNames );
			canContinue = true;
		    }
		}
	    }
	    catch ( ServiceException e ) {
		// On a service error canContinue stays false and the wizard stays on this panel.
		logEvent( this, "err", e );
	    }
	}

	return canContinue;
    }






    /**
     * Sets the install check names.
     *
     * @see #getCheckNames
     */
    public void setCheckNames( String[] arg ) {
	checkNames = arg;
    }



    /**
     * Sets the install check failure operation.
     *
     * @see #getOnFailure
     */
    public void setOnFailure( int arg ) {
	onFailure = arg;
    }



    /**
     * Sets the current operation. If <code>checkNames</code>
     * is an empty String array, then:
     * <ul>
     * <li>When <code>EXECUTE_ALL_BUT_CHECK_NAMES</code> is selected, <i>all</i> available install
     * checks will be run.</li>
     * <li>When <code>EXECUTE_ONLY_CHECK_NAMES</code> is selected, <i>no</i> install checks will be
     * run.</li>
     * </ul>
     * <p>
     *
     * In either case undeclared check names are ignored.
     *
     * @see #getOperation
     */
    public void setOperation( int arg ) {
	operation = arg;
    }



    /**
     * Sets the message that will be displayed when asking the
     * user whether to override failed install checks.
     *
     * @see #getOverrideMessage
     */
    public void setOverrideMessage( String arg ) {
	overrideMessage = arg;
    }



    /**
     * Sets the message that will be displayed if the
     * <code>onFailure</code> property is set to
     * <code>CONTINUE</code>.
     *
     * @see #getStopMessage
     */
    public void setStopMessage( String arg ) {
	stopMessage = arg;
    }
}
