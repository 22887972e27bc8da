/*
 * Supplies the Spanish start, end and library-restore prompt strings, served by getContents under
 * keys named after their constants.
 */
package com.ibm.wizard.platform.as400;

import java.util.ListResourceBundle;

public class ibmas400Resources_es extends ListResourceBundle {


public final static String startmsg1 = "Usuario";
public final static String startmsg2 = "iniciando la instalación del producto";
public final static String endmsg1 = "Instalación del producto";
public final static String endmsg2 = "completada.";
public final static String endmsg3 = "no completada.";

public final static String over1 = "El proceso de instalación va a restaurar la biblioteca";
public final static String over2 = "Si desea alterar temporalmente este nombre de biblioteca, entre un\nnombre de biblioteca en el campo de debajo.";

/**
 * The seven keys match the other language bundles, so a missing Spanish entry would show up as a
 * lookup failure rather than as different wording.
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
