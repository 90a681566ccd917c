/*
 * BoardVector subclass that adds no fields and only forwards construction, including from a
 * Parcel.
 */
package com.prilalio.doodle.bean.vector;

import android.os.Parcel;

/**
 * 特殊处理的类型
 */
public class BoardActionVector extends BoardVector {
    public BoardActionVector() {
    }

    protected BoardActionVector(Parcel in) {
        super(in);
    }
}
