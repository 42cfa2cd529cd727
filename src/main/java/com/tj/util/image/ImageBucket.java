/*
 * A named group of image items with its own count, starting at zero.
 */
package com.tj.util.image;

import java.util.List;

/**
 * 分组信息
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
