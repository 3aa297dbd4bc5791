/*
 * Single callback through which the sticker menu shows or hides the sticker tools.
 */
package app.collage.panel;

/**
 * Told by the sticker menu when an action (remove, flip) is done and the sticker tools should
 * close.
 */
public interface StickerMenuListener {
    void setPanelVisible(boolean visible);
}
