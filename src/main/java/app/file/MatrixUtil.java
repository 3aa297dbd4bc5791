/*
 * Reads rotation, uniform scale and translation back out of an android.graphics.Matrix by copying
 * its nine values, and maps points through it.
 */
package app.file;

import android.graphics.Matrix;
import android.graphics.RectF;

public abstract class MatrixUtil {

    public static void invertInto(Matrix src, Matrix dst) {
        src.invert(dst);
    }

    public static float getRotation(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // For rotation θ with scale s, MSCALE_X is s·cosθ and MSKEW_X is -s·sinθ, so negating
        // atan2 gives θ in degrees within -180 to 180; a 90° rotation has MSKEW_X -1 and MSCALE_X
        // 0, giving -(-90) = 90.
        return (float) Math.toDegrees(-Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]));
    }

    public static float getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Length of the first column (s·cosθ, s·sinθ), which equals s for rotation plus uniform
        // scale; scale 2 rotated 90° gives sqrt(0 + 4) = 2.
        return (float) Math.sqrt(Math.pow(values[Matrix.MSCALE_X], 2) + Math.pow(values[Matrix.MSKEW_Y], 2));
    }

    public static float getTranslateX(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    public static float getTranslateY(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MTRANS_Y];
    }

    /**
     * How far the matrix moves the rectangle's centre in x; a plain translation by 10 returns 10.
     * getCenterOffsetY does the same in y.
     */
    public static float getCenterOffsetX(Matrix matrix, RectF rectF) {
        float[] values = new float[]{rectF.centerX(), rectF.centerY()};
        matrix.mapPoints(values);
        return values[0] - rectF.centerX();
    }

    public static float getCenterOffsetY(Matrix matrix, RectF rectF) {
        float[] values = new float[]{rectF.centerX(), rectF.centerY()};
        matrix.mapPoints(values);
        return values[1] - rectF.centerY();
    }

    /**
     * Maps dst in place, read as consecutive x,y pairs.
     */
    public static void mapPoints(Matrix matrix, float[] dst) {
        matrix.mapPoints(dst);
    }
}
