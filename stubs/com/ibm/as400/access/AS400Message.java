/*
 * Stand-in for the AS/400 host's client access class AS400Message: one message a command answers
 * with. Type 1 is completion, 15 is escape (the command failed).
 */
package com.ibm.as400.access;

public class AS400Message {

	private final String id;
	private final String text;
	private final int type;

	AS400Message(String id, String text, int type) {
		this.id = id;
		this.text = text;
		this.type = type;
	}

	public String getID() {
		return id;
	}
	public String getText() {
		return text;
	}
	public int getType() {
		return type;
	}
}
