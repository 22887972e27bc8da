package ice.htmlbrowser;

/**
 * Clickable picture that submits its form, combining BoxImage loading and display with form-entry
 * values. A click stores the point, calls form.submit and clears the point again. During that call
 * the entry reports three pairs: the name with its value, then name.x and name.y with the click
 * coordinates. At any other time it reports one pair.
 */
class BoxInputImage extends BoxImage implements FormEntry {
    protected FormInfo form;
    private String name;
    private String defaultValue;
    /**
     * -1 means no click is being submitted; getNumValues switches between one and three values on
     * it.
     */
    transient int clickX = -1;
    transient int clickY;

    BoxInputImage(DocContainer doc, FormInfo form, String name,
            String defaultValue, String src, int width, int height) {
        super(doc, src, width, height);
        this.form = form;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public int getNumValues() {
        if (clickX != -1) {
            return 3;
        } else {
            return 1;
        }
    }

    public String getName(int i) {
        // Index 0 falls through to the plain name; without a name the coordinate keys are just "x"
        // and "y".
        if (i == 1) {
            if (name != null) {
                return name + ".x";
            } else {
                return "x";
            }
        } else if (i == 2) {
            if (name != null) {
                return name + ".y";
            } else {
                return "y";
            }
        }
        return name;
    }

    public String getValue(int i) {
        if (i == 1) {
            return String.valueOf(clickX);
        } else if (i == 2) {
            return String.valueOf(clickY);
        } else {
            return defaultValue;
        }
    }

    public void reset() {
    }

    /**
     * The coordinates exist only for the synchronous form.submit call; e.g. name "go" clicked at
     * 7,3 submits go, go.x=7 and go.y=3. Returning null here and in mouseMoved keeps BoxImage's
     * link handling out.
     */
    Box mouseClicked(int x, int y) {
        clickX = x;
        clickY = y;
        form.submit();
        clickX = -1;
        return null;
    }

    Box mouseMoved(int x, int y) {
        return null;
    }

}
