/*
 * Concrete subclass of BaseApi that adds nothing, so callers can instantiate it.
 */
package com.tj.api;

public class GenericApi extends BaseApi {
	public GenericApi() {
	}
}
