/*
 * Serializable record of one task: text fields, deadline and state as strings, money and gold
 * amounts, picture info, the publishing User, the list of bidders and the current user's
 * TaskOption. Each UserJoin in bidUsers can point back to a Task. Java serialization writes shared
 * or cyclic references only once, so the whole graph can travel in one Intent extra.
 */
package com.dramerel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 任务
 */
public class Task implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String title;
	private String description;
	/**
	 * Kept as text; nothing here parses or compares deadlines.
	 */
	private String deadline;
	private String online;
	private String state;
	private String pictureurl;
	private int picturecount;
	private double money;
	private int gold;
	/**
	 * An int flag rather than a boolean, and its values are not checked.
	 */
	private int ismoney;
	private int awesome;
	private User user;
	/**
	 * Null until set. The getter returns the stored list itself, so changes made through it show
	 * up in this Task.
	 */
	private List<UserJoin> bidUsers;
	/**
	 * Null until set; once present, its int flags default to 0.
	 */
	private TaskOption option;

	public Task() {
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

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPictureurl() {
		return pictureurl;
	}

	public void setPictureurl(String pictureurl) {
		this.pictureurl = pictureurl;
	}

	public int getPicturecount() {
		return picturecount;
	}

	public void setPicturecount(int picturecount) {
		this.picturecount = picturecount;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public int getIsmoney() {
		return ismoney;
	}

	public void setIsmoney(int ismoney) {
		this.ismoney = ismoney;
	}

	public int getAwesome() {
		return awesome;
	}

	public void setAwesome(int awesome) {
		this.awesome = awesome;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<UserJoin> getBidUsers() {
		return bidUsers;
	}

	public void setBidUsers(List<UserJoin> bidUsers) {
		this.bidUsers = bidUsers;
	}

	public TaskOption getOption() {
		return option;
	}

	public void setOption(TaskOption option) {
		this.option = option;
	}
}
