/*
 * Packs a non-empty pick into an Intent, sets it as the activity result and finishes the activity.
 * The Creator and the empty parcel methods let the listener travel inside PhotoSelectParams, which
 * writes it with writeValue.
 */
package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the photos picked in the photo picker back to the screen that opened it: the first photo
 * goes in "key_selected_photo", all of them in "key_selected_photos", and the picker closes with
 * RESULT_OK. It has no state, so parceling writes and reads nothing.
 */
public class PhotoSelectListener implements Parcelable {
    public static final String KEY_SELECTED_PHOTO = "key_selected_photo";
    public static final String KEY_SELECTED_PHOTOS = "key_selected_photos";

    public static final Creator<PhotoSelectListener> CREATOR = new Creator<PhotoSelectListener>() {
        @Override
        public PhotoSelectListener createFromParcel(Parcel in) {
            return new PhotoSelectListener(in);
        }

        @Override
        public PhotoSelectListener[] newArray(int size) {
            return new PhotoSelectListener[size];
        }
    };

    public PhotoSelectListener() {
    }

    /**
     * Reads nothing, matching writeToParcel, which writes nothing. Any field added to this class
     * must be written and read in both methods, in the same order.
     */
    protected PhotoSelectListener(Parcel in) {
    }

    /**
     * An empty pick leaves the picker open.
     */
    public void onPhotosSelected(Activity activity, List<ImageEntity> photos) {
        if (photos == null || photos.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(KEY_SELECTED_PHOTO, photos.get(0));
        // The photos are copied into an ArrayList because this extra needs that type. The first
        // photo is also sent on its own, so a single-photo caller can read one extra.
        data.putParcelableArrayListExtra(KEY_SELECTED_PHOTOS, new ArrayList<>(photos));
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
