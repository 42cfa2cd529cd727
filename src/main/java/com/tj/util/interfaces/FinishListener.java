/*
 * Generic callback receiving one value of type T on completion.
 */
package com.tj.util.interfaces;

public interface FinishListener<T> {
    public void finish(T t);
}
