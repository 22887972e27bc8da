package com.installshield.product.wizardbeans;

/**
 * The billboards an install shows, in order, on a background colour ("r,g,b" or "#rrggbb"); none
 * are shown unless enabled.
 */
public class BillboardDisplayInfo
{
	private boolean enabled = false;
	private String backgroundColor = "";
	private BillboardInfo[] billboards = new BillboardInfo[0];

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}

	public String getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setBackgroundColor( String backgroundColor )
	{
		this.backgroundColor = backgroundColor;
	}

	public BillboardInfo[] getBillboards()
	{
		return billboards;
	}

	public void setBillboards( BillboardInfo[] billboards )
	{
		this.billboards = billboards;
	}

	public int getBillboardsCount()
	{
		return billboards.length;
	}

	public BillboardInfo getBillboardAt( int index )
	{
		return billboards[index];
	}
}
