/*
 * Holds a tile's index, label, width and height, set once by the constructor and never changed by
 * the class; index, width and height have getters.
 */
package app.photoeditor.geometry;

public class Tile {
    private int height;
    private int index;
    private String label;
    private int width;

    public Tile(int index, String label, int width, int height) {
        this.index = index;
        this.label = label;
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getIndex() {
        return this.index;
    }
}
