/*
 * Plain holder for five header strings, open both as public fields and through getter and setter
 * pairs. IamsResponseObj.isSuccess reads EX_STA from it.
 */
package com.tj.util;

public class IamsHeaderObj {
   
	public String EX_SID;
	public String EX_MSG;
	public String EX_HND;
	public String EX_STA;
	public String EX_SAF;
	public String getEX_SID() {
		return EX_SID;
	}
	public void setEX_SID(String eX_SID) {
		EX_SID = eX_SID;
	}
	public String getEX_MSG() {
		return EX_MSG;
	}
	public void setEX_MSG(String eX_MSG) {
		EX_MSG = eX_MSG;
	}
	public String getEX_HND() {
		return EX_HND;
	}
	public void setEX_HND(String eX_HND) {
		EX_HND = eX_HND;
	}
	public String getEX_STA() {
		return EX_STA;
	}
	public void setEX_STA(String eX_STA) {
		EX_STA = eX_STA;
	}
	public String getEX_SAF() {
		return EX_SAF;
	}
	public void setEX_SAF(String eX_SAF) {
		EX_SAF = eX_SAF;
	}

}
