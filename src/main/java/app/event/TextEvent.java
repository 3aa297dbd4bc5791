/*
 * Holds one string. StickerPackPanel posts it with the path of a downloaded sticker.
 */
package app.event;

public class TextEvent {
    private String text;

    public TextEvent(String string) {
        text = string;
    }

    public String getText() {
        return text;
    }
}
