/*
 * Declares the status codes, from failure to cancel, and the single callback used to report an
 * operation's result, message and progress.
 */
package com.example.yeastjun.base;

public interface OnOperateBlock {
    public static final int OnOperateBlockStatusFailture = -1;
    public static final int OnOperateBlockStatusUnknow = 0;
    public static final int OnOperateBlockStatusSuccess = 1;
    public static final int OnOperateBlockStatusIng = 10;
    public static final int OnOperateBlockStatusCancel = 20;

    public void onOperate(int code, Object params, String msg, int process);
}
