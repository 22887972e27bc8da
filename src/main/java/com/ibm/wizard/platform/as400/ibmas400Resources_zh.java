/*
 * Simplified Chinese variant of the seven-message bundle. The texts are written as Unicode escapes
 * so the source file stays ASCII, and the keys match the sibling locale bundles.
 */
package com.ibm.wizard.platform.as400;

import java.util.ListResourceBundle;

public class ibmas400Resources_zh
    extends ListResourceBundle
{
 /* Resources for Simplified Chinese locale */

	// messages
	public static final String startmsg1 = "\u7528\u6237";
    public static final String startmsg2 = "\u5f00\u59cb\u5b89\u88c5\u4ea7\u54c1";
    public static final String endmsg1 = "\u4ea7\u54c1";
    public static final String endmsg2 = "\u7684\u5b89\u88c5\u5df2\u5b8c\u6210\u3002";
    public static final String endmsg3 = "\u7684\u5b89\u88c5\u672a\u5b8c\u6210\u3002";
    public static final String over1 = "\u5b89\u88c5\u8fdb\u7a0b\u5c06\u6062\u590d\u5e93";
    /**
     * Unlike the other shown bundles, this over2 text has no \n line break.
     */
    public static final String over2 = "\u82e5\u8981\u8986\u76d6\u6b64\u5e93\u540d\uff0c\u8bf7\u5728\u4ee5\u4e0b\u5b57\u6bb5\u4e2d\u8f93\u5165\u5e93\u540d\u3002";
	
	/**
	 * Row order does not affect lookup, only the key strings in the first column do. A duplicated
	 * key would silently replace the earlier row, because ListResourceBundle stores the rows in a
	 * map.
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
