/*
 * Stores the photos, output folder and save listener shared by the multi-photo editors, and
 * parcels them in that order. The type parameter lets setters return the subclass, so new
 * StitchParams().setPhotos(list).setOutputDir(dir) stays typed as StitchParams. Subclasses add
 * only a CREATOR and a Parcel constructor that calls the one here.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.IPhotoSaveListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared part of the multi-photo editor parameters (collage, freestyle, stitch, multi-fit): the
 * chosen photos, the folder results are saved to and the listener told about saved files.
 * Setters return the concrete type so calls can be chained.
 */
public abstract class PhotoListParams<T extends PhotoListParams<T>> implements Parcelable {
    /**
     * Never null. It starts empty, setPhotos turns null into an empty list, and a list is always
     * written to the parcel.
     */
    private ArrayList<ImageEntity> photos = new ArrayList<>();
    private String outputDir;
    private IPhotoSaveListener photoSaveListener;

    protected PhotoListParams() {
    }

    protected PhotoListParams(Parcel in) {
        photos = in.createTypedArrayList(ImageEntity.CREATOR);
        outputDir = in.readString();
        // Read with the runtime subclass's class loader and cast back. A null written by
        // writeValue comes back as null.
        photoSaveListener = (IPhotoSaveListener) in.readValue(getClass().getClassLoader());
    }

    @SuppressWarnings("unchecked")
    private T self() {
        // An unchecked cast. It holds as long as each subclass passes itself as T.
        return (T) this;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the editor.
     */
    public T setPhotos(List<ImageEntity> photos) {
        this.photos = photos == null ? new ArrayList<>() : new ArrayList<>(photos);
        return self();
    }

    public T setOutputDir(String outputDir) {
        this.outputDir = outputDir;
        return self();
    }

    public T setPhotoSaveListener(IPhotoSaveListener photoSaveListener) {
        this.photoSaveListener = photoSaveListener;
        return self();
    }

    public List<ImageEntity> getPhotos() {
        // Returns the held list itself, so changes made through it reach these params.
        return photos;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public IPhotoSaveListener getPhotoSaveListener() {
        return photoSaveListener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(photos);
        dest.writeString(outputDir);
        dest.writeValue(photoSaveListener);
    }
}
