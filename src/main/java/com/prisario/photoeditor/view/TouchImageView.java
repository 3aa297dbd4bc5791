/*
 * Shows a drawable through two matrices: baseMatrix fits the picture inside the view, and
 * zoomMatrix holds the user's pinch and drag on top of it. Every change goes through applyMatrix,
 * which joins the two, pushes the picture back to cover or centre the view, stores that shift in
 * zoomMatrix and sets the result as the image matrix. A new drawable clears the zoom, and a size
 * change refits the base without clearing it.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that fits its picture to the view and lets the user pinch-zoom (up to the maximum
 * scale) and drag the zoomed picture; a single tap is passed to the click listener.
 */
public class TouchImageView extends AppCompatImageView {
    /**
     * Fit-to-view transform, rebuilt by updateBaseMatrix from the drawable size and view size.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan in view coordinates, applied after baseMatrix; scale 1 means the fitted
     * size.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * baseMatrix followed by zoomMatrix, plus any edge correction; this is the matrix handed to
     * the view.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF bounds = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float maxScale = 3f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getZoom();
                float factor = detector.getScaleFactor();
                // Keeps the zoom between the fitted size (1) and maxScale.
                factor = Math.max(1f / current, Math.min(maxScale / current, factor));
                // Scaling around the focus point keeps the spot between the fingers still.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // onScroll gives the previous position minus the current one, so it is negated to
                // make the picture follow the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setMaxScale(float maxScale) {
        // Values below 1 are raised to 1, which would leave pinch-zoom unable to enlarge.
        this.maxScale = Math.max(1f, maxScale);
    }

    /**
     * Back to the fitted, unzoomed picture.
     */
    public void resetScale() {
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomMatrix == null) {
            // Called from the super constructor before the fields are set; onSizeChanged fits it later.
            return;
        }
        // A new picture always starts unzoomed and refitted.
        zoomMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits the base but keeps the user's zoom and pan.
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Drags are not passed on during a pinch, so two fingers only zoom.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Every event is consumed, so taps reach the click listener only through
        // onSingleTapConfirmed.
        return true;
    }

    private float getZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Only the x scale is read; both axes are always scaled by the same factor, so it stands
        // for the zoom.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Centers the drawable and scales it to fit inside the view.
     */
    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        baseMatrix.reset();
        // Without a drawable, a laid-out view or a drawable size, the base stays the identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER fits the whole picture inside the view at its own ratio and centres it.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Keeps the zoomed picture covering the view where it is larger than the view, and centered
     * where it is smaller, then shows it.
     */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(bounds);
            // Maps the drawable's full bounds to the screen and measures how far each axis has to
            // move.
            float dx = correction(bounds.left, bounds.right, getWidth());
            float dy = correction(bounds.top, bounds.bottom, getHeight());
            if (dx != 0 || dy != 0) {
                // The shift is stored in zoomMatrix too, so the next gesture starts from the
                // corrected position.
                zoomMatrix.postTranslate(dx, dy);
                drawMatrix.postTranslate(dx, dy);
            }
        }
        setImageMatrix(drawMatrix);
    }

    /**
     * Gives the shift for one axis: a picture that fits is centred, and a larger one is pulled in
     * so no gap shows at either edge. With viewSize 100, a span of 10..70 moves by 10, 20..220 by
     * -20, and -150..50 by 50.
     */
    private static float correction(float start, float end, int viewSize) {
        float length = end - start;
        if (length <= viewSize) {
            return (viewSize - length) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
