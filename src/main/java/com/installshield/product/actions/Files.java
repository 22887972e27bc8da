/*
 * Runs one component's files through build, install and uninstall, which share the arrays files,
 * lastModified and createdDirectories and read the first two by the same index. build fills
 * lastModified and totalBytes. On the target, install decides each copy through canCopyFile,
 * creates missing parents through createDirs and streams the bytes through copy, which reports
 * progress against totalBytes. uninstall walks the files backwards through canRemoveFile, deleting
 * with the file service first and with File.delete when that fails. Both options prompt through
 * ask, which stores each answer as a wizard value that isYes then reads.
 */
package com.installshield.product.actions;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.RequiredBytesTable;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.service.MutableOperationState;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Stack;
import java.util.Vector;

/**
 * Copies files into its component's install location. Build puts each of files, named relative to
 * sourceDirectory, into the installer and records its time and the total size. Install copies
 * them under the same relative names and adds the directories it had to create to those
 * recorded; uninstall removes the files, then those directories.
 *
 * A replace option of 1 always replaces an existing file, 2 never, 3 only with a newer source; 4
 * asks when the existing file is newer, and 5 always asks. A remove option of 1 always removes, 2
 * never, 3 only an unmodified file; 4 asks for a modified file, and 5 always asks. An unmodified
 * file still has the time of its source. The answers are kept as the keys yes, yesToAll, no and
 * noToAll of WizardResources.
 */
public class Files extends ProductAction
{
	private static final String PRODUCT_RESOURCES = "com.installshield.product.i18n.ProductResources";
	private static final String WIZARD_RESOURCES = "com.installshield.wizard.i18n.WizardResources";
	/**
	 * The order matters: ask matches the chosen label to its index here and stores the key at that
	 * index.
	 */
	private static final String[] RESPONSES = { "yes", "yesToAll", "no", "noToAll" };

	private String sourceDirectory = "";
	/**
	 * Relative paths, used under both sourceDirectory and the install location, and also part of
	 * each resource name.
	 */
	private String[] files = new String[0];
	/**
	 * One build-time modification time per entry of files; it is stamped on the installed copy and
	 * compared at uninstall.
	 */
	private long[] lastModified = new long[0];
	/**
	 * Absolute paths, each listed after the directories it was created under; install appends to
	 * them and uninstall deletes them last first.
	 */
	private String[] createdDirectories = new String[0];
	/** The bytes this install has copied so far, of all its files. */
	protected long bytesInstalled;

	/** The estimated time to install, in kilobytes copied. */
	protected int timeToInstall;
	/**
	 * The sum of the source lengths at build, used as the progress total and as the size
	 * getRequiredBytes reports.
	 */
	protected long totalBytes;

	public void build( ProductBuilderSupport support )
	{
		// Resized to match files, so each index pairs a file with its time.
		lastModified = new long[files.length];
		totalBytes = 0;
		try
		{
			for ( int i = 0; i < files.length; i++ )
			{
				File source = new File( sourceDirectory, files[i] );
				// The resource name includes the bean id, so two Files actions with the same
				// relative names get different resources.
				support.putResource( source.getPath(), getResourceName( i ) );
				// For a missing source, File reports 0 for both the time and the length.
				lastModified[i] = source.lastModified();
				totalBytes += source.length();
			}
		}
		catch ( IOException e )
		{
			// One failure ends the loop, leaving the later times at 0 and totalBytes counting only
			// the earlier files; the error is logged, not thrown.
			support.logEvent( this, "err", e );
		}
	}

