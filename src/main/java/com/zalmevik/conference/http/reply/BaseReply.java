/*
 * Common result and error fields that every HTTP reply type extends.
 */
package com.zalmevik.conference.http.reply;

import java.io.Serializable;

public class BaseReply implements Serializable {

    public int result;
    public int errorCode;
    public String errorDetail;
}
