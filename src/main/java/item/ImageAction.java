/*
 * Keeps one photo's placement in canvas pixels (centre, longer side, tilt) and, separately, an
 * inner offset, scale and turn of the picture within its shape. Gestures go through translate,
 * scale and rotate, which change the inner values instead while the adjusting flag is set. draw
 * and contains both rebuild the shared box and shape through updateBox before using them. render
 * decodes the file once, keeps it, and stores the filtered result that draw paints. setPhoto drops
 * the decoded file so that the next render reads the new one.
 */
package item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.view.freestyle.template.Template;

import filter.Filter;
import filter.FilterList;
import render.FilterRenderer;

/**
 * One photo on the freestyle canvas: where it sits (centre, size of its longer side, tilt), how it
 * is drawn ({@link FreestyleStyle}) and what it is made from ({@link ViewConfig}).
 * <p>
 * translate, scale and rotate move the photo on the canvas. Between {@link #beginAdjust()} and
 * {@link #confirmAdjust()} / {@link #cancelAdjust()} they move the picture inside its shape
 * instead, and cancelling puts it back where it was. Two actions are equal when they show the same
 * picked image, so a photo can be found again from its image.
 */
public class ImageAction {
    /** The smallest longer side a photo can be scaled down to, in pixels. */
    private static final float MIN_SIZE = 32f;
    /** The widest border, as a part of the photo's longer side. */
    private static final float MAX_BORDER = 0.08f;

    private final ImageEntity image;
    private final ViewConfig config;
    private final FreestyleStyle style = new FreestyleStyle();

    /**
     * source is the decoded, upright file, kept so a later render only filters again. bitmap is
     * the latest filtered result and is what draw paints.
     */
    private Bitmap source;
    private Bitmap bitmap;

    /**
     * Centre in canvas pixels; size is the longer side of the box; rotation is in degrees
     * clockwise.
     */
    private float centerX;
    private float centerY;
    private float size;
    private float rotation;

    /**
     * The inner move is measured in the photo's untilted frame from the box centre. A contentScale
     * of 1 means the picture just covers the shape.
     */
    private float contentX;
    private float contentY;
    private float contentScale = 1f;
    private float contentRotation;
    private boolean adjusting;
    /**
     * Snapshot of the four inner values taken by beginAdjust; null outside an adjustment.
     */
    private float[] savedContent;

    /**
     * Reused on every call instead of allocated, so each user must rebuild them first, as draw and
     * contains do.
     */
    private final Matrix matrix = new Matrix();
    private final Path shape = new Path();
    private final RectF box = new RectF();

    /** The context is the screen the photo was picked on; the action keeps no reference to it. */
    public ImageAction(Context context, ImageEntity image) {
        this.image = image;
        // Starts from the picked image's path; setPhoto may later point it at another file.
        this.config = new ViewConfig(image.getPath());
    }

    public ImageEntity getImage() {
        return image;
    }

    public ViewConfig getConfig() {
        return config;
    }

    public FreestyleStyle getStyle() {
        return style;
    }

    /** The photo's own adjustments, or null when it uses the canvas's. */
    public FilterList getFilters() {
        return config.getFilters();
    }

    /** The filtered picture, or null until {@link #render} ran. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Puts the photo in a template slot on a canvas of the given size; any inner move is reset. */
    public void place(Template.Slot slot, int canvasWidth, int canvasHeight) {
        style.setEntity(slot);
        // Slot values are fractions of the canvas. A slot at 0.5, 0.5 with size 0.5 on a 1000x800
        // canvas gives a centre of 500, 400 and a size of 0.5 * 800 = 400, never less than 32.
        centerX = slot.getX() * canvasWidth;
        centerY = slot.getY() * canvasHeight;
        size = Math.max(MIN_SIZE, slot.getSize() * Math.min(canvasWidth, canvasHeight));
        rotation = slot.getRotation();
        // A new slot resets the inner move, so the picture starts centred and just covering the
        // shape.
        contentX = 0;
        contentY = 0;
        contentScale = 1f;
        contentRotation = 0;
    }

    /** Takes over the place, tilt and style of another photo, for replacing it. */
    public void copyPlacement(ImageAction other) {
        // The other photo's turns, flips and inner move are not taken over; this photo keeps its
        // own.
        centerX = other.centerX;
        centerY = other.centerY;
        size = other.size;
        rotation = other.rotation;
        style.setEntity(other.style.getEntity());
        style.setBorderColor(other.style.getBorderColor(), other.style.isBorderColorCustom());
        style.setBorderSize(other.style.getBorderSize());
        style.setShadow(other.style.hasShadow());
    }

    /** Moves the photo, or the picture inside its shape while adjusting. */
    public void translate(float dx, float dy) {
        if (adjusting) {
            // The move is on screen; inside the shape it is turned back by the photo's tilt.
            double rad = Math.toRadians(-rotation);
            contentX += (float) (dx * Math.cos(rad) - dy * Math.sin(rad));
            contentY += (float) (dx * Math.sin(rad) + dy * Math.cos(rad));
        } else {
            centerX += dx;
            centerY += dy;
        }
    }

