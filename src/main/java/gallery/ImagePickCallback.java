package gallery;

import com.prisario.gallery.entity.ImageEntity;

/**
 * A photo picker that takes picks from outside its own grid: an image tapped elsewhere, or a file
 * that came back from the camera or another app.
 */
public interface ImagePickCallback {
    /** Toggles the image in the selection, as a tap on it in the grid would. */
    void onImageClicked(ImageEntity image);

    /** Picks the loaded gallery image whose file is path. */
    void selectImageByPath(String path);
}
