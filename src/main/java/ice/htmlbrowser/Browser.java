/*
 * Extends Document with back/forward navigation and an optional cache of page sources shared by
 * every instance. Each navigation snapshots the main frame into a Queue on the back stack and
 * clears the forward stack. goBack and goForward move snapshots between the two stacks, saving the
 * current state first so the move can be reversed. getHTMLSource serves a cached cell for the
 * document base when one exists, and reload and clearCache drop cached entries before handing off
 * to the superclass.
 */
package ice.htmlbrowser;

import java.io.Reader;
import java.net.URL;
import java.util.Stack;
import java.util.Vector;

//-----------------------------------------------------------------------------------------
public class Browser extends Document 
	{
	//-------------------------------------------------------------------------------------
	protected Stack backHistory = new Stack();
	protected Stack fwdHistory = new Stack();

	//-------------------------------------------------------------------------------------
	private static LexCache cache = null;

	//-------------------------------------------------------------------------------------
	public static void main (String args[])
		{
		ice.htmlbrowser.ICEBrowser.main (args);
		}

	//-------------------------------------------------------------------------------------
	public Browser () {
		if (cache == null)
			setCacheSize (0);
	}

	//-------------------------------------------------------------------------------------
	static LexCache getCache() {return cache;}

	//-------------------------------------------------------------------------------------
	public void setCacheSize (int size) 
		{
		// cache is static, so a size set through any Browser replaces the cache for all instances
		// and discards every entry; zero or less turns caching off.
		if (size <= 0)
			cache = null;
		else
			cache = new LexCache (size);
		}

	//-------------------------------------------------------------------------------------
	public int getCacheSize()
		{
		if (cache != null)
			return cache.getSize();
		else
			return 0;
		}

	//-------------------------------------------------------------------------------------
	/** Returns a Reader of the HTML source for this Document:  Overridden here to use Cache. */
	public Reader getHTMLSource()
		{
		URL documentBase = getDocumentBase();
		if (cache != null && documentBase != null)
			{
			LexCacheCell cacheCell = cache.get (documentBase);
			// A hit returns the cached cell in place of reading the source again.
			if (cacheCell != null) return cacheCell;
			}
		return super.getHTMLSource();
		}

	//-------------------------------------------------------------------------------------
	public void gotoLocation (String source, String referer, String method) {
		// The current page is saved before moving, so the back stack holds the state being left.
		saveHistory();
		super.gotoLocation(source, referer, method);
	}

	//-------------------------------------------------------------------------------------
	public void setCurrentLocation (String newLocation)
		{
		// While locChangeFlag is set the call returns without recording history or changing
		// location.
		if (this.locChangeFlag) 
			return;

		saveHistory();
		super.setCurrentLocation (newLocation);
		}

	//-------------------------------------------------------------------------------------
	private void saveHistory()	{
		// With no document base in the main frame there is nothing to record, so no entry is
		// pushed.
		if (mainFrameInfo.getDocumentBaseString().length() < 1) {
			return;
		}

		Queue q = new Queue();
		mainFrameInfo.saveHistory(q);
		backHistory.push(q);
		// If there is anything in the forWard history get rid of it
		// since it is outdated.
		if (!fwdHistory.empty())
			fwdHistory.removeAllElements();
	}

	//-------------------------------------------------------------------------------------
	public Vector getBackHistory() {
		String prev = "";
		Vector history = new Vector();
		// Walks from the oldest entry at the bottom of the stack upward, taking the first frame's
		// url of each snapshot and dropping consecutive repeats: urls a, a, b give a, b, while a,
		// b, a stays a, b, a.
		for(int i=0; i<backHistory.size(); i++) {
			FrameHistory currHist = (FrameHistory)((Vector)backHistory.elementAt(i)).elementAt(0);
			if (!currHist.url.equals(prev)) {
				prev = currHist.url;
				history.addElement(prev);
			}
		}

		return(history);
	}

	//-------------------------------------------------------------------------------------
	public Vector getForwardHistory() {
		String prev = "";
		Vector history = new Vector();
		for(int i=0; i<fwdHistory.size(); i++) {
			FrameHistory currHist = (FrameHistory)((Vector)fwdHistory.elementAt(i)).elementAt(0);
			if (!currHist.url.equals(prev)) {
				prev = currHist.url;
				history.addElement(prev);
			}
		}

		return(history);
	}

	//-------------------------------------------------------------------------------------
	public void goBack() {
		// The current state goes onto the forward stack before the popped snapshot is restored, so
		// goForward can return to it; an empty back stack makes the call do nothing.
		if(!backHistory.isEmpty()) {
			Queue nq = new Queue();
			mainFrameInfo.saveHistory(nq);
			fwdHistory.push(nq);
			Queue q = (Queue)backHistory.pop();
			mainFrameInfo.restoreHistory(q);
		}
	}

	//-------------------------------------------------------------------------------------
	public void goForward() {
		if(!fwdHistory.isEmpty()) {
			Queue nq = new Queue();
			mainFrameInfo.saveHistory(nq);
			backHistory.push(nq);
			Queue q = (Queue)fwdHistory.pop();
			mainFrameInfo.restoreHistory(q);
		}
	}

	//-------------------------------------------------------------------------------------
	public void reload()
		{
		// The top frame is made current first, so getCurrentLocation reads the location of the top
		// frame.
		setCurrentFrame ("_top");

		String location = getCurrentLocation();
		if (location.length() < 1)
			return;

		// Dropping the entry means the cache no longer holds this location when super.reload runs.
		if (cache != null) cache.remove (location);

		super.reload();
		}

	//-------------------------------------------------------------------------------------
	/** Empties the cache. */
	public void clearCache () {
		// When the size is zero the cache stays null, and only the superclass clear has any
		// effect.
		setCacheSize (getCacheSize());			// Recreate the cache to empty it.
		super.clearCache ();
	}
}
