/*
 * Pairs an image path with a progress value. GridImageAdapter reads only url, and shows the
 * add-picture tile for null or "camera_default".
 */
package com.dramerel.bean;

import java.io.Serializable;

/**
 * 上传中的图片及其进度
 */
public class ImgPer implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private double per;

	public ImgPer() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getPer() {
		return per;
	}

	public void setPer(double per) {
		this.per = per;
	}
}
