/*
 * Carries everything the single-photo editor needs across an Intent or Bundle. Setters return
 * this, so calls can be chained. writeToParcel and the Parcel constructor must keep the same order
 * of fields: image, folder, save listener, share delegate. Any of the four may be null.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.IPhotoSaveListener;

/**
 * Parameters of the single-photo editor: the picture to edit, the folder the result is saved
 * to, the save listener and the delegate that opens sharing after a save.
 */
public class EditorParams implements Parcelable {
    public static final Creator<EditorParams> CREATOR = new Creator<EditorParams>() {
        @Override
        public EditorParams createFromParcel(Parcel in) {
            return new EditorParams(in);
        }

        @Override
        public EditorParams[] newArray(int size) {
            return new EditorParams[size];
        }
    };

    private ImageEntity imageEntity;
    private String outputDir;
    private IPhotoSaveListener photoSaveListener;
    private IGoShareDelegate goShareDelegate;

    public EditorParams() {
    }

    protected EditorParams(Parcel in) {
        // The image is read with ImageEntity's class loader, matching writeParcelable in
        // writeToParcel.
        imageEntity = in.readParcelable(ImageEntity.class.getClassLoader());
        outputDir = in.readString();
        // readValue returns whatever object writeValue stored, or null, and the cast restores the
        // interface type. Any Parcelable implementation of either interface can therefore be
        // passed, and either can be left unset.
        photoSaveListener = (IPhotoSaveListener) in.readValue(EditorParams.class.getClassLoader());
        goShareDelegate = (IGoShareDelegate) in.readValue(EditorParams.class.getClassLoader());
    }

    public EditorParams setImageEntity(ImageEntity imageEntity) {
        this.imageEntity = imageEntity;
        return this;
    }

    /**
     * A null folder lets the editor use its default output folder.
     */
    public EditorParams setOutputDir(String outputDir) {
        this.outputDir = outputDir;
        return this;
    }

    public EditorParams setPhotoSaveListener(IPhotoSaveListener photoSaveListener) {
        this.photoSaveListener = photoSaveListener;
        return this;
    }

    public EditorParams setGoShareDelegate(IGoShareDelegate goShareDelegate) {
        this.goShareDelegate = goShareDelegate;
        return this;
    }

    public ImageEntity getImageEntity() {
        return imageEntity;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public IPhotoSaveListener getPhotoSaveListener() {
        return photoSaveListener;
    }

    public IGoShareDelegate getGoShareDelegate() {
        return goShareDelegate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order exactly. Swapping two
        // lines would hand the wrong value to a cast on read.
        dest.writeParcelable(imageEntity, flags);
        dest.writeString(outputDir);
        dest.writeValue(photoSaveListener);
        dest.writeValue(goShareDelegate);
    }
}
