package com.tj.obj;

import com.tj.util.Response;

/**
 * Reply of a picture upload: the URL the picture is served at.
 */
public class UPPicObj extends Response {

	String purl;

	public String getPurl() {
		return purl;
	}
}
