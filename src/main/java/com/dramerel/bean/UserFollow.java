/*
 * Pairs a follow record's id with one User, which is serialized along with it; the id stays null
 * until set.
 */
package com.dramerel.bean;

import java.io.Serializable;

/**
 * 关注
 */
public class UserFollow implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private User user;

	public UserFollow() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
