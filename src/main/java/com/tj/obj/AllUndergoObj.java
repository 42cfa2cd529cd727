/*
 * A Response that carries a list of UndergoObj work-experience records, null until setUndergolist
 * runs.
 */
package com.tj.obj;

import com.tj.util.Response;

import java.util.List;

public class AllUndergoObj extends Response{
	List<UndergoObj> undergolist;

	public List<UndergoObj> getUndergolist() {
		return undergolist;
	}

	public void setUndergolist(List<UndergoObj> undergolist) {
		this.undergolist = undergolist;
	}

	
}
