/*
 * Serializable task comment made of an id, the text, a creation time as a string and the writing
 * User, which is serialized along with it.
 */
package com.dramerel.bean;

import java.io.Serializable;

/**
 * 任务评论
 */
public class TaskComent implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String content;
	private String created_at;
	private User user;

	public TaskComent() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
