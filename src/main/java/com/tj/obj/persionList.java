/*
 * A Response that carries a list of PersonDetail entries in sdata, null until set.
 */
package com.tj.obj;

import com.tj.util.Response;

import java.util.List;

public class persionList extends Response{

	List<PersonDetail> sdata;

	public List<PersonDetail> getSdata() {
		return sdata;
	}

	public void setSdata(List<PersonDetail> sdata) {
		this.sdata = sdata;
	}
	
}
