/*
 * Holds one immutable row of the sticker grid. Rows are made only through the two factories, so
 * the type and the fields it uses always agree, and callers switch on getType to choose how to
 * show a row.
 */
package com.prisario.photoeditor.entity;

/**
 * One row of the built-in sticker grid: a group title (type 0) or a sticker picture (type 1).
 */
public class DefaultSticker {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_IMAGE = 1;

    private final int type;
    private final String title;
    private final String path;

    private DefaultSticker(int type, String title, String path) {
        this.type = type;
        this.title = title;
        this.path = path;
    }

    /**
     * A title row has a null path.
     */
    public static DefaultSticker title(String title) {
        return new DefaultSticker(TYPE_TITLE, title, null);
    }

    /**
     * The group is kept as the title, so an image row carries the same key as its group's title
     * row when both are given one name.
     */
    public static DefaultSticker image(String group, String path) {
        return new DefaultSticker(TYPE_IMAGE, group, path);
    }

    public int getType() {
        return type;
    }

    /** The group key; FrameTypeNames turns it into a display name. */
    public String getTitle() {
        return title;
    }

    /** Uri of the picture (an asset uri for built-in stickers). */
    public String getPath() {
        return path;
    }
}
