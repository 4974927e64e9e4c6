package com.dortelio.venus.core.utils;

public class Util {
	/** null, empty or only whitespace */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}
}
