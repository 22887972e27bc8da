/*
 * An event whose source is the build's ArchiveBuilderSupport, which getSupport hands back typed.
 */
package com.installshield.archive;

import java.util.EventObject;

public class BuildEvent extends EventObject {
public BuildEvent( ArchiveBuilderSupport support ) {
	super( support );
}
public ArchiveBuilderSupport getSupport() {
	return (ArchiveBuilderSupport)getSource();
}
}
