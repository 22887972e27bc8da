/*
 * Progress state of an operation: title, status description and detail, and percent complete,
 * which can be read and set, plus a last message that can only be read.
 */
package com.installshield.util;

import com.installshield.qjml.PropertyAccessible;

public interface Progress extends PropertyAccessible
{
	public Object getLastMessage();
	public int getPercentComplete();
	public String getStatusDescription();
	public String getStatusDetail();
	public String getTitle();
	public void setPercentComplete(int percentComplete);
	public void setStatusDescription(String description);
	public void setStatusDetail(String detail);
	public void setTitle(String title);
}
