/*
 * Holds three plain strings: ID card number, real name and school code. The setters store them as
 * given, with no format or length checks, and each is null until set.
 */
package com.dramerel.bean;

import java.io.Serializable;

/**
 * 实名认证
 */
public class UserVerify implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idcard;
	private String realname;
	private String schoolcode;

	public UserVerify() {
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getSchoolcode() {
		return schoolcode;
	}

	public void setSchoolcode(String schoolcode) {
		this.schoolcode = schoolcode;
	}
}
