/*
 * Copies a tree of IFS objects from an AS400 into the product at build time and puts it back on
 * the target system at install time. At build, the shared coordinator connection runs CL commands
 * that save `obj` into a QTEMP save file and copy it to a temporary stream file. That file is
 * downloaded to a local file named `fileKey` and registered as a resource; its size, the measured
 * step times and the list of saved paths are kept in fields. At install, the resource is uploaded,
 * copied back into a save file and restored under the install location, with progress weighted by
 * the time factors. Uninstall deletes each listed path and then the install directory and its
 * parents. `generateFileKey` derives the key from `obj` and `subtree` alone, so build and install
 * find the same resource only while those two values are unchanged.
 */
package com.ibm.wizard.platform.as400;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileInputStream;
import com.ibm.as400.access.IFSFileOutputStream;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.ProductTree;
import com.installshield.product.RequiredBytesTable;
import com.installshield.wizard.service.MutableOperationState;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

/**
 * Product action that saves IFS objects into a resource at build time
 * and restores them on the target system at install time.
 */
public class as400IFS extends ProductAction implements remoteCapable {

	private static final String copyright =
		"(C) Copyright Example Vendor 2000.";

	/**
	 * IFS path that is saved and restored; it is also the root that `findFiles` strips from each
	 * entry in `objectList`.
	 */
	private String obj;
	/**
	 * Passed to the SUBTREE parameter of SAV; only "*ALL" also makes `findFiles` descend into
	 * subdirectories.
	 */
	private String subtree = "*ALL";
	/**
	 * Code page for the CPYTOSTMF stream file at build and CCSID of the uploaded stream file at
	 * install.
	 */
	private int ccsid = 37; // Default value
	/**
	 * Set by `generateFileKey`; it names both the local file written at build and the resource
	 * read back at install.
	 */
	private String fileKey;
	/**
	 * Build duration in milliseconds divided by 100, passed to every progress update during
	 * install.
	 */
	private int estimatedTimeToInstall;
	private RequiredBytesTable requiredBytes;
	/**
	 * The three factors are approximate percentages of total timing set by `establishTimeFactors`;
	 * install reports progress in these steps.
	 */
	private int flushFactor;
	private int copyFactor;
	private int restoreFactor;
	/**
	 * Shared by `startTimer` and `stopTimer`, so only one interval can be timed at a time.
	 */
	private Date timerStart;
	/**
	 * Paths relative to `obj`, with each directory listed after its contents, so uninstall deletes
	 * files before the directories that hold them.
	 */
	private String[] objectList;
	
	public as400IFS() {
		super();
	}
	/**
	 * Order matters: objects are fetched and the local file written before it is registered as a
	 * resource. Any failure logs and returns without calling `super.build`.
	 */
	public void build(ProductBuilderSupport support) {

		Date buildStart = new Date();
		
		try {
			getTheIFSObjects(support);
		    IBMAS400PpkUtils.addDependentClasses(support);
		} catch (ProductException e) {
			support.logEvent(this,"err",e.getLocalizedMessage());
			return;
	    }
		
		// Register the saved file as a resource of this action
		try {
    	    support.putResource(fileKey,fileKey);
    	} catch (Exception e) {
    	    support.logEvent(this,"wrn",e.getLocalizedMessage());
    	    return;
    	}
		
        // Estimate time to install based on time it took to build
		Date buildEnd = new Date();
		try {
			Long buildTime = new Long(buildEnd.getTime() - buildStart.getTime());
			// Example: a build taking 25,000 ms gives 250.
			estimatedTimeToInstall = new Long(buildTime.longValue()/100).intValue();
		} catch (Exception e) {
			estimatedTimeToInstall = 1000;
		}
		
		super.build(support);
	}

