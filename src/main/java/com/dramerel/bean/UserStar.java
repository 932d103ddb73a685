/*
 * Serializable rating record holding a numeric score, text content, a creation time as a string
 * and the Task it concerns, which is serialized along with it.
 */
package com.dramerel.bean;

import java.io.Serializable;

/**
 * 用户评价
 */
public class UserStar implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String content;
	private String created_at;
	/**
	 * Double with no range check, so any value is accepted, and it reads 0.0 when unset.
	 */
	private double star;
	private Task task;

	public UserStar() {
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

	public double getStar() {
		return star;
	}

	public void setStar(double star) {
		this.star = star;
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}
}
