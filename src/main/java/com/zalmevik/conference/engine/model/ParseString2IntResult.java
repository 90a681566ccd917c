/*
 * Holds a success flag and an int result, which start at false and 0 until set.
 */
package com.zalmevik.conference.engine.model;

public class ParseString2IntResult {

    public boolean success;
    public int result;
}
