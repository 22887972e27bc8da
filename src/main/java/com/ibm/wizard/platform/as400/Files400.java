/*
 * Installs and removes product files on an AS/400 (IBM i) system by overriding the generic Files
 * action. Each override first asks IBMAS400PpkUtils.isInstallRemote(); when that is false it
 * mostly hands the call to the superclass, in some cases after turning the path into AS/400 form.
 * When it is true, it reaches the remote integrated file system through IFSFile and
 * IFSFileOutputStream, using an AS400 object from a new as400ObjectCoordinator, or through the
 * wizard's "fileService". The copy and remove checks keep the user's prompt answers in the bean
 * values replaceExistingResponse, replaceNewerResponse, removeExistingResponse and
 * removeModifiedResponse, so a "yesToAll" or "noToAll" answer holds for later files.
 */
package com.ibm.wizard.platform.as400;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileOutputStream;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.actions.Files;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.service.MutableOperationState;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

public class Files400 extends Files implements remoteCapable {
    /**
     * Turns on console tracing when the system property debug.as400Files400 is set to any value,
     * including an empty one; it is read once, when the class loads.
     */
    private final static boolean NOISY = System.getProperty("debug.as400Files400") != null;

    public void build(ProductBuilderSupport builder) {
	// Files and the AS/400 classes the action needs (IBMAS400PpkUtils.addDependentClasses) are
	// packaged so the built installer can load them. A failure here is only logged, and the build
	// still goes on.
	try {
	    // Files and the AS/400 classes the action needs (IBMAS400PpkUtils.addDependentClasses) are
	    // packaged so the built installer can load them; a failure is only logged, and the
	    // superclass build still runs.
	    builder.putClass("com.installshield.product.actions.Files");
	    IBMAS400PpkUtils.addDependentClasses(builder);
	} catch (IOException ioe) {
	    builder.logEvent(this, "err", ioe.getLocalizedMessage());
	} catch (ProductException pe) {
	    builder.logEvent(this, "err", pe.getLocalizedMessage());
	}
	super.build(builder);

    }

