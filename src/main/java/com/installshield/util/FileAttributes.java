package com.installshield.util;

/**
 * The attributes stored with an archived file.
 */
public class FileAttributes
{
}
