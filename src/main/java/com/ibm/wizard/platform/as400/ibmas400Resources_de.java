/*
 * Supplies the German installer strings: start and end message parts and the prompt for changing
 * the restore library.
 */
package com.ibm.wizard.platform.as400;

import java.util.ListResourceBundle;

public class ibmas400Resources_de extends ListResourceBundle {


public final static String startmsg1 = "Benutzer";
public final static String startmsg2 = "Produktinstallation wird gestartet";
public final static String endmsg1 = "Produktinstallation";
public final static String endmsg2 = "abgeschlossen.";
public final static String endmsg3 = "nicht abgeschlossen.";

public final static String over1 = "Der Installationsprozess stellt die Bibliothek gerade wieder her.";
public final static String over2 = "Wenn Sie den Bibliotheksnamen überschreiben möchten, geben Sie\nim folgenden Feld einen Bibliotheksnamen ein.";

/**
 * Each key equals its constant's name, and the set matches the other bundles, so code can read
 * either the static field or the bundle entry.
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
