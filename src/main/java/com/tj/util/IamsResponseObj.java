/*
 * Holds a parsed response: header XHD, the USR list, XPG, a page of IamsUserObj rows and a total.
 * code starts at 0 unless set by the constructor or setCode. Success is decided by the header's
 * status, not by code.
 */
package com.tj.util;

import java.util.List;

public class IamsResponseObj  {
	
	public IamsHeaderObj XHD;

	public List<Object> USR;
	
	public IamsXpgObj XPG;

	public List<IamsUserObj> rows;
	
	public Integer total;
	
	public Integer code=0;
	
	public IamsResponseObj( Integer v)
	{
		code=v;
	}

	public boolean isSuccess()
	{
		// Success requires a header whose EX_STA equals "0"; any other value, or no header, counts
		// as failure.
		return XHD != null && XHD.getEX_STA().equals("0");
	}
	
	public IamsHeaderObj getXHD() {
		return XHD;
	}

	public void setXHD(IamsHeaderObj xHD) {
		XHD = xHD;
	}


	public List<Object> getUSR() {
		return USR;
	}

	public void setUSR(List<Object> uSR) {
		USR = uSR;
	}



	public IamsXpgObj getXPG() {
		return XPG;
	}

	public void setXPG(IamsXpgObj xPG) {
		XPG = xPG;
	}

	public List<IamsUserObj> getRows() {
		return rows;
	}

	public void setRows(List<IamsUserObj> rows) {
		this.rows = rows;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}


	

}
