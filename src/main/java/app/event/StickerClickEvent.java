/*
 * Pairs an int source code with a sticker path. The sticker panels post it with codes 0, 1 and 2.
 */
package app.event;

public class StickerClickEvent {
    private int type;
    private String path;

    public StickerClickEvent(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
