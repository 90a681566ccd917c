/*
 * Event carrying a comment state code from StateCode: 1 for start, 2 for end, 3 for self-start.
 * toString prints only the code.
 */
package com.zalmevik.conference.engine.event;

public class CommentStateEvent {

    public
    @StateCode
    int code;

    public CommentStateEvent(@StateCode int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "CommentStateEvent{" +
                "code=" + code +
                '}';
    }

    public @interface StateCode {
        int START = 1;
        int END = 2;
        int SELF_START = 3;
    }
}
