/*
 * Holds one value whose kind is fixed by the constructor used. Every field is parcelled whatever
 * the kind, so the private Parcel constructor reads a fixed layout: type, int, boolean, string,
 * int array.
 */
package com.fenmevik.tv.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One configuration value of the TV services: an int, a boolean, a text or an int array, with its
 * type.
 */
public class ConfigValue implements Parcelable {
    public static final int TYPE_INT = 1;
    public static final int TYPE_INT_ARRAY = 8;
    public static final int TYPE_STRING = 32;
    public static final int TYPE_BOOLEAN = 64;

    /**
     * Set only by the constructors. The getters don't check it, so getIntValue on a text value
     * returns 0 and getStringValue on an int value returns null.
     */
    private final int mType;
    private int mIntValue;
    private boolean mBooleanValue;
    private String mStringValue;
    private int[] mIntArrayValue;

    public ConfigValue(int value) {
        mType = TYPE_INT;
        mIntValue = value;
    }

    public ConfigValue(boolean value) {
        mType = TYPE_BOOLEAN;
        mBooleanValue = value;
    }

    public ConfigValue(String value) {
        mType = TYPE_STRING;
        mStringValue = value;
    }

    public ConfigValue(int[] value) {
        mType = TYPE_INT_ARRAY;
        mIntArrayValue = value;
    }

    private ConfigValue(Parcel in) {
        mType = in.readInt();
        mIntValue = in.readInt();
        // Booleans travel as an int: 1 for true and 0 for false, and any non-zero value reads as
        // true.
        mBooleanValue = in.readInt() != 0;
        mStringValue = in.readString();
        // createIntArray returns null for an array written as null, so only array values come back
        // non-null here.
        mIntArrayValue = in.createIntArray();
    }

    public int getType() {
        return mType;
    }

    public int getIntValue() {
        return mIntValue;
    }

    public boolean getBooleanValue() {
        return mBooleanValue;
    }

    public String getStringValue() {
        return mStringValue;
    }

    public int[] getIntArrayValue() {
        return mIntArrayValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For example, new ConfigValue(true) writes 64, 0, 1, null, null. The five writes must
        // keep the order that the Parcel constructor reads.
        dest.writeInt(mType);
        dest.writeInt(mIntValue);
        dest.writeInt(mBooleanValue ? 1 : 0);
        dest.writeString(mStringValue);
        dest.writeIntArray(mIntArrayValue);
    }

    public static final Creator<ConfigValue> CREATOR = new Creator<ConfigValue>() {
        @Override
        public ConfigValue createFromParcel(Parcel in) {
            return new ConfigValue(in);
        }

        @Override
        public ConfigValue[] newArray(int size) {
            return new ConfigValue[size];
        }
    };
}