	/**
	 * Divides each time by one hundredth of their sum, giving rough percentages. Example: 2000,
	 * 1000 and 7000 ms give a total of 100 and factors 20, 10 and 70. A zero total is raised to 1
	 * to avoid division by zero.
	 */
	private void establishTimeFactors(Long flushTime, Long copyTime, Long restoreTime) {

		long Total = (flushTime.longValue() + copyTime.longValue() + restoreTime.longValue())/100;
		if (Total == 0) Total = 1;

		flushFactor = new Long(flushTime.longValue()/Total).intValue();	
		copyFactor = new Long(copyTime.longValue()/Total).intValue();	
		restoreFactor = new Long(restoreTime.longValue()/Total).intValue();	
		
	}
	/**
	 * Recursively collects paths under `startPath` into `allFiles`, cutting off the first
	 * `rootPath.length()` characters. Example: root "/app" and file "/app/bin/x" give "/bin/x".
	 */
	private void findFiles(AS400 theSystem, String rootPath, String startPath, String theSubtree, Vector allFiles) throws IOException {
		
		try {
    	    IFSFile startDir = new IFSFile(theSystem,startPath);
			String[] relativeFileNames = startDir.list();
			for (int i=0; i < relativeFileNames.length; i++) {
				IFSFile theFile = new IFSFile(theSystem,startDir.getAbsolutePath() + "/" + relativeFileNames[i]);
				if (theFile.isFile()) {
					allFiles.addElement(theFile.getAbsolutePath().substring(rootPath.length()));
				}
				if (theFile.isDirectory() && theSubtree.equals("*ALL")) {
					findFiles(theSystem, rootPath, theFile.getAbsolutePath(), theSubtree, allFiles);
				}
			}
			// The root directory itself is not listed; uninstall removes it separately when it
			// walks up from the install location.
			if (!startPath.equals(rootPath)) {
				allFiles.addElement(startDir.getAbsolutePath().substring(rootPath.length()));
			}
			
			return;
    	} catch (IOException e) {
    		throw e;
		}
		
	}

	/**
	 * Asks the product tree for this action's install location and converts it to the AS400 path
	 * form.
	 */
	private String findProdDest() throws Exception {
		
		String prodDest;
	    	    	    
    	ProductTree theTree = getProductTree();
    	prodDest = theTree.getInstallLocation(this);
		prodDest = IBMAS400PpkUtils.normalizePathToAS400(prodDest); 

		return prodDest;
		
	}

	private void generateFileKey() {
		
		// Example: `obj` "/app/data" and `subtree` "*ALL" give "Q/app/data*ALL", then
		// "Q/app/dataQALL", then "QRappRdataQALL".
		fileKey = new StringBuffer("Q").append(obj).append(subtree).toString().replace('*','Q').replace('/','R');
	    	    
	}

