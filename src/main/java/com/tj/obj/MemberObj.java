/*
 * Member profile record: identity and contact strings, location, companyName, Inposition,
 * lightspot, counters, three States strings, userStage, tg and a CareerObj list. The string and
 * list fields are null until set, while score defaults to 0. uid, tel, score, browse, piccount and
 * tg have getters only; each other field also has a setter.
 */
package com.tj.obj;

import java.util.List;

public class MemberObj {

	String uid;
	String username;
	String headpic;
	String gender;
	String birth;
	String tel;
	/**
	 * tel can only be read here, while phone and phonestate can also be set.
	 */
	String phone;
	String qq;
	String wechat;
	String phonestate;
	String city;
	String area;
	String companyName;
	String Inposition;
	String lightspot;
	/**
	 * score is an int, while the counts browse and piccount are strings.
	 */
	int score;
	String browse;
	String piccount;
	/**
	 * StatesK, StatesQ and StatesS start with a capital letter, and their accessors keep that
	 * spelling.
	 */
	String StatesK;
	String StatesQ;
	String StatesS;
	String userStage;
	String tg;
	/**
	 * setCareerdata stores the given list itself, so later changes to that list show through
	 * getCareerdata.
	 */
	List<CareerObj> careerdata;

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getTel() {
		return tel;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWechat() {
		return wechat;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	public String getPhonestate() {
		return phonestate;
	}

	public void setPhonestate(String phonestate) {
		this.phonestate = phonestate;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getInposition() {
		return Inposition;
	}

	public void setInposition(String Inposition) {
		this.Inposition = Inposition;
	}

	public String getLightspot() {
		return lightspot;
	}

	public void setLightspot(String lightspot) {
		this.lightspot = lightspot;
	}

	public int getScore() {
		return score;
	}

	public String getBrowse() {
		return browse;
	}

	public String getPiccount() {
		return piccount;
	}

	public String getStatesK() {
		return StatesK;
	}

	public void setStatesK(String StatesK) {
		this.StatesK = StatesK;
	}

	public String getStatesQ() {
		return StatesQ;
	}

	public void setStatesQ(String StatesQ) {
		this.StatesQ = StatesQ;
	}

	public String getStatesS() {
		return StatesS;
	}

	public void setStatesS(String StatesS) {
		this.StatesS = StatesS;
	}

	public String getUserStage() {
		return userStage;
	}

	public void setUserStage(String userStage) {
		this.userStage = userStage;
	}

	public String getTg() {
		return tg;
	}

	public List<CareerObj> getCareerdata() {
		return careerdata;
	}

	public void setCareerdata(List<CareerObj> careerdata) {
		this.careerdata = careerdata;
	}
}
