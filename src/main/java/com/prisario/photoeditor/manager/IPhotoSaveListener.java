package com.prisario.photoeditor.manager;

import android.os.Parcelable;

import java.util.List;

/**
 * Told about the files an editor saved. Travels inside the editor params, so it is Parcelable.
 */
public interface IPhotoSaveListener extends Parcelable {

    /**
     * Called on the saving thread with the paths of the files written, in save order.
     */
    void onPhotosSaved(List photos);
}
