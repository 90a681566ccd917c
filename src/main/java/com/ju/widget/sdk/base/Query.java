/*
 * Holds search parameters in which -1 in an integer field means that field is not used.
 * Orientation defaults to portrait.
 */
package com.ju.widget.sdk.base;

/**
 * 查找的参数。所有整型参数值如果为-1，则默认不查此参数。
 */
public class Query {
    public int mMaxSpanX = -1;
    public int mBestSpanX = -1;
    public int mBestSpanY = -1;
    /**
     * 1 for portrait, 2 for landscape
     */
    public int mOrientation = 1;
    /**
     * 限制最多搜寻的个数
     */
    public int mMaxCount = -1;
}
