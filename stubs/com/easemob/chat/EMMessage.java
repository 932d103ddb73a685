/* Stand-in for the Easemob chat SDK (not served): an in-memory chat message (type, sender, receiver, body, string attributes). */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.easemob.exceptions.EaseMobException;

public class EMMessage {
	public enum Type {
		/**
		 * Only TXT and CMD exist here, while the SDK also has IMAGE, VOICE, VIDEO, LOCATION and
		 * FILE.
		 */
		TXT, CMD
	}

	private final Type type;
	private String msgId;
	private long msgTime;
	private String from;
	private String to;
	private MessageBody body;
	private final Map<String, String> attributes = new HashMap<String, String>();

	private EMMessage(Type type) {
		this.type = type;
		this.msgId = UUID.randomUUID().toString();
		this.msgTime = System.currentTimeMillis();
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type);
	}

	/** A copy for the receiver's side, same id, time, parties, body and attributes. */
	EMMessage copy() {
		EMMessage m = new EMMessage(type);
		m.msgId = msgId;
		m.msgTime = msgTime;
		m.from = from;
		m.to = to;
		m.body = body;
		m.attributes.putAll(attributes);
		return m;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	/**
	 * Takes strings only, while the SDK also takes int and boolean values.
	 */
	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key) throws EaseMobException {
		if (!attributes.containsKey(key))
			throw new EaseMobException("attribute " + key + " not found");
		return attributes.get(key);
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return type;
	}
}
