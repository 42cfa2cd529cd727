/*
 * Holds a fixed static table of 28 career entries, each with a code string, a name and two
 * drawable resources, and offers lookups over it. The table is filled once when the class is
 * initialised. getCareer hands out the whole table or a range of it, while getCareerById and
 * getCareerByName map a code to its name and back by a linear scan.
 */
package com.tj.util;

import com.tj.R;
import com.tj.obj.CareerObj;

import java.util.ArrayList;
import java.util.List;

public class careerDataUtil {
	/**
	 * Every caller shares this list, and the ranges from getCareer are views of it, so a change
	 * made through a range changes the list.
	 */
	static List<CareerObj> lists = new ArrayList<CareerObj>();
	static{
		// Entries follow display order, not code order: 1004 precedes 1003, and 4000 sits among
		// the 3xxx codes.
		if(lists.isEmpty()){
			lists.add(new CareerObj("1000", "室内设计", R.drawable.dh_01,R.drawable.hs01));
			lists.add(new CareerObj("1001", "效果图", R.drawable.dh_02,R.drawable.hs02));
			lists.add(new CareerObj("1002", "施工图", R.drawable.dh_03,R.drawable.hs03));
			lists.add(new CareerObj("1004", "预算师", R.drawable.dh_04,R.drawable.hs04));
			lists.add(new CareerObj("1003", "3D建模", R.drawable.dh_05,R.drawable.hs05));
			lists.add(new CareerObj("1005", "机电设计", R.drawable.dh_06,R.drawable.hs06));
			lists.add(new CareerObj("1006", "软装设计", R.drawable.dh_07,R.drawable.hs07));
			lists.add(new CareerObj("1007", "园林设计", R.drawable.dh_08,R.drawable.hs08));
			
			lists.add(new CareerObj("2000", "装修队长", R.drawable.fl01,R.drawable.hs09));
			lists.add(new CareerObj("2002", "泥水工", R.drawable.fl02,R.drawable.hs10));
			lists.add(new CareerObj("2001", "水电工", R.drawable.fl03,R.drawable.hs11));
			lists.add(new CareerObj("2003", "木工", R.drawable.fl04,R.drawable.hs12));
			lists.add(new CareerObj("2004", "油漆工", R.drawable.fl05,R.drawable.hs13));
			
			
			lists.add(new CareerObj("3000", "工程监理", R.drawable.fl06,R.drawable.hs14));
			lists.add(new CareerObj("3001", "家具安装", R.drawable.fl07,R.drawable.hs15));
			lists.add(new CareerObj("3003", "木地板安装", R.drawable.fl08,R.drawable.hs16));
			lists.add(new CareerObj("3002", "石材加工安装", R.drawable.fl09,R.drawable.hs17));
			
			lists.add(new CareerObj("4000", "电焊工", R.drawable.fl10,R.drawable.hs18));
			lists.add(new CareerObj("3005", "玻璃加工安装", R.drawable.fl11,R.drawable.hs19));
			lists.add(new CareerObj("3006", "壁纸窗帘", R.drawable.fl12,R.drawable.hs20));
			lists.add(new CareerObj("3007", "门窗定制安装", R.drawable.fl13,R.drawable.hs21));
			lists.add(new CareerObj("3008", "广告招牌", R.drawable.fl14,R.drawable.hs22));
			lists.add(new CareerObj("3009", "护栏铁艺", R.drawable.fl15,R.drawable.hs23));
			lists.add(new CareerObj("3004", "电器维修安装", R.drawable.fl16,R.drawable.hs24));
			
			lists.add(new CareerObj("4002", "疏通补漏", R.drawable.fl17,R.drawable.hs25));
			lists.add(new CareerObj("4001", "打孔钻孔", R.drawable.fl18,R.drawable.hs26));
			lists.add(new CareerObj("4003", "拆除工", R.drawable.fl19,R.drawable.hs27));
			lists.add(new CareerObj("4004", "搬运工", R.drawable.fl20,R.drawable.hs28));
		}
	}

	/**
	 * One value returns from that index to the end, and two return from the first up to the
	 * second, capped at the size. getCareer(8, 13) gives the five entries 2000 to 2004, and
	 * getCareer(20) gives the eight from 3007. No indices, a first index at or past the size, or a
	 * bad range such as a negative start or an end below the start (its exception is caught) each
	 * return the whole list.
	 */
	public static List<CareerObj> getCareer(int... start) {

		try {
			if (start != null && start.length > 0) {
				if ((start.length == 1) && start[0] < lists.size())
					return lists.subList(start[0], lists.size());
				else if (start.length > 1 && start[0] < lists.size())
					if (start[1] <= lists.size())
						return lists.subList(start[0], start[1]);
					else
						return lists.subList(start[0], lists.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lists;

	}

	/**
	 * The number is compared as its decimal string, so getCareerById(2001) matches code "2001"; an
	 * unknown code gives null.
	 */
	public static String getCareerById(int ID) {
		for (CareerObj obj : lists)
			if (obj.getCareer().equals(String.valueOf(ID)))
				return obj.getC_name();
		return null;

	}

	/**
	 * This looks up by exact name and returns the code. A null
	 * argument becomes "null" and matches nothing.
	 */
	public static String getCareerByName(String name) {
		// The names in the table are all distinct, so at most one entry can match.
		for (CareerObj obj : lists)
			if (obj.getC_name().equals(String.valueOf(name)))
				return obj.getCareer();
		return null;

	}
}
