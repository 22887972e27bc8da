package com.installshield.product;

/**
 * Stands in the tree for a software object defined elsewhere.
 */
public abstract class SoftwareObjectReference extends ProductBean
{
	private String name;

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}
}