    /** Scales the photo, or the picture inside its shape (never smaller than the shape). */
    public void scale(float factor) {
        // A zero or negative factor is ignored, since it would collapse or mirror the photo.
        if (factor <= 0) {
            return;
        }
        if (adjusting) {
            // The inner scale is clamped to 1..8: 6 times 2 gives 8, and 1.2 times 0.5 gives 1, so
            // the picture always covers its shape.
            contentScale = Math.max(1f, Math.min(8f, contentScale * factor));
        } else {
            size = Math.max(MIN_SIZE, size * factor);
        }
    }

    /** Turns the photo, or the picture inside its shape, by degrees clockwise. */
    public void rotate(float degrees) {
        if (adjusting) {
            // The remainder keeps the sign: -30 plus -350 gives -380, and -380 % 360 is -20. The
            // angle stays between -360 and 360 without being made positive.
            contentRotation = (contentRotation + degrees) % 360f;
        } else {
            rotation = (rotation + degrees) % 360f;
        }
    }

    /** Starts moving the picture inside its shape; the current inner place is kept for cancel. */
    public void beginAdjust() {
        adjusting = true;
        // A second call overwrites the snapshot, so a cancel returns to where the latest
        // adjustment began.
        savedContent = new float[]{contentX, contentY, contentScale, contentRotation};
    }

    public boolean isAdjusting() {
        return adjusting;
    }

    /** Keeps the inner move and goes back to moving the whole photo. */
    public void confirmAdjust() {
        adjusting = false;
        savedContent = null;
    }

    /** Puts the picture back where it was when adjusting began. */
    public void cancelAdjust() {
        // Outside an adjustment the snapshot is null, so a cancel only clears the flag.
        if (savedContent != null) {
            contentX = savedContent[0];
            contentY = savedContent[1];
            contentScale = savedContent[2];
            contentRotation = savedContent[3];
        }
        adjusting = false;
        savedContent = null;
    }

    /** True when the canvas point lies on the photo. */
    public boolean contains(float x, float y) {
        // The box is rebuilt because the size, the slot or the bitmap may have changed since the
        // last draw.
        updateBox();
        // The point is turned back by the tilt into the photo's frame and tested against the box
        // around the origin. With no tilt, a centre of 100, 100 and a 50 px square, the point 120,
        // 110 becomes 20, 10, which lies inside ±25.
        double rad = Math.toRadians(-rotation);
        float dx = x - centerX;
        float dy = y - centerY;
        float lx = (float) (dx * Math.cos(rad) - dy * Math.sin(rad));
        float ly = (float) (dx * Math.sin(rad) + dy * Math.cos(rad));
        return box.contains(lx, ly);
    }

    /** Scales the whole placement, for a canvas that changed size. */
    public void scalePlacement(float sx, float sy) {
        centerX *= sx;
        centerY *= sy;
        // The smaller factor keeps the photo's proportions: sx 2 and sy 1.5 scale the size by 1.5.
        size = Math.max(MIN_SIZE, size * Math.min(sx, sy));
        // The inner offset is scaled by the same factor as the size, so the picture keeps its spot
        // within the shape.
        contentX *= Math.min(sx, sy);
        contentY *= Math.min(sx, sy);
    }

