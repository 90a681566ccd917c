/*
 * Activity helper hooks plus a board-dialog close hook, which does nothing by default.
 */
package com.zalmevik.tv.videoconference.business;

public interface IMeetingActivityBusiness extends IActivityBusiness {
    default void closeBoardDialog() { }
}
