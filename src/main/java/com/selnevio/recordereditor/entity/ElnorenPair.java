/*
 * Carries a pair of strings across a Parcel: writeToParcel writes first and then second, and
 * CREATOR reads them back in the same order.
 */
package com.selnevio.recordereditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** Two strings that travel together, here a collected comment: first its author, second its text. */
public class ElnorenPair implements Parcelable {
    public final String first;
    public final String second;

    public ElnorenPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(first);
        dest.writeString(second);
    }

    public static final Creator<ElnorenPair> CREATOR = new Creator<ElnorenPair>() {
        @Override
        public ElnorenPair createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString fills first;
            // swapping the write order would swap the fields.
            return new ElnorenPair(in.readString(), in.readString());
        }

        @Override
        public ElnorenPair[] newArray(int size) {
            return new ElnorenPair[size];
        }
    };
}
