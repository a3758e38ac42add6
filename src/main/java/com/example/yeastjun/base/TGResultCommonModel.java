/*
 * Holds a result code, failure by default, and a message.
 */
package com.example.yeastjun.base;

public class TGResultCommonModel {
    public static final int CodeFailture = -1;
    public static final int CodeSuccess = 1;
    public int code = -1;
    public String msg = "";
}
