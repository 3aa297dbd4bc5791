/*
 * Scans a list of gallery items in order and returns the first ImageEntity whose path equals the
 * given one, skipping items of other types; a null list or null path gives null.
 */
package freestyle.panel;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Looks up photos in the freestyle photo panel's lists.
 */
final class ImageUtil {

    private ImageUtil() {
    }

    /** The first image of the list with the given file path, or null (also for a null list). */
    static ImageEntity findByPath(List images, String path) {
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
