package com.prisario.gallery.view.recyclerview;

/**
 * A list item that animates while a finger holds it, such as a cell that shrinks while pressed.
 */
public interface PressAnimatable {

    /** A finger went down on the item. */
    void onItemPressed();

    /** The finger was lifted or the touch was cancelled. */
    void onItemReleased();
}
