/*
 * Stand-in for com.easemob.EMNotifierEvent of the Easemob IM SDK (not served by any registry):
 * one chat event; its data is an EMMessage, or a List<EMMessage> for offline messages.
 */
package com.easemob;

public class EMNotifierEvent {

	public enum Event {
		EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck, EventConversationListChanged
	}

	private Event event;
	private Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
