/*
 * Wraps a bitmap, a placement matrix and tile modes; createShader builds a fresh BitmapShader from
 * them on each call. scale is plain state that only isBlocky reads here.
 */
package app.doodle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Shader;

/**
 * A paint brush made of a picture: strokes show this bitmap, placed over the photo by the matrix
 * (bitmap space to photo space) and repeated or clamped at its edges. A small copy of the photo
 * blown up by the matrix gives a mosaic brush; a tiled texture gives a texture pen. scale is the
 * size of one brush pixel in photo pixels: above 1 the blocks are drawn sharp, not smoothed.
 */
public class Brush {
    private final Bitmap bitmap;
    private final Matrix matrix;
    private final Shader.TileMode tileX;
    private final Shader.TileMode tileY;
    private float scale = 1f;

    public Brush(Bitmap bitmap, Matrix matrix, Shader.TileMode tileX, Shader.TileMode tileY) {
        this.bitmap = bitmap;
        // The matrix is copied so that later changes to the caller's matrix don't move the brush.
        this.matrix = new Matrix(matrix);
        this.tileX = tileX;
        this.tileY = tileY;
    }

    public Brush(Bitmap bitmap, Matrix matrix) {
        // CLAMP repeats the bitmap's edge pixels outward, so areas beyond the brush picture take
        // its border colours.
        this(bitmap, matrix, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    /** A brush picture the size of the photo, laid on it as it is. */
    public Brush(Bitmap bitmap) {
        this(bitmap, new Matrix());
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    /** True when the brush pixels are enlarged and should stay sharp blocks. */
    public boolean isBlocky() {
        // For example, scale 8 (8 photo pixels per brush pixel) is blocky, while exactly 1 is not.
        return scale > 1f;
    }

    public Shader createShader() {
        BitmapShader shader = new BitmapShader(bitmap, tileX, tileY);
        // The local matrix maps bitmap space into the photo space the stroke is drawn in.
        shader.setLocalMatrix(matrix);
        return shader;
    }
}
