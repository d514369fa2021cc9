/*
 * Masks characters reversibly: UserAsc XORs every char with 116 and UserDesc applies the same XOR,
 * so a round trip restores the input.
 */
package com.sz.help;

public class SafeHelper {
	private static final String key = "";

	// 加密
	public static String UserAsc(String userStr) {
		int userKey = 116;
		String ret = "" + userStr;
		char[] array = ret.toCharArray();

		for (int i = 0; i < array.length; i++) {
			array[i] = (char) (array[i] ^ userKey);
		}

		ret = new String(array);
		return ret;
	}

	// 解析
	public static String UserDesc(String str) {
		if (str == null || str.equals("")) {
			return "";
		}
		char[] array = str.toCharArray();
		for (int i = 0; i < array.length; i++) {
			array[i] = (char) (array[i] ^ 116);
		}
		String ret = new String(array);

		// Strips a prefix of key's length only when the input is longer than key; otherwise it
		// returns the input still masked.
		if (str.length() <= key.length()) {
			return str;
		} else {
			ret = ret.substring(key.length());

			return ret;
		}
	}
}
