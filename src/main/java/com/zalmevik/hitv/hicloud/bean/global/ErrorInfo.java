/*
 * Pairs a cloud error code with its name; the account service builds one for each failed call.
 */
package com.zalmevik.hitv.hicloud.bean.global;

/**
 * A cloud error: its code ("000001" and the like) and its name.
 */
public class ErrorInfo {
    private String errorCode;
    private String errorName;

    public ErrorInfo() {
    }

    public ErrorInfo(String errorCode, String errorName) {
        this.errorCode = errorCode;
        this.errorName = errorName;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorName() {
        return errorName;
    }

    public void setErrorName(String errorName) {
        this.errorName = errorName;
    }

    @Override
    public String toString() {
        // Null fields print as "null", for example ErrorInfo{000001, null}.
        return "ErrorInfo{" + errorCode + ", " + errorName + "}";
    }
}
