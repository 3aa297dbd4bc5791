/*
 * Immutable change notice made of an int code and an optional item; every constructor and factory
 * ends in the two-argument constructor.
 */
package event;

import com.prisario.gallery.entity.ImageEntity;

/**
 * Posted when media changed. type tells what happened: 0 a general reload, 1 favourites,
 * 2 a rename, 3 a rotation (pages only refresh), 4 a move, 5 a copy, 6 a move into or out of
 * the private album, 7 an export, 8 a refresh of deleted files, 10 a move to the private album
 * finished.
 */
public class DataChangeEvent {
    /**
     * Public and final, so handlers read and switch on it directly; the codes are listed in the
     * class comment.
     */
    public final int type;
    /** The item the change is about, when there is one (the new copy of a copy); else null. */
    private final ImageEntity entity;

    public DataChangeEvent(int type) {
        this(type, null);
    }

    public DataChangeEvent(int type, ImageEntity entity) {
        this.type = type;
        this.entity = entity;
    }

    /**
     * Same as the two-argument constructor; entity may be null.
     */
    public static DataChangeEvent of(int type, ImageEntity entity) {
        return new DataChangeEvent(type, entity);
    }

    public ImageEntity getEntity() {
        return entity;
    }

    /**
     * create(int) and of(int) are interchangeable and both leave the entity null.
     */
    public static DataChangeEvent create(int type) {
        return new DataChangeEvent(type);
    }

    public static DataChangeEvent of(int type) {
        return new DataChangeEvent(type);
    }
}
