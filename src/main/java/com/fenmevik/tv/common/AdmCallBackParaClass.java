/*
 * Carries one frequency value across processes, and the creator rebuilds it from the single int
 * that writeToParcel writes.
 */
package com.fenmevik.tv.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An alternative-frequency (ADM) notice of the digital tuner: the frequency to retune to.
 */
public class AdmCallBackParaClass implements Parcelable {
    /**
     * The field is public and not final, so holders can change it after creation.
     */
    public int admFrequency;

    public AdmCallBackParaClass(int admFrequency) {
        this.admFrequency = admFrequency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(admFrequency);
    }

    public static final Creator<AdmCallBackParaClass> CREATOR = new Creator<AdmCallBackParaClass>() {
        @Override
        public AdmCallBackParaClass createFromParcel(Parcel in) {
            // Reads exactly the one int written above, so a new field must be added to both
            // methods in the same order.
            return new AdmCallBackParaClass(in.readInt());
        }

        @Override
        public AdmCallBackParaClass[] newArray(int size) {
            return new AdmCallBackParaClass[size];
        }
    };
}
