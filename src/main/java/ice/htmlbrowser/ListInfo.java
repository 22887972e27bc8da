/*
 * Holds one list's numbering state: its kind, its bullet or numbering style, and the next item
 * number. init resets it to a disc-bulleted unordered list; each newBoxListItem hands the current
 * number to a new item, then advances it, numbering items 1, 2, 3 unless setCount changes the
 * start.
 */
package ice.htmlbrowser;

final
class ListInfo
{
    /**
     * Stays -1 until init or setType is called.
     */
    private int type = -1;
    private int subType;
    private int count = 1;

    public static final int UNORDERED = 0;
    public static final int ORDERED = 1;
    public static final int MENU = 2;
    public static final int DIRECTORY = 3;

    public static final int UL_DISC = 0;
    public static final int UL_CIRCLE = 1;
    public static final int UL_SQUARE = 2;

    public static final int OL_NUM = 0;
    public static final int OL_A = 1;
    public static final int OL_a = 2;
    public static final int OL_I = 3;
    public static final int OL_i = 4;


    public void init()
    {
	type = UNORDERED;
	subType = UL_DISC;
	count = 1;
    }

    public void setType(int type)
    {
	this.type = type;
    }

    public int getType()
    {
	return this.type;
    }

    public void setSubType(int subType)
    {
	this.subType = subType;
    }

    public void setCount(int count)
    {
	this.count = count;
    }

    public BoxListItem newBoxListItem(DocContainer doc, int font_idx)
    {
	BoxListItem b = new BoxListItem(doc, font_idx, type, subType, count);

	count++;
	return b;
    }
}
