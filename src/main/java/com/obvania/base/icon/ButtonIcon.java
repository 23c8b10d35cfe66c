/*
 * Holds the settings of one button icon and carries them between components as a Parcelable, or to
 * and from JSON through Gson field names. When Gson reads JSON, it accepts either the main name or
 * the one-letter alternate for most fields, and it writes the main name. writeToParcel and the
 * Parcel constructor share one fixed layout: five flags, then two count-prefixed int arrays, then
 * the scalar fields. Both must change together. clone builds a field-by-field copy, starting from
 * the single-key constructor.
 */
package com.obvania.base.icon;


import com.obvania.buttonmaster.R;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ButtonIcon implements Parcelable {
    /**
     * Rebuilds icons through the Parcel constructor and gives the framework arrays of the
     * requested size.
     */
    public static final Creator<ButtonIcon> CREATOR = new Creator<ButtonIcon>() {

        @Override // android.os.Parcelable.Creator
        public final ButtonIcon createFromParcel(Parcel parcel) {
            return new ButtonIcon(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final ButtonIcon[] newArray(int size) {
            return new ButtonIcon[size];
        }
    };
    @SerializedName(alternate = "a", value = "sourceType")
    public int sourceType = 0;
    @SerializedName("argLong")
    public long argLong = -1L;
    /**
     * Field initializers are the defaults for the int constructors, for example alpha 152, scale
     * 100 and tag "tag_empty". The Parcel constructor overwrites every one of them.
     */
    @SerializedName(alternate = "l", value = "alpha")
    public int alpha = 152;
    @SerializedName(alternate = "c", value = "iconResId")
    public int iconResId = R.drawable.ic_builtin_1;
    /**
     * A null or empty frame array travels through a Parcel as count 0 and comes back as null.
     */
    @SerializedName(alternate = "e", value = "iconDurationList")
    public int[] iconDurationList;
    @SerializedName(alternate = "d", value = "iconResIdList")
    public int[] iconResIdList;
    @SerializedName(alternate = "b", value = "key")
    public int key = -1;
    @SerializedName(alternate = "h", value = "localPath")
    public String localPath = "";
    @SerializedName(alternate = "f", value = "order")
    public int order = 0;
    @SerializedName(alternate = "g", value = "serverPath")
    public String serverPath;
    @SerializedName(alternate = "i", value = "isNew")
    public boolean isNew = false;
    @SerializedName(alternate = "j", value = "isAnimator")
    public boolean isAnimator = false;
    @SerializedName(alternate = "k", value = "scale")
    public float scale = 100.0f;
    @SerializedName("scalable")
    public boolean scalable = false;
    @SerializedName(alternate = "m", value = "isReward")
    public boolean isReward = false;
    @SerializedName("isThemeColor")
    public boolean isThemeColor = false;
    @SerializedName(alternate = "n", value = "tag")
    public String tag = "tag_empty";

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // java.lang.Object
    public final String toString() {
        return super.toString();
    }

    /**
     * For new ButtonIcon(5, 0) this gives key 5, sourceType 1 and order -1, and iconResId keeps
     * the default drawable.
     */
    public ButtonIcon(int key, int extra) {
        this.key = key;
        this.sourceType = 1;
        this.order = -1;
    }

    /**
     * Sets only the key, so sourceType and order stay 0.
     */
    public ButtonIcon(int key) {
        this.key = key;
    }

    /**
     * Like the two-argument form, but also replaces the default drawable with iconResId.
     */
    public ButtonIcon(int key, int iconResId, int extra) {
        this.key = key;
        this.sourceType = 1;
        this.order = -1;
        this.iconResId = iconResId;
    }

    /**
     * Reads in exactly the order writeToParcel writes; any shift assigns the wrong value to every
     * later field.
     */
    public ButtonIcon(Parcel parcel) {
        boolean[] flags = new boolean[5];
        parcel.readBooleanArray(flags);
        this.isNew = flags[0];
        this.isAnimator = flags[1];
        this.isReward = flags[2];
        this.isThemeColor = flags[3];
        this.scalable = flags[4];
        // The count sizes the array before readIntArray fills it, because readIntArray expects the
        // array length to match the length stored by writeIntArray. A count of 0 or less yields
        // null.
        int resIdCount = parcel.readInt();
        if (resIdCount <= 0) {
            this.iconResIdList = null;
        } else {
            int[] resIds = new int[resIdCount];
            this.iconResIdList = resIds;
            parcel.readIntArray(resIds);
        }
        int durationCount = parcel.readInt();
        if (durationCount <= 0) {
            this.iconDurationList = null;
        } else {
            int[] durations = new int[durationCount];
            this.iconDurationList = durations;
            parcel.readIntArray(durations);
        }
        this.sourceType = parcel.readInt();
        this.key = parcel.readInt();
        this.iconResId = parcel.readInt();
        this.serverPath = parcel.readString();
        this.order = parcel.readInt();
        this.alpha = parcel.readInt();
        this.scale = parcel.readFloat();
        this.localPath = parcel.readString();
        this.tag = parcel.readString();
        this.argLong = parcel.readLong();
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The flag order must match the five entries the Parcel constructor reads back.
        parcel.writeBooleanArray(new boolean[]{this.isNew, this.isAnimator, this.isReward, this.isThemeColor, this.scalable});
        // Null and empty arrays both write count 0, so an empty array returns as null. A non-empty
        // array writes its length, then writeIntArray adds its own length and the values.
        int[] resIds = this.iconResIdList;
        if (resIds != null) {
            int length = resIds.length;
            if (length <= 0) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(length);
                parcel.writeIntArray(this.iconResIdList);
            }
        } else {
            parcel.writeInt(0);
        }
        int[] durations = this.iconDurationList;
        if (durations != null) {
            int durationLength = durations.length;
            if (durationLength <= 0) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(durationLength);
                parcel.writeIntArray(this.iconDurationList);
            }
        } else {
            parcel.writeInt(0);
        }
        parcel.writeInt(this.sourceType);
        parcel.writeInt(this.key);
        parcel.writeInt(this.iconResId);
        parcel.writeString(this.serverPath);
        parcel.writeInt(this.order);
        parcel.writeInt(this.alpha);
        parcel.writeFloat(this.scale);
        parcel.writeString(this.localPath);
        parcel.writeString(this.tag);
        parcel.writeLong(this.argLong);
    }

    @Override // java.lang.Object
    public final ButtonIcon clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException ignored) {
        }
        ButtonIcon buttonIcon = new ButtonIcon(this.key);
        buttonIcon.sourceType = this.sourceType;
        buttonIcon.order = this.order;
        buttonIcon.scale = this.scale;
        buttonIcon.alpha = this.alpha;
        buttonIcon.iconResId = this.iconResId;
        buttonIcon.serverPath = this.serverPath;
        buttonIcon.localPath = this.localPath;
        buttonIcon.isNew = this.isNew;
        buttonIcon.isAnimator = this.isAnimator;
        buttonIcon.isReward = this.isReward;
        buttonIcon.isThemeColor = this.isThemeColor;
        buttonIcon.iconResIdList = this.iconResIdList;
        buttonIcon.iconDurationList = this.iconDurationList;
        buttonIcon.tag = this.tag;
        buttonIcon.argLong = this.argLong;
        buttonIcon.scalable = this.scalable;
        return buttonIcon;
    }

}
