/*
 * Packages objects from a library on an IBM i system into a product resource at build time, and
 * restores them into a target library at install time. getTheObjects saves the chosen objects into
 * a save file in QTEMP, copies that save file to an IFS stream file, and downloads the stream file
 * to a local file named by fileKey, which build then registers as a resource. restoreTheObjects
 * reads that resource, uploads it to an IFS temp file, copies it back into a save file and runs
 * RSTOBJ into targetLibrary. The timings measured during build become flushFactor, copyFactor and
 * restoreFactor, which weight the install progress bar. fileKey is rebuilt from the library,
 * object and type fields in both phases, so those fields must hold the same values at install as
 * at build.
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
import com.installshield.product.RequiredBytesTable;
import com.installshield.wizard.service.MutableOperationState;

import java.io.FileOutputStream;
import java.io.InputStream;

public class as400Objects extends ProductAction implements remoteCapable  {
    private static final String copyright = "(C) Copyright IBM Corporation 2000.";

    private String sourceObjects;
    private String objectType;
    /**
     * Sent as the TGTRLS value of SAVOBJ; setTargetRelease upper-cases any new value.
     */
    private String targetRelease = "*CURRENT";
    private String sourceLibrary;
    private String targetLibrary;
    /**
     * Filled at build with the size of the stream file, charged to targetLibrary; at install its
     * total caps the upload buffer.
     */
    private RequiredBytesTable requiredBytes;

    /**
     * Used as the stream file code page on CPYTOSTMF at build and in the IFS output stream at
     * install.
     */
    private int ccsid = 37;

    /**
     * Names both the local download file and the resource key; set only through buildFilekey.
     */
    private String fileKey;

    /**
     * Build duration in milliseconds divided by 100 (for example, 25000 ms gives 250), or 1000 if
     * that calculation throws.
     */
    private int estimatedTimeToInstall;
    /**
     * Integer shares of about 100, set by establishTimeFactors and summed in restoreTheObjects as
     * the progress total.
     */
    private int flushFactor;
    private int copyFactor;
    private int restoreFactor;

    /**
     * Shared by startTimer and stopTimer, so only one interval can be timed at a time.
     */
    private java.util.Date timerStart;



/**
 * With both fields at *ALL, SAVOBJ saves every object in sourceLibrary unless the setters narrow
 * it.
 */
public as400Objects() {
   super();
   sourceObjects = "*ALL";
   objectType = "*ALL";
   }



/**
 * Runs getTheObjects first because it sets fileKey and writes the local file that putResource
 * registers; on any failure it logs an "err" event and returns without calling super.build.
 */
public void build( ProductBuilderSupport support ){

	java.util.Date buildStart;
	java.util.Date buildEnd;
	buildStart = new java.util.Date();

	try {
		getTheObjects(support);

		IBMAS400PpkUtils.addDependentClasses(support);
    }
    catch (ProductException pe) {
       support.logEvent(this,"err", pe.getLocalizedMessage());
       return;
    }

	try {
		// The same fileKey string is passed as both arguments; restoreTheObjects later opens
		// getResource(fileKey) with it.
		support.putResource(fileKey, fileKey);
    }
    catch (Exception e) {
       support.logEvent(this,"err", e.getLocalizedMessage());
       return;
    }

    buildEnd = new java.util.Date();
    try {
		java.lang.Long buildTime = new java.lang.Long( (buildEnd.getTime() - buildStart.getTime()) );
        estimatedTimeToInstall = new java.lang.Long(buildTime.longValue()/100).intValue();
    }
    catch (Exception e) {
      	estimatedTimeToInstall = 1000;
      }

   super.build(support);

}

/**
 * Concatenates "Q", sourceLibrary, targetLibrary, sourceObjects and objectType, then turns every
 * '*' into 'Q'; MYLIB, NEWLIB, *ALL, *ALL gives "QMYLIBNEWLIBQALLQALL".
 */
private String buildFilekey() {
        fileKey = new StringBuffer("Q").append(sourceLibrary).append(targetLibrary).append(sourceObjects).append(objectType).toString();
        fileKey = fileKey.replace('*', 'Q');
        return fileKey;
}

/**
 * Divides the sum of the three times by 100 (at least 1) and divides each time by that, so the
 * factors come out near percentages; 3000, 1000 and 6000 ms give 30, 10 and 60, while a sum under
 * 100 leaves each factor equal to its raw milliseconds.
 */
