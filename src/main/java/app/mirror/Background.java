/*
 * A plain mutable bean: each field has a getter and a setter, and no setter checks its value, so
 * the ranges in the class comment hold only as far as the asset keeps them. Two getters are
 * aliases of other fields: getId returns number and getImagePath returns overPath, so setNumber
 * and setOverPath each change two readings.
 */
package app.mirror;

/**
 * One mirror layout read from the mirror.xml asset. The picture is split in {@code number}
 * parts along {@code orientation} (0 side by side, 1 one above the other); {@code one} to
 * {@code four} say how each part shows the picture (0 as is, 1 mirrored left to right, 2 mirrored
 * top to bottom, 3 both), and {@code rotate} tilts the result in degrees. A 3D layout also has
 * artwork drawn over it ({@code overPath}). The entry with number 0 stands for "no mirror".
 */
public class Background {
    private int type;
    private String name;
    private int number;
    private int orientation;
    private float rotate;
    private int one;
    private int two;
    private int three;
    private int four;
    private String thumbPath;
    private String overPath;

    /** 0 for a 2D layout, 1 for a 3D one, see {@link BackgroundType}. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** How many parts the picture is split in; 0 for the "no mirror" entry. */
    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /** The layout's id: its part count, so the "no mirror" entry is 0. */
    public int getId() {
        // Because the id is the part count, two layouts with the same number of parts share one
        // id.
        return number;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        // Any value is kept as given; nothing wraps it into 0..360.
        this.rotate = rotate;
    }

    public int getOne() {
        return one;
    }

    public void setOne(int one) {
        // Any int is stored; a code outside 0..3 is not rejected here.
        this.one = one;
    }

    public int getTwo() {
        return two;
    }

    public void setTwo(int two) {
        this.two = two;
    }

    public int getThree() {
        return three;
    }

    public void setThree(int three) {
        this.three = three;
    }

    public int getFour() {
        return four;
    }

    public void setFour(int four) {
        this.four = four;
    }

    /** The preview shown in the layout list. */
    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getOverPath() {
        return overPath;
    }

    public void setOverPath(String overPath) {
        this.overPath = overPath;
    }

    /** The artwork drawn over the mirrored picture, or null for a plain layout. */
    public String getImagePath() {
        // Reads the same field as getOverPath.
        return overPath;
    }
}
