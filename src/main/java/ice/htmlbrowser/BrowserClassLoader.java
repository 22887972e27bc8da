/*
 * Loads classes, images and resources for code located relative to a base URL, with one loader
 * kept per id in a static table. loadClass tries, in order, a class cache shared by all loaders,
 * the system class path, bytes unpacked from jar archives, and finally a network fetch of the
 * .class file. loadJars resolves jar paths against the base URL and loadJar unpacks each archive
 * into memory, keying every entry by its URL relative to that base; class, image and resource
 * lookups build the same keys. Resource streams follow a similar order: system resource, jar
 * bytes, then the network.
 */
package ice.htmlbrowser;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

//-----------------------------------------------------------------------------------------
public class BrowserClassLoader extends ClassLoader
	{
	//-------------------------------------------------------------------------------------
	BrowserAppletThreadGroup	threadGroup			;  // ThreadGroup for this loader.

	//-------------------------------------------------------------------------------------
	// Internal stuff: Keep it private.

	private URL					baseUrl				;
	/**
	 * Static, so every loader shares it; keys are the class URL string, or the bare class name
	 * when no URL could be built.
	 */
	private static Hashtable	classCache			= new Hashtable();
	private static Hashtable	loaders				= new Hashtable();
	private Hashtable			loadedJars			= new Hashtable(); // Jars fetched so far (URL -> URL).
	private Hashtable			jarEntries			= new Hashtable(); // Jar entries (URL -> byte[]).

	/**
	 * Set by loadJars; while null, loadClass skips the jar step and getResource never builds a jam
	 * URL.
	 */
	private String[]			jarPaths;

	//-------------------------------------------------------------------------------------
	BrowserClassLoader (String baseUrlString)
		{
		if (baseUrlString != null)
			{
			// A malformed string leaves baseUrl null, after which class URLs must parse as
			// absolute URLs on their own.
			try { baseUrl = new URL (baseUrlString); }
			catch (MalformedURLException e) {;}
			}
		}

	//-------------------------------------------------------------------------------------
	BrowserClassLoader (URL baseUrl)
		{
		this.baseUrl = baseUrl;
		}

	//-------------------------------------------------------------------------------------
	public static BrowserClassLoader getBrowserClassLoader (String id, String baseUrlString)
		{
		// Lookup and insert happen under one lock, so concurrent calls with the same id receive
		// the same loader.
		synchronized(loaders)
			{
			Object o = loaders.get (id);
			if (o == null)
				{
				BrowserClassLoader loader = new BrowserClassLoader(baseUrlString);
				loaders.put (id, loader);
				return loader;
				}
			else
				return (BrowserClassLoader)o;
			}
		}

	//-------------------------------------------------------------------------------------
	public synchronized Class loadClass (String className, boolean resolveClass) throws ClassNotFoundException
		{
		String hashString;
		URL classUrl;
		Class c;

		// The cache key is the full class URL when one can be built, otherwise the plain class
		// name.
		classUrl = toClassUrl(className);
		if (classUrl != null)
			hashString = new String (classUrl.toString());
		else
			hashString = new String(className);

		// Already loaded.
		c = (Class)classCache.get(hashString);	

		// Lookup in CLASSPATH 
		if (c == null)
			{
			// A system class is returned at once, without being cached or resolved here.
			try
				{ c = findSystemClass(className); return c; }
			catch (ClassNotFoundException e) { } // Ingore.
			}

		// Jam jar
		if (c == null && jarPaths != null)
			{
			// Finds only bytes already unpacked by loadJar; nothing is fetched at this step.
			byte[] data = readClassBytes(className);
			if (data != null)
				{
				// Defined classes are cached under the same key used for the lookup above, so
				// later requests for the name stop at the cache.
				c = defineClass(className, data, 0, data.length);
				classCache.put(hashString, c);
				}
			}

		// Try the given URL.
		if (c == null && classUrl != null) 
			{
			// A failed fetch gives null and ends in ClassNotFoundException below.
			byte[] data = fetchClassBytes(className, classUrl);
			if (data != null)
				{
				c = defineClass(className, data, 0, data.length);
				if (c != null)
					classCache.put(hashString, c);
				}
			}
	
		// Did we find it?
		if (c == null)
			throw new ClassNotFoundException ("Class <" + className + "> not found anywhere");
	
		// Resolve it?
		if (resolveClass)
			resolveClass (c);
	
		return c;
		}

	//-------------------------------------------------------------------------------------
	private synchronized byte[] readClassBytes (String classname)
		{
		String s = new String(classname);
		// Dots become slashes and ".class" is appended, so "a.b.C" is looked up as a/b/C.class
		// under the base URL, the same form loadJar uses for entry keys.
		if (s.indexOf(".") >= 0)
			s = s.replace('.', '/');

		s = s + ".class";

		URL url = null;
		try
			{
			url = new URL(baseUrl, s);
			}
		catch (MalformedURLException e)
			{
			e.printStackTrace();
			return null;
			}

		// A class absent from every unpacked jar yields null.
		return (byte[])jarEntries.get(url);
		}

	//-------------------------------------------------------------------------------------
	private synchronized byte[] fetchClassBytes (String className, URL url) throws ClassNotFoundException
		{
		BrowserURLLoader loader = new BrowserURLLoader(url);
		return loader.readBytes();
		}

	//-------------------------------------------------------------------------------------
	Image getImage (URL url)
		{
		String protocol = url.getProtocol();
		String file = url.getFile();

		Toolkit toolkit = Toolkit.getDefaultToolkit();

		// Look in the Hashtable for jam images. 
		byte[] data = (byte[])jarEntries.get(url);
		// Jar bytes are decoded through the Toolkit first; when there are none, or no image
		// results, the URL is fetched instead.
		if (data != null)
			{
			Image image = toolkit.createImage(data);
			if (image != null)
				return image;
			}

		return (new BrowserURLLoader(url)).getImage();
		}

	//-----------------------------------------------------------------------------------------
	public void loadJar (URL url)
		{
		// Each jar URL is unpacked at most once per loader.
		if (loadedJars.get(url) != null)
			return;

		BrowserURLLoader loader = new BrowserURLLoader(url);
		InputStream raw = null;
		ZipInputStream zipin = null;
		BufferedInputStream bufin = null;

		try
			{
			raw = loader.getInputStream();
			bufin = new BufferedInputStream(raw);
			}
		catch (Exception e)
			{
			// If the stream cannot be opened the jar stays unmarked, so a later call tries it
			// again.
			return;
			}

		int blocksize = 1024;
		byte buffer[] = new byte[blocksize];

		try
			{
			zipin = new ZipInputStream(bufin);

			ZipEntry zipEntry;
			byte[] data = null;
			URL	entryURL = null;
			ByteArrayOutputStream bs;

			while ((zipEntry = zipin.getNextEntry()) != null)
				{
				int count;

				String name = zipEntry.getName();
				try
					{
					// Entries are keyed relative to the base URL rather than the jar's own
					// location, so classes and resources from every jar share one namespace under
					// the base.
					entryURL = new URL(baseUrl, name);
					}
				catch (MalformedURLException mef)
					{
					mef.printStackTrace();
					// A bad entry name stops the load; entries already read stay in jarEntries,
					// but the jar is not marked as loaded.
					return;
					}

				bs = new ByteArrayOutputStream ();
				// Each entry is read in 1024-byte blocks until read returns -1 at the end of that
				// entry.
				while (true)
					{
					count = zipin.read(buffer);
					if (count < 0)
						break;
					bs.write(buffer, 0, count);
					}

				data = bs.toByteArray();
				jarEntries.put(entryURL, data);
				}
			}
		catch (Throwable e)
			{
			// A jar that cannot be read completely is not marked as loaded.
			return;
			}
		finally
			{
			// Closing the zip stream also closes the buffered and raw streams beneath it.
			if (zipin != null)
				try
					{ zipin.close(); }
				catch (Exception ign) { /* Ignore. */; }
			}

		loadedJars.put (url, url);		// The Hashtable is being used a Set (indexed by the URL).
		}

	//-----------------------------------------------------------------------------------------
	/// Converts a class name into a class URL.

	private URL toClassUrl (String className)
		{
		String classUrlString;
		URL url;

		classUrlString = className;

		if (classUrlString.indexOf(".") >= 0)
			classUrlString = classUrlString.replace('.', '/');

		// Without a base URL the slash path must itself parse as a full URL; otherwise null comes
		// back and loadClass skips the network step.
		if (baseUrl == null)
			{
			try
				{ url = new URL(classUrlString + ".class"); }
			catch (MalformedURLException e)
				{ return null; }
			}
		else
			{
			try
				{ url = new URL(baseUrl, classUrlString + ".class"); }
			catch (MalformedURLException e)
				{ return null; }
			}

		return url;
		}

	/** Tells the BrowserClassLoader about the JAR files it won't have to
	fetch from the server.  If a jar file can't be loaded, then
	I'll try to fetch the class from its URL.

	@param jarPaths paths of the jar files, relative to the base URL */

	void loadJars (String[] jarPaths)
		{
		// Paths are stored before any jar is read, so the jar step in loadClass is active even
		// when some archives fail; paths that do not form a URL are skipped.
		this.jarPaths = jarPaths;

		int i;
		URL url;

		for (i = 0; i < jarPaths.length; i++)
			{
			try
				{
				url = new URL(baseUrl, jarPaths[i]);
				}
			catch (MalformedURLException e)
				{
				continue;
				}
			loadJar (url);
			}
		}

	//-----------------------------------------------------------------------------------------
	/** Gets the thread group for this class loader, creating a new one if needed. */

	synchronized ThreadGroup getThreadGroup ()
		{
		// A missing or destroyed group is replaced by a new daemon group named after the base URL.
		if (threadGroup == null || threadGroup.isDestroyed())
			{
			threadGroup = new BrowserAppletThreadGroup(baseUrl + "-threadGroup");
			threadGroup.setDaemon(true);
			}

		return threadGroup;
		}

	//-----------------------------------------------------------------------------------------
	/** Returns the URL that identifies this class loader's security context. */

	public static synchronized Object getSecurityContext (ClassLoader loader)
		{
		// Any other loader, including the system loader, has no context here and gives null.
		if (loader instanceof BrowserClassLoader)
			return ((BrowserClassLoader)loader).baseUrl;
		else
			return null;
		}

	//-----------------------------------------------------------------------------------------
	public URL getResource (String name)
		{
		// Resources on the system class path take precedence.
		URL url = ClassLoader.getSystemResource(name);
		if  (url != null)
			return url;

		if (jarPaths != null)
			try
				{
				// With jars configured, this returns a jam URL built from the encoded base URL and
				// the name, without checking that such an entry exists.
				return new URL("jam://" + URLEncoder.encode(baseUrl.toString()) + "/" + name);
				}
			catch (MalformedURLException e) { ; }

		return null;
		}

	//-----------------------------------------------------------------------------------------
	public InputStream getResourceAsStream (String s)
		{
		// Lookup order is the system class path, then unpacked jar bytes, then the network.
		InputStream in = ClassLoader.getSystemResourceAsStream(s);
		if (in != null)
			return in;

		in = openCachedStream(s);
		if (in != null)
			return in;

		return openStream(s);
		}

	//-----------------------------------------------------------------------------------------
	private InputStream openCachedStream (String s)
		{
		s = new String(s);

		URL url = null;
		try
			{
			url = new URL(baseUrl, s);
			}
		catch (MalformedURLException e)
			{
			e.printStackTrace();
			return null;
			}

		// Uses the same base-relative key that loadJar stored the entry under.
		byte[] b = (byte[])jarEntries.get(url);
		if (b != null)
			{
			return new BufferedInputStream(new ByteArrayInputStream(b));
			}
		else
			return null;
		}

	//-----------------------------------------------------------------------------------------
	private InputStream openStream (String s)
		{
		URL url = null;

		try
			{
			url = new URL(baseUrl, s);
			}
		catch (MalformedURLException e)
			{
			return null;
			}

		InputStream in;

		try
			{
			BrowserURLLoader loader = new BrowserURLLoader(url);
			in = loader.getInputStream();
			// An HTTP status of 400 or above gives null, as does any exception while connecting,
			// so callers see every failure only as null.
			if ((loader.getConnection() instanceof HttpURLConnection) && 
				(((HttpURLConnection)loader.getConnection()).getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST))
				in = null;
			}
		catch (Exception e)
			{
			in = null;
			}

		return in;
		}

	//-----------------------------------------------------------------------------------------
	public String toString ()
		{
		// Appends the base URL in angle brackets, or <null> when there is none.
		if (baseUrl == null)
			return super.toString() + "<null>";
		else
			return super.toString() + "<" + baseUrl.toString() + ">";
		}
	}
