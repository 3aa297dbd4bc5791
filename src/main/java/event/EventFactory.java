/*
 * Immutable carrier of found images whose getter never returns null, with a raw-list factory.
 */
package event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries images found by the search screen that its result list did not hold yet; open
 * previews add them. getImages() and getEntities() return the same list, never null.
 */
public class EventFactory {
    private final List<ImageEntity> images;

    public EventFactory(List<ImageEntity> images) {
        // A null list becomes an empty one; a non-null list is kept as the same reference.
        this.images = images == null ? new ArrayList<>() : images;
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    public List<ImageEntity> getEntities() {
        return images;
    }

    /**
     * Element types are not checked when the list is passed in; a foreign element only fails with
     * ClassCastException when read as an ImageEntity.
     */
    @SuppressWarnings("unchecked")
    public static EventFactory create(List images) {
        return new EventFactory(images);
    }
}
