/*
 * Answers whether text parses strictly under the date pattern; an unreadable pattern, null text or
 * text that doesn't match answers false.
 */
package com.tj.dialog;

import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为指定格式的日期
 */
public class JudgeDate {

	public static boolean isDate(String text, String pattern) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			format.parse(text);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
