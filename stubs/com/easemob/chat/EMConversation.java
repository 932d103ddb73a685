/* Stand-in for the Easemob chat SDK (not served): one account's in-memory message list with one peer. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		this.userName = userName;
	}

	/** The peer this conversation is with. */
	public String getUserName() {
		return userName;
	}

	/** Adds the message unless one with the same id is already here. */
	public synchronized void addMessage(EMMessage message) {
		if (!contains(message))
			messages.add(message);
	}

	synchronized boolean contains(EMMessage message) {
		for (EMMessage m : messages)
			if (m.getMsgId().equals(message.getMsgId()))
				return true;
		return false;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}
}
