/*
 * Draws a vertical strip of photos, one full-width cell per photo, and measures its own height as
 * the sum of the cells. Photos are decoded off the UI thread by loadPhoto. Each result is accepted
 * on the UI thread only if it is still the newest load for that photo, and it may trigger a new
 * layout, since cell heights follow the bitmap's proportions. layoutCells rebuilds the cells list
 * from photos, and drawing, hit testing and scrolling all match the two lists by index. All-photo
 * edits are stored both on each photo and on the view, so photos added later inherit them.
 */
package com.prisario.photoeditor.view.stitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.prisario.photoeditor.entity.StitchPhoto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import app.file.SettingsPrefs;
import app.thread.ExecutorPools;
import filter.Filter;
import filter.FilterSet;

/**
 * The stitch editor's canvas: the photos one below the other at the view's width, each in a cell
 * whose padding (the border width) shows the border colour or, with no border colour, the cell's
 * background. A tap selects a photo; filters set while a photo is selected apply to it alone,
 * otherwise to every photo.
 */
public class StitchView extends View {
    /**
     * photos and cells are parallel lists: after the last layoutCells, cells.get(i) is the
     * rectangle of photos.get(i).
     */
    private final List<StitchPhoto> photos = new ArrayList<>();
    private final List<RectF> cells = new ArrayList<>();
    /**
     * Holds the newest load per photo; a finished load is used only if its token is still the
     * mapped one. Weak keys let photos that are no longer referenced drop out.
     */
    private final Map<StitchPhoto, Object> loadTokens = new WeakHashMap<>();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private StitchPhoto currentPhoto;
    private OnPhotoSelectListener selectListener;
    private int borderColor = Color.TRANSPARENT;
    /**
     * Border width as a 0..100 percent value; paddingFor turns it into pixels.
     */
    private int borderRatio;
    /**
     * These four fields hold edits last applied to all photos at once, so applyStitchFilters can
     * hand them to photos added later. Edits made while a single photo is selected never change
     * them.
     */
    private Filter filter;
    private int filterSetPosition;
    private FilterSet adjustFilter;
    private Filter glitchFilter;

    public StitchView(Context context) {
        this(context, null);
    }

