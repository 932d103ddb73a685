/*
 * Stand-in for the Easemob chat SDK (not served): an in-memory chat service. Accounts, the
 * logged-in user and every account's conversations live in static memory. Account names are kept in
 * lower case, as the service keeps them; a conversation is kept under the peer name it was asked for,
 * as the SDK's local store does. The sender's app files a message in its own conversation; sending
 * delivers a copy to the receiver's conversation with the sender (a CMD message is kept apart from
 * the conversations, found only by its id), and announces it by a
 * local broadcast when the receiver is the account logged in (after EMChat.getInstance().init), or
 * else when the receiver next logs in, as the service hands over messages that came while offline.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

public class EMChatManager {
	private static final int ERROR_NOT_LOGGED_IN = 201;
	private static final int ERROR_BAD_LOGIN = 202;
	private static final int ERROR_NO_RECEIVER = 203;

	private static final EMChatManager instance = new EMChatManager();

	/** account name -> password */
	private final Map<String, String> accounts = new HashMap<String, String>();
	/** account name -> (peer -> conversation); "" holds what is used while nobody is logged in */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	/** account name -> messages not yet announced to it */
	private final Map<String, List<EMMessage>> offline = new HashMap<String, List<EMMessage>>();
	/** account name -> CMD messages delivered to it, which no conversation lists */
	private final Map<String, List<EMMessage>> commands = new HashMap<String, List<EMMessage>>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	private static String key(String name) {
		return name == null ? "" : name.toLowerCase();
	}

	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (username == null || username.trim().length() == 0 || password == null || password.length() == 0)
			throw new EaseMobException("username or password is empty");
		String name = key(username);
		if (accounts.containsKey(name))
			throw new EaseMobException("user " + name + " already exists");
		accounts.put(name, password);
	}

	/**
	 * The callback runs on the caller's thread before login returns, while the SDK logs in
	 * asynchronously and calls back from a thread of its own.
	 */
	public void login(String username, String password, EMCallBack callBack) {
		String name = key(username);
		boolean ok;
		List<EMMessage> waiting = null;
		synchronized (this) {
			String pwd = accounts.get(name);
			ok = pwd != null && pwd.equals(password);
			if (ok) {
				currentUser = name;
				waiting = offline.remove(name);
			}
		}
		if (waiting != null)
			for (EMMessage m : waiting)
				broadcast(m);
		if (callBack == null)
			return;
		if (ok)
			callBack.onSuccess();
		else
			callBack.onError(ERROR_BAD_LOGIN, "invalid user or password");
	}

	public synchronized void logout() {
		currentUser = null;
	}

	private EMConversation conversation(String owner, String peer) {
		return conversations.computeIfAbsent(key(owner), k -> new HashMap<String, EMConversation>()).computeIfAbsent(peer, EMConversation::new);
	}

	/** The logged-in account's conversation with peer, created on demand. */
	public synchronized EMConversation getConversation(String peer) {
		return conversation(currentUser, peer);
	}

	/** A message of the logged-in account's conversations by its id, or null. */
	public synchronized EMMessage getMessage(String msgId) {
		List<EMMessage> all = new ArrayList<EMMessage>(commands.getOrDefault(key(currentUser), Collections.<EMMessage>emptyList()));
		for (EMConversation c : conversations.getOrDefault(key(currentUser), Collections.<String, EMConversation>emptyMap()).values())
			all.addAll(c.getAllMessages());
		for (EMMessage m : all)
			if (m.getMsgId().equals(msgId))
				return m;
		return null;
	}

	/**
	 * As with login, the callback runs before this returns rather than on an SDK thread.
	 */
	public void sendMessage(EMMessage message, EMCallBack callBack) {
		String error = null;
		int code = 0;
		EMMessage delivered = null;
		synchronized (this) {
			String to = key(message.getTo());
			if (currentUser == null) {
				code = ERROR_NOT_LOGGED_IN;
				error = "not logged in";
			} else if (to.length() == 0) {
				code = ERROR_NO_RECEIVER;
				error = "no receiver";
			} else {
				message.setFrom(currentUser);
				EMMessage copy = message.copy();
				if (message.getType() == EMMessage.Type.CMD)
					commands.computeIfAbsent(to, k -> new ArrayList<EMMessage>()).add(copy);
				else
					conversation(to, currentUser).addMessage(copy);
				if (to.equals(currentUser))
					delivered = copy;
				else
					offline.computeIfAbsent(to, k -> new ArrayList<EMMessage>()).add(copy);
			}
		}
		if (delivered != null)
			broadcast(delivered);
		if (callBack == null)
			return;
		if (error == null)
			callBack.onSuccess();
		else
			callBack.onError(code, error);
	}

	private void broadcast(EMMessage message) {
		Context context = EMChat.getInstance().getAppContext();
		if (context == null)
			return;
		Intent intent = new Intent(message.getType() == EMMessage.Type.CMD ? getCmdMessageBroadcastAction()
				: getNewMessageBroadcastAction());
		intent.putExtra("msgid", message.getMsgId());
		intent.putExtra("from", message.getFrom());
		// This is a local broadcast, so only receivers registered with LocalBroadcastManager hear
		// it, while the SDK sends an ordered broadcast through the Context.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	private static String packageName() {
		Context context = EMChat.getInstance().getAppContext();
		return context == null ? "" : context.getPackageName();
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + packageName();
	}

	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg." + packageName();
	}
}
