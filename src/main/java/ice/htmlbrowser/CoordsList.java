/*
 * Splits a string on spaces, tabs, newlines, carriage returns and commas into parallel value and
 * unit arrays, with unit 0 absolute, 1 percentage, 2 relative. The constructor calls parseToken
 * per token, which returns its result through the shared coord and coordType fields.
 */
package ice.htmlbrowser;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Helper class for storing a list of coordinates.
 * Supports absolute pixel, percentage and relative values.
 */
final class CoordsList {
    private int coords[];
    private int coordTypes[];
    private int coord;
	private int coordType;

    CoordsList(String str) {
        // We're only expecting numbers, but POSSIBLE % and * notation:
        StringTokenizer st = new StringTokenizer(str, " \t\n\r,");
        // The token count sizes both arrays, so an empty string gives size() 0.
        int l = st.countTokens();

        coords = new int[l];
        coordTypes = new int[l];
        try {
            int i = 0;
            while (st.hasMoreElements()) {
                parseToken(st.nextToken());
                coords[i] = coord;
                coordTypes[i] = coordType;
                i++;
            }
        }
        catch(NoSuchElementException e) {
            System.out.println(e);
        }
    }

    private void parseToken (String t) {
        coord = Tag.parseInt(t);
        // "%" is tested first, so a token with both "%" and "*" counts as a percentage.
        if (t.indexOf("%") != -1) {
            coordType = 1; // percentage
        }
        else
            if (t.indexOf("*") != -1) {
                coordType = 2; // relative
                // A relative token parsing to 0 becomes 1.
                if (coord == 0) {
                    coord++; // make it at least 1
                }
            }
            else {
                coordType = 0; // absolute
            }
    }

    int[] getValues() {
        return coords;
    }

    int[] getUnits() {
        return coordTypes;
    }

    int getValue(int idx) {
        return coords[idx];
    }
    int getFlag(int idx) {
        return coordTypes[idx];
    }

    int size() {
        return coords.length;
    }
}
