/*
 * Reader over one cached page kept in LexCache's shared char array as a chain of 8192-char blocks
 * linked by cache.next. Lex writes each consumed character through writeChar, which extends the
 * chain when a block fills, and finish then records the size. reopen rewinds reading to the first
 * block, and read follows the chain until size characters have been returned. inUse keeps LexCache
 * from handing out or evicting the cell.
 */
package ice.htmlbrowser;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;

class LexCacheCell extends Reader
{
    URL url;
    int block;
    int size;
    boolean inUse;

    private LexCache cache;
    private int writePos;
    private int writeEnd;
    private char[] data;
    private String key;
    private int readBlock;
    private int readPos;
    private int readEnd;
    private int readRemaining;

    LexCacheCell(LexCache cache, URL url, String key, int block)
    {
	this.cache = cache;
	this.url = url;
	this.key = key;
	this.block = block;
	data = cache.data;
	reset();
    }

    void writeChar(int ch)
    {
	if (writePos >= writeEnd)
	{
	    writePos = cache.extend(block) * 8192;
	    writeEnd = writePos + 8192;
	}
	data[writePos] = (char) ch;
	writePos++;
    }

    public void reset()
    {
	inUse = false;
	size = 0;
	writePos = block * 8192;
	writeEnd = writePos + 8192;
    }

    void finish()
    {
	size = cache.countBlocks(block);
	// Example: three blocks with 100 chars in the last give 3*8192 - 8092 = 16484.
	size = size * 8192 - writeEnd + writePos;
	inUse = false;
    }

    void reopen()
    {
	readBlock = block;
	readPos = readBlock * 8192;
	readEnd = readPos + 8192;
	readRemaining = size;
	inUse = true;
    }

    String getKey()
    {
	return key;
    }

    int getLength()
    {
	return size;
    }

    public int read() throws IOException
    {
	if (readRemaining <= 0)
	{
	    inUse = false;
	    return -1;
	}

	if (readPos >= readEnd)
	{
	    // The current block is used up, so reading continues at the next block linked by the
	    // cache.
	    readBlock = cache.next[readBlock];
	    readPos = readBlock * 8192;
	    readEnd = readPos + 8192;
	}

	char ch = data[readPos];

	readPos++;
	readRemaining--;
	return ch;
    }

    public int read(char[] buf, int off, int len) throws IOException
    {
	int count = 0;

	while (len > 0)
	{
	    int ch = read();

	    if (ch < 0)
		break;
	    buf[off + count] = (char) ch;
	    len--;
	    count++;
	}
	// -1 is returned when nothing could be read.
	if (count == 0)
	    count = -1;
	return count;
    }

    public void close()
    {
	inUse = false;
    }
}