	public int getCopyFactor() {
		return copyFactor;
	}
	public int getEstimatedTimeToInstall() {
		return estimatedTimeToInstall;
	}
	public int getEstimatedTimeToInstall(ProductActionSupport pas) {
		return estimatedTimeToInstall;
	}
	public int getFlushFactor() {
		return flushFactor;
	}
	/**
	 * Always reports not installed.
	 */
	public boolean getInstalled() {
		return false;
	}
	public String getObj() {
		return obj;
	}
	public String[] getObjectList() {
		return objectList;
	}
	public RequiredBytesTable getRequiredBytes() {
		return requiredBytes;
	}
	public RequiredBytesTable getRequiredBytes(ProductActionSupport support) throws ProductException {
		return requiredBytes;
	}
	public int getRestoreFactor() {
		return restoreFactor;
	}
	public String getSubtree() {
		return subtree;
	}
	public void getTheIFSObjects(ProductBuilderSupport support) throws ProductException {
        
		try {

			// Passing the builder support registers the build listener and connects; the static
			// getter then returns the shared connection.
			new as400ObjectCoordinator(support);
    	    AS400 theSystem = as400ObjectCoordinator.getAS400Object();
        	CommandCall cmd = new CommandCall(theSystem);
        	AS400Message msg;
    	    
        	// Defaults used for the factors if the SAV step is never timed.
        	Long saveTime = new Long(1000);
        	// The CPYTOSTMF duration in ms. It stays at 1000 if that command never runs.
        	Long copyTime = new Long(1000);

        	// Run in order: create the save file, save `obj` into it, copy it to a stream file,
        	// delete it.
        	String[] mainCommands = new String [4];
    	    
    	    generateFileKey();
    	    
    	    // Save the objects into a savef
	        IFSFile rsrcFile;
    	    // Remote temporary stream file that receives the save file contents and is deleted
    	    // after download.
    	    rsrcFile = IBMAS400PpkUtils.createIFSTempFile();
	        String rsrcFileName = rsrcFile.getAbsolutePath();
	        		
    	    if (support != null) support.logEvent(this,"msg1","Saving IFS objects from system " + theSystem.getSystemName().toUpperCase() + "...");
    	    
    	    mainCommands[0] = "CRTSAVF QTEMP/ISJETEMP";
        	mainCommands[1] = "SAV DEV('/QSYS.LIB/QTEMP.LIB/ISJETEMP.FILE') OBJ('" + obj + "') SUBTREE(" + subtree + ")";
        	mainCommands[2] = "CPYTOSTMF FROMMBR('/QSYS.LIB/QTEMP.LIB/ISJETEMP.FILE') TOSTMF('" + rsrcFileName + "') STMFOPT(*REPLACE) STMFCODPAG(" + ccsid + ")";
     		mainCommands[3] = "DLTF FILE(QTEMP/ISJETEMP)";
        		
        	for (int i=0; i < mainCommands.length; i++) {
        		
        		startTimer();
        		
        		cmd.run(mainCommands[i]);	
    				
        		// Only the SAV and CPYTOSTMF durations are kept; each command restarts the shared
        		// timer.
        		if (i==1) saveTime = stopTimer();
        		if (i==2) copyTime = stopTimer();
        		
        		// Check the command messages
        		AS400Message[] msgs = cmd.getMessageList();
            	for (int j=0; j<msgs.length; j++) {
            		
            		msg = msgs[j];
            		
            		String msgID = msg.getID();
            		String msgText = msg.getText();
            		int msgType = msg.getType();
            		
            		// Anything but completion (1) or informational (4) messages aborts
            		boolean abort = msgType != 1 && msgType != 4;
            		
            		String message = msgID + " " + msgText;

            		// Only SAV messages are logged, and without the null guard used for `support`
            		// above.
            		if (i == 1) support.logEvent(this,"msg1",message);
            		
            		if (abort) {
            			cmd.run("DLTF QTEMP/ISJETEMP"); // Remove the save file before failing
            			throw new ProductException(401,message);
            		}

            	}
            		
        	}

  	     // Copy file contents into a local file
  	     if (support != null) support.logEvent(this,"msg1","Copying savefile from system " + theSystem.getSystemName().toUpperCase() + "...");

	     // One entry keyed by `fileKey`, sized from the remote stream file before it is downloaded
	     // and deleted.
	     requiredBytes = new RequiredBytesTable();
         Long sizeOfObjects = new Long(rsrcFile.length());
         requiredBytes.addBytes(fileKey,sizeOfObjects.longValue());

         startTimer();
        	 
         IFSFileInputStream inputStream = new IFSFileInputStream(theSystem,rsrcFile,-4 /* share none */);
         FileOutputStream outputStream = new FileOutputStream(fileKey);

         byte[] buffer;
         Runtime rt = Runtime.getRuntime();
         // Buffer size is the smaller of a fifth of free memory and the file length. Example: 50
         // MB free and a 3 MB file give a 3 MB buffer. If sizing throws, a 2048-byte buffer is
         // used instead.
         rt.gc();

         try {	
	         int freeBytes = (int)(rt.freeMemory()/5);
	         int totalBytes = (int)(rsrcFile.length());
	         if (freeBytes < totalBytes) totalBytes = freeBytes;
	         buffer = new byte[totalBytes];
         } catch (Exception e) {
             buffer = new byte[2048];
         }
	                 
         try {
           int len = inputStream.read(buffer);
           // Stops when read returns 0 or -1; an empty file with a zero-length buffer copies
           // nothing.
           while (len > 0) {
             outputStream.write(buffer, 0 , len);
             len = inputStream.read(buffer);
           }
         } finally {
           outputStream.close();
           inputStream.close();

           rsrcFile.delete();
         }
        
         // The download time stands for the install upload, CPYTOSTMF for CPYFRMSTMF, and SAV for
         // RST, matching the order of the install progress steps.
         establishTimeFactors(stopTimer(), copyTime, saveTime);

         // Record the saved files for uninstall
         Vector allFiles = new Vector();
         // `obj` is both root and start, so paths are relative to `obj` and the root itself is
         // left out.
         findFiles(theSystem,obj,obj,subtree,allFiles);
         this.objectList = new String[allFiles.size()];
         for (int i=0; i<objectList.length; i++) {
        	 objectList[i] = (String)allFiles.elementAt(i);
         }
        
	} catch (Exception e) {
	    // Other exceptions are wrapped so callers only see `ProductException`.
	    if (e instanceof ProductException) {
	        throw (ProductException)e;
	    } else {
	        throw new ProductException(e);
	    }
	}

	}
	public void install(ProductActionSupport support) throws ProductException {

		try {
    		restoreTheIFSObjects(support);
    		super.install(support);
    	} catch (Exception e) {
    	    if (e instanceof ProductException) {
    	        throw (ProductException)e;
    	    } else {
    	        throw new ProductException(e);
    	    }
    	}
    	
	}
	public void restoreTheIFSObjects(ProductActionSupport support) throws ProductException {

		try {
			     
			// The no-argument constructor reuses the connection parameters already held statically
			// by the coordinator.
			new as400ObjectCoordinator();
        	AS400 theSystem = as400ObjectCoordinator.getAS400Object();
			 
        	// Example: factors 20, 10 and 70 give 100; all zero gives 1, so the updates never
        	// divide by zero.
        	int progressTotal = flushFactor + copyFactor + restoreFactor;
        	if (progressTotal==0) progressTotal = 1;
			MutableOperationState operationState = support.getOperationState();

			// Copy contained file to the AS400
    	    generateFileKey();
    	    // Regenerates the key so it matches the resource stored at build, provided `obj` and
    	    // `subtree` are unchanged.
    	    InputStream resourceInputStream = getResource(fileKey).openStream();
    	    
    	    IFSFile destFile = IBMAS400PpkUtils.createIFSTempFile();
	        String destFileName = destFile.getAbsolutePath();
	        
	        IFSFileOutputStream destFileStream = new IFSFileOutputStream(theSystem,destFile,-4 /* share none */,false,ccsid);
    
	        byte[] buffer;
        	Runtime rt = Runtime.getRuntime();
        	rt.gc();
       
        	// Buffer size is capped at a fifth of free memory, with a floor of 2048 bytes. A null
        	// `requiredBytes` throws here, is caught, and also gives 2048.
        	try {	
        		int freeBytes = (int)(rt.freeMemory()/5);
        		int totalBytes = (int)(requiredBytes.getTotalBytes());
        		if (freeBytes < totalBytes) totalBytes = freeBytes;
        		if (totalBytes < 2048 ) totalBytes = 2048;
        		buffer = new byte[totalBytes];
        	} catch (Exception e) {
        		buffer = new byte[2048];
        	}
       
	        boolean uploaded = false;
	        try {
	        	int len = resourceInputStream.read(buffer);
	        	while (len > 0) {
	        		destFileStream.write(buffer,0,len);
	        		len = resourceInputStream.read(buffer);
	        	}
	        	uploaded = true;
	        } finally {
	        	resourceInputStream.close();
	        	destFileStream.close();
	        	// a failed upload leaves no temp stream file on the system
	        	if (!uploaded) destFile.delete();
	        }
    	    
			// Progress stands at flushFactor out of progressTotal once the upload is done.
			operationState.updatePercentComplete(estimatedTimeToInstall,flushFactor,progressTotal);
			
			String installLocation = findProdDest();
			IFSFile instDest = new IFSFile(theSystem,installLocation);
			// Creates the install location and any missing parents before RST writes into it.
			instDest.mkdirs();
	    
			// Run restore command
			CommandCall cmd = new CommandCall(theSystem);

			String[] mainCommands = new String[3];
			AS400Message msg;
			
			mainCommands[0] = "CPYFRMSTMF FROMSTMF('" + destFileName + "') TOMBR('/QSYS.LIB/QTEMP.LIB/ISJE2.FILE')";
        	// Restores what was saved under `obj` into the install location and omits anything
        	// under /QSYS.LIB.
        	mainCommands[1] = "RST DEV('/QSYS.LIB/QTEMP.LIB/ISJE2.FILE') OBJ(('" + obj + "' *INCLUDE '" + installLocation + "') ('/QSYS.LIB' *OMIT)) SYSTEM(*ALL) ALWOBJDIF(*ALL)";
			mainCommands[2] = "DLTF FILE(QTEMP/ISJE2)";

			for (int i=0; i < mainCommands.length; i++) {

				cmd.run(mainCommands[i]);					

				// With factors 20, 10 and 70, progress reads 20/100 after upload, 30/100 after
				// CPYFRMSTMF and 100/100 after RST. Each update happens before that command's
				// messages are checked.
				if (i==0) operationState.updatePercentComplete(estimatedTimeToInstall,flushFactor+copyFactor,progressTotal);
				if (i==1) operationState.updatePercentComplete(estimatedTimeToInstall,progressTotal,progressTotal);

				AS400Message[] msgs = cmd.getMessageList();
				for (int j=0; j<msgs.length; j++) {

					// Check the messages
					msg = msgs[j];
            		String msgID = msg.getID();
            		String msgText = msg.getText();
            		int msgType = msg.getType();

            		// Messages with these two IDs never abort, whatever their type.
            		boolean abort = !msgID.equals("CPD377B"); // ignored message
            		abort = abort && !msgID.equals("CPF383E"); // ignored message
            		abort = abort && (msgType != 1 && msgType != 4); // not completion or informational

            		String message = msgID + " " + msgText;
            		
            		if (abort) {
            			System.out.println(mainCommands[i] + " " + message + " " + msgType);
            			support.logEvent(this,"err",message);
            			cmd.run("DLTF QTEMP/ISJE2"); // Remove the save file before failing
            			throw new ProductException(601,message);
            		}
					
				}
				
			}

			destFile.delete();
			
    } catch (Exception e) {
    	if (e instanceof ProductException) {
    		throw (ProductException)e;
    	} else {
    		// Non-product exceptions are rethrown with code 601 and their localized message.
    		throw new ProductException(601,e.getLocalizedMessage());
    	}
	}

	}
	public void setCopyFactor(int copyFactor) {
		this.copyFactor = copyFactor;
	}
	public void setEstimatedTimeToInstall(int estimatedTimeToInstall) {
		this.estimatedTimeToInstall = estimatedTimeToInstall;
	}
	public void setFlushFactor(int flushFactor) {
		this.flushFactor = flushFactor;
	}
	public void setObj(String obj) {
		this.obj = obj;
	}
	public void setObjectList(String[] objList) {
		this.objectList = objList;
	}
	public void setRequiredBytes(RequiredBytesTable bytes) {
		requiredBytes = bytes;
	}
	public void setRestoreFactor(int restoreFactor) {
		this.restoreFactor = restoreFactor;
	}
	public void setSubtree(String subtree) {
		// Uppercased so "*all" matches the "*ALL" check in `findFiles` and the key built by
		// `generateFileKey`.
		this.subtree = subtree.toUpperCase();
	}
	private void startTimer() {
		timerStart = new Date();
	}
	/**
	 * Returns milliseconds since the last `startTimer`; if that was never called, the exception
	 * gives 1000.
	 */
	private Long stopTimer() {
		Date theEnd = new Date();
		Long returnValue;
		try {
			returnValue = new Long(theEnd.getTime() - timerStart.getTime());
		} catch (Exception e) {
			returnValue = new Long(1000);
		}
			 
		return returnValue;
	}
	public String toString() {
        return "OS/400 IFS Directory";
    }
	
	/**
	 * Needs `objectList` from build time. Each listed path is deleted under the install location,
	 * contents before directories, and individual delete results are ignored. Any exception is
	 * wrapped in `ProductException`.
	 */
	public void uninstall(ProductActionSupport support) throws ProductException {

		try {
    		new as400ObjectCoordinator();
            AS400 theSystem = as400ObjectCoordinator.getAS400Object();
			 
			// Find the install location
			String installLocation = findProdDest();		

			// Delete all files
			IFSFile aFile;
			for (int i=0; i<objectList.length; i++) {
				aFile = new IFSFile(theSystem,installLocation + objectList[i]);
				aFile.delete();
			}

			// Delete the install directory and its parents until a delete fails
			aFile = new IFSFile(theSystem,installLocation);
			// Example: "/opt/app/v1" tries v1, then app, then opt, and never "/".
			while (!aFile.getAbsolutePath().equals("/")) {
				if (!aFile.delete()) break;
				aFile = new IFSFile(theSystem,aFile.getParent());
			}

		} catch (Exception e) {
			throw new ProductException(e); 
		}

	}
	
}
