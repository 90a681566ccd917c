/*
 * Key-blocking query that reports no blocking unless overridden.
 */
package com.zalmevik.tv.videoconference.business;

public interface IProhibitKey {
    default boolean prohibit() {return false;}
}
