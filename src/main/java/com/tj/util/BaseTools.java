/*
 * clearmemory asks the runtime for a garbage collection, which it may skip.
 */
package com.tj.util;

public class BaseTools {

	public static void clearmemory() {
		System.gc();
	}
}
