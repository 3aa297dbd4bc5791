/*
 * Holds a section title and its list of images. An unset title reads back as an empty string. The
 * list is created once and handed out directly, so callers fill and change it in place.
 */
package com.prisario.gallery.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled section of images, such as one day of the timeline or one bucket.
 */
public class ImageGroupEntity {

    private String title;
    private final List<ImageEntity> images = new ArrayList<>();

    public ImageGroupEntity() {
    }

    public ImageGroupEntity(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Same as setTitle; scan results name their groups this way. */
    public void setName(String name) {
        this.title = name;
    }

    /** The live list of the section's images. */
    public List<ImageEntity> getImages() {
        return images;
    }
}
