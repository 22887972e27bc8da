/*
 * Supplies the Danish start, end and library-restore prompt strings, returned by getContents under
 * keys named after their constants.
 */
package com.ibm.wizard.platform.as400;

import java.util.ListResourceBundle;

public class ibmas400Resources_da extends ListResourceBundle {


public final static String startmsg1 = "Bruger";
public final static String startmsg2 = "starter installation af program";
public final static String endmsg1 = "Installation af program";
public final static String endmsg2 = "udført.";
public final static String endmsg3 = "er ikke udført.";

public final static String over1 = "Installationsproceduren genopretter bibliotek";
public final static String over2 = "Hvis du vil overskrive dette biblioteksnavn, skal du \nskrive et biblioteksnavn i feltet nedenfor.";

/**
 * Uses the same seven keys as the other language bundles, so lookups by key work whichever locale
 * is chosen.
 */
static final Object[][] contents = {{ "startmsg1", startmsg1 },
                      {"startmsg2", startmsg2},
                      {"endmsg1", endmsg1},
                      {"endmsg2", endmsg2},
                      {"endmsg3", endmsg3},
                      {"over1", over1},
                      {"over2", over2}};

public Object[][] getContents()
{    return contents;
}
}
