/*
 * Supplies seven Swedish message texts through the standard ListResourceBundle mechanism: public
 * constants hold the text, and getContents hands ListResourceBundle a key-to-text table built from
 * those constants, which it uses for lookups.
 */
package com.ibm.wizard.platform.as400;

import java.util.ListResourceBundle;

public class ibmas400Resources_sv
    extends ListResourceBundle
{

	// messages
	public static final String startmsg1 = "Användare";
    public static final String startmsg2 = "startar produktinstallation";
    public static final String endmsg1 = "Produktinstallationen";
    public static final String endmsg2 = "är slutförd.";
    public static final String endmsg3 = "är inte slutförd.";
    public static final String over1 = "Installationsprocessen återställer bibliotek";
    /**
     * The embedded \n splits this message across two lines when it is shown.
     */
    public static final String over2 = "Om du vill ändra biblioteksnamnet anger du ett\nannat biblioteksnamn i fältet nedan.";
	
	/**
	 * Each key repeats its field's name, but getString lookups match these key strings and never
	 * the field names.
	 */
	static final Object[][] contents = 
	{
        { "startmsg1", startmsg1 },
        { "startmsg2", startmsg2 },
        { "endmsg1", endmsg1 },
        { "endmsg2", endmsg2 },
        { "endmsg3", endmsg3 },
        { "over1", over1 },
        { "over2", over2 }
    };

	public Object[][] getContents() 
	{ 
		return contents; 
	}
}
