package com.tj.util;

/**
 * One field of a form that HttpUtil.httpPost sends.
 */
public class Parameter {

	String name;
	String value;

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