private void establishTimeFactors(java.lang.Long flush, java.lang.Long cpy, java.lang.Long restore) {
        long value;
        value = flush.longValue()+cpy.longValue()+restore.longValue();
        value = value / 100;
        if (value == 0) value = 1;
        flushFactor = new java.lang.Long(flush.longValue()/value).intValue();
        copyFactor = new java.lang.Long(cpy.longValue()/value).intValue();
        restoreFactor = new java.lang.Long(restore.longValue()/value).intValue();

  }
public int getCopyFactor() {
       return copyFactor;
 }
public int getEstimatedTimeToInstall() {
    return estimatedTimeToInstall;
}
public int getEstimatedTimeToInstall(ProductActionSupport support) {
    return estimatedTimeToInstall;
}
public int getFlushFactor() {
       return flushFactor;
 }
public boolean getInstalled() {
       return false;
 }
public String getObjectType() {
	return(objectType);
}
public RequiredBytesTable getRequiredBytes() {
	return(requiredBytes);
}
public RequiredBytesTable getRequiredBytes(ProductActionSupport s) throws ProductException {
	return(requiredBytes);
}
public int getRestoreFactor() {
       return restoreFactor;
 }
public String getSourceLibrary() {
	return( sourceLibrary);
}
public String getSourceObjects() {
	return( sourceObjects);
}
public String getTargetLibrary() {
	return( targetLibrary);
}
public String getTargetRelease() {
	return( targetRelease);
}

/**
 * Each command's messages are checked before the next command runs. Any exception, including the
 * ProductException raised for a failing message, leaves this method wrapped in a new
 * ProductException.
 */
public void getTheObjects (ProductBuilderSupport support) throws ProductException {

try {
   as400ObjectCoordinator aCoordinator = new as400ObjectCoordinator (support);
   AS400  theSystem = aCoordinator.getAS400Object();

   // A null support skips only the logging; the coordinator still receives it.
   if (support != null)
       support.logEvent (this, "msg1", ("Saving objects in library "+sourceLibrary+" from system "+ theSystem.getSystemName().toUpperCase() + "..."));

   CommandCall              cmd                 = new CommandCall(theSystem);
   IFSFile                  streamFile          = IBMAS400PpkUtils.createIFSTempFile();
   String                   TMPFILENAME         = "ISJETEMP";
   String                   TMPLIBNAME          = "QTEMP";
   AS400Message[]           messageList ;
   String                   messageText ;
   String                   messageNumber ;
   int                      messageType;
   Long                     downloadTime;
   Long                     saveTime;
   Long                     copyTime;

   // The order matters: create the save file in QTEMP, save into it, copy it out to the IFS stream
   // file, then delete it.
   String   commandString[] = {"CRTSAVF "+TMPLIBNAME+"/"+TMPFILENAME,
                               "SAVOBJ OBJ("+sourceObjects+") OBJTYPE("+objectType+") LIB("+sourceLibrary+") TGTRLS("+targetRelease+") DEV(*SAVF) SAVF("+TMPLIBNAME+"/"+TMPFILENAME+")",
                              "CPYTOSTMF FROMMBR('/QSYS.LIB/"+TMPLIBNAME+".LIB/"+TMPFILENAME+".FILE') "+
                              "TOSTMF('"+streamFile.getAbsolutePath()+"') STMFOPT(*REPLACE) STMFCODPAG("+ccsid+")",
			      "DLTF FILE("+TMPLIBNAME+"/"+TMPFILENAME+")" };

   // Each time defaults to 1000 ms, so the copy and save times keep this value if their commands
   // are not reached.
   downloadTime = new java.lang.Long(1000);
   saveTime = new java.lang.Long(1000);
   copyTime = new java.lang.Long(1000);

     for ( int i=0; i < commandString.length; i++) {

       // The timer restarts before every command, but it is read only after SAVOBJ (i == 1) and
       // after CPYTOSTMF (i == 2).
       startTimer();
       cmd.run(commandString[i]);

       if (i == 1)
      	saveTime = stopTimer();

       if (i == 2)
      	copyTime = stopTimer();

       messageList = cmd.getMessageList();
       for (int j=0; j<messageList.length; j++)   {
              messageNumber = messageList[j].getID();
              messageText = messageList[j].getText();
              messageType = messageList[j].getType();

              String completeMessageString = messageNumber + " " + messageText;

              // A message of any type other than 1 or 4 aborts the build after removing the save
              // file and the stream file.
              if (( messageType != 1) && ( messageType != 4)) {
                 cmd.run("DLTF "+TMPLIBNAME+"/"+TMPFILENAME);
		 streamFile.delete();
                 throw new ProductException(401,completeMessageString);
              }
       }
     }

   if (support != null)
       support.logEvent (this, "msg1", ("Copying savefile from system "+ theSystem.getSystemName().toUpperCase() + "..."));
     requiredBytes = new RequiredBytesTable();
     // Runs before the stream file is deleted in the finally block below, while its length can
     // still be read.
     requiredBytes.addBytes(targetLibrary,streamFile.length());

     startTimer();
     IFSFileInputStream in = new IFSFileInputStream(theSystem,streamFile,-4 );
     fileKey = buildFilekey();
     FileOutputStream out = new FileOutputStream(fileKey);
     byte[] data;
     Runtime rte = Runtime.getRuntime();
     // The buffer is the smaller of one fifth of free memory and the file size; for example, 50 MB
     // free and a 3 MB file give a 3 MB buffer. If the sizing throws, the buffer is 2048 bytes.
     rte.gc();
     try {
        int size = (int)(rte.freeMemory() / 5);
        int lesser;
        int fileSize = (int) streamFile.length();
        if (size < fileSize)
          lesser = size;
        else
          lesser = fileSize;
        data = new byte[lesser];
     }
     catch (Exception e ) { data = new byte[2048]; }
     try {
       int bytesRead = in.read(data);
       // The copy ends once read returns zero or -1, which is also what happens at once with an
       // empty file and a zero-length buffer.
       while (bytesRead > 0) {
           out.write(data,0,bytesRead);
           bytesRead = in.read(data);
       }
     } finally {
       in.close();
       out.close();

       //remove the IFS temp stream file
       streamFile.delete();
     }

     downloadTime = stopTimer();
     // The argument order sets the flush share from the download time and the restore share from
     // the save time.
     establishTimeFactors(downloadTime,copyTime,saveTime);


  } catch (Exception e)  {   throw new ProductException(e);  }
   }

