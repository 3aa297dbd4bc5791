/*
 * Immutable notice of one saved image plus a flag telling whether it overwrote its original.
 */
package event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Carries the image an editor just saved, so the preview can scroll to it.
 */
public class EditInsertEvent {
    private final ImageEntity entity;
    /** True when the saved image replaced its original rather than being a new copy. */
    private final boolean restore;

    /**
     * The one-argument form treats the save as a new copy, so restore is false.
     */
    public EditInsertEvent(ImageEntity entity) {
        this(entity, false);
    }

    public EditInsertEvent(ImageEntity entity, boolean restore) {
        this.entity = entity;
        this.restore = restore;
    }

    public boolean isRestore() {
        return restore;
    }

    public ImageEntity getEntity() {
        return entity;
    }
}
