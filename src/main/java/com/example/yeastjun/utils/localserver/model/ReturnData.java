/*
 * Plain mutable bean with a getter and setter pair per field. It does no checking, so a response
 * can carry success together with an error code, or a null message and payload.
 */
package com.example.yeastjun.utils.localserver.model;

/**
 * JSON envelope of every local server response: success flag, code, message and payload.
 */
public class ReturnData {

    private boolean isSuccess;
    private int errorCode;
    private String errorMsg;
    /**
     * Typed as Object, so a payload of any type, or null, can be stored.
     */
    private Object data;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