/**
 * A ProductException is rethrown unchanged; any other exception is wrapped, and super.install runs
 * only after a successful restore.
 */
public void install( ProductActionSupport support )
	throws ProductException {
	try {

		restoreTheObjects(support);

		super.install(support);
		return;
	}
	catch (Exception e) {
		if (e instanceof ProductException)
			throw (ProductException) e;
		else
			throw new ProductException(e);
	}
}
/**
 * Depends on requiredBytes, the three factors and estimatedTimeToInstall still holding their
 * build-time values; it opens the coordinator without the support object.
 */
public void restoreTheObjects (ProductActionSupport support ) throws ProductException {

try {
   as400ObjectCoordinator aCoordinator = new as400ObjectCoordinator ();
   AS400  theSystem = aCoordinator.getAS400Object();

   // Kept at least 1 so that updatePercentComplete always receives a nonzero total.
   int progressTotal = flushFactor + copyFactor + restoreFactor;
   if (progressTotal == 0)
        progressTotal = 1;

   MutableOperationState operationState = support.getOperationState();
   // Must produce the same key that build registered, so the library, object and type fields must
   // match.
   fileKey = buildFilekey();
   InputStream extracted = getResource(fileKey).openStream();
   IFSFile fileTemp = IBMAS400PpkUtils.createIFSTempFile();
   String path = fileTemp.getAbsolutePath();

   IFSFileOutputStream intermediate = new IFSFileOutputStream(theSystem,fileTemp,-4,false,ccsid);
   byte[] buffer;
   Runtime rte = Runtime.getRuntime();
   rte.gc();
   try {
      // If requiredBytes is null, getTotalBytes throws here and the catch falls back to a
      // 2048-byte buffer.
      int memory = (int)(rte.freeMemory() / 5);
      int size = (int) requiredBytes.getTotalBytes();
      int lesser;
      if (memory < size)
        lesser = memory;
      else
        lesser =size;
      buffer = new byte[lesser];
   }
   catch (Exception e) { buffer = new byte [2048]; }
   // Stays false if reading or writing throws, which lets the finally block remove the partial
   // temp file.
   boolean uploaded = false;
   try {
     int bytesRead = extracted.read(buffer);
     while (bytesRead > 0)
       {
         intermediate.write(buffer,0,bytesRead);
         bytesRead = extracted.read(buffer);
       }
     uploaded = true;
   } finally {
     extracted.close();
     intermediate.close();
     // a failed upload leaves no temp stream file on the system
     if (!uploaded)
       fileTemp.delete();
   }

   // Progress is reported as parts of progressTotal: flushFactor after the upload, plus
   // copyFactor after CPYFRMSTMF, then the full total after RSTOBJ.
   operationState.updatePercentComplete(estimatedTimeToInstall,flushFactor,progressTotal );

   CommandCall              cmd                 = new CommandCall(theSystem);
   AS400Message[]           messageList ;
   String                   messageText ;
   String                   messageNumber ;
   int                      messageType;
   String                   TMPFILENAME         = "ISJE2";
   String                   TMPLIBNAME          = "QTEMP";

   // RSTOBJ takes SAVLIB from sourceLibrary and RSTLIB from targetLibrary, so the objects are
   // placed in the target library.
   String   commandString[] = {"CPYFRMSTMF FROMSTMF('"+path+"') TOMBR('/QSYS.LIB/"+TMPLIBNAME +".LIB/"+TMPFILENAME +".FILE') MBROPT(*REPLACE)",
                              "RSTOBJ OBJ(*ALL) DEV(*SAVF) SAVF("+TMPLIBNAME +"/"+TMPFILENAME +") SAVLIB("+sourceLibrary+") RSTLIB("+targetLibrary+")",
                              "DLTF "+TMPLIBNAME+"/"+TMPFILENAME};

   for (int i=0; i < commandString.length; i++) {

       cmd.run(commandString[i]);

       // The progress update runs before this command's messages are checked, so the bar can reach
       // the full total even when RSTOBJ then fails.
       if (i == 0)
         operationState.updatePercentComplete(estimatedTimeToInstall,flushFactor+copyFactor,progressTotal );

       if (i == 1)
         operationState.updatePercentComplete(estimatedTimeToInstall,progressTotal,progressTotal );

   messageList = cmd.getMessageList();
   for (int j=0; j<messageList.length; j++)   {
              messageNumber = messageList[j].getID();
              messageText = messageList[j].getText();
              messageType = messageList[j].getType();

            String completeMessageString = messageNumber + " " + messageText;

              // These two message IDs are skipped whatever their type.
              if ( (messageNumber.equals("CPD377B")) ||  (messageNumber.equals("CPF383E")) )
                 continue;
              if (( messageType != 1) && ( messageType != 4)) {
                    support.logEvent(this,"err", completeMessageString);
                    cmd.run("DLTF "+TMPLIBNAME+"/"+TMPFILENAME);
		    fileTemp.delete();
                    throw new ProductException(401,completeMessageString);
                 }
   }

     }


   // Reached only when all three commands pass the message checks; every failure path deletes the
   // file itself.
   fileTemp.delete();

  } catch (Exception e)  {   throw new ProductException(e);  }
   }








