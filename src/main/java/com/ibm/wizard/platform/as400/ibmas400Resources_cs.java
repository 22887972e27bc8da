/*
 * Supplies the Czech text for the installer's start and end messages and its library-restore
 * prompt as a ListResourceBundle.
 */
package com.ibm.wizard.platform.as400;

import java.util.ListResourceBundle;

public class ibmas400Resources_cs extends ListResourceBundle {


public final static String startmsg1 = "Uživatel";
public final static String startmsg2 = "Probíhá spuštění instalace produktu";
public final static String endmsg1 = "Instalace produktu";
public final static String endmsg2 = "dokončena.";
public final static String endmsg3 = "nedokončena.";

public final static String over1 = "Instalační proces obnovuje knihovnu";
public final static String over2 = "Chcete-li změnit jméno knihovny, zadejte \njméno knihovny do následujícího pole.";

/**
 * Each key matches the name of its constant, and the other language bundles in this package use
 * the same seven keys.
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