    public StitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector see the rest of the gesture
                // and report the tap.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                StitchPhoto hit = photoAt(e.getX(), e.getY());
                // Tapping the selected photo again, or tapping where there is no cell, clears the
                // selection.
                setCurrentPhoto(hit == currentPhoto ? null : hit);
                return true;
            }
        });
    }

    /** Shows these photos, in order, and loads them. */
    public void setPhotos(List<StitchPhoto> list) {
        // Replacing the list drops the selection without telling the listener, unlike
        // setCurrentPhoto.
        photos.clear();
        photos.addAll(list);
        currentPhoto = null;
        for (StitchPhoto photo : photos) {
            // Each photo is laid out again once its bitmap arrives; until then its cell is square.
            loadPhoto(photo, true, false);
        }
        requestLayout();
    }

    /** The live photo list; reordering it and calling {@link #swapPhoto()} moves the photos. */
    public List<StitchPhoto> getPhotos() {
        // Returns the live list, not a copy, so any change to it is seen by layout, drawing and
        // hit testing.
        return photos;
    }

    public void addPhoto(StitchPhoto photo) {
        photos.add(photo);
        // Filters go on before the first load so that load already includes them. No layout is
        // requested here: the load requests one when the bitmap arrives, and onDraw rebuilds the
        // cells if it runs first.
        applyStitchFilters(photo);
        loadPhoto(photo, true, true);
    }

    public void deletePhoto(StitchPhoto photo) {
        // The next measure rebuilds cells, or onDraw does when it sees that the counts differ.
        photos.remove(photo);
        if (currentPhoto == photo) {
            setCurrentPhoto(null);
        }
        requestLayout();
        invalidate();
    }

    /** Lays the photos out again after their list was reordered. */
    public void swapPhoto() {
        requestLayout();
        invalidate();
    }

    public StitchPhoto getCurrentPhoto() {
        return currentPhoto;
    }

    /** Selects a photo, or clears the selection with null, and tells the listener. */
    public void setCurrentPhoto(StitchPhoto photo) {
        currentPhoto = photo;
        // A redraw is enough, because the selection changes only the outline and not the cell
        // sizes.
        invalidate();
        if (selectListener != null) {
            selectListener.onPhotoSelected(photo);
        }
    }

    public void setOnPhotoSelectListener(OnPhotoSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Decodes the photo at preview size through its edits on the IO executor.
     *
     * @param relayout true when the photo's proportions may have changed
     * @param reveal   true to scroll the photo into view once it is loaded
     */
    public void loadPhoto(final StitchPhoto photo, final boolean relayout, final boolean reveal) {
        // Redraws at once. The photo keeps its previous bitmap until a new one is accepted below.
        invalidate();
        // The request is built on the calling thread; only the blocking submit().get() runs on the
        // IO executor.
        final int size = SettingsPrefs.getInstance().getPreviewSize();
        final Context context = getContext().getApplicationContext();
        final RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(photo.getRealPath()).override(size)
                .transform(photo.getTransformation());
        final Object token = new Object();
        // Replaces any earlier token, so an earlier load that finishes after this one is
        // discarded.
        loadTokens.put(photo, token);
        ExecutorPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Blocks this worker until the decode ends. Any failure leaves bitmap null and
                    // is only logged.
                    bitmap = request.submit().get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                // Moves back to the UI thread, where photos, cells and the photo's bitmap are read
                // and changed.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped when the load failed, when the photo was removed
                        // meanwhile, or when a newer load for it has started.
                        if (result == null || !photos.contains(photo) || loadTokens.get(photo) != token) {
                            return;
                        }
                        photo.setBitmap(result);
                        if (relayout) {
                            requestLayout();
                        }
                        invalidate();
                        if (reveal) {
                            // Posted again so it runs after this callback, which gives the layout
                            // requested above a chance to update cells; revealPhoto checks the
                            // index either way.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    revealPhoto(photo);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void revealPhoto(StitchPhoto photo) {
        int index = photos.indexOf(photo);
        // cells can lag behind photos until the next layout, hence the bounds check.
        if (index >= 0 && index < cells.size()) {
            RectF cell = cells.get(index);
            // Asks the parent views to scroll this cell into view.
            requestRectangleOnScreen(new Rect((int) cell.left, (int) cell.top, (int) cell.right, (int) cell.bottom));
        }
    }

    public int getBorderColor() {
        return borderColor;
    }

    /** Colour of the cell padding; transparent shows each cell's background there instead. */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public int getBorderRatio() {
        return borderRatio;
    }

    /** Border width, 0..100 percent of one twentieth of the view width. */
    public void setBorderRatio(int borderRatio) {
        // Padding changes every cell's height, so the view needs a new measure and not just a
        // redraw.
        this.borderRatio = borderRatio;
        requestLayout();
        invalidate();
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    /** Filters the selected photo, or every photo when none is selected. */
    public void setFilter(Filter filter, int filterSetPosition) {
        // With a photo selected, only that photo changes, and the view's all-photo filter stays as
        // it was for photos added later; setAdjustFilter and setGlitchFilter follow the same rule.
        if (currentPhoto != null) {
            currentPhoto.setFilter(filter, filterSetPosition);
            loadPhoto(currentPhoto, false, false);
            return;
        }
        this.filter = filter;
        this.filterSetPosition = filterSetPosition;
        for (StitchPhoto photo : photos) {
            photo.setFilter(filter, filterSetPosition);
            // Reloaded with relayout false, so cell sizes are left as they are.
            loadPhoto(photo, false, false);
        }
    }

    public FilterSet getAdjustFilter() {
        return adjustFilter;
    }

    /** Adjusts the selected photo, or every photo when none is selected. */
    public void setAdjustFilter(FilterSet adjustFilter) {
        if (currentPhoto != null) {
            currentPhoto.setAdjustFilter(adjustFilter);
            loadPhoto(currentPhoto, false, false);
            return;
        }
        this.adjustFilter = adjustFilter;
        for (StitchPhoto photo : photos) {
            photo.setAdjustFilter(adjustFilter);
            loadPhoto(photo, false, false);
        }
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    /** Applies the glitch effect to the selected photo, or to every photo when none is selected. */
    public void setGlitchFilter(Filter glitchFilter) {
        if (currentPhoto != null) {
            currentPhoto.setGlitchFilter(glitchFilter);
            loadPhoto(currentPhoto, false, false);
            return;
        }
        this.glitchFilter = glitchFilter;
        for (StitchPhoto photo : photos) {
            photo.setGlitchFilter(glitchFilter);
            loadPhoto(photo, false, false);
        }
    }

    /** A photo added later gets the filters set for all photos. */
    private void applyStitchFilters(StitchPhoto photo) {
        // Only edits that were set are copied; a null one leaves the photo's own value in place.
        if (filter != null) {
            photo.setFilter(filter, filterSetPosition);
        }
        if (adjustFilter != null) {
            photo.setAdjustFilter(adjustFilter);
        }
        if (glitchFilter != null) {
            photo.setGlitchFilter(glitchFilter);
        }
    }

    /** The padding of every cell at the given width. */
    private float paddingFor(int width) {
        // Example: width 1000 and ratio 50 give 1000 / 20 * 50 / 100 = 25 px on each side; ratio
        // 100 gives a full twentieth of the width.
        return width / 20f * borderRatio / 100f;
    }

    /** Lays the cells out at width and returns the total height. */
    private int layoutCells(int width) {
        cells.clear();
        float padding = paddingFor(width);
        float top = 0;
        // Photos are scaled to the width left between the left and right padding.
        float inner = width - 2 * padding;
        for (StitchPhoto photo : photos) {
            Bitmap bitmap = photo.getBitmap();
            // The height keeps the bitmap's proportions. With inner 950 and a 400x300 bitmap it is
            // 712.5, so the cell is 762.5 tall with padding 25. A photo that is not loaded yet
            // gets a square.
            float height = bitmap == null ? inner : inner * bitmap.getHeight() / bitmap.getWidth();
            cells.add(new RectF(0, top, width, top + height + 2 * padding));
            top += height + 2 * padding;
        }
        // Rounded up so the integer height never cuts off the last cell.
        return (int) Math.ceil(top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec whatever its mode; the height is the sum of the cells,
        // but no less than the suggested minimum.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, Math.max(layoutCells(width), getSuggestedMinimumHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to the default View handling only when the detector does not consume the
        // event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private StitchPhoto photoAt(float x, float y) {
        // Bounded by both lists, because cells may be stale after photos changed.
        for (int i = 0; i < cells.size() && i < photos.size(); i++) {
            if (cells.get(i).contains(x, y)) {
                return photos.get(i);
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // A photo was added or removed since the last measure, so the cells are rebuilt at the
        // current width to keep the indexed lookup below in range. The view's own height changes
        // only at the next measure.
        if (cells.size() != photos.size()) {
            layoutCells(width);
        }
        float padding = paddingFor(width);
        for (int i = 0; i < photos.size(); i++) {
            StitchPhoto photo = photos.get(i);
            RectF cell = cells.get(i);
            // Layer order is background, then the border colour over the whole cell, then the
            // photo in the inner rectangle. So the background shows only when the border colour is
            // transparent or the padding is 0.
            drawBackground(canvas, photo, cell);
            if (padding > 0 && borderColor != Color.TRANSPARENT) {
                paint.reset();
                paint.setColor(borderColor);
                canvas.drawRect(cell, paint);
            }
            Bitmap bitmap = photo.getBitmap();
            RectF inner = new RectF(cell.left + padding, cell.top + padding, cell.right - padding, cell.bottom - padding);
            if (bitmap != null) {
                // A null source rectangle stretches the whole bitmap into inner. That keeps its
                // proportions when the cell was laid out from this same bitmap.
                canvas.drawBitmap(bitmap, null, inner, bitmapPaint);
            }
            if (photo == currentPhoto) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                // A 3 dp stroke centred on the photo's edge.
                paint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
                paint.setColor(0xFF3D8BFF);
                canvas.drawRect(inner, paint);
            }
        }
    }

    private void drawBackground(Canvas canvas, StitchPhoto photo, RectF cell) {
        Bitmap image = photo.getBackgroundImage();
        if (image == null) {
            paint.reset();
            paint.setColor(photo.getBackgroundColor());
            canvas.drawRect(cell, paint);
            return;
        }
        // Centre-crop scale: for a 1000x800 cell and a 500x500 image, s = max(2, 1.6) = 2. That
        // gives 1000x1000, shifted up by 100 and clipped to the cell.
        float s = Math.max(cell.width() / image.getWidth(), cell.height() / image.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(s, s);
        matrix.postTranslate(cell.left + (cell.width() - image.getWidth() * s) / 2f,
                cell.top + (cell.height() - image.getHeight() * s) / 2f);
        // save and restore undo the clip, so later cells draw without it.
        canvas.save();
        canvas.clipRect(cell);
        canvas.drawBitmap(image, matrix, bitmapPaint);
        canvas.restore();
    }

    /**
     * Told when a tap selects a photo or clears the selection.
     */
    public interface OnPhotoSelectListener {
        /**
         * @param photo the selected photo, or null when none is selected
         */
        void onPhotoSelected(StitchPhoto photo);
    }
}
