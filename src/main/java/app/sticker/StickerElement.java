/*
 * Gives a sticker a link back to the view that holds it and an edit flag. The view sets the link,
 * remove() asks that view to take the element out, and isEditEnabled exposes the flag.
 */
package app.sticker;

import com.prisario.photoeditor.view.sticker.StickerView;

import sticker.Sticker;

/**
 * A sticker that lives in a StickerView: it knows its view, so it can take itself out, and it can
 * be frozen while a panel edits it (no handles, no touch moves).
 */
public abstract class StickerElement extends Sticker {
    private StickerView owner;
    /**
     * New elements start editable.
     */
    private boolean editEnabled = true;

    /** Called by the view when the element is added or taken out (null). */
    public void setOwner(StickerView owner) {
        // Passing null clears the link, after which remove() does nothing.
        this.owner = owner;
    }

    public boolean isEditEnabled() {
        return editEnabled;
    }

    /** Lets the element be moved by touch and shows its frame again. */
    public void enableEdit() {
        editEnabled = true;
    }

    /** Freezes the element: the view draws no frame for it and ignores touches on it. */
    public void disableEdit() {
        editEnabled = false;
    }

    /** Takes the element out of its view; does nothing when it is not in one. */
    public void remove() {
        if (owner != null) {
            owner.removeSticker(this);
        }
    }
}
