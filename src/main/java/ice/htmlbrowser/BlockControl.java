package ice.htmlbrowser;

/**
 * Block state while parsing: alignment (1 left, 2 centre, 3 right), list nesting, script level,
 * wrapping and the open link. The parser keeps one per table cell.
 */
class BlockControl {
	int blockAlign = 1;
	int headingAlign = 1;
	int listDepth;
	int listIndex;
	int scriptLevel;
	boolean noWrap;
	String link;
	String linkTargetFrame;
}
