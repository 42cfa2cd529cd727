/*
 * Holds the absolute path of one picture file that the album grid lists.
 */
package com.tj.util.image;

/**
 * 一张图片
 */
public class ImageItem {
	public String imagePath;
}
