package com.prisario.photoeditor.view.sticker;

import android.view.MotionEvent;

import app.sticker.StickerElement;
import sticker.Sticker;

/**
 * Callbacks of a StickerView. Every method has an empty default, so a screen overrides only the
 * events it reacts to.
 */
public interface StickerListener {

    /** A sticker became the current one by a tap or by being added. */
    default void onStickerSelected(Sticker sticker) {
    }

    /** A tap on empty space took the selection away from this sticker. */
    default void onStickerDeselected(Sticker sticker) {
    }

    /** A move, scale, rotation or erase of this sticker ended. */
    default void onStickerEdited(Sticker sticker) {
    }

    /** The system cancelled the touch gesture. */
    default void onStickerTouchCanceled(MotionEvent motionEvent) {
    }

    /** The sticker was deleted with its delete handle. */
    default void onStickerChanged(StickerElement stickerElement) {
    }

    /** Any finger went down on the view. */
    default void onStickerTouch(MotionEvent motionEvent) {
    }
}
