/*
 * Holds one gallery image, fixed at construction.
 */
package tasks;

import com.prisario.gallery.entity.ImageEntity;

public class ImageHolder {
    private final ImageEntity entity;

    public ImageHolder(ImageEntity entity) {
        this.entity = entity;
    }
}
