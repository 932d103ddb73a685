/*
 * Null-and-empty checks for common types, each returning true only when the value holds something,
 * plus a digits-only test for strings.
 */
package com.dramerel.utils;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValidateUtil {
	public static boolean isValid(String str) {
		// Whitespace-only strings count as empty, so "  " returns false.
		if (str == null || "".equals(str.trim()))
			return false;
		else {
			return true;
		}
	}

	public static boolean isValid(Collection col) {
		if (col == null || col.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isValid(Object[] arr) {
		if (arr == null || arr.length == 0) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isValid(Integer i) {
		if (i == null) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isValid(Long i) {
		if (i == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Overload resolution picks this method only when no overload above matches the argument's
	 * static type. A String declared as Object therefore gets only the null check.
	 */
	public static boolean isValid(Object obj) {
		return obj != null;
	}

	public static boolean isValid(JSONArray obj) {
		if (obj == null||obj.length()==0) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isValid(JSONObject obj) {
		if (obj == null||obj.length()==0) {
			return false;
		} else {
			return true;
		}
	}
	public static boolean isNum(String str){
		// The loop scans from the last character backwards. An empty string returns true, and a
		// null string throws NullPointerException.
		int i = str.length(); 
		while (--i >= 0){  
			if (!Character.isDigit(str.charAt(i))){  
				return false;  
			}   
		} 
		return true;   
	}
}
