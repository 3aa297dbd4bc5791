/*
 * Mutable drawing options for one photo, each kept in range by its own setter. Turns wrap at four,
 * the border size is clamped, a colour of 0 is never custom, and a null slot falls back to a
 * shared free slot. ImageAction reads these options when it builds the photo's box, shape and
 * picture matrix.
 */
package item;

import com.prisario.photoeditor.view.freestyle.template.Template;

/**
 * How one freestyle photo is drawn: its quarter turns and flips, its border and its shadow, and
 * the template slot (entity) whose shape it is cut to.
 */
public class FreestyleStyle {
    /** A photo placed outside any template draws whole, like a slot of type 0. */
    private static final Template.Slot FREE_SLOT = new Template.Slot(0.5f, 0.5f, 0.5f, 0f, Template.Slot.TYPE_PHOTO);

    /**
     * Kept in 0..3 by rotate(). Only rotate() changes it, so there is no way to turn back except
     * by turning forward.
     */
    private int quarterTurns;
    private boolean flippedHorizontal;
    private boolean flippedVertical;
    private int borderSize;
    private int borderColor;
    private boolean borderColorCustom;
    private boolean shadow;
    /**
     * Starts as the free slot, so getEntity() never returns null.
     */
    private Template.Slot entity = FREE_SLOT;

    /** Turns the picture a quarter turn clockwise. */
    public void rotate() {
        // Wraps around: 3 + 1 gives 0, so four calls bring the picture back to where it started.
        quarterTurns = (quarterTurns + 1) % 4;
    }

    public void flipHorizontal() {
        flippedHorizontal = !flippedHorizontal;
    }

    public void flipVertical() {
        flippedVertical = !flippedVertical;
    }

    /** Quarter turns clockwise, 0..3. */
    public int getQuarterTurns() {
        return quarterTurns;
    }

    public boolean isFlippedHorizontal() {
        return flippedHorizontal;
    }

    public boolean isFlippedVertical() {
        return flippedVertical;
    }

    /** The border width, 0..100 of the largest border. */
    public int getBorderSize() {
        return borderSize;
    }

    public void setBorderSize(int borderSize) {
        // Clamped to 0..100: -5 becomes 0 and 150 becomes 100.
        this.borderSize = Math.max(0, Math.min(100, borderSize));
    }

    /** The border colour; 0 means no border. */
    public int getBorderColor() {
        return borderColor;
    }

    /** custom marks a colour from the colour picker rather than the preset list. */
    public void setBorderColor(int color, boolean custom) {
        borderColor = color;
        // Colour 0 is never marked custom, so clearing the border also clears the flag.
        borderColorCustom = custom && color != 0;
    }

    public boolean isBorderColorCustom() {
        return borderColorCustom;
    }

    public boolean hasShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    /** The template slot the photo sits in; its type tells the shape. */
    public Template.Slot getEntity() {
        return entity;
    }

    public void setEntity(Template.Slot slot) {
        // A null slot falls back to FREE_SLOT, which keeps the never-null rule for getEntity().
        entity = slot == null ? FREE_SLOT : slot;
    }
}
