/*
 * Detail record for one person. It has the profile fields also found in MemberObj, plus career,
 * distance, a charge and its unit, c_name, experience and cid. gender, userStage, tel,
 * companyName, experience and cid are read-only here, and piccount and c_name can only be set.
 * Every other field has both accessors.
 */
package com.tj.obj;

public class PersonDetail {

	String uid;
	String username;
	String headpic;
	String gender;
	String birth;
	String career;
	String city;
	String area;
	String lightspot;
	/**
	 * distance is a string, so any number in it must be parsed before use.
	 */
	String distance;
	/**
	 * j_charge and j_ChargeUnit are read through getJ_charge and getJ_ChargeUnit but written
	 * through setCharge and setChargeUnit, whose names differ from the fields.
	 */
	String j_charge;
	String j_ChargeUnit;
	/**
	 * score is the only int field, 0 until setScore is called.
	 */
	int score;
	String browse;
	String piccount;
	String c_name;
	String StatesK;
	String StatesQ;
	String StatesS;
	String userStage;
	String tel;
	String phone;
	String phonestate;
	String qq;
	String wechat;
	String companyName;
	String experience;
	/**
	 * cid has only a getter; nothing in this class sets it.
	 */
	String cid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getCareer() {
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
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

	public String getLightspot() {
		return lightspot;
	}

	public void setLightspot(String lightspot) {
		this.lightspot = lightspot;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getJ_charge() {
		return j_charge;
	}

	public String getJ_ChargeUnit() {
		return j_ChargeUnit;
	}

	public void setCharge(String j_charge) {
		this.j_charge = j_charge;
	}

	public void setChargeUnit(String j_ChargeUnit) {
		this.j_ChargeUnit = j_ChargeUnit;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getBrowse() {
		return browse;
	}

	public void setBrowse(String browse) {
		this.browse = browse;
	}

	public void setPiccount(String piccount) {
		this.piccount = piccount;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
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

	public String getTel() {
		return tel;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhonestate() {
		return phonestate;
	}

	public void setPhonestate(String phonestate) {
		this.phonestate = phonestate;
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

	public String getCompanyName() {
		return companyName;
	}

	public String getExperience() {
		return experience;
	}

	public String getCid() {
		return cid;
	}
}
