package com.installshield.product.wizardbeans;

/**
 * One billboard: its image (a URL, or a file path at build time) and the percentage of the install
 * up to which it is shown.
 */
public class BillboardInfo
{
	private String imageSource = "";
	private int percentage = 100;

	public String getImageSource()
	{
		return imageSource;
	}

	public void setImageSource( String imageSource )
	{
		this.imageSource = imageSource;
	}

	public int getPercentage()
	{
		return percentage;
	}

	public void setPercentage( int percentage )
	{
		this.percentage = percentage;
	}
}
