/*
 * Serializable record of one offered service: its text, a price, a contact phone, a picture URL
 * with a count, a view count and the publishing User. Serializing it also writes the nested User.
 */
package com.dramerel.bean;

import java.io.Serializable;

/**
 * 服务
 */
public class ProviderEnterty implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String title;
	private String description;
	/**
	 * Double, so an unset price reads 0.0.
	 */
	private double money;
	private String phone;
	/**
	 * Kept as a String rather than a boolean, and no value is checked here.
	 */
	private String is_private;
	private String picture_url;
	/**
	 * Stored apart from picture_url, and nothing here keeps the two in step.
	 */
	private int picture_count;
	private int view_count;
	private User user;
	/**
	 * A plain boolean here, unlike Task, whose option is a TaskOption object.
	 */
	private boolean option;

	public ProviderEnterty() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIs_private() {
		return is_private;
	}

	public void setIs_private(String is_private) {
		this.is_private = is_private;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public int getPicture_count() {
		return picture_count;
	}

	public void setPicture_count(int picture_count) {
		this.picture_count = picture_count;
	}

	public int getView_count() {
		return view_count;
	}

	public void setView_count(int view_count) {
		this.view_count = view_count;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean isOption() {
		return option;
	}

	public void setOption(boolean option) {
		this.option = option;
	}
}
