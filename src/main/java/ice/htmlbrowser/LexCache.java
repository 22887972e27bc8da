package ice.htmlbrowser;

import java.net.URL;
import java.util.Vector;

/**
 * Shared pool of 8192-char blocks holding the text of http pages. next chains a cell's blocks,
 * with -1 ending a chain. used is 0 for a free block, 2 for a cell's first block and 1 for later
 * ones.
 */
class LexCache
{
    char[] data;
    int[] next;
    int[] used;

    private Vector cells;
    private int blockCount;
    private int size;
    private int start;

    LexCache(int size)
    {
	this.size = size;
	// Rounded down to whole blocks: 20000 gives 2 blocks, 16384 chars.
	blockCount = size / 8192;
	data = new char[blockCount * 8192];
	next = new int[blockCount];
	used = new int[blockCount];
	for (int i = 0; i < blockCount; i++)
	{
	    next[i] = -1;
	    used[i] = 0;
	}
	cells = new Vector();
    }

    int getSize()
    {
	return size;
    }

    /**
     * Malformed or non-http keys are ignored. Only the first matching cell not in use is dropped
     * and its blocks freed.
     */
    synchronized void remove(String key)
    {
	try
	{
	    URL url = new URL(key);

	    if (!url.getProtocol().equals("http"))
		return;

	    for (int i = 0; i < cells.size(); i++)
	    {
		LexCacheCell cell = (LexCacheCell) cells.elementAt(i);

		if (BrowserTools.sameResource(cell.url, url) && !cell.inUse)
		{
		    synchronized (LexCache.this)
		    {
			cells.removeElementAt(i);
			int b = cell.block;

			while (b >= 0)
			{
			    used[b] = 0;
			    int nb = next[b];

			    next[b] = -1;
			    b = nb;
			}
			break;
		    }
		}
	    }
	}
	catch (Exception ex)
	{
	}
    }

    /**
     * The returned cell is rewound for reading and marked in use. Returns null for non-http URLs
     * or when no idle cell matches.
     */
    synchronized LexCacheCell get(URL url)
    {
	if (!url.getProtocol().equals("http"))
	    return null;

	for (int i = 0; i < cells.size(); i++)
	{
	    LexCacheCell cell = (LexCacheCell) cells.elementAt(i);

	    if (BrowserTools.sameResource(url, cell.url) && !cell.inUse)
	    {
		cell.reopen();
		return cell;
	    }
	}
	return null;
    }

    synchronized LexCacheCell create(URL url, String key)
    {
	if (!url.getProtocol().equals("http"))
	    return null;

	int i = allocBlock();

	if (i < 0)
	    return null;
	used[i] = 2;
	LexCacheCell cell = new LexCacheCell(this, url, key, i);

	cells.addElement(cell);
	cell.inUse = true;
	return cell;
    }

    /**
     * Searches from where the last search stopped and wraps once. If no block is free, evicts the
     * first cell not in use and reuses its first block; with every cell in use it returns -1.
     */
    private synchronized int allocBlock()
    {
	int stored = start;

	while (start < blockCount)
	{
	    if (used[start] == 0)
		return start;
	    start++;
	}

	start = 0;
	while (start < stored)
	{
	    if (used[start] == 0)
		return start;
	    start++;
	}

	// no free block left: evict the first cell not in use
	LexCacheCell cell = null;

	for (int i = 0; i < cells.size(); i++)
	{
	    cell = (LexCacheCell) cells.elementAt(i);
	    if (cell.inUse)
		continue;
	    cells.removeElementAt(i);
	    break;
	}
	if (cell == null || cell.inUse)
	    return -1;

	start = cell.block;

	int b = start;

	while (b >= 0)
	{
	    used[b] = 0;
	    int nb = next[b];
	    next[b] = -1;
	    b = nb;
	}
	return start;
    }

    /**
     * Links a new block after the last block of the chain. With no block to be had the cell's page
     * is not kept: the cell no longer matches any URL, and writing goes on over its first block.
     */
    synchronized int extend(int block)
    {
	int b = allocBlock();
	int last = block;

	if (b < 0)
	{
	    for (int i = 0; i < cells.size(); i++)
		if (((LexCacheCell) cells.elementAt(i)).block == block)
		    ((LexCacheCell) cells.elementAt(i)).url = null;
	    return block;
	}

	while (next[last] >= 0)
	    last = next[last];
	next[last] = b;
	used[b] = 1;
	return b;
    }

    int countBlocks(int block)
    {
	int count = 0;

	while (block != -1)
	{
	    block = next[block];
	    count++;
	}
	return count;
    }
}
