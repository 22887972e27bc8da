package com.installshield.util;

/**
 * One parsed piece of the text given to StringResolver.
 */
abstract class StringResolutionToken
{
abstract String getValue();
}
