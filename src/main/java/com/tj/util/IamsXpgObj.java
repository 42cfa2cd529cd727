package com.tj.util;

/**
 * Paging block of an IamsResponseObj.
 */
public class IamsXpgObj {
}
