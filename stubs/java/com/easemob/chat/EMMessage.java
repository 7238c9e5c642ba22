/*
 * Stand-in for com.easemob.chat.EMMessage of the Easemob IM SDK (not served by any registry):
 * a received text message.
 */
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {

	private String msgId = UUID.randomUUID().toString();
	private String from;
	private TextMessageBody body;

	/** A text message from the user from (pushes come from "admin"). */
	public EMMessage(String from, String text) {
		this.from = from;
		this.body = new TextMessageBody(text);
	}

	public String getFrom() {
		return from;
	}

	/**
	 * Returns TextMessageBody here; the Easemob SDK's getBody returns the MessageBody base type,
	 * which callers cast.
	 */
	public TextMessageBody getBody() {
		return body;
	}

	public String getMsgId() {
		return msgId;
	}
}
