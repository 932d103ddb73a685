/*
 * Has no fields, so an instance carries nothing beyond its type.
 */
package com.dramerel.bean;

import java.io.Serializable;

/**
 * 服务申请
 */
public class ProviderApply implements Serializable {

	private static final long serialVersionUID = 1L;

	public ProviderApply() {
	}
}
