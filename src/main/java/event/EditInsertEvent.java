package event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Carries the image an editor just saved, so the preview can scroll to it.
 */
public class EditInsertEvent {
    private final ImageEntity entity;

    public EditInsertEvent(ImageEntity entity) {
        this.entity = entity;
    }

    public ImageEntity getEntity() {
        return entity;
    }
}
