package com.tj.util;

/**
 * One key and value of the JSON object a server call sends.
 */
public class Argument {

	String name;
	Object value;

	public Argument() {
	}

	public Argument(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
