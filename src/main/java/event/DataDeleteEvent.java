/*
 * Immutable carrier of a list of deleted items whose getter never returns null.
 */
package event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the media that was just deleted; previews drop them.
 * getImages() and getEntities() return the same list, never null.
 */
public class DataDeleteEvent {
    private final List<ImageEntity> images;

    public DataDeleteEvent(List<ImageEntity> images) {
        // A null list becomes an empty one so handlers can loop without a check; a non-null list
        // is stored as the same reference.
        this.images = images == null ? new ArrayList<>() : images;
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    public List<ImageEntity> getEntities() {
        return images;
    }
}
