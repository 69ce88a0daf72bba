/*
 * Carries no fields: writeToParcel writes nothing and the Parcel constructor reads nothing, so a
 * trip through a Parcel gives a new, empty instance on the receiving side, created through
 * CREATOR.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * JS 调用方随调用传来的上下文，可跨进程传递
 */
public class ParcelableContext implements Parcelable {

    public ParcelableContext() {
    }

    protected ParcelableContext(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ParcelableContext> CREATOR = new Creator<ParcelableContext>() {
        @Override
        public ParcelableContext createFromParcel(Parcel in) {
            return new ParcelableContext(in);
        }

        @Override
        public ParcelableContext[] newArray(int size) {
            return new ParcelableContext[size];
        }
    };
}
