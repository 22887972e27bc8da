package com.ibm.wizard.platform.as400;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.ServerStartupException;
import com.ibm.as400.access.Trace;
import com.installshield.archive.ArchiveBuilderSupport;
import com.installshield.archive.BuildEvent;
import com.installshield.archive.BuildListener;
import com.installshield.wizard.service.ServiceException;

import java.beans.Beans;

/**
 * Keeps a single shared AS400 connection for use by several product actions.
 * Construct an as400ObjectCoordinator to establish the connection, then obtain
 * the shared AS400 object via the static getAS400Object() method.
 */
public class as400ObjectCoordinator extends Beans implements BuildListener {
	
	private static final String copyright =
        "(C) Copyright Example Vendor 2000.";

	// These fields hold the constructor parms
 	private static transient String systemName = null;
 	private static transient String userID = null;
    private static transient String password = null;
 	private static transient int parms = 0;
 	
	// These are the possible return codes from the attempt to establish a connection to the AS400
	private static final int NOT_ATTEMPTED = 0;
	private static final int UNSUCCESSFUL = 1;
	private static final int CONNECTED = 2;
	private static final int DISCONNECTED= 3;
	
	// The AS400 object itself and fields describing its characteristics
    private static transient AS400 system400;
 	private static boolean installRemote;
 	private static transient int version;
	private static transient int release;
	private static transient int modification;
	private static transient int vrm;
	private static transient boolean RAIRAvailable;
	private static transient int connectResult;
	private static transient Exception connectError;
	private static transient boolean listeningToBuild;
	
	//-------------------------------------------------------------

	/**
	 * Build-time constructor; registers a listener so the connection is
	 * marked as disconnected when the build finishes.
	 */
	public as400ObjectCoordinator(ArchiveBuilderSupport support) throws ServiceException {
		
		// The static flag lets only the first construction during a build register a listener.
		if (!listeningToBuild) {
			support.addBuildListener(this);
			listeningToBuild = true;
		}
		
		try {
			connectIfNecessary();
		} catch (ServiceException e) {
			throw e;
		}
	}
	/**
	 * Connects using the stored parameters if not already connected.
	 */
	public as400ObjectCoordinator() throws ServiceException {
		
		try {
			connectIfNecessary();
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
			throw new ServiceException(e);
		}
	
	}
	/**
	 * The arguments are system name, user ID and password, in that order. They are stored
	 * statically so later reconnects and no-argument constructions reuse them.
	 */
	public as400ObjectCoordinator(String args[]) throws ServiceException {
		
		// Store constructor parms for later use if connection is dropped...
    	parms = args.length;
    	if (parms > 0) systemName = args[0];
    	if (parms > 1) userID =     args[1];
    	if (parms > 2) password =   args[2];
    	
	    try {
    		connectIfNecessary();
    	} catch (ServiceException e) {
    		throw e;
	    }
    
	}

	/**
	 * Marking DISCONNECTED makes the next coordinator or getAS400Object call reconnect. Clearing
	 * the flag lets the next build register again.
	 */
	public void buildFinished(BuildEvent event) {
				
		// Mark the connection as disconnected
		connectResult = DISCONNECTED;
		
		// Remove this listener from the archive builder
		event.getSupport().removeBuildListener(this);			
		listeningToBuild = false;

	}
	
	public void buildStarted(BuildEvent event) {
		// nothing to do
	}

	/** 
	 * Establishes the connection to the AS400 unless it is already connected.
	 * Fails again if an earlier attempt was unsuccessful.
	 */
	private static void connectIfNecessary() throws ServiceException {
		
		// A failed connection is sticky. Every later attempt rethrows the first error without
		// retrying.
		if (connectResult == UNSUCCESSFUL) {
			// A previous attempt could not connect to the AS400
			throw new ServiceException(connectError);
		}
		if (connectResult == NOT_ATTEMPTED || connectResult == DISCONNECTED) {
	    	// Attempt to make a connection to an AS400
	    	try {
	    		makeConnection();
	    	} catch (ServiceException e) {
	    		throw e;
	    	}
		}
	}

