/*
 * Walks a raw list of gallery items in order and returns the first ImageEntity whose path equals
 * the given path, skipping other item types; a null list or null path gives null.
 */
package gallery;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Looks up a gallery image in a loaded list.
 */
public final class ImageFinder {

    private ImageFinder() {
    }

    /**
     * The first image of the list whose file is path, or null when there is none or the list is
     * not loaded yet.
     */
    public static ImageEntity findByPath(List images, String path) {
        if (images == null || path == null) {
            return null;
        }
        for (Object item : images) {
            if (item instanceof ImageEntity && path.equals(((ImageEntity) item).getPath())) {
                return (ImageEntity) item;
            }
        }
        return null;
    }
}
