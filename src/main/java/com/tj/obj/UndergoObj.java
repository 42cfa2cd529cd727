/*
 * Holds one work-experience record: company, post, content, start time and end time, plus id,
 * action and unid, which identify the record and the kind of change. Every field is a String and
 * stays null until a constructor or setter fills it.
 */
package com.tj.obj;

public class UndergoObj {
	String id;//案例id
	String action;//操作 add：添加 update：修改 del：删除
	String unid;//工作经历id（删除时才必填） 
	String e_company;//公司名称
	String e_content;//工作内容
	String e_post;//工作职务
	String starttime;//开始时间（2000年10月之前开始）时间戳
	String endtime;//结束时间（至今：2000年10月之前开始） 时间戳
	
	
	public UndergoObj(){
	}
	
	/**
	 * Sets all eight fields in the order they are declared; here content comes before post.
	 */
	public UndergoObj(String id, String action, String unid, String e_company, String e_content,String e_post
			,String starttime,String endtime){
		this.id = id;
		this.action = action;
		this.unid = unid;
		this.e_company = e_company;
		this.e_content = e_content;
		this.e_post = e_post;
		this.starttime = starttime;
		this.endtime = endtime;
	}
	
	/**
	 * The parameter order differs from the eight-argument form, with post before content; id,
	 * action, unid and endtime stay null.
	 */
	public UndergoObj(String e_company, String e_post, String e_content,String starttime){
		this.e_company = e_company;
		this.e_post = e_post;
		this.e_content = e_content;
		this.starttime = starttime;
	}
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getUnid() {
		return unid;
	}
	public void setUnid(String unid) {
		this.unid = unid;
	}
	public String getE_company() {
		return e_company;
	}
	public void setE_company(String e_company) {
		this.e_company = e_company;
	}
	public String getE_content() {
		return e_content;
	}
	public void setE_content(String e_content) {
		this.e_content = e_content;
	}
	public String getE_post() {
		return e_post;
	}
	public void setE_post(String e_post) {
		this.e_post = e_post;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
}