	/**
	 * Retrieve the created AS400 object.
	 */
    public static AS400 getAS400Object() {
    	// A failed reconnect here is only printed. The call still returns whatever system400
    	// holds.
    	if (connectResult == DISCONNECTED) {
    		// Reconnect using old parms & same process
    		try {
    			makeConnection();
    		} catch (Exception e) {
    			System.out.println(e.getLocalizedMessage());
    		}
    	}
    	return system400;
    }
    public static int getModification() {
    	return modification;
    }
	public static int getRelease() {
		return release;
	}
	public static int getVersion() {
		return version;
	}
	public static int getVrm() {
		return vrm;
	}
	public static boolean isInstallRemote() {
		return installRemote;
	}
	public static boolean isRAIRAvailable() {
		return RAIRAvailable;
	}

	/**
	 * Establishes the AS400 connection once and exits.
	 */
 	public static void main(String[] args) {

        try {
  		    	new as400ObjectCoordinator();
  		    } catch (Exception e) {
  		    	System.out.println("Hit exception " + e.getLocalizedMessage());
  		    }
  		    
		    // Exits with status 0 even when the connection failed.
		    System.exit(0);
   		}

    /**
     * This method actually performs the connection to the AS400.
     */
    private static void makeConnection() throws ServiceException {
    	
    	try {
    		// The number of stored arguments selects the constructor. With none, the default
    		// system and sign-on are used.
    		if      (parms == 0) system400 = new AS400();
    		else if (parms == 1) system400 = new AS400(systemName);
    		else if (parms == 2) system400 = new AS400(systemName,userID);
    		else if (parms == 3) system400 = new AS400(systemName,userID,password);
    		
    		system400.setGuiAvailable(isGuiAvailable());
    		installRemote = !system400.isLocal();
    		version = system400.getVersion();
    		release = system400.getRelease();
    		modification = system400.getModification();
            vrm = system400.getVRM();
    	    // Version 5 or later sets RAIRAvailable.
    	    RAIRAvailable = version >= 5;
    		// The /tmp/InstallShield directory is created on every successful connection if it is
    		// missing or is not a directory.
    		IFSFile createIt = new IFSFile(system400,"/tmp/InstallShield");
    	    if (!createIt.exists() || !createIt.isDirectory()) createIt.mkdirs();
    		// CONNECTED is set only after every step above succeeds. Tracing is switched off only
    		// on this path, since each failure throws first.
    		connectResult = CONNECTED;
    	} catch (ServerStartupException e) {
    		System.out.println(e.getLocalizedMessage() + " RC=" + e.getReturnCode());
    		e.printStackTrace();
    		connectResult = UNSUCCESSFUL;
    		connectError = e;
    		throw new ServiceException(connectError);
    	} catch (AS400SecurityException e) {
    		connectResult = UNSUCCESSFUL;
    		connectError = e;
    		throw new ServiceException(connectError);
    	} catch (Exception e) {
    		connectResult = UNSUCCESSFUL;
    		connectError = e;
    		throw new ServiceException( connectError);
    	}
    	// Turn off all tracing
    	setAllTracing(false);
    }

    /**
     * Helper method for disabling tracing.
     */
    private static void setAllTracing(boolean value) {
    	Trace.setTraceDiagnosticOn(value);
    	Trace.setTraceInformationOn(value);
    	Trace.setTraceWarningOn(value);
    	Trace.setTraceErrorOn(value);
    	Trace.setTraceConversionOn(value);
    	Trace.setTraceDatastreamOn(value);
    	Trace.setTraceProxyOn(value);
    	Trace.setTraceOn(value);
    }
	
	
	public void writeFinished(BuildEvent be) {
	}

	public void writeStarting(BuildEvent be) {
	}

}
