/*
 * Bundles the picker's limit, tag and result listener into one Parcelable for the picker screen.
 * Setters return this for chaining. maxPhotoCount is kept at 1 or more by its setter, and the
 * parcel writes and reads the three fields in the same order.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.photoeditor.manager.PhotoSelectListener;

/**
 * Parameters of the photo picker: how many photos may be picked, a tag telling the opener what
 * the pick is for, and the listener that receives the picked photos.
 */
public class PhotoSelectParams implements Parcelable {
    public static final Creator<PhotoSelectParams> CREATOR = new Creator<PhotoSelectParams>() {
        @Override
        public PhotoSelectParams createFromParcel(Parcel in) {
            return new PhotoSelectParams(in);
        }

        @Override
        public PhotoSelectParams[] newArray(int size) {
            return new PhotoSelectParams[size];
        }
    };

    /**
     * Defaults to a single pick when the setter is never called.
     */
    private int maxPhotoCount = 1;
    /**
     * Not interpreted here. The value is only stored, parceled and returned.
     */
    private int openTag;
    private PhotoSelectListener photoSelectListener;

    public PhotoSelectParams() {
    }

    protected PhotoSelectParams(Parcel in) {
        maxPhotoCount = in.readInt();
        openTag = in.readInt();
        // readValue gives null when no listener was set, and getPhotoSelectListener then returns
        // null.
        photoSelectListener = (PhotoSelectListener) in.readValue(PhotoSelectParams.class.getClassLoader());
    }

    /**
     * At least one photo can always be picked.
     */
    public PhotoSelectParams setMaxPhotoCount(int maxPhotoCount) {
        // For example, 0 or -3 becomes 1, while 9 stays 9.
        this.maxPhotoCount = Math.max(1, maxPhotoCount);
        return this;
    }

    public PhotoSelectParams setOpenTag(int openTag) {
        this.openTag = openTag;
        return this;
    }

    public PhotoSelectParams setPhotoSelectListener(PhotoSelectListener photoSelectListener) {
        this.photoSelectListener = photoSelectListener;
        return this;
    }

    public int getMaxPhotoCount() {
        return maxPhotoCount;
    }

    public int getOpenTag() {
        return openTag;
    }

    public PhotoSelectListener getPhotoSelectListener() {
        return photoSelectListener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxPhotoCount);
        dest.writeInt(openTag);
        dest.writeValue(photoSelectListener);
    }
}
