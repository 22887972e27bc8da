package com.installshield.archive;

/**
 * No reader or writer is known for this type of resource.
 */
public class UnknownResourceTypeException extends Exception {
public UnknownResourceTypeException( String type ) {
	super( "unknown resource type: " + type );
}
}
