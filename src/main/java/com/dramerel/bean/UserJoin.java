/*
 * Serializable bid record that ties a User to a task twice: through task_id and through an
 * embedded Task. It also holds a bid flag and a creation time kept as text.
 */
package com.dramerel.bean;

import java.io.Serializable;

/**
 * 用户参与（竞标）的任务
 */
public class UserJoin implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive long, so an unset id reads 0, while task_id is a boxed Long that stays null until
	 * set.
	 */
	private long id;
	/**
	 * Stored apart from task, and nothing here keeps task_id equal to the embedded task's id.
	 */
	private Long task_id;
	private int isbid;
	private String created_at;
	private Task task;
	private User user;

	public UserJoin() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Long getTask_id() {
		return task_id;
	}

	public void setTask_id(Long task_id) {
		this.task_id = task_id;
	}

	public int getIsbid() {
		return isbid;
	}

	public void setIsbid(int isbid) {
		this.isbid = isbid;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
