/*
 * A Response that carries a list of EvaluateObj entries, null until setEvaluatelist is called.
 */
package com.tj.obj;

import com.tj.util.Response;

import java.util.List;

public class EvaluateObjList extends Response{
	List<EvaluateObj> evaluatelist;

	public List<EvaluateObj> getEvaluatelist() {
		return evaluatelist;
	}

	public void setEvaluatelist(List<EvaluateObj> evaluatelist) {
		this.evaluatelist = evaluatelist;
	}
	
}
