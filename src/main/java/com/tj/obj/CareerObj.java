/*
 * Holds one career entry: string fields for three ids, career, name, skills, charge and charge
 * unit, experience, company, praise and dels, plus two int resource ids for a normal and a gray
 * image. The constructors fill only career, c_name and, optionally, the resource ids. Every other
 * string starts null, and each int starts at 0 until its setter runs.
 */
package com.tj.obj;

public class CareerObj {
	String cid;
	String uid;
	String oid;
	String career;
	String c_name;
	String skilled;
	String j_charge;
	String j_ChargeUnit;
	String experience;
	String j_companyName;
	String praiseYes;
	String dels;
	
	/**
	 * Left at 0 by the two-string constructor; set only by the three- and four-argument
	 * constructors or setResourceId.
	 */
	int resourceId;
	/**
	 * Set only by the four-argument constructor or setGrayResourceId; otherwise 0.
	 */
	int grayResourceId;
	
	
	public CareerObj(){
	}
	
	public CareerObj(String career,String c_name, int resourceId){
		this.career = career;
		this.c_name = c_name;
		this.resourceId = resourceId;
	}
	
	/**
	 * Like the three-argument form, and also stores the grayresourceId parameter in
	 * grayResourceId.
	 */
	public CareerObj(String career,String c_name, int resourceId, int grayresourceId){
		this.career = career;
		this.c_name = c_name;
		this.resourceId = resourceId;
		this.grayResourceId = grayresourceId;
	}
	
	/**
	 * Leaves both resourceId and grayResourceId at 0.
	 */
	public CareerObj(String career,String c_name){
		this.career = career;
		this.c_name = c_name;
	}
	
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getOid() {
		return oid;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	public String getCareer() {
		return career;
	}
	public void setCareer(String career) {
		this.career = career;
	}
	public String getSkilled() {
		return skilled;
	}
	public void setSkilled(String skilled) {
		this.skilled = skilled;
	}
	public String getJ_charge() {
		return j_charge;
	}
	public void setJ_charge(String j_charge) {
		this.j_charge = j_charge;
	}
	public String getJ_ChargeUnit() {
		return j_ChargeUnit;
	}
	public void setJ_ChargeUnit(String j_ChargeUnit) {
		this.j_ChargeUnit = j_ChargeUnit;
	}
	public String getExperience() {
		return experience;
	}
	public void setExperience(String experience) {
		this.experience = experience;
	}
	public String getJ_companyName() {
		return j_companyName;
	}
	public void setJ_companyName(String j_companyName) {
		this.j_companyName = j_companyName;
	}
	public String getPraiseYes() {
		return praiseYes;
	}
	public void setPraiseYes(String praiseYes) {
		this.praiseYes = praiseYes;
	}
	public String getDels() {
		return dels;
	}
	public void setDels(String dels) {
		this.dels = dels;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getGrayResourceId() {
		return grayResourceId;
	}

	public void setGrayResourceId(int grayResourceId) {
		this.grayResourceId = grayResourceId;
	}
	
	
	
}
