// Stand-in for the uCrop library (not served by the registry): a crop ratio offered by the
// stand-in crop screen. See UCrop.
package com.yalantis.ucrop.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A crop ratio with an optional title; 0:0 stands for the picture's own ratio. */
public class AspectRatio implements Parcelable {
    public final String title;
    public final float x;
    public final float y;

    public AspectRatio(String title, float x, float y) {
        this.title = title;
        this.x = x;
        this.y = y;
    }

    AspectRatio(Parcel in) {
        this(in.readString(), in.readFloat(), in.readFloat());
    }

    /** The title, else "x:y", else "-" for the picture's own ratio. */
    public String getLabel() {
        if (title != null) {
            return title;
        }
        if (x <= 0 || y <= 0) {
            return "-";
        }
        return (int) x + ":" + (int) y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeFloat(x);
        dest.writeFloat(y);
    }

    public static final Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {
        @Override
        public AspectRatio createFromParcel(Parcel in) {
            return new AspectRatio(in);
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }
    };
}