	public void install( ProductActionSupport support ) throws ProductException
	{
		String location = getProductTree().getInstallLocation( this );
		int replaceOption = getProductTree().getReplaceOption( this );
		MutableOperationState state = support.getOperationState();
		// Starts from the directories recorded earlier, so a reinstall adds to the list that
		// uninstall removes.
		Vector created = new Vector( Arrays.asList( createdDirectories ) );
		// Whole kilobytes plus one, so the estimate is at least 1: 5000 bytes gives 4 + 1 = 5.
		timeToInstall = (int)( totalBytes / 1024 ) + 1;
		bytesInstalled = 0;
		try
		{
			// A cancel stops the loop before the next file, and copy also checks it between
			// chunks.
			for ( int i = 0; ( i < files.length ) && checkOperationState( state ); i++ )
			{
				File destination = new File( location, files[i] );
				if ( canCopyFile( destination, replaceOption, lastModified[i], support ) )
				{
					// Parents are created only once the copy is allowed, and are recorded before
					// the copy, so a failed copy still leaves them listed for uninstall.
					String[] dirs = createDirs( destination.getAbsoluteFile().getParentFile() );
					for ( int j = 0; j < dirs.length; j++ )
						created.addElement( dirs[j] );

					URL resource = getResource( getResourceName( i ) );
					// A resource missing from the installer becomes a ProductException through the
					// IOException handler.
					if ( resource == null )
						throw new FileNotFoundException( getResourceName( i ) );
					InputStream in = resource.openStream();
					try
					{
						copy( in, destination.getAbsolutePath(), state );
					}
					finally
					{
						in.close();
					}
					// Stamping the build time on the copy is what lets replace option 3 and
					// canRemoveFile tell an untouched file from a changed one.
					destination.setLastModified( lastModified[i] );
				}
			}
		}
		catch ( IOException e )
		{
			throw new ProductException( e );
		}
		catch ( ServiceException e )
		{
			throw new ProductException( e );
		}
		finally
		{
			// Runs on success, failure and cancel alike, so directories made before an error are
			// still kept for uninstall.
			createdDirectories = (String[])created.toArray( new String[created.size()] );
		}
	}

	public void uninstall( ProductActionSupport support ) throws ProductException
	{
		String location = getProductTree().getInstallLocation( this );
		int removeOption = getProductTree().getRemoveOption( this );
		try
		{
			for ( int i = files.length - 1; i >= 0; i-- )
			{
				File file = new File( location, files[i] ).getAbsoluteFile();
				// File.delete is the fallback when the file service returns nonzero or throws.
				if ( canRemoveFile( file, removeOption, lastModified[i], support ) && !deleteFileWithFileService( file ) )
					deleteWithFile( file );
			}
		}
		catch ( ServiceException e )
		{
			// A ServiceException from the checks stops the file removal and skips the directory
			// pass.
			throw new ProductException( e );
		}
		// Read backwards so children go before their parents; File.delete leaves a directory that
		// is not empty in place.
		for ( int i = createdDirectories.length - 1; i >= 0; i-- )
		{
			File dir = new File( createdDirectories[i] );
			if ( isDirectory( dir ) && !deleteDirWithFileService( dir ) )
				deleteWithFile( dir );
		}
	}

	/**
	 * The files' bytes, under the install location.
	 */
	public RequiredBytesTable getRequiredBytes()
	{
		RequiredBytesTable table = new RequiredBytesTable();
		// This is the build-time total, so it is 0 until build has run or the value has been set.
		table.addBytes( getProductTree().getInstallLocation( this ), totalBytes );
		return table;
	}

	private String getResourceName( int i )
	{
		// Separators become '/' so that names built on Windows match the lookup: bean id "f1" and
		// "docs\a.txt" give "f1/docs/a.txt".
		return getBeanId() + "/" + files[i].replace( File.separatorChar, '/' );
	}

	protected boolean canCopyFile( File destination, int replaceOption, long sourceLastModified,
		ProductActionSupport context ) throws ServiceException
	{
		// A destination that does not exist is always copied, whatever the option.
		if ( !getFileService().fileExists( destination.getAbsolutePath() ) )
			return true;

		long destinationLastModified = destination.lastModified();
		switch ( replaceOption )
		{
			case 1:
				return true;
			case 2:
				return false;
			case 3:
				// Equal times count as not newer, so an unchanged file is skipped.
				return sourceLastModified > destinationLastModified;
			case 4:
			case 5:
				// With a newer destination, both 4 and 5 ask, with no as the default.
				if ( sourceLastModified < destinationLastModified )
				{
					refreshReplaceNewerResponse( destination );
					return isYes( "replaceNewerResponse" );
				}
				// Option 4 replaces an older or equally old destination without asking, while 5
				// goes on to ask.
				if ( replaceOption == 4 )
					return true;
				refreshReplaceExistingResponse( destination, sourceLastModified > destinationLastModified );
				return isYes( "replaceExistingResponse" );
		}
		// Any other option is logged, and the file is left alone.
		context.logEvent( this, "err", LocalizedStringResolver.resolve( PRODUCT_RESOURCES, "Files.illegalReplaceOption",
			new String[] { String.valueOf( replaceOption ) } ) );
		return false;
	}

