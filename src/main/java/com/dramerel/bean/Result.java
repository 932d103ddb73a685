/*
 * Has no fields, so an instance holds no data of its own.
 */
package com.dramerel.bean;

import java.io.Serializable;

/**
 * 只看code/msg的接口结果
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 1L;

	public Result() {
	}
}
