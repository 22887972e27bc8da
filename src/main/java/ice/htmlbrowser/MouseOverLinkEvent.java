/*
 * Carries a mouse action on a link: an id from the MOUSE_ constants, the link, target frame, an
 * optional output string and the AWT event. toString example: link "a.html" and frame "main" give
 * "a.html [main]", followed by a space and the output string when it is non-null.
 */
package ice.htmlbrowser;

import java.awt.event.MouseEvent;

public 
class MouseOverLinkEvent
{
	public static final int MOUSE_CLICKED = 1;
	public static final int MOUSE_MOVED	 = 2;
	public static final int MOUSE_ENTERED = 3;
	public static final int MOUSE_EXITED  = 4;

	private String link;
	private String outputString;
	private String targetFrame;

	private MouseEvent mouseEvent;
	private int id;

	MouseOverLinkEvent(int id,String link,String targetFrame,String outputString,MouseEvent mouseEvent)
	{
			this.id=id; 
			this.link=link;
			this.targetFrame=targetFrame;
			this.outputString=outputString; 
			this.mouseEvent=mouseEvent;
	}	

	public int getID()
	{
		return id;
	}

	public String getLink()
	{
		return link;
	}

	public String getTargetFrame()
	{
		return targetFrame; 
	}

	public String getOutputString()
	{
		return outputString; 
	}

	public MouseEvent getMouseEvent()
	{
		return mouseEvent;
	}

	public String toString()
	{
		return (outputString != null) ? (link + " [" + targetFrame + "] " + outputString) : (link + " [" + targetFrame + "]");
	}
}
