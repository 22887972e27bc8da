package ice.htmlbrowser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;

/**
 * The popup of a FormChoice, placed just below its button; the list added to it fills it.
 */
class WindowChoice extends Window {
	WindowChoice(Frame owner, Dimension buttonSize, Point buttonOnScreen, Dimension popupSize) {
		super(owner);
		setLayout(new BorderLayout());
		setBounds(buttonOnScreen.x, buttonOnScreen.y + buttonSize.height,
		          popupSize.width, popupSize.height);
	}
}