	protected boolean canRemoveFile( File file, int removeOption, long sourceLastModified,
		ProductActionSupport context ) throws ServiceException
	{
		// With no file there, nothing is asked and nothing is deleted.
		if ( !getFileService().fileExists( file.getAbsolutePath() ) )
			return false;

		// Any difference from the recorded time counts as modified, including an older time.
		boolean modified = file.lastModified() != sourceLastModified;
		switch ( removeOption )
		{
			case 1:
				return true;
			case 2:
				return false;
			case 3:
				return !modified;
			case 4:
			case 5:
				if ( modified )
				{
					refreshRemoveModifiedResponse( file );
					return isYes( "removeModifiedResponse" );
				}
				// Option 4 removes an unmodified file without asking, while 5 asks with yes as the
				// default.
				if ( removeOption == 4 )
					return true;
				refreshRemoveExistingResponse( file );
				return isYes( "removeExistingResponse" );
		}
		// Any other option is logged, and the file is kept.
		context.logEvent( this, "err", LocalizedStringResolver.resolve( PRODUCT_RESOURCES, "Files.illegalRemoveOption",
			new String[] { String.valueOf( removeOption ) } ) );
		return false;
	}

	/**
	 * Returns the bytes written, fewer than the input when the operation is canceled.
	 */
	protected int copy( InputStream is, String filename, MutableOperationState state ) throws IOException
	{
		int bytesCopied = 0;
		int bytesRead;
		// Copies in 10 KB chunks and updates progress after each chunk.
		byte[] buf = new byte[10 * 1024];
		OutputStream os = new FileOutputStream( filename );
		try
		{
			// The read runs before the cancel check, so on cancel one chunk is read but never
			// written.
			while ( ( ( bytesRead = is.read( buf ) ) != -1 ) && checkOperationState( state ) )
			{
				os.write( buf, 0, bytesRead );
				bytesCopied += bytesRead;
				// Spans all files of this install, so progress is overall against totalBytes
				// rather than per file.
				bytesInstalled += bytesRead;
				state.updatePercentComplete( timeToInstall, bytesInstalled, totalBytes );
			}
		}
		finally
		{
			os.close();
		}
		return bytesCopied;
	}

	/**
	 * Creates dirs and its missing parents. Returns the created paths, top-most first.
	 */
	protected String[] createDirs( File dirs ) throws IOException
	{
		try
		{
			FileService fs = getFileService();
			Stack missing = new Stack();
			// Climbs through the file service until it reaches an existing ancestor or a null
			// parent: for /a/b/c with only /a present, it pushes /a/b/c and then /a/b.
			for ( String f = dirs.getAbsolutePath(); ( f != null ) && !fs.fileExists( f ); f = fs.getParent( f ) )
				missing.push( f );

			String[] created = new String[missing.size()];
			for ( int i = 0; i < created.length; i++ )
			{
				// Popping yields the top-most first, so each parent exists before its child is
				// made.
				created[i] = (String)missing.pop();
				fs.createDirectory( created[i] );
				// Success is judged by asking again whether the directory is there.
				if ( !fs.isDirectory( created[i] ) )
					throw new IOException( LocalizedStringResolver.resolve( PRODUCT_RESOURCES, "Files.couldNotCreateDir",
						new String[] { created[i] } ) );
			}
			return created;
		}
		catch ( ServiceException e )
		{
			throw new IOException( e );
		}
	}

	/**
	 * False once the operation is canceled.
	 */
	protected boolean checkOperationState( MutableOperationState state )
	{
		return !state.isCanceled();
	}

	protected boolean deleteDirWithFileService( File dir )
	{
		try
		{
			// The file service signals success with 0; any other result or a ServiceException
			// gives false so the caller falls back.
			return getFileService().deleteDirectory( dir.getPath() ) == 0;
		}
		catch ( ServiceException e )
		{
			return false;
		}
	}

