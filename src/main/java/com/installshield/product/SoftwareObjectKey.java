package com.installshield.product;

/**
 * Identifies a software object; two keys with the same uid are equal.
 */
public class SoftwareObjectKey
{
	private String uid;

	public String getUID()
	{
		return uid;
	}

	public void setUID( String uid )
	{
		this.uid = uid;
	}

	public boolean equals( Object o )
	{
		if ( !( o instanceof SoftwareObjectKey ) )
			return false;
		String otherUid = ((SoftwareObjectKey)o).uid;
		return ( uid == null ) ? ( otherUid == null ) : uid.equals( otherUid );
	}

	public int hashCode()
	{
		return ( uid == null ) ? 0 : uid.hashCode();
	}
}
