package com.installshield.product;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A product, feature or component. Its options and location are read through ProductTree, which
 * fills in what it inherits: a failure option of 1, a remove or replace option of 0 and a blank
 * location take the parent's.
 */
public abstract class GenericSoftwareObject extends ProductBean implements SoftwareObject
{
	private String name;
	private String installLocation = "";
	private int installFailureOption = 1;
	private int removeOption = 0;
	private int replaceOption = 0;
	private SoftwareObjectKey key = new SoftwareObjectKey();
	private Hashtable conditions = new Hashtable();

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public String getInstallLocation()
	{
		return installLocation;
	}

	public void setInstallLocation( String installLocation )
	{
		this.installLocation = installLocation;
	}

	public int getInstallFailureOption()
	{
		return installFailureOption;
	}

	public void setInstallFailureOption( int installFailureOption )
	{
		this.installFailureOption = installFailureOption;
	}

	public int getRemoveOption()
	{
		return removeOption;
	}

	public void setRemoveOption( int removeOption )
	{
		this.removeOption = removeOption;
	}

	public int getReplaceOption()
	{
		return replaceOption;
	}

	public void setReplaceOption( int replaceOption )
	{
		this.replaceOption = replaceOption;
	}

	public SoftwareObjectKey getKey()
	{
		return key;
	}

	public void setKey( SoftwareObjectKey key )
	{
		this.key = key;
	}

	public Enumeration conditionNames()
	{
		return conditions.keys();
	}

	public ProductBeanCondition getCondition( String name )
	{
		return (ProductBeanCondition)conditions.get( name );
	}
}
