/*
 * Immutable notice of one changed image and whether its favourite state changed.
 */
package event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Posted after one image was saved back (e.g. its favourite flag); favoriteChanged tells
 * whether the favourite state was what changed.
 */
public class ImageChangedEvent {
    private final ImageEntity image;
    private final boolean favoriteChanged;

    /**
     * Private, so create() is the only way to build the event; the image is stored as given.
     */
    private ImageChangedEvent(ImageEntity image, boolean favoriteChanged) {
        this.image = image;
        this.favoriteChanged = favoriteChanged;
    }

    public static ImageChangedEvent create(ImageEntity image, boolean favoriteChanged) {
        return new ImageChangedEvent(image, favoriteChanged);
    }

    public ImageEntity getImage() {
        return image;
    }

    public boolean isFavoriteChanged() {
        return favoriteChanged;
    }
}
