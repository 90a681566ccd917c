package com.bradalor.cloud.sdk.bean.global;

/**
 * A cloud error: its code and its name. Codes 000000, 000001 and 900001 mean the cloud could not be
 * reached; 100027 means the token is no longer valid.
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
        return "ErrorInfo{" + errorCode + ", " + errorName + "}";
    }
}
