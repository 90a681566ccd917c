/*
 * Integer key kinds stored in KeyData.type; KeyBoardAdapter treats only DELETE specially.
 */
package com.zalmevik.tv.videoconference.widget.keyboard;

public @interface KeyType {
    int NUM = 0;
    int DELETE = 1;
    int CLEAR = 2;
}
