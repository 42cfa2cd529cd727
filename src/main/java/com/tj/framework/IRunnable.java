/*
 * Computes a result on the calling thread, then delivers it to OnFinished through the shared
 * handler.
 */
package com.tj.framework;

import com.tj.util.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class IRunnable<T> implements Runnable {
	public T arg;
	public List<T> arg0;

	/**
	 * Copies a non-null list; null leaves arg0 null.
	 */
	public IRunnable( List<T> arg0) {
		if (arg0 != null) {
			this.arg0=new ArrayList<T>();
			this.arg0.addAll(arg0);
		}
	}

	public IRunnable() {
	}

	@Override
	public void run() {
		arg = dobackground();
		ThreadPoolUtils.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				OnFinished(arg);
			}
		}, 1);
	}

	public abstract T dobackground();


	public abstract void OnFinished(T result);

}
