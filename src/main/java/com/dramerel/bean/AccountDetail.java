/*
 * Serializable record of one account entry: an id, an amount, a type label and a creation time
 * kept as text. It only holds values and checks nothing.
 */
package com.dramerel.bean;

import java.io.Serializable;

/**
 * 账户明细
 */
public class AccountDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * Primitive double, so it reads 0.0 until set, while id stays null instead.
	 */
	private double value;
	private String type;
	private String created_at;

	public AccountDetail() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
}
