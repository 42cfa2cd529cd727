/*
 * A Response that pairs one PersonDetail, kept in careerdata, with a CareerListObj, kept in
 * careerarray, whose list holds the CareerObj entries.
 */
package com.tj.obj;

import com.tj.util.Response;

 public class MemberDetail extends Response {
	 PersonDetail careerdata;
	 CareerListObj careerarray;
	public PersonDetail getCareerdata() {
		return careerdata;
	}
	public void setCareerdata(PersonDetail careerdata) {
		this.careerdata = careerdata;
	}
	public CareerListObj getCareerarray() {
		return careerarray;
	}
	public void setCareerarray(CareerListObj careerarray) {
		this.careerarray = careerarray;
	}
	 
 }