public void setCopyFactor(int newFactor) {
       copyFactor = newFactor;
 }
public void setEstimatedTimeToInstall(int newTime) {
	estimatedTimeToInstall = newTime;
}
public void setFlushFactor(int newFactor) {
       flushFactor = newFactor;
 }
public void setObjectType( String newType) {
	// Like the other string setters, this upper-cases its input and throws a NullPointerException
	// on null.
	objectType = newType.toUpperCase();
}
public void setRequiredBytes(RequiredBytesTable newTable) {
        requiredBytes = newTable;
 }
public void setRestoreFactor(int newFactor) {
       restoreFactor = newFactor;
 }
public void setSourceLibrary( String newName) {
	sourceLibrary = newName.toUpperCase();
}
public void setSourceObjects( String newName) {
	sourceObjects = newName.toUpperCase();
}
public void setTargetLibrary( String newName) {
	targetLibrary = newName.toUpperCase();
}
public void setTargetRelease( String newString) {
	targetRelease = newString.toUpperCase();
}

private void startTimer() {
     timerStart = new java.util.Date();
   }

/**
 * Returns the milliseconds since the last startTimer, or 1000 if that subtraction throws, as it
 * does when startTimer was never called.
 */
private Long stopTimer() {
     java.util.Date stop = new java.util.Date();
     try {
        return new java.lang.Long(stop.getTime() - timerStart.getTime());
     } catch (Exception e) {
        return new java.lang.Long(1000);
     }
   }

public String toString() {
  return("OS/400 Objects");
}

}
