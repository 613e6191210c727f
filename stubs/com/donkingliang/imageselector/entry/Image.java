package com.donkingliang.imageselector.entry;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the image selector library's (com.donkingliang.imageselector) picture entry. The
 * callers make it from a file's path, time, name, type and content Uri and read only the path, so
 * the path is what it keeps; Parcelable so that lists of them travel in an Intent.
 */
public class Image implements Parcelable {
    private final String path;

    public Image(String path, long time, String name, String mimeType, Uri uri) {
        this.path = path;
    }

    protected Image(Parcel in) {
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
