/*
 * Traditional Chinese variant of the seven-message bundle. With the default lookup rules,
 * ResourceBundle tries it for the zh_TW locale before the plain zh bundle. The texts are written
 * as Unicode escapes.
 */
package com.ibm.wizard.platform.as400;

import java.util.ListResourceBundle;

public class ibmas400Resources_zh_TW
    extends ListResourceBundle
{
 /* Resources for Traditional Chinese locale */

	// messages
	public static final String startmsg1 = "\u4f7f\u7528\u8005";
    public static final String startmsg2 = "\u958b\u59cb\u5b89\u88dd\u7522\u54c1";
    public static final String endmsg1 = "\u7522\u54c1\u7684\u5b89\u88dd";
    public static final String endmsg2 = "\u5b8c\u6210\u3002";
    public static final String endmsg3 = "\u672a\u5b8c\u6210\u3002";
    public static final String over1 = "\u5b89\u88dd\u7a0b\u5e8f\u5373\u5c07\u5fa9\u539f\u7a0b\u5f0f\u5eab";
    /**
     * The \n escape splits this message across two lines when it is displayed.
     */
    public static final String over2 = "\u5982\u679c\u60a8\u8981\u7f6e\u63db\u6b64\u7a0b\u5f0f\u5eab\u540d\u7a31\uff0c\u8acb\u5728\n\u4e0b\u5217\u6b04\u4f4d\u4e2d\u8f38\u5165\u7a0b\u5f0f\u5eab\u540d\u7a31\u3002";
	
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

	/**
	 * ListResourceBundle calls this the first time it needs a key, and the table it returns maps
	 * each key to its text.
	 */
	public Object[][] getContents() 
	{ 
		return contents; 
	}
}
