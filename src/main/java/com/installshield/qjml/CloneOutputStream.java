package com.installshield.qjml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The buffer QJML.clone writes into and reads back from, without copying the bytes.
 */
class CloneOutputStream extends ByteArrayOutputStream
{
CloneOutputStream(int size)
{
	super(size);
}

/**
 * Reads the bytes written since the last reset.
 */
InputStream createInputStream()
{
	return new ByteArrayInputStream(buf, 0, count);
}
}
