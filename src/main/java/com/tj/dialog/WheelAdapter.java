package com.tj.dialog;

/**
 * 轮型摆的适配器。
 */
public interface WheelAdapter {
	
	/**
	 * 获取 item。 
	 * @param index 索引
	 * @return 应该被显示的Item
	 */
	public String getItem(int index);
	

	/**
	 * 获取 items 数量.
	 * @return item数量
	 */
	public int getItemsCount();
	


	/**
	 * 获取最长字符串的长度
	 * @return 最长字符串的长度
	 */
	public int getMaximumLength();
}
