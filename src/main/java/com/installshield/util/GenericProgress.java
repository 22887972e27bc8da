/*
 * Plain mutable Progress holder whose setters store values as given, with no limit to 0–100.
 */
package com.installshield.util;

public class GenericProgress implements Progress
{
	private String title;
	private String statusDescription;
	private String statusDetail;
	private int percentComplete;

	private Object lastMessage = null;

public GenericProgress() {}

public GenericProgress(Progress src)
{
	update(src);
}

/**
 * Keeps lastMessage; a new instance instead starts with null strings.
 */
public void clear()
{
	title = "";
	statusDescription = "";
	statusDetail = "";
	percentComplete = 0;
}

public Object getLastMessage()
{
	return lastMessage;
}

public int getPercentComplete()
{
	return percentComplete;
}

public String getStatusDescription()
{
	return statusDescription;
}

public String getStatusDetail()
{
	return statusDetail;
}

public String getTitle()
{
	return title;
}

public void incrementProgress(int value)
{
	setPercentComplete(getPercentComplete() + value);
}

public void setLastMessage(Object message)
{
	lastMessage = message;
}

public void setPercentComplete(int value)
{
	percentComplete = value;
}

/**
 * Integer division runs before Math.round, so 2 of 3 gives 66, not 67; a total of zero leaves the
 * percent unchanged.
 */
public void setPercentComplete(long completed, long total)
{
	if(total != 0)
	{
		setPercentComplete(Math.round((completed * 100) / total));
	}
}

public void setStatusDescription(String description)
{
	statusDescription = description;
}

public void setStatusDetail(String detail)
{
	statusDetail = detail;
}

public void setTitle(String title)
{
	this.title = title;
}

/**
 * Joins a non-empty description and detail with " - " and adds the localized percent text in
 * parentheses only when percent is above zero, so "Copying", "a.txt" and 40 give "Copying - a.txt
 * (" plus that text plus ")".
 */
public String toString()
{
	StringBuffer buf = new StringBuffer();

	if(statusDescription != null && statusDescription.length() > 0)
		buf.append(statusDescription);

	if(statusDetail != null && statusDetail.length() > 0)
	{
		if(buf.length() > 0)
			buf.append(" - ");

		buf.append(statusDetail);
	}

	if(percentComplete > 0)
	{
		String percent = LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "percentCompleteAt", new String[] { String.valueOf(percentComplete) });

		if(buf.length() > 0)
			buf.append(" (" + percent + ")");
		else
			buf.append(percent);
	}

	return buf.toString();
}

public void update(Progress src)
{
	setTitle(src.getTitle());
	setStatusDescription(src.getStatusDescription());
	setStatusDetail(src.getStatusDetail());
	setPercentComplete(src.getPercentComplete());
	setLastMessage(src.getLastMessage());
}
}
