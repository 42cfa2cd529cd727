/*
 * Sends requests to one HTTP gateway. call packs named arguments into a single JSON form field "j"
 * and posts it through exec, and downloadImage asks the same gateway for a resized image. Before
 * each call, getSubTime measures the offset between the device clock and the server's Date header.
 * It keeps that offset in static fields shared by every instance.
 */
package com.tj.api;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.tj.util.Argument;
import com.tj.util.HttpUtil;
import com.tj.util.JsonUtil;
import com.tj.util.Parameter;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApi {

	public static  String BASE_URL="http://api.backend.example/gateway";
	 //拿本地时间与服务器时间的差
	public static long Subtime = 0 ;
	public static boolean hasSetSutime = false;
	public static  String MEMBER_URL="";

	/**
	 * Keeps trying on each call until one connection succeeds, because a failure leaves
	 * hasSetSutime false. Subtime is local minus server milliseconds: a device at 10:00:05 against
	 * a server at 10:00:00 gives 5000.
	 */
	public static void getSubTime(){
			if(!hasSetSutime){
				
				Date d = new Date();
					Log.d("infozxq", "time 1:  "+HttpUtil.formatDate(d, "yyyy-MM-dd HH:mm"));
				try {
					URL url=new URL(BASE_URL);//取得资源对象
					URLConnection uc=url.openConnection();//生成连接对象
					uc.setConnectTimeout(500);
					uc.connect(); //发出连接
					Subtime = d.getTime()-uc.getDate();
					Date d2 = new Date(uc.getDate());
					hasSetSutime = true;
					Log.d("infozxq", "time 2:  "+HttpUtil.formatDate(d2, "yyyy-MM-dd HH:mm"));
				} catch (Exception e) {
				}
			}
	}
	
	/**
	 * Returns null when no arguments are given or when exec fails. If two arguments share a name,
	 * the later value overwrites the earlier one in the map.
	 */
	public  String call(Argument... arguments) {
		getSubTime();
		String teString = null;
		
		if (arguments != null && arguments.length > 0) {

			Map<String, Object> temp =new   HashMap<String, Object>();
			for (Argument argument : arguments) {

				try {
					temp.put(argument.getName(), argument.getValue());
				} catch (Exception e) {
					e.printStackTrace();
				}

				 
			}
			String tempteString = JsonUtil.toJson(temp);
			
			List <Parameter> paramslist=new ArrayList <Parameter> ();
			paramslist.add(new Parameter("j",tempteString));
			
			teString = exec(paramslist);

		}

		return teString;
	}
	
	
	
	/**
	 * Builds the same "j" field as call, but through a JSONObject, and returns it unsent. Returns
	 * null when no arguments are given.
	 */
	public HashMap<String, String> ArgumentToMap(Argument... arguments) {

		if (arguments != null && arguments.length > 0) {
			JSONObject params = new JSONObject();

			for (Argument argument : arguments) {
				try {
					params.put(argument.getName(), argument.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			HashMap<String, String> map = new HashMap<String, String>();
			
			
			map.put("j", params.toString());
			
			return map;
		
		}
		return null;
	}

 
	public String exec(List <Parameter> list) {
		
		String str = null;
		try {
			
			HttpUtil c = new HttpUtil();
			str = c.httpPost(BASE_URL, list);
			
		} catch (Exception e) {

			Log.d("info", "exec     Exception  "+e.getMessage());
		}
		 

		return str;
	}
	public Bitmap downloadImage(String url,int width ,int height) {
		HttpUtil c = new HttpUtil();
		
		 // Uri.encode escapes the source address, so "a b" with width 100 and height 80 becomes
		 // ...?type=image&url=a%20b&width=100&height=80.
		 return c.downloadImage(BASE_URL+"?type=image&url="+Uri.encode(url)+"&width="+width+"&height="+height);
	}
}
