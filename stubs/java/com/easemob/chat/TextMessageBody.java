/*
 * Stand-in for com.easemob.chat.TextMessageBody of the Easemob IM SDK (not served by any
 * registry): the text of a message; its text form is txt:"<text>".
 */
package com.easemob.chat;

public class TextMessageBody {

	private String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "txt:\"" + message + "\"";
	}
}
