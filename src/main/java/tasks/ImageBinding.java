/*
 * Immutable pairing of a gallery image with a LyricTimeline; both are fixed at construction and
 * read through getters.
 */
package tasks;

import com.prisario.gallery.entity.ImageEntity;

import lyric.LyricTimeline;

public class ImageBinding {

    private final LyricTimeline source;
    private final ImageEntity entity;

    public ImageBinding(ImageEntity entity, LyricTimeline source) {
        this.entity = entity;
        this.source = source;
    }

    public LyricTimeline getSource() {
        return source;
    }

    public ImageEntity getEntity() {
        return entity;
    }
}
