/*
 * A Response that carries a list of CaseObj entries, null until setCaselist is called.
 */
package com.tj.obj;

import com.tj.util.Response;

import java.util.List;

public class CaseObjList  extends Response{
	List<CaseObj> caselist ;

	public List<CaseObj> getCaselist() {
		return caselist;
	}

	public void setCaselist(List<CaseObj> caselist) {
		this.caselist = caselist;
	}

	
}
