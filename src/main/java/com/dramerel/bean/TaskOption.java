/*
 * Holds three int flags, each reading 0 until set. Nothing here limits them to 0 and 1 or ties
 * them to one another.
 */
package com.dramerel.bean;

import java.io.Serializable;

/**
 * 当前用户对任务的状态
 */
public class TaskOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private int isMine;
	private int isAwesomed;
	private int bid;

	public TaskOption() {
	}

	public int getIsMine() {
		return isMine;
	}

	public void setIsMine(int isMine) {
		this.isMine = isMine;
	}

	public int getIsAwesomed() {
		return isAwesomed;
	}

	public void setIsAwesomed(int isAwesomed) {
		this.isAwesomed = isAwesomed;
	}

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}
}
