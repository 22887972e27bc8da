/*
 * Supplies the Greek versions of the installer's start, end and library-restore strings through a
 * ListResourceBundle.
 */
package com.ibm.wizard.platform.as400;

import java.util.ListResourceBundle;

public class ibmas400Resources_el extends ListResourceBundle {


public final static String startmsg1 = "Χρήστης";
public final static String startmsg2 = "έναρξη εγκατάστασης προϊόντος";
public final static String endmsg1 = "Η εγκατάσταση προϊόντος";
public final static String endmsg2 = "ολοκληρώθηκε.";
public final static String endmsg3 = "δεν ολοκληρώθηκε.";

public final static String over1 = "Η διαδικασία εγκατάστασης θα αποκαταστήσει τη βιβλιοθήκη";
public final static String over2 = "Αν θέλετε να αντικαταστήσετε αυτό το όνομα βιβλιοθήκης, γράψτε\nένα όνομα βιβλιοθήκης στο παρακάτω πεδίο.";

/**
 * Uses the same seven keys as the other language bundles; over2 contains an embedded line break,
 * like its counterparts.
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
