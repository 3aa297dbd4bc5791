package app.picker;

import com.prisario.gallery.entity.ImageEntity;

/**
 * A template photo picker that takes picks from outside its own grid: an image chosen elsewhere,
 * or a file that came back from the camera or another app.
 */
public interface GalleryCallback {
    /** Uses the image as a tap on it in the grid would. */
    void onImageSelected(ImageEntity image);

    /** Uses the loaded gallery image whose file is the given path. */
    void selectImageByName(String path);
}
