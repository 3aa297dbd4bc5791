/*
 * Receives the editor's save callback and share request for one photo. onPhotosSaved keeps the
 * last saved path, asks the media scanner to index it, refreshes MediaDataManager and posts an
 * EditInsertEvent built from the file on disk. goShare later reads that remembered path to build a
 * one-item share intent. Both paths go through the Parcel, so a save recorded before the delegate
 * is passed along is still known afterwards.
 */
package com.prisario.gallery.module.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Parcel;
import android.text.TextUtils;

import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.IPhotoSaveListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.gallery.album2.MediaDataManager;
import app.resources.R;
import event.EditInsertEvent;
import event.EventBus;
import common.AppContext;

/**
 * Joins the single-photo editor to the gallery: when the editor saved the picture, the new file
 * is scanned, the gallery reloads and the preview is told to show it; the editor's share step
 * shares that saved file. Travels inside the editor params, so it is Parcelable.
 */
public class PhotoEditSaveDelegate implements IGoShareDelegate, IPhotoSaveListener {

    public static final Creator<PhotoEditSaveDelegate> CREATOR = new Creator<PhotoEditSaveDelegate>() {
        @Override
        public PhotoEditSaveDelegate createFromParcel(Parcel in) {
            return new PhotoEditSaveDelegate(in);
        }

        @Override
        public PhotoEditSaveDelegate[] newArray(int size) {
            return new PhotoEditSaveDelegate[size];
        }
    };

    /** Path of the picture that was opened in the editor. */
    private final String sourcePath;
    /** Path of the last file the editor saved; null until it saved. */
    private String savedPath;

    public PhotoEditSaveDelegate(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /**
     * Reads sourcePath then savedPath, the same order writeToParcel writes them; a null savedPath
     * comes back as null.
     */
    protected PhotoEditSaveDelegate(Parcel in) {
        sourcePath = in.readString();
        savedPath = in.readString();
    }

    @Override
    public void onPhotosSaved(List photos) {
        if (photos == null || photos.isEmpty()) {
            return;
        }
        // Only the last entry of the list is used. String.valueOf relies on the element's
        // toString, since the raw list fixes no element type.
        savedPath = String.valueOf(photos.get(photos.size() - 1));
        Context context = AppContext.getInstance().getContext();
        // The scan runs asynchronously with no MIME types and no callback, so the gallery refresh
        // below does not wait for it.
        MediaScannerConnection.scanFile(context, new String[]{savedPath}, null, null);
        MediaDataManager.getInstance().refresh();
        // Saving over the source counts as a restore: the preview keeps the item in its place.
        EventBus.getDefault().post(new EditInsertEvent(toEntity(savedPath), TextUtils.equals(savedPath, sourcePath)));
    }

    @Override
    public void goShare(Activity activity, Runnable next) {
        // Shares only when a save happened and the file is still on disk. In every case next runs
        // below, so the editor always continues.
        if (savedPath != null && new File(savedPath).exists()) {
            List<ImageEntity> images = new ArrayList<>(1);
            images.add(toEntity(savedPath));
            Intent intent = ShareActivity.buildShareIntent(activity, images);
            try {
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
            } catch (Exception e) {
                // No app can take the share: the editor goes on as if it was skipped.
            }
        }
        if (next != null) {
            next.run();
        }
    }

    /**
     * Builds a picture entity from the file itself. Size and all three dates come from the file,
     * so a missing file gives 0 for each of them.
     */
    private static ImageEntity toEntity(String path) {
        File file = new File(path);
        ImageEntity entity = new ImageEntity();
        entity.setPath(path);
        entity.setMediaType(ImageEntity.MEDIA_TYPE_IMAGE);
        entity.setSize(file.length());
        entity.setLastModified(file.lastModified());
        entity.setDateTaken(file.lastModified());
        entity.setDateAdded(file.lastModified());
        return entity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: sourcePath first, then savedPath.
        dest.writeString(sourcePath);
        dest.writeString(savedPath);
    }
}
