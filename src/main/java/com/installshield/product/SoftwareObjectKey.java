package com.installshield.product;

import java.util.Objects;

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
		return ( o instanceof SoftwareObjectKey ) && Objects.equals( uid, ((SoftwareObjectKey)o).uid );
	}

	public int hashCode()
	{
		return Objects.hashCode( uid );
	}
}
