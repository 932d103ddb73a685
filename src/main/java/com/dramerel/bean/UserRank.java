/*
 * Serializable value object holding one user's ranking figures. It has task and question ranks at
 * the personal, school, province and agreement levels, plus school and province ids and a ranking
 * state. It has no logic; every field has a plain getter and setter, and values come only from
 * whoever fills it.
 */
package com.dramerel.bean;

import java.io.Serializable;

public class UserRank implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after edits to the class, as
	 * long as the field changes stay compatible.
	 */
	private static final long serialVersionUID = 6109905926586768920L;
	
	private User user;  //个人信息(rank直接相关的)
	/**
	 * A boxed Long, so it is null until set, unlike the int fields below, which default to 0.
	 */
	private Long user_id;//"用户id"
	private int rank_task;//个人发布的task排名
	private int school_rank_task;//所在学校发布的task聚合排名  
	private int province_rank_task;//所在省发布的task聚合排名
	private int fav_rank_task;//同意度task排名
	
	private int rank_question;//个人发布的问题排名
	private int school_rank_question;//所在学校发布的问题聚合排名  
	private int province_rank_question;//所在省发布的问题聚合排名
	private int fav_rank_question;//同意度问题排名
	
	private int school_id;//学校的id
	private int province_id;//省份的id
	
	
	/**
	 * Kept apart from user_id; the two are set independently and neither is derived from the
	 * other.
	 */
	private int id;
	private int rank_state;//确认排名
	
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	/**
	 * May return null; unboxing the result into a long then throws NullPointerException.
	 */
	public Long getUser_id() {
		return user_id;
	}
	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}
	
	
	public int getRank_task() {
		return rank_task;
	}
	public void setRank_task(int rank_task) {
		this.rank_task = rank_task;
	}
	public int getSchool_rank_task() {
		return school_rank_task;
	}
	public void setSchool_rank_task(int school_rank_task) {
		this.school_rank_task = school_rank_task;
	}
	public int getProvince_rank_task() {
		return province_rank_task;
	}
	public void setProvince_rank_task(int province_rank_task) {
		this.province_rank_task = province_rank_task;
	}
	public int getFav_rank_task() {
		return fav_rank_task;
	}
	public void setFav_rank_task(int fav_rank_task) {
		this.fav_rank_task = fav_rank_task;
	}
	public int getRank_question() {
		return rank_question;
	}
	public void setRank_question(int rank_question) {
		this.rank_question = rank_question;
	}
	public int getSchool_rank_question() {
		return school_rank_question;
	}
	public void setSchool_rank_question(int school_rank_question) {
		this.school_rank_question = school_rank_question;
	}
	public int getProvince_rank_question() {
		return province_rank_question;
	}
	public void setProvince_rank_question(int province_rank_question) {
		this.province_rank_question = province_rank_question;
	}
	public int getFav_rank_question() {
		return fav_rank_question;
	}
	public void setFav_rank_question(int fav_rank_question) {
		this.fav_rank_question = fav_rank_question;
	}
	public int getSchool_id() {
		return school_id;
	}
	public void setSchool_id(int school_id) {
		this.school_id = school_id;
	}
	public int getProvince_id() {
		return province_id;
	}
	public void setProvince_id(int province_id) {
		this.province_id = province_id;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getRank_state() {
		return rank_state;
	}
	public void setRank_state(int rank_state) {
		this.rank_state = rank_state;
	}
	
}
