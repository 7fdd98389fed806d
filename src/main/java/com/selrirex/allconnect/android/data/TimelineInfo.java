/*
 * Holds a year and month pair as an immutable value that compares by both fields and can travel in
 * a parcel. Writing to the parcel and reading from it both go month first, then year. equals and
 * hashCode agree on the same two fields.
 */
package com.selrirex.allconnect.android.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable value object.
 */
public class TimelineInfo implements Parcelable {
    private final int year;
    private final int month;

    public TimelineInfo(int year, int month) {
        this.year = year;
        this.month = month;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null) {
            if (o == this) {
                result = true;
            } else if (o instanceof TimelineInfo) {
                TimelineInfo that = (TimelineInfo) o;
                result = that.getMonth() == month && that.getYear() == year;
            }
        }
        return result;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    @Override
    public int hashCode() {
        // Combines the fields as year + month * 100. For example, year 3 with month 1 gives 103,
        // the same hash as year 103 with month 0. Such collisions only cost lookup speed, because
        // equals still compares both fields.
        return year + month * 100;
    }

    @Override
    public String toString() {
        return String.format("Month is: %s, year is %s", month, year);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(month);
        dest.writeInt(year);
    }

    public static final Parcelable.Creator<TimelineInfo> CREATOR = new Parcelable.Creator<TimelineInfo>() {
        @Override
        public TimelineInfo createFromParcel(Parcel source) {
            return new TimelineInfo(source);
        }

        @Override
        public TimelineInfo[] newArray(int size) {
            return new TimelineInfo[size];
        }
    };

    /**
     * Reads month before year to mirror writeToParcel. Swapping the order on one side alone would
     * silently exchange the two values.
     */
    protected TimelineInfo(Parcel in) {
        this.month = in.readInt();
        this.year = in.readInt();
    }
}
