/*
 * Carries the image entity whose chosen subtitle changed; readers take it back unchanged from
 * getEntity.
 */
package playevent;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Posted when the subtitle file chosen for a video has changed.
 */
public class VideoSubtitleChangeEvent {
    private final ImageEntity entity;

    public VideoSubtitleChangeEvent(ImageEntity entity) {
        this.entity = entity;
    }

    public ImageEntity getEntity() {
        return entity;
    }
}
