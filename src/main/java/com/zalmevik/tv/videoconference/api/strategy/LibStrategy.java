/*
 * Strategy that keeps every IStrategy default and overrides none of them.
 */
package com.zalmevik.tv.videoconference.api.strategy;

public class LibStrategy implements IStrategy {
}