	protected boolean deleteFileWithFileService( File file )
	{
		try
		{
			return getFileService().deleteFile( file.getPath() ) == 0;
		}
		catch ( ServiceException e )
		{
			return false;
		}
	}

	protected boolean deleteWithFile( File file )
	{
		return file.delete();
	}

	protected boolean isDirectory( File file )
	{
		return file.isDirectory();
	}

	protected void refreshReplaceNewerResponse( File file ) throws ServiceException
	{
		// Defaults to no, since replacing would put an older file over a newer one.
		ask( "replaceNewerResponse", "Files.replaceExistingFile", "Files.fileNewer", file, "no" );
	}

	/**
	 * The default answer is yes when the source is newer.
	 */
	protected void refreshReplaceExistingResponse( File file, boolean sourceNewer ) throws ServiceException
	{
		ask( "replaceExistingResponse", "Files.replaceExistingFile", "Files.replaceFileExisting", file, sourceNewer ? "yes" : "no" );
	}

	protected void refreshRemoveExistingResponse( File file ) throws ServiceException
	{
		// An unmodified file defaults to yes.
		ask( "removeExistingResponse", "Files.removeExistingFile", "Files.fileExisting", file, "yes" );
	}

	protected void refreshRemoveModifiedResponse( File file ) throws ServiceException
	{
		// A modified file defaults to no.
		ask( "removeModifiedResponse", "Files.removeExistingFile", "Files.fileModified", file, "no" );
	}

	/**
	 * Asks the user unless an earlier answer was yesToAll or noToAll, and keeps the answer's key.
	 */
	private void ask( String name, String titleKey, String messageKey, File file, String defaultKey ) throws ServiceException
	{
		Object response = getValue( name );
		// A stored yesToAll or noToAll skips the prompt and stays in force, while yes and no lead
		// to a new prompt next time.
		if ( !"yesToAll".equals( response ) && !"noToAll".equals( response ) )
		{
			String[] labels = new String[RESPONSES.length];
			for ( int i = 0; i < labels.length; i++ )
				labels[i] = LocalizedStringResolver.resolve( WIZARD_RESOURCES, RESPONSES[i] );

			Object answer = getServices().getUserInput( LocalizedStringResolver.resolve( PRODUCT_RESOURCES, titleKey ),
				LocalizedStringResolver.resolve( PRODUCT_RESOURCES, messageKey, new String[] { file.getAbsolutePath() } ),
				labels, LocalizedStringResolver.resolve( WIZARD_RESOURCES, defaultKey ) );
			// An answer that matches no label leaves the earlier stored value in place for isYes
			// to read.
			for ( int i = 0; i < labels.length; i++ )
				if ( labels[i].equals( answer ) )
					setValue( name, RESPONSES[i] );
		}
	}

	private boolean isYes( String name )
	{
		Object response = getValue( name );
		// No stored answer reads as no.
		return "yes".equals( response ) || "yesToAll".equals( response );
	}

	private FileService getFileService() throws ServiceException
	{
		// Looked up again on each call under the name fileService.
		return (FileService)getService( "fileService" );
	}

	public String getSourceDirectory()
	{
		return sourceDirectory;
	}

	public void setSourceDirectory( String sourceDirectory )
	{
		this.sourceDirectory = sourceDirectory;
	}

	public String[] getFiles()
	{
		return files;
	}

	public void setFiles( String[] files )
	{
		this.files = files;
	}

	public long[] getLastModified()
	{
		return lastModified;
	}

	public void setLastModified( long[] lastModified )
	{
		this.lastModified = lastModified;
	}

	public long getTotalBytes()
	{
		return totalBytes;
	}

	public void setTotalBytes( long totalBytes )
	{
		this.totalBytes = totalBytes;
	}

	public String[] getCreatedDirectories()
	{
		return createdDirectories;
	}

	/**
	 * Replaces the list as a whole; install appends to whatever it holds when install starts.
	 */
	public void setCreatedDirectories( String[] createdDirectories )
	{
		this.createdDirectories = createdDirectories;
	}
}
