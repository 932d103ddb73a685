/*
 * Serializable profile and account record: identity and contact strings, school ids, int counters
 * and flags, money totals, a star rating and a location. Every primitive field reads 0 or 0.0
 * until set, while the strings, the boxed id and the school ids start as null. Task, TaskComent,
 * UserFollow, UserJoin and ProviderEnterty each embed a User, so serializing any of them writes
 * the user too.
 */
package com.dramerel.bean;

import java.io.Serializable;

/**
 * 用户
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String phone;
	private String password;
	private String headicon;
	private String sex;
	private String wx_or_phone;
	private String alipay;
	private String appversion;
	private String details;
	private String forbidden;
	private String newb;
	private String rank;
	/**
	 * Boxed so the stored value can be null, and the setter accepts null. The getter returns a
	 * primitive int, so callers cannot tell an unset id from an id of 0.
	 */
	private Integer school_id;
	private Integer school_province_id;
	/**
	 * This field and the int counters below (blance, icome, pay and the counts) are whole numbers,
	 * while money, draw and recharge further down are doubles; no code here converts between the
	 * two groups.
	 */
	private int integral;
	private int isVerified;
	private int isFollow;
	private int isBlack;
	private int blance;
	private int icome;
	private int pay;
	private int favcount;
	private int joincount;
	private int pubcount;
	private double money;
	private double draw;
	private double recharge;
	/**
	 * Latitude and longitude default to 0.0, so an unset location reads as 0,0 and looks like a
	 * real coordinate.
	 */
	private double star;
	private double latitude;
	private double longitude;

	public User() {
	}

	/**
	 * Returns the boxed Long, which is null until set.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHeadicon() {
		return headicon;
	}

	public void setHeadicon(String headicon) {
		this.headicon = headicon;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getWx_or_phone() {
		return wx_or_phone;
	}

	public void setWx_or_phone(String wx_or_phone) {
		this.wx_or_phone = wx_or_phone;
	}

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public String getAppversion() {
		return appversion;
	}

	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getForbidden() {
		return forbidden;
	}

	public void setForbidden(String forbidden) {
		this.forbidden = forbidden;
	}

	public String getNewb() {
		return newb;
	}

	public void setNewb(String newb) {
		this.newb = newb;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	/** 未设置时为0 */
	public int getSchool_id() {
		// Unboxing a null Integer would throw NullPointerException, so the null check must come
		// before the conversion. A stored null returns 0, and a stored 12 returns 12.
		return school_id == null ? 0 : school_id;
	}

	public void setSchool_id(Integer school_id) {
		this.school_id = school_id;
	}

	/** 未设置时为0 */
	public int getSchool_province_id() {
		// Same null-to-0 rule as getSchool_id, applied to the province id.
		return school_province_id == null ? 0 : school_province_id;
	}

	public void setSchool_province_id(Integer school_province_id) {
		this.school_province_id = school_province_id;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getIsVerified() {
		return isVerified;
	}

	public void setIsVerified(int isVerified) {
		this.isVerified = isVerified;
	}

	public int getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}

	public int getIsBlack() {
		return isBlack;
	}

	public void setIsBlack(int isBlack) {
		this.isBlack = isBlack;
	}

	public int getBlance() {
		return blance;
	}

	public void setBlance(int blance) {
		this.blance = blance;
	}

	public int getIcome() {
		return icome;
	}

	public void setIcome(int icome) {
		this.icome = icome;
	}

	public int getPay() {
		return pay;
	}

	public void setPay(int pay) {
		this.pay = pay;
	}

	public int getFavcount() {
		return favcount;
	}

	public void setFavcount(int favcount) {
		this.favcount = favcount;
	}

	public int getJoincount() {
		return joincount;
	}

	public void setJoincount(int joincount) {
		this.joincount = joincount;
	}

	public int getPubcount() {
		return pubcount;
	}

	public void setPubcount(int pubcount) {
		this.pubcount = pubcount;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public double getDraw() {
		return draw;
	}

	public void setDraw(double draw) {
		this.draw = draw;
	}

	public double getRecharge() {
		return recharge;
	}

	public void setRecharge(double recharge) {
		this.recharge = recharge;
	}

	public double getStar() {
		return star;
	}

	public void setStar(double star) {
		this.star = star;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
