package com.tj.util.image;

/**
 * Shared state of the picture-picking screens.
 */
public class Bimp {
	/**
	 * How many pictures the picking screen's grid has counted in. Its loading loop raises it to
	 * the list size, PhotoActivity lowers it for each picture removed there, and the album takes
	 * up to 9 minus this.
	 */
	public static int max = 0;
}
