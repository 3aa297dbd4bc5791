/*
 * Image view that draws its picture through an image matrix. A fit matrix scales the drawable to
 * fit inside the view and centres it, and a working matrix starts from that fit and then takes the
 * pinch scaling. A scale gesture detector feeds pinches into the working matrix and tracks the
 * total zoom in scale, clamped between 1 and MAX_SCALE. Setting a drawable, a size change or
 * turning zoom off all rebuild the fit and put the zoom back to 1.
 */
package com.prisario.gallery.view.subscaleview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Large-picture view of the preview: pinch to zoom (up to 8x) when zooming is enabled, and back to
 * the fitted, centred picture with {@link #resetScaleAndCenter()}.
 */
public class ScaleImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 8f;

    private final Matrix fitMatrix = new Matrix();
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private boolean zoomEnabled = true;
    /**
     * Zoom relative to the fitted picture: 1 means fitted, and it always stays within
     * 1..MAX_SCALE.
     */
    private float scale = 1f;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new total is clamped, and the matrix gets only its ratio to the old total.
                // At scale 6, a pinch factor of 2 gives a target of 8 and a factor of 8/6, so the
                // cap is never passed.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                scale = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
        if (!zoomEnabled) {
            resetScaleAndCenter();
        }
    }

    /** True once a picture is set and the view has a size, so it can be shown fitted. */
    public boolean isReady() {
        Drawable d = getDrawable();
        return d != null && getWidth() > 0 && getHeight() > 0;
    }

    /** Back to the whole picture fitted and centred. */
    public void resetScaleAndCenter() {
        if (fitMatrix == null) {
            // Still inside the base constructor; onSizeChanged fits the picture later.
            return;
        }
        Drawable d = getDrawable();
        fitMatrix.reset();
        // Without a drawable, a laid-out size or an intrinsic size, the fit stays the identity
        // matrix.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // The smaller ratio fits the whole picture. A 1000x500 picture in a 500x500 view gives
            // min(0.5, 1) = 0.5, so it is drawn 500x250 and shifted down by (500 - 250) / 2 = 125.
            float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
            fitMatrix.setScale(fit, fit);
            fitMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fit) / 2f, (getHeight() - d.getIntrinsicHeight() * fit) / 2f);
        }
        scale = 1f;
        matrix.set(fitMatrix);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetScaleAndCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetScaleAndCenter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Once zoomed past the fit, the parent is asked not to intercept the rest of the gesture,
        // so an enclosing pager or scroller does not take it over.
        if (scale > 1f) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Consuming every event while zoom is on keeps the detector receiving the whole gesture,
        // from the first finger down.
        return true;
    }
}
