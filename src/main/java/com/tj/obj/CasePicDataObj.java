/*
 * Pairs a toppic string with a list of CasePicObj entries; both are null until set.
 */
package com.tj.obj;

import java.util.List;

public class CasePicDataObj {
	String toppic;
	List<CasePicObj> casepiclist;
	public String getToppic() {
		return toppic;
	}
	public void setToppic(String toppic) {
		this.toppic = toppic;
	}
	public List<CasePicObj> getCasepiclist() {
		return casepiclist;
	}
	public void setCasepiclist(List<CasePicObj> casepiclist) {
		this.casepiclist = casepiclist;
	}
}
