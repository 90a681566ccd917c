/*
 * Carries the failure of resolving one host name through GSLB. Each constructor fills only one
 * cause: either the exception raised while preparing the lookup, or a list of per-server failures.
 * The field it does not fill stays null. Each nested GslbException holds the outcome of one GSLB
 * server for that host: the server, the result flag, and either an error code and message or a
 * throwable.
 */
package com.ju.lib.datacommunication.network.http.dns;

import com.ju.lib.datacommunication.annotation.JuMethodAnnotation;

import java.util.List;

/**
 * GSLB解析异常包装类
 */
public class HttpGslbException extends Exception {

    /**
     * 待解析的域名
     */
    private String parsedHost;

    /**
     * 预处理时发生异常
     */
    private Exception prepareException;

    /**
     * GSLB解析异常
     */
    private List<GslbException> gslbExceptions;

    /**
     * Used when GSLB servers were queried and failed, so prepareException stays null. The list
     * reference is stored as given.
     */
    public HttpGslbException(String parsedHost, List<GslbException> gslbExceptions) {
        this.parsedHost = parsedHost;
        this.gslbExceptions = gslbExceptions;
    }

    /**
     * Used when the lookup failed before any server was asked, so gslbExceptions stays null and
     * callers must null-check both getters to tell which case they have.
     */
    public HttpGslbException(String parsedHost, Exception prepareException) {
        this.parsedHost = parsedHost;
        this.prepareException = prepareException;
    }

    @JuMethodAnnotation(description = "待解析的域名", parameters = "", returnDes = "String")
    public String getParsedHost() {
        return parsedHost;
    }

    @JuMethodAnnotation(description = "GSLB解析预处理异常", parameters = "", returnDes = "Exception")
    public Exception getPrepareException() {
        return prepareException;
    }

    @JuMethodAnnotation(description = "GSLB解析异常", parameters = "", returnDes = "List<GslbException>")
    public List<GslbException> getGslbExceptions() {
        return gslbExceptions;
    }

    /**
     * Neither constructor passes a message to Exception, so super.toString() adds only the class
     * name; the list prints through each GslbException's own toString.
     */
    @Override
    public String toString() {
        return "HttpGslbException{" +
                "parsedHost='" + parsedHost + '\'' +
                ", prepareException=" + prepareException +
                ", gslbExceptions=" + gslbExceptions +
                "} " + super.toString();
    }

    /**
     * 解析异常
     */
    public static class GslbException extends Exception {
        /**
         * GSLB服务器的IP或域名
         */
        public String gslbHost;
        /**
         * 待解析的域名
         */
        public String host;
        /**
         * 解析结果
         */
        public boolean result;
        /**
         * 若解析失败，返回码
         */
        public int errorCode = -1;
        /**
         * 若解析失败，错误原因
         */
        public String errorMessage;
        /**
         * GSLB解析时的异常，当throwable非空时，errorCode，errorMessage无效
         */
        public Throwable throwable;

        /**
         * Every field is taken from the arguments without checks, so the -1 default of errorCode
         * is always replaced by the value passed in.
         */
        public GslbException(String gslbHost, String host, boolean result, int errorCode, String errorMessage, Throwable throwable) {
            this.gslbHost = gslbHost;
            this.host = host;
            this.result = result;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.throwable = throwable;
        }

        @JuMethodAnnotation(description = "GSLB服务器的ip或域名", parameters = "", returnDes = "String")
        public String getGslbHost() {
            return gslbHost;
        }

        @JuMethodAnnotation(description = "待解析的域名", parameters = "", returnDes = "String")
        public String getHost() {
            return host;
        }

        @JuMethodAnnotation(description = "gslb解析结果", parameters = "", returnDes = "boolean")
        public boolean isResult() {
            return result;
        }

        @JuMethodAnnotation(description = "gslb解析失败时，返回码", parameters = "", returnDes = "int")
        public int getErrorCode() {
            return errorCode;
        }

        @JuMethodAnnotation(description = "gslb解析失败时，返回码", parameters = "", returnDes = "String")
        public String getErrorMessage() {
            return errorMessage;
        }

        @JuMethodAnnotation(description = "gslb解析时的异常，如果非空，则errorCode，errorMessage无效", parameters = "", returnDes = "Throwable")
        public Throwable getThrowable() {
            return throwable;
        }

        /**
         * The server, host, code, message and cause are all inlined, so one line shows the whole
         * per-server outcome; super.toString() adds only the class name, since no message is
         * passed up.
         */
        @Override
        public String toString() {
            return "GslbException{" +
                    "gslbHost='" + gslbHost + '\'' +
                    ", host='" + host + '\'' +
                    ", result=" + result +
                    ", errorCode=" + errorCode +
                    ", errorMessage='" + errorMessage + '\'' +
                    ", throwable=" + throwable +
                    "} " + super.toString();
        }
    }
}
