/*
 * Callback taking one string when a delete action fires.
 */
package com.tj.util.interfaces;

public interface LeftDeleteClickelistener {
    public void delete(String str);
}
