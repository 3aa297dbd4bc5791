package com.prisario.photoeditor.view.freestyle.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One freestyle arrangement: for each photo a slot with its centre (fractions 0..1 of the canvas),
 * its size (a fraction of the canvas's shorter side), a tilt in degrees and a shape. Templates are
 * the same when their ids are.
 */
public class Template {
    private final String id;
    private final int photoCount;
    private final List<Slot> slots;

    public Template(String id, int photoCount, List<Slot> slots) {
        this.id = id;
        this.photoCount = photoCount;
        this.slots = Collections.unmodifiableList(new ArrayList<>(slots));
    }

    public String getId() {
        return id;
    }

    /** How many photos the arrangement is made for. */
    public int getPhotoCount() {
        return photoCount;
    }

    /** The slots in photo order. */
    public List<Slot> getSlots() {
        return slots;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Template && ((Template) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Where one photo sits. The shape type is 0 for a whole photo, 1 for a round cut-out and 2 for
     * a rounded square; a cut-out photo can be moved inside its shape.
     */
    public static class Slot {
        public static final int TYPE_PHOTO = 0;
        public static final int TYPE_CIRCLE = 1;
        public static final int TYPE_ROUND_RECT = 2;

        private final float x;
        private final float y;
        private final float size;
        private final float rotation;
        private final int type;

        public Slot(float x, float y, float size, float rotation, int type) {
            this.x = x;
            this.y = y;
            this.size = size;
            this.rotation = rotation;
            this.type = type;
        }

        /** The centre's x as a fraction of the canvas width. */
        public float getX() {
            return x;
        }

        /** The centre's y as a fraction of the canvas height. */
        public float getY() {
            return y;
        }

        /** The longer side of the photo as a fraction of the canvas's shorter side. */
        public float getSize() {
            return size;
        }

        public float getRotation() {
            return rotation;
        }

        public int getType() {
            return type;
        }
    }
}
