/*
 * Stand-in for com.easemob.chat.EMChatManager of the Easemob IM service SDK (not served by any
 * registry). There is no IM server: login succeeds for any non-empty name and password and
 * reports "connected"; receiveMessage, receiveOfflineMessages and disconnect play the part of the
 * service, handing messages to the event listeners and connection changes to the connection
 * listeners, on the caller's thread.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.List;

public class EMChatManager {

	private static EMChatManager instance;

	private final List<EMEventListener> eventListeners = new ArrayList<EMEventListener>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private String currentUser;

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	/**
	 * The callback runs here before login returns; the Easemob SDK logs in asynchronously and
	 * calls back later from its own thread.
	 */
	public void login(String user, String password, EMCallBack callback) {
		if (user == null || user.length() == 0 || password == null || password.length() == 0) {
			callback.onError(EMError.INVALID_PASSWORD_USERNAME, "invalid user or password");
			return;
		}
		currentUser = user;
		for (EMConnectionListener l : connectionListeners()) {
			l.onConnected();
		}
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		currentUser = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** The name last logged in, null after logout. */
	public String getCurrentUser() {
		return currentUser;
	}

	public synchronized void registerEventListener(EMEventListener listener) {
		if (!eventListeners.contains(listener)) {
			eventListeners.add(listener);
		}
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	/** The service delivers one message: EventNewMessage with the message as data. */
	public void receiveMessage(EMMessage message) {
		post(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
	}

	/** The service delivers the messages kept while offline: EventOfflineMessage with the list as data. */
	public void receiveOfflineMessages(List<EMMessage> messages) {
		post(new EMNotifierEvent(EMNotifierEvent.Event.EventOfflineMessage, messages));
	}

	/** The connection is lost; EMError.CONNECTION_CONFLICT means the account logged in elsewhere. */
	public void disconnect(int error) {
		for (EMConnectionListener l : connectionListeners()) {
			l.onDisconnected(error);
		}
	}

	private void post(EMNotifierEvent event) {
		EMEventListener[] listeners;
		synchronized (this) {
			listeners = eventListeners.toArray(new EMEventListener[0]);
		}
		for (EMEventListener l : listeners) {
			l.onEvent(event);
		}
	}

	private synchronized EMConnectionListener[] connectionListeners() {
		return connectionListeners.toArray(new EMConnectionListener[0]);
	}
}
