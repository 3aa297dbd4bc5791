/*
 * Shows a picture fitted and centred, and lets a pinch or setScale zoom it between 1x and 4x
 * around a focus point. baseMatrix holds the fit, and each zoom rebuilds drawMatrix from it, so
 * scale is always an absolute factor over the fitted size. A new drawable or a new view size
 * refits the picture and returns it to 1x. The animated flag starts or stops an Animatable
 * drawable, both at once and for each later drawable.
 */
package com.prisario.gallery.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view for animated or plain pictures in the preview that zooms with a pinch, between 1x
 * (the picture fitted and centred) and 4x.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    /**
     * Identity when there is no drawable, no view size yet, or a drawable without intrinsic size,
     * so the picture is then drawn unscaled at the top left.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Always between 1 and 4, since every path into applyScale either clamps or passes 1.
     */
    private float scale = 1f;
    /** Whether an animated picture (a GIF or animated WebP) plays; a still one ignores it. */
    private boolean animated;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new scale is the old one times the gesture factor, clamped; 3.5 times 1.5
                // would give 5.25 and becomes 4.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                applyScale(target, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** Zooms to scale around the centre; 1 shows the whole picture. */
    public void setScale(float scale) {
        applyScale(Math.max(1f, Math.min(MAX_SCALE, scale)), getWidth() / 2f, getHeight() / 2f);
    }

    /** Plays (true) or stops (false) the picture when it is animated, now and for later pictures. */
    public void setAnimated(boolean animated) {
        this.animated = animated;
        applyAnimation(getDrawable());
    }

    private void applyAnimation(Drawable drawable) {
        if (drawable instanceof Animatable) {
            if (animated) {
                ((Animatable) drawable).start();
            } else {
                ((Animatable) drawable).stop();
            }
        }
    }

    public float getScale() {
        return scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (scale > 1f) {
            // Once zoomed in, a parent such as a pager or a list can no longer take the touch
            // stream away.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Consumes every event so the detector sees the whole gesture.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (baseMatrix == null) {
            // Called from the parent constructor before the fields are set; onSizeChanged fits it later.
            return;
        }
        updateBaseMatrix();
        // A newly set picture follows the current animated flag.
        applyAnimation(drawable);
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // The smaller ratio makes the whole picture fit; a 2000x1000 picture in a 1080x1920
            // view gives fit 0.54, a 1080x540 image and a vertical offset of 690.
            float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
            baseMatrix.setScale(fit, fit);
            baseMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fit) / 2f, (getHeight() - d.getIntrinsicHeight() * fit) / 2f);
        }
        // Any refit drops back to 1x, so a zoom never carries over to another picture or size.
        applyScale(1f, getWidth() / 2f, getHeight() / 2f);
    }

    private void applyScale(float target, float focusX, float focusY) {
        scale = target;
        drawMatrix.set(baseMatrix);
        // Scaling around the focus keeps the point under the fingers in place.
        drawMatrix.postScale(scale, scale, focusX, focusY);
        setImageMatrix(drawMatrix);
    }
}
