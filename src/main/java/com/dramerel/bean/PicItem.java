/*
 * Holds one picture URL string; being Serializable, it can be put into Intent extras or Bundles.
 */
package com.dramerel.bean;

import java.io.Serializable;

/**
 * 图片
 */
public class PicItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String picurl;

	public PicItem() {
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
}
