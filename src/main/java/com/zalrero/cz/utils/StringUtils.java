package com.zalrero.cz.utils;

public class StringUtils {

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/** The first len characters, or the whole string when shorter. */
	public static String left(String str, int len) {
		return str.length() <= len ? str : str.substring(0, len);
	}

	/** The last len characters, or the whole string when shorter. */
	public static String right(String str, int len) {
		return str.length() <= len ? str : str.substring(str.length() - len);
	}

	/** Drops characters found in startChars from the start and in endChars from the end. */
	public static String strip(String str, String startChars, String endChars) {
		int start = 0;
		int end = str.length();
		while (start < end && startChars.indexOf(str.charAt(start)) >= 0) {
			start++;
		}
		while (end > start && endChars.indexOf(str.charAt(end - 1)) >= 0) {
			end--;
		}
		return str.substring(start, end);
	}
}