    /**
     * Draws the photo cut to its shape, with its shadow and border, and the selection outline when
     * selectionPaint is given.
     */
    public void draw(Canvas canvas, Paint paint, Paint selectionPaint) {
        // Nothing is drawn before the first render or after the bitmap was recycled.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        updateBox();
        canvas.save();
        // From here on, drawing happens in the photo's frame: the origin is at its centre and the
        // axes are turned by the tilt. The final restore undoes this.
        canvas.translate(centerX, centerY);
        canvas.rotate(rotation);
        if (style.hasShadow()) {
            // The shadow is the shape offset down and right by 3% of the size, so 12 px for a 400
            // px photo. The caller's paint colour and style are put back because the same paint
            // then draws the bitmap.
            float offset = size * 0.03f;
            int color = paint.getColor();
            Paint.Style paintStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x66000000);
            canvas.save();
            canvas.translate(offset, offset);
            canvas.drawPath(shape, paint);
            canvas.restore();
            paint.setColor(color);
            paint.setStyle(paintStyle);
        }
        canvas.save();
        // The clip hides the parts of the covering picture that fall outside the shape. Restoring
        // right after removes the clip again, so the border stroke is not cut.
        canvas.clipPath(shape);
        canvas.drawBitmap(bitmap, contentMatrix(), paint);
        canvas.restore();
        if (style.getBorderColor() != 0 && style.getBorderSize() > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(style.getBorderColor());
            // At size 100 on a 400 px photo the width is 100 / 100 * 0.08 * 400 = 32 px, drawn
            // centred on the shape's outline.
            border.setStrokeWidth(style.getBorderSize() / 100f * MAX_BORDER * size);
            canvas.drawPath(shape, border);
        }
        if (selectionPaint != null) {
            // The outline is drawn in the photo's frame, so it turns with the photo.
            canvas.drawRect(box, selectionPaint);
        }
        canvas.restore();
    }

    /** The photo's box around its centre, from its size and the picture's turned shape. */
    private void updateBox() {
        // Shaped slots use a square. A photo slot follows the picture's proportions: size 400 with
        // a 1200x800 picture gives a height of 400 * 800 / 1200 ≈ 267. An odd number of quarter
        // turns swaps the two sides first.
        float w = size;
        float h = size;
        // Before the first render there is no bitmap, so even a photo slot uses a square.
        if (style.getEntity().getType() == Template.Slot.TYPE_PHOTO && bitmap != null) {
            boolean turned = style.getQuarterTurns() % 2 == 1;
            float pw = turned ? bitmap.getHeight() : bitmap.getWidth();
            float ph = turned ? bitmap.getWidth() : bitmap.getHeight();
            if (pw >= ph) {
                h = size * ph / pw;
            } else {
                w = size * pw / ph;
            }
        }
        box.set(-w / 2f, -h / 2f, w / 2f, h / 2f);
        shape.reset();
        int type = style.getEntity().getType();
        if (type == Template.Slot.TYPE_CIRCLE) {
            shape.addOval(box, Path.Direction.CW);
        } else if (type == Template.Slot.TYPE_ROUND_RECT) {
            // The corner radius is 18% of the shorter side, e.g. 72 px on a 400 px square.
            float r = Math.min(w, h) * 0.18f;
            shape.addRoundRect(box, r, r, Path.Direction.CW);
        } else {
            // Photo slots, and any type not handled above, get a plain rectangle.
            shape.addRect(box, Path.Direction.CW);
        }
    }

    /** Centres the turned and flipped picture on the box, covering it, then applies the inner move. */
    private Matrix contentMatrix() {
        // cover takes the larger of the two ratios, so the picture fills the box on both axes. A
        // 400x400 box and a 1200x800 picture give max(0.333, 0.5) = 0.5, a 600x400 picture whose
        // extra width the clip hides.
        boolean turned = style.getQuarterTurns() % 2 == 1;
        float pw = turned ? bitmap.getHeight() : bitmap.getWidth();
        float ph = turned ? bitmap.getWidth() : bitmap.getHeight();
        float cover = Math.max(box.width() / pw, box.height() / ph);
        matrix.reset();
        // The order matters. The bitmap is centred on the origin first, so that flipping and
        // turning happen about its middle. The inner scale, turn and offset come last, in the
        // box's frame.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(style.isFlippedHorizontal() ? -1f : 1f, style.isFlippedVertical() ? -1f : 1f);
        matrix.postRotate(90f * style.getQuarterTurns());
        matrix.postScale(cover * contentScale, cover * contentScale);
        matrix.postRotate(contentRotation);
        matrix.postTranslate(contentX, contentY);
        return matrix;
    }

    /** Points the photo at an edited copy (crop, drawing); it is decoded again on the next render. */
    public synchronized void setPhoto(String path) {
        // Synchronized with render so the path cannot change in the middle of a decode. bitmap
        // keeps showing the old picture until the next render.
        config.setPhoto(path);
        source = null;
    }

    /**
     * Decodes the file (once, longest side near maxSize, turned upright) and runs it through its
     * filter and adjustments; each one the photo lacks comes from the canvas's. Runs on a worker
     * thread. Returns the new picture, or null when the file cannot be read.
     */
    public synchronized Bitmap render(int maxSize, Filter canvasFilter, FilterList canvasFilters) {
        // source is reused on every later call, so maxSize only matters on the first render and on
        // the first render after setPhoto.
        if (source == null) {
            source = decode(config.getPhoto(), maxSize);
            if (source == null) {
                return null;
            }
        }
        Bitmap result = source;
        // The filter runs before the adjustments, and each falls back to the canvas's on its own.
        // With neither one set, result stays source itself.
        Filter[] chain = {config.getFilter() != null ? config.getFilter() : canvasFilter,
                config.getFilters() != null ? config.getFilters() : canvasFilters};
        for (Filter f : chain) {
            if (f != null) {
                // Each step's output is the input to the next.
                result = FilterRenderer.render(result, f);
            }
        }
        bitmap = result;
        return result;
    }

    private static Bitmap decode(String path, int maxSize) {
        // The first pass reads only the picture's size. An unreadable file leaves non-positive
        // sizes and gives null.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample size doubles while halving once more still stays at or above maxSize. For a
        // 4000 px side and a maxSize of 1000, 2000 ≥ 1000 gives 2, 1000 ≥ 1000 gives 4, and 500
        // stops the loop, so the picture decodes at 1000 px.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        int degrees = 0;
        try {
            // Only the three plain rotations turn the picture. Mirrored or other orientations, and
            // a failure to read the tags, leave it as decoded.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return decoded;
        }
        Matrix turn = new Matrix();
        turn.postRotate(degrees);
        // Makes a turned copy; true smooths the pixels while turning.
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), turn, true);
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at the image, so two actions of one image are equal wherever they
        // are placed. hashCode matches this.
        return o instanceof ImageAction && ((ImageAction) o).image.equals(image);
    }

    @Override
    public int hashCode() {
        return image.hashCode();
    }
}
