/* Stand-in for the Easemob chat SDK (not served): error thrown by the in-memory chat manager. */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
