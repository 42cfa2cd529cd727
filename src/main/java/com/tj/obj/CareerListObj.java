/*
 * Wraps a list of CareerObj entries; MemberDetail holds one in careerarray.
 */
package com.tj.obj;

import java.util.List;

public class CareerListObj {
	List<CareerObj> careerlist;

	public List<CareerObj> getCareerlist() {
		return careerlist;
	}

	public void setCareerlist(List<CareerObj> careerlist) {
		this.careerlist = careerlist;
	}

}
