package com.tj.util;

/**
 * Common part of every server reply: the success flag, the error message and the id of a
 * record the call created.
 */
public class Response {

	boolean code;
	String message;
	String id;

	public boolean getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getId() {
		return id;
	}
}