    /*****************************************************************************
     * @param  destination a File
     * @param  replaceOption 1 always replaces, 2 never replaces, 3 replaces
     *   only when the source is newer, 4 and 5 may ask the user
     * @param  sourceLastModified the lastModified time of the source file
     *****************************************************************************/
    protected boolean canCopyFile(File destination, int replaceOption,
				  long sourceLastModified,
				  ProductActionSupport context) throws ServiceException {
	
	if (!IBMAS400PpkUtils.isInstallRemote()) {
	    return super.canCopyFile(destination, replaceOption, sourceLastModified, context);
	}
	FileService fs = (FileService)getService("fileService");

	// Seeds the two replace answers with "unspecified" so the prompt logic below has a non-null
	// value to compare against.
	if (getValue("replaceExistingResponse") == null)
	    setValue("replaceExistingResponse", "unspecified");
	if (getValue("replaceNewerResponse") == null)
	    setValue("replaceNewerResponse", "unspecified");
	    
	// A destination that does not exist can always be written, and in that case no AS/400
	// connection is made.
	if (!fs.fileExists(destination.getAbsolutePath()))
	    return true;
	else {
	  // The existing file's time is the one the AS/400 gives for it.
	  long destinationLastModified;
	  try {
	      as400ObjectCoordinator as400 = new as400ObjectCoordinator();
	      // The existing file's time is taken from the AS/400 over IFS, using the path converted
	      // to AS/400 form; an IOException from this is rethrown as a ServiceException.
	      destinationLastModified = new IFSFile(as400.getAS400Object(),
						    IBMAS400PpkUtils.normalizePathToAS400(destination.getAbsolutePath())).lastModified();
	  }
	  catch (IOException e) {
	      throw new ServiceException(e);
	  }
	  if (replaceOption == 1)
	      return true;
	  else if (replaceOption == 2)
	      return false;
	  else if (replaceOption == 3)
	      return sourceLastModified > destinationLastModified;
	  else if (replaceOption == 4) {
	      // Asks only when the source is older than the file already there. For example, with
	      // source 1000 and destination 2000 the user is asked; with source 3000 it returns true
	      // without asking.
	      if (sourceLastModified < destinationLastModified) {
		  refreshReplaceNewerResponse(destination);
		  String s = (String)getValue("replaceNewerResponse");
		  return s.equals("yes") ||
		      s.equals("yesToAll");
	      }
	      else
		  return true;

	  }
	  else if (replaceOption == 5) {
	      if (sourceLastModified < destinationLastModified) {
		  refreshReplaceNewerResponse(destination);
		  String s = (String)getValue("replaceNewerResponse");
		  return s.equals("yes") ||
		      s.equals("yesToAll");
	      }
	      else {
		  // Passes whether the source is strictly newer, so equal times pass false.
		  refreshReplaceExistingResponse(destination, sourceLastModified > destinationLastModified);
		  String s = (String)getValue("replaceExistingResponse");
		  return s.equals("yes") ||
		      s.equals("yesToAll");
	      }
	  }
	  else {
	      // Any option outside 1 to 5 is logged as an illegal replace option and the file is not
	      // copied.
	      context.logEvent(this, "err", 
			       LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources",
							       "Files.illegalReplaceOption",
							       new String[] { String.valueOf(replaceOption) } ));

	      return false;
	  }
	}
    }
    
    /****************************************************************************
     * @param  file a File
     * @param  removeOption 1 always removes, 2 never removes, 3 removes only
     *   unmodified files, 4 and 5 may ask the user
     * @param  sourceLastModified the lastModified time of the source file
     ****************************************************************************/
    protected boolean canRemoveFile(File file, int removeOption,
			      long sourceLastModified,
			      ProductActionSupport context) throws ServiceException {
	// The remove answers are seeded before the remote check, so they are set on the local path
	// too; the refreshRemove methods below call equals on the stored value and need it to be
	// non-null.
	if (getValue("removeExistingResponse") == null)
	    setValue("removeExistingResponse", "unspecified");
	if (getValue("removeModifiedResponse") == null)
	    setValue("removeModifiedResponse", "unspecified");

	if (!IBMAS400PpkUtils.isInstallRemote()) {
	    // convert the file name to an AS/400 path
	    File newFile = new File(IBMAS400PpkUtils.normalizePathToAS400(file.getPath()));
	    if (NOISY) {
		System.out.println("Files400.canRemoveFile:");
		System.out.println("    file = " + file.getPath());
		System.out.println("    newFile = " + newFile.getPath());
		System.out.println("    removeOption = " + removeOption);
	    }
	    return (super.canRemoveFile(newFile, removeOption, sourceLastModified, context));
	}

	try {
	    as400ObjectCoordinator as400 = new as400ObjectCoordinator();
	    AS400 sys = as400.getAS400Object();
	    IFSFile ifsfile = new IFSFile(sys,
					  IBMAS400PpkUtils.normalizePathToAS400(file.getAbsolutePath()));
	    // The time is read before the existence check; for a missing file the value goes unused,
	    // because false is returned.
	    long lastModified = ifsfile.lastModified();
	    if (!ifsfile.exists()) {
		if (NOISY) System.out.println("in canRemoveFile(" + file.getAbsolutePath() + ") returning false");
		return false;
	    }
	    else { // the file exists
		// Option 3 removes the file only when its time equals the source time exactly, which reads
		// as "not changed since it was installed".
		if (removeOption == 1)
		    return true;
		else if (removeOption == 2)
		    return false;
		else if (removeOption == 3)
		    return (lastModified == sourceLastModified);
		else if (removeOption == 4) {
		    // With option 4, an unchanged file is removed without asking; only a changed one
		    // prompts.
		    if (lastModified != sourceLastModified) {
			if (NOISY) System.out.println("lastModified = " + lastModified +
			    " sourceLastModified = " + sourceLastModified);
			refreshRemoveModifiedResponse(file);
			String s = (String)getValue("removeModifiedResponse");
			return s.equals("yes") ||
			    s.equals("yesToAll");
		    }
		    else
			return true;
		}
		else if (removeOption == 5) {
		    if (lastModified != sourceLastModified) {
			refreshRemoveModifiedResponse(file);
			String s = (String)getValue("removeModifiedResponse");
			return s.equals("yes") ||
			    s.equals("yesToAll");
		    }
		    else {
			// With option 5 even an unchanged file prompts, through the remove-existing answer,
			// whose default button is yes.
			refreshRemoveExistingResponse(file);
			String s = (String)getValue("removeExistingResponse");
			return s.equals("yes") ||
			    s.equals("yesToAll");
		    }
		}
		else {
		    context.logEvent(this, "err", 
				     LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources",
								     "Files.illegalRemoveOption",
								     new String[] { String.valueOf(removeOption) } ));

		    return false;
		}
	    } // end the file exists
	}
	catch (Exception e) {
	    // Any failure, whether the IFS lookup, the connection or a prompt's ServiceException,
	    // leaves the file in place by returning false.
	    return false;
	}
    }

    protected int copy(InputStream is, String filename,
		       MutableOperationState state) throws IOException {
	if (!IBMAS400PpkUtils.isInstallRemote()) {
	    return super.copy(is, filename, state);
	}

	int bytesCopied = 0; 
	int bytesRead = 0; 
	// Data is moved in 10 KiB chunks.
	byte [] buf = new byte[10 * 1024];
	if (NOISY) System.out.println("in Files.copy with destination " + filename);
	String destination = IBMAS400PpkUtils.normalizePathToAS400(filename);

	IFSFileOutputStream os = null;
	AS400 sys = null;
	try {
	    as400ObjectCoordinator as400 = new as400ObjectCoordinator();
	    sys = as400.getAS400Object();
	}
	catch (Exception e) {
	    System.out.println(e.getLocalizedMessage());
	    // A connection failure is rethrown as an IOException that keeps only the message text.
	    throw (new IOException(e.getLocalizedMessage()));
	}
	try {
	    os = new IFSFileOutputStream(sys, destination);
	    while ((bytesRead = is.read(buf)) != -1) {
		// Cancellation is checked before each chunk is written; on a stop the stream is closed and
		// the count written so far is returned instead of an error.
		if (!checkOperationState(state)) {
		    os.close();
		    return bytesCopied;
		}
		os.write(buf, 0, bytesRead);
		bytesCopied += bytesRead;
		// bytesInstalled is a running total across files, so the progress shown through
		// updatePercentComplete covers the whole install, not just this file.
		bytesInstalled += bytesRead;

		// update state
		state.updatePercentComplete(timeToInstall, bytesInstalled, totalBytes);
	    }
	}
	catch (Exception e) {
	    if (os != null) os.close();
	    // The stream is closed before the error is rethrown; only the message carries over, not
	    // the original exception.
	    throw (new IOException(e.getLocalizedMessage()));
	}
	if (os != null) os.close();

	return bytesCopied;
    }

    protected String[] createDirs(File dirs) throws IOException {
	if (!IBMAS400PpkUtils.isInstallRemote()) {
	    return super.createDirs(dirs);
	}
	try {
	    // collect the missing parent dirs that need creating

	    FileService fs = (FileService)getService("fileService"); 
	    Stack stack = new Stack(); 
	    String f = dirs.getAbsolutePath(); 

	    // Walks up from the target until it reaches an existing path or a null parent, pushing
	    // each missing level. For /a/b/c with only /a present, the stack holds /a/b/c, then /a/b.
	    while ((f != null) && !fs.fileExists(f)) {
		stack.push(f);
		String t = fs.getParent(f);
		f = ((t == null) ? null : new String(t));
	    }

	    Vector paths = new Vector(); 
	    while (!stack.isEmpty()) {
		// Popping creates the outermost missing level first, so each parent exists before its
		// child; in the example /a/b is made, then /a/b/c.
		f = (String) stack.pop();

		if (!fs.fileExists(f)) {
		    fs.createDirectory(f); 
		    
		    // A call that leaves no directory behind ends the walk with a "could not create"
		    // IOException, and the levels already created stay in place.
		    if (fs.fileExists(f) && fs.isDirectory(f)) 
			paths.addElement(f);
		    else
			throw new IOException(LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", 
									      "Files.couldNotCreateDir",
									      new String[] { f }));   
		} 
	    } 

	    // The result lists only the directories created here, outermost first, for example
	    // ["/a/b", "/a/b/c"].
	    String[] result = new String[paths.size()]; 
	    paths.copyInto(result);
	    return result;
	}
	catch (Exception e) {
	    System.out.println(e.getLocalizedMessage());
	    throw (new IOException(e.getLocalizedMessage()));
	}
    }


    protected boolean deleteDirWithFileService(File dir) {
	if (NOISY) System.out.println("Deleting dir " + dir.getPath());
	boolean result = false; 
	try {  
	    FileService fs = (FileService)getService("fileService");
	    String fname = IBMAS400PpkUtils.normalizePathToAS400(dir.getPath()); 
	    // Success means the file service returned 0; a missing service or a ServiceException gives
	    // false, and the exception is dropped without a log entry.
	    if (fs != null)
		result = (fs.deleteDirectory(fname) == 0); 
	} catch (ServiceException e) {} 
	
	return result; 	
    }
    
    protected boolean deleteFileWithFileService(File file) { 
	if (NOISY) System.out.println("Deleting file " + file.getPath());
	boolean result = false; 
	try {  
	    FileService fs = (FileService)getService("fileService");
	    String fname = IBMAS400PpkUtils.normalizePathToAS400(file.getPath()); 

	    if (fs != null)
		result = (fs.deleteFile(fname) == 0); 
	} catch (ServiceException e) { logEvent(this, "wrn", e); } 
	
	return result; 	
    }

    protected boolean deleteWithFile(File file) {
	// Always returns false and never touches the file.
	return false;
    }

    protected boolean isDirectory(File file) {
	try {
	    FileService fs = (FileService) getService("fileService");
	    // The path is checked in AS/400 form; a service failure counts as not a directory.
	    return fs.isDirectory(IBMAS400PpkUtils.normalizePathToAS400(file.getPath()));
	}
	catch (ServiceException e) {
	    return false;
	}
    }

    private String mapResponse(String response) {
	// Turns a localized button label back into its fixed key. A label that matches none of the
	// four keys falls through as "yes", and a null response throws.
	String temp = "yes";
	if (response.equals(resolveString("$L(com.installshield.wizard.i18n.WizardResources, yes)")))
	    temp = "yes";
	else if (response.equals(resolveString("$L(com.installshield.wizard.i18n.WizardResources, yesToAll)")))
	    temp = "yesToAll";
	else if (response.equals(resolveString("$L(com.installshield.wizard.i18n.WizardResources, no)")))
	    temp = "no";
	else if (response.equals(resolveString("$L(com.installshield.wizard.i18n.WizardResources, noToAll)")))
	    temp = "noToAll";
	
	return temp;
    }
    
    protected void refreshRemoveExistingResponse(File file) throws ServiceException {
	String response = (String)getValue("removeExistingResponse");
	// A standing "yes to all" or "no to all" answer skips the prompt, so the user is asked once
	// and the answer is reused.
	if (!response.equals(resolveString("yesToAll")) && !response.equals(resolveString("noToAll"))) {
	    String result = (String)getServices().getUserInput(LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources",
											    "Files.removeExistingFile"),
							       LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources",
											       "Files.fileExisting",
											       new String[] { IBMAS400PpkUtils.normalizePathToAS400(file.getAbsolutePath()) }),
							       new Object[] { resolveString("$L(com.installshield.wizard.i18n.WizardResources, yes)"),
							       resolveString("$L(com.installshield.wizard.i18n.WizardResources, yesToAll)"),
							       resolveString("$L(com.installshield.wizard.i18n.WizardResources, no)"),
							       resolveString("$L(com.installshield.wizard.i18n.WizardResources, noToAll)") },
							       resolveString("$L(com.installshield.wizard.i18n.WizardResources, yes)"));	
	    // The label is turned into its key before it is stored, so canRemoveFile compares fixed
	    // keys in any language.
	    result = mapResponse(result);
	    setValue("removeExistingResponse", result);
	}
    }
    
    protected void refreshRemoveModifiedResponse(File file) throws ServiceException {
	String response = (String)getValue("removeModifiedResponse");
	if (!response.equals(resolveString("yesToAll")) && !response.equals(resolveString("noToAll"))) {
	    String result = (String)getServices().getUserInput(LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources",
											    "Files.removeExistingFile"),
							       LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources",
											       "Files.fileModified",
											       new String[] { IBMAS400PpkUtils.normalizePathToAS400(file.getAbsolutePath()) }),
							       new Object[] { resolveString("$L(com.installshield.wizard.i18n.WizardResources, yes)"),
							       resolveString("$L(com.installshield.wizard.i18n.WizardResources, yesToAll)"),
							       resolveString("$L(com.installshield.wizard.i18n.WizardResources, no)"),
							       resolveString("$L(com.installshield.wizard.i18n.WizardResources, noToAll)") },
							       resolveString("$L(com.installshield.wizard.i18n.WizardResources, no)"));	
	    result = mapResponse(result);
	    setValue("removeModifiedResponse", result);
	}
    }
    
}
