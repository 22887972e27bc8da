/*
 * Turkish variant of the same seven-message bundle, with the same keys as the sibling locale
 * bundles.
 */
package com.ibm.wizard.platform.as400;

import java.util.ListResourceBundle;

public class ibmas400Resources_tr
    extends ListResourceBundle
{

	// messages
	public static final String startmsg1 = "Kullanıcı";
    /**
     * These are public static final String constants, so the compiler copies their values into any
     * class that reads a field directly. Such classes need recompiling after a text change.
     */
    public static final String startmsg2 = "ürünün kuruluşunu başlatıyor";
    public static final String endmsg1 = "Ürünün kuruluşu";
    public static final String endmsg2 = "tamamlandı.";
    public static final String endmsg3 = "tamamlanmadı.";
    public static final String over1 = "Kuruluş programı bu kitaplığı geri yüklemek üzere";
    public static final String over2 = "Bu kitaplık adını geçersiz kılmak istiyorsanız,\naşağıdaki alana bir kitaplık adı girin.";
	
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
	 * Returns the shared static array itself, and ListResourceBundle builds its key lookup table
	 * from it.
	 */
	public Object[][] getContents() 
	{ 
		return contents; 
	}
}
