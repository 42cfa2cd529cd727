package com.tj.util;

/**
 * One row of an IamsResponseObj.
 */
public class IamsUserObj {
}
