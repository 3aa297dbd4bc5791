/*
 * Holds one collage layout as fixed values that are set once in the constructor and read through
 * getters. Its cells are fractions of the canvas, one per photo. Two templates count as equal when
 * their ids match, whatever their cells or paths.
 */
package com.prisario.photoeditor.view.collage.template;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One collage layout: the cells photos are placed in, as fractions (0..1) of the canvas, for a
 * given number of photos, and the asset path of its thumbnail. Templates are the same when their
 * ids are.
 */
public class Template {
    private final String id;
    private final int photoCount;
    private final List<RectF> cells;
    private final String thumbPath;
    private final String shapePath;

    public Template(String id, int photoCount, List<RectF> cells, String thumbPath, String shapePath) {
        this.id = id;
        this.photoCount = photoCount;
        // The constructor copies the incoming list into a read-only list, so later changes to the
        // caller's list do not reach the template. The RectF objects themselves are the caller's
        // and are shared, not copied.
        this.cells = Collections.unmodifiableList(new ArrayList<>(cells));
        this.thumbPath = thumbPath;
        this.shapePath = shapePath;
    }

    public String getId() {
        return id;
    }

    /** How many photos the layout holds; the same as the number of cells. */
    public int getPhotoCount() {
        return photoCount;
    }

    /** The cells in photo order, as fractions of the canvas. */
    public List<RectF> getCells() {
        return cells;
    }

    /** The thumbnail, relative to the assets folder. */
    public String getThumbPath() {
        return thumbPath;
    }

    /** A mask drawn over the thumbnail for shaped cells, or null for plain rectangles. */
    public String getShapePath() {
        return shapePath;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode look only at id, so id must be non-null, because both call methods
        // on it. Two templates with the same id but different cells still count as one in sets and
        // maps.
        return o instanceof Template && ((Template) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
