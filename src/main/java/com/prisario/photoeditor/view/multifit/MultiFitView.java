/*
 * Draws a square preview of the current photo using the shared MultiFitConfigure settings: the
 * background first, then the shadow, the photo and its border, then the frame. Settings given in
 * output pixels, such as the shadow radius, are scaled from the export size to the view size. The
 * frame drawable is loaded once per frame and cached until a different frame is set. Touches go to
 * a gesture detector that turns sideways flings into onSwitch calls, and nothing is drawn until
 * setConfigure is called.
 */
package com.prisario.photoeditor.view.multifit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.MultiFitPhoto;

import app.file.SettingsPrefs;
import app.frame.FrameUtils;

/**
 * Square preview of one multi-fit photo: the background, the photo fitted at the configured
 * scale with its shadow and border, and the frame on top, drawn by the same rules as the save
 * task. A horizontal fling asks the listener for the previous or next photo.
 */
public class MultiFitView extends View {
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private MultiFitConfigure configure;
    private MultiFitPhoto photo;
    private OnSwitchListener switchListener;
    /**
     * The frame whose drawable and size are cached below; drawFrame compares it by reference.
     */
    private FrameBean.Frame loadedFrame;
    private Drawable frameDrawable;
    private int[] frameSize;

    public MultiFitView(Context context) {
        this(context, null);
    }

    public MultiFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector receive the rest of the gesture;
                // without it no fling would be seen.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly vertical flings are left unhandled and fall through to the view's default
                // handling.
                if (switchListener == null || e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                // A leftward fling, with negative velocity, asks for the next photo, and a
                // rightward one asks for the previous photo.
                switchListener.onSwitch(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
    }

    public void setConfigure(MultiFitConfigure configure) {
        this.configure = configure;
        invalidate();
    }

    /** The photo shown; its preview bitmap may still be loading. */
    public void setPhoto(MultiFitPhoto photo) {
        this.photo = photo;
        invalidate();
    }

    public MultiFitPhoto getPhoto() {
        return photo;
    }

    public void setOnSwitchListener(OnSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public FrameBean.Frame getFrame() {
        return configure == null ? null : configure.getFrame();
    }

    /** Sets the frame drawn over every photo; null removes it. */
    public void setFrame(FrameBean.Frame frame) {
        if (configure != null) {
            // Without a configure the frame is not stored anywhere, so the call only redraws.
            configure.setFrame(frame);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example: with both sizes known, 1080 by 1500 measures as a 1080 square. An unspecified
        // height takes the width, and an unspecified width takes the height.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width
                : MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? height : Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing uses the shorter edge, so if the parent forces a non-square size, the content
        // sits in the top-left square.
        int size = Math.min(getWidth(), getHeight());
        if (configure == null || size <= 0) {
            return;
        }
        drawBackground(canvas, size);
        Bitmap bitmap = photo == null ? null : photo.getPreview();
        if (bitmap != null) {
            drawPhoto(canvas, bitmap, size);
        }
        drawFrame(canvas, size);
    }

    private void drawBackground(Canvas canvas, int size) {
        // With per-photo backgrounds, no background is drawn when there is no photo or when the
        // photo's blurred copy is not ready yet.
        Object background = configure.isSameBg() ? configure.getBgObject()
                : (photo == null ? null : photo.getBlurBackground());
        if (background instanceof Integer) {
            canvas.drawColor((Integer) background);
        } else if (background instanceof Drawable) {
            Drawable drawable = (Drawable) background;
            drawable.setBounds(0, 0, size, size);
            drawable.draw(canvas);
        } else if (background instanceof Shader) {
            paint.reset();
            paint.setShader((Shader) background);
            canvas.drawRect(0, 0, size, size, paint);
            // The shader is cleared so it does not linger on the paint that the shadow and border
            // reuse.
            paint.setShader(null);
        } else if (background instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) background;
            canvas.drawBitmap(bitmap, configure.getOutBgMatrix(bitmap, size, size), bitmapPaint);
        }
    }

    private void drawPhoto(Canvas canvas, Bitmap bitmap, int size) {
        Matrix matrix = configure.getOutBitmapMatrix(bitmap, size, size);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // rect now holds the photo's on-screen bounds, which the shadow and border both use.
        matrix.mapRect(rect);
        if (configure.getShadowSize() > 0 && configure.getShadowOpacity() > 0) {
            paint.reset();
            paint.setAntiAlias(true);
            // Example: opacity 50 gives an alpha of (int) 127.5 = 127.
            paint.setColor(ColorUtils.setAlphaComponent(configure.getShadowColor(),
                    (int) (configure.getShadowOpacity() / 100f * 255f)));
            // The save task blurs by output pixels; the preview scales the radius to its size.
            float radius = configure.getShadowSize() * size / (float) outputReference();
            // BlurMaskFilter rejects a radius of zero or less, hence the 0.5 floor. Example: a
            // shadow of 20 with a 2000 pixel export on a 1000 pixel view gives a radius of 10.
            paint.setMaskFilter(new BlurMaskFilter(Math.max(radius, 0.5f), BlurMaskFilter.Blur.SOLID));
            canvas.drawRect(rect, paint);
            paint.setMaskFilter(null);
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        int ratio = configure.getBorderWidthRatio();
        if (ratio > 0) {
            // Example: a 1000 pixel view with ratio 50 gives 1000 / 20 x 0.5 = 25 pixels.
            float width = size / 20f * ratio / 100f;
            // A stroke is centred on its path, so insetting by half the width keeps the border
            // inside the photo's bounds.
            rect.inset(width / 2f, width / 2f);
            paint.reset();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(configure.getBorderColor());
            paint.setStrokeWidth(width);
            canvas.drawRect(rect, paint);
        }
    }

    private void drawFrame(Canvas canvas, int size) {
        FrameBean.Frame frame = configure.getFrame();
        if (frame == null) {
            return;
        }
        if (frame.getColor() != 0) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            // A colour frame is a plain stroke one sixteenth of the edge wide, and no frame
            // drawable is loaded for it.
            drawable.setStroke(size / 16, frame.getColor());
            drawable.setBounds(0, 0, size, size);
            drawable.draw(canvas);
            return;
        }
        // The drawable is loaded only when the frame object changes, not on every draw.
        if (frame != loadedFrame) {
            loadedFrame = frame;
            frameDrawable = FrameUtils.loadFrameDrawable(getContext(), frame);
            frameSize = FrameUtils.getFrameSize(getContext(), frame);
        }
        if (frameDrawable == null || frameSize[0] <= 0 || frameSize[1] <= 0) {
            return;
        }
        // As in the save task: the frame is laid out at its own pixel size and scaled to the view.
        float scale = (1f > (float) frameSize[0] / frameSize[1] ? frameSize[1] : frameSize[0]) / (float) size;
        int scaledSize = (int) (size * scale + 0.5f);
        frameDrawable.setBounds(0, 0, scaledSize, scaledSize);
        canvas.save();
        canvas.scale(1f / scale, 1f / scale);
        frameDrawable.draw(canvas);
        canvas.restore();
    }

    /** The output edge the save task renders at, for scaling pixel settings to the preview. */
    private int outputReference() {
        int output = SettingsPrefs.getInstance().getExportSize();
        // Without an export size the ratio becomes 1, and pixel settings are used as view pixels.
        return output > 0 ? output : Math.min(getWidth(), getHeight());
    }

    /**
     * Told when the user flings the preview sideways.
     */
    public interface OnSwitchListener {
        /**
         * @param step 1 for the next photo, -1 for the previous one
         */
        void onSwitch(int step);
    }
}
