/*
 * City name and pinyin, with country holding nested CityObj entries so entries form a tree; only
 * name can be set.
 */
package com.tj.obj;

import java.util.List;

public class CityObj {

	String name;
	String pinyin;
	List<CityObj> country;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public List<CityObj> getCountry() {
		return country;
	}
}
