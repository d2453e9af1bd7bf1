/*
 * Parcelable pair of an app label and a package name, carried over binder calls. The Parcel
 * constructor and writeToParcel read and write the two strings in the same order, appName first.
 * CREATOR rebuilds the objects on the receiving side.
 */
package com.quanevik.hidemaster.export.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class ExportAppInfo implements Parcelable {

    public String appName;

    public String packageName;

    /**
     * The read order here must match the write order in writeToParcel.
     */
    public ExportAppInfo(Parcel in) {
        appName = in.readString();
        packageName = in.readString();
    }

    public ExportAppInfo(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(packageName);
    }

    public static final Parcelable.Creator<ExportAppInfo> CREATOR = new Parcelable.Creator<ExportAppInfo>() {

        @Override
        public ExportAppInfo createFromParcel(Parcel source) {
            return new ExportAppInfo(source);
        }

        @Override
        public ExportAppInfo[] newArray(int size) {
            return new ExportAppInfo[size];
        }
    };
}
