/*
 * Carries one aspect-ratio choice between screens as a Parcelable and looks entries up by index in
 * FilterFactory's list. Width and height are the only mutable fields; position, label and icon are
 * fixed at construction.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import app.file.FilterFactory;

/**
 * One entry of an aspect ratio list: its position in the list, width and height (0 for the free
 * entry), label and icon. Entries are the same when their positions are, so the custom entry stays
 * selected while its width and height change.
 */
public class RatioEntity implements Parcelable {
    public static final Creator<RatioEntity> CREATOR = new Creator<RatioEntity>() {
        @Override
        public RatioEntity createFromParcel(Parcel in) {
            return new RatioEntity(in);
        }

        @Override
        public RatioEntity[] newArray(int size) {
            return new RatioEntity[size];
        }
    };

    private final int position;
    private float width;
    private float height;
    private final String ratioName;
    private final int drawableId;

    public RatioEntity(int position, float width, float height, String ratioName, int drawableId) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.ratioName = ratioName;
        this.drawableId = drawableId;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected RatioEntity(Parcel in) {
        position = in.readInt();
        width = in.readFloat();
        height = in.readFloat();
        ratioName = in.readString();
        drawableId = in.readInt();
    }

    /**
     * The entry at position of {@link FilterFactory#getRatios(Context)}; the free entry when the
     * position is out of range.
     */
    public static RatioEntity getRatioEntity(Context context, int position) {
        List<RatioEntity> ratios = FilterFactory.getRatios(context);
        // Any index outside the list, e.g. -1 or the list size, falls back to entry 0, so the list
        // must hold at least one entry.
        return position >= 0 && position < ratios.size() ? ratios.get(position) : ratios.get(0);
    }

    public int getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    /**
     * Changing width or height leaves equals and hashCode unaffected, so the entry can stay in a
     * hashed set or map while it is edited.
     */
    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public String getRatioName() {
        return ratioName;
    }

    public int getDrawableId() {
        return drawableId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RatioEntity && ((RatioEntity) o).position == position;
    }

    @Override
    public int hashCode() {
        // Position doubles as the hash, matching equals.
        return position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeString(ratioName);
        dest.writeInt(drawableId);
    }
}
