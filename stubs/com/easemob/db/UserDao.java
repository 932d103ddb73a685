/* Stand-in for the Easemob demo's contact table (not served): an in-memory contact store keyed by username. */
package com.easemob.db;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import com.easemob.domain.User;

public class UserDao {
	private static final Map<String, User> contacts = new HashMap<String, User>();

	/**
	 * The context is unused, while the demo's UserDao opens its database with it.
	 */
	public UserDao(Context context) {
	}

	/** Adds the contact or replaces the one with the same username. */
	public void saveContact(User user) {
		synchronized (contacts) {
			contacts.put(user.getUsername(), user);
		}
	}
}
