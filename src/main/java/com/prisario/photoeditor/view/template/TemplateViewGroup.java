/*
 * Builds a fixed-proportion collage. onMeasure sizes the group to the template's height-to-width
 * ratio within the space given, and onLayout cuts it into a near-square grid of SlotView children,
 * one per photo. Slots always occupy the first child indices, before any other child, and
 * measuring and layout rely on that split. Photos are decoded off the UI thread with a per-photo
 * token, so only the newest load is kept. Every SlotView reads the selected slot and the edit and
 * panel flags to decide touch handling, guides and outline, while the zoom, move, rotate and flip
 * methods change only the selected slot's own transform fields.
 */
package com.prisario.photoeditor.view.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.entity.TemplatePhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import app.file.SettingsPrefs;
import app.thread.ExecutorPools;
import filter.Filter;
import filter.FilterGroup;

/**
 * The template editor's canvas at the template's proportions: one slot per photo in a grid, each
 * photo filling its slot and movable, zoomable, rotatable and mirrorable inside it, with the
 * template's artwork (the "template" image of its unpacked folder) drawn over the photos. Other
 * children, such as the draw layer, cover the whole template above the slots. A tap
 * selects a slot; filters set while a slot is selected apply to its photo alone, otherwise to
 * every photo.
 */
public class TemplateViewGroup extends FrameLayout {
    /** Most photos a template holds. */
    public static final int MAX_PHOTOS = 9;
    /**
     * zoomIn multiplies the zoom by this factor and zoomOut divides by it; only zoomOut has a
     * floor, 0.2.
     */
    private static final float ZOOM_STEP = 1.1f;
    /**
     * A step is a share of the slot's width or height, not a pixel count.
     */
    private static final float MOVE_STEP = 0.05f;

    /**
     * Slot order is grid order, row by row, and matches child indices 0 to size - 1.
     */
    private final List<SlotView> slots = new ArrayList<>();
    /**
     * Newest load per photo; a result is applied only if its token is still the mapped one.
     */
    private final Map<TemplatePhoto, Object> loadTokens = new WeakHashMap<>();
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private TemplateBean.Template template;
    /**
     * The decoded artwork; null when there is none or the file could not be decoded.
     */
    private Bitmap overlay;
    private SlotView selectedView;
    private boolean editEnabled = true;
    /**
     * Starts true, so no outline shows until the panel is reported as shown.
     */
    private boolean panelHidden = true;
    private OnSelectListener selectListener;
    /**
     * These four fields hold edits applied to all photos at once; applyTemplateFilters gives them
     * to photos added or placed later.
     */
    private Filter filter;
    private int filterSetPosition;
    private FilterGroup adjustFilter;
    private Filter glitchFilter;

    public TemplateViewGroup(Context context) {
        this(context, null);
    }

    public TemplateViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Shows through any slot whose photo has not loaded yet.
        setBackgroundColor(Color.WHITE);
    }

    /** Uses the template's proportions and artwork; null gives a square without artwork. */
    public void setTemplate(TemplateBean.Template template) {
        this.template = template;
        // The old artwork is dropped first, so a template without an artwork file shows none.
        overlay = null;
        if (template != null && template.getUnzipPath() != null) {
            File file = new File(template.getUnzipPath(), "template");
            if (file.isFile()) {
                // Decoded on the calling thread, at full size; decodeFile returns null when the
                // file cannot be decoded, which leaves no artwork.
                overlay = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }
        requestLayout();
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /** Adds a slot for the photo, up to {@link #MAX_PHOTOS}. */
    public void addPhoto(TemplatePhoto photo) {
        // Photos beyond the cap are ignored without notice.
        if (slots.size() >= MAX_PHOTOS) {
            return;
        }
        // Filters go on before the first load so that load already includes them.
        applyTemplateFilters(photo);
        SlotView slot = new SlotView(getContext());
        slot.photo = photo;
        slots.add(slot);
        // Slots go below the other children (the draw layer), so drawings show over the photos.
        addView(slot, slots.size() - 1);
        loadPhoto(photo);
    }

    /** Puts the photo in the selected slot, or adds it when no slot is selected. */
    public void replacePhoto(TemplatePhoto photo) {
        if (selectedView == null) {
            addPhoto(photo);
            return;
        }
        applyTemplateFilters(photo);
        // The slot keeps its place and size and only its photo changes; resetTransform drops the
        // previous photo's zoom, offset, rotation and mirroring.
        selectedView.photo = photo;
        selectedView.resetTransform();
        loadPhoto(photo);
    }

    /** The photos in slot order. */
    public List<TemplatePhoto> getPhotos() {
        // Returns a new list on each call, so changing it does not change the slots.
        List<TemplatePhoto> photos = new ArrayList<>();
        for (SlotView slot : slots) {
            photos.add(slot.photo);
        }
        return photos;
    }

    public TemplatePhoto getSelectedPhoto() {
        return selectedView == null ? null : selectedView.photo;
    }

    /** Same as {@link #getSelectedPhoto()}. */
    public TemplatePhoto getCurrentPhoto() {
        return getSelectedPhoto();
    }

    public SlotView getSelectedView() {
        return selectedView;
    }

    /** Selects the slot showing photo, or clears the selection with null. */
    public void selectPhoto(TemplatePhoto photo) {
        // If several slots show the same photo, the last one wins; if none does, the selection is
        // cleared.
        SlotView found = null;
        for (SlotView slot : slots) {
            if (slot.photo == photo) {
                found = slot;
            }
        }
        select(found);
    }

    private void select(SlotView slot) {
        selectedView = slot;
        // Every slot redraws, because the old and the new selection both change their outline and
        // guides.
        for (SlotView view : slots) {
            view.invalidate();
        }
        if (selectListener != null) {
            // Called on every change, including one made in code through selectPhoto.
            selectListener.onSelect(slot == null ? null : slot.photo);
        }
    }

    /** While false, taps and drags do not change the slots (a full-screen panel is open). */
    public void setEditEnabled(boolean editEnabled) {
        // Each SlotView checks this on every touch event.
        this.editEnabled = editEnabled;
    }

    /** The selected slot is outlined only while its edit panel is shown. */
    public void setPanelHidden(boolean panelHidden) {
        this.panelHidden = panelHidden;
        for (SlotView view : slots) {
            view.invalidate();
        }
    }

    /** Lays the slots out again, e.g. after photos were added. */
    public void updateLayout() {
        requestLayout();
        invalidate();
    }

    public void zoomIn() {
        if (selectedView != null) {
            selectedView.zoom *= ZOOM_STEP;
            selectedView.invalidate();
        }
    }

    public void zoomOut() {
        if (selectedView != null) {
            // Example: 1.0 / 1.1 gives about 0.909; once the result would fall below 0.2, the zoom
            // stays at 0.2.
            selectedView.zoom = Math.max(0.2f, selectedView.zoom / ZOOM_STEP);
            selectedView.invalidate();
        }
    }

    public void moveUp() {
        move(0, -MOVE_STEP);
    }

    public void moveDown() {
        move(0, MOVE_STEP);
    }

    public void moveLeft() {
        move(-MOVE_STEP, 0);
    }

    public void moveRight() {
        move(MOVE_STEP, 0);
    }

    /** Moves the selected photo by a share of its slot size. */
    private void move(float dx, float dy) {
        if (selectedView != null) {
            // Offsets are in pixels, so the step is converted with the slot's current size: dx
            // 0.05 on a 300 px wide slot adds 15 px.
            selectedView.offsetX += dx * selectedView.getWidth();
            selectedView.offsetY += dy * selectedView.getHeight();
            selectedView.invalidate();
        }
    }

    /** Free rotation of the selected photo in degrees; guides show until {@link #endRotate()}. */
    public void setRotate(float degrees) {
        if (selectedView != null) {
            // Replaces the free angle rather than adding to it; onDraw adds the quarter turns,
            // which are kept separately.
            selectedView.rotate = degrees;
            // The guides stay on until endRotate, which clears them on every slot.
            selectedView.rotating = true;
            selectedView.invalidate();
        }
    }

    public void resetRotate() {
        if (selectedView != null) {
            selectedView.rotate = 0;
            // Clears both the free angle and the quarter turns, but leaves zoom, offset and
            // mirroring as they are.
            selectedView.quarterTurns = 0;
            selectedView.invalidate();
        }
    }

    /** Hides the rotation guides. */
    public void endRotate() {
        for (SlotView slot : slots) {
            slot.rotating = false;
            slot.invalidate();
        }
    }

    public void rotate90() {
        if (selectedView != null) {
            // Cycles 0, 1, 2, 3, 0; each step adds 90 degrees to the free angle in onDraw.
            selectedView.quarterTurns = (selectedView.quarterTurns + 1) % 4;
            selectedView.invalidate();
        }
    }

    public void flipHorizontal() {
        if (selectedView != null) {
            selectedView.flipHorizontal = !selectedView.flipHorizontal;
            selectedView.invalidate();
        }
    }

    public void flipVertical() {
        if (selectedView != null) {
            selectedView.flipVertical = !selectedView.flipVertical;
            selectedView.invalidate();
        }
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    /** Filters the selected photo, or every photo when none is selected. */
    public void applyFilter(Filter filter, int filterSetPosition) {
        TemplatePhoto selected = getSelectedPhoto();
        // With a slot selected, only its photo changes, and the all-photo filter stays for photos
        // added later; the adjust and glitch setters follow the same rule.
        if (selected != null) {
            selected.setFilter(filter, filterSetPosition);
            loadPhoto(selected);
            return;
        }
        this.filter = filter;
        this.filterSetPosition = filterSetPosition;
        for (SlotView slot : slots) {
            slot.photo.setFilter(filter, filterSetPosition);
            loadPhoto(slot.photo);
        }
    }

    public FilterGroup getAdjustFilter() {
        return adjustFilter;
    }

    /** Adjusts the selected photo, or every photo when none is selected. */
    public void applyAdjustFilter(FilterGroup adjustFilter) {
        TemplatePhoto selected = getSelectedPhoto();
        if (selected != null) {
            selected.setAdjustFilter(adjustFilter);
            loadPhoto(selected);
            return;
        }
        this.adjustFilter = adjustFilter;
        for (SlotView slot : slots) {
            slot.photo.setAdjustFilter(adjustFilter);
            loadPhoto(slot.photo);
        }
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    /** Applies the glitch effect to the selected photo, or to every photo when none is selected. */
    public void setGlitchFilter(Filter glitchFilter) {
        TemplatePhoto selected = getSelectedPhoto();
        if (selected != null) {
            selected.setGlitchFilter(glitchFilter);
            loadPhoto(selected);
            return;
        }
        this.glitchFilter = glitchFilter;
        for (SlotView slot : slots) {
            slot.photo.setGlitchFilter(glitchFilter);
            loadPhoto(slot.photo);
        }
    }

    private void applyTemplateFilters(TemplatePhoto photo) {
        // Only edits that were set are copied; null ones leave the photo's own values in place.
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

    /** Decodes the photo at preview size through its filters on the IO executor. */
    public void loadPhoto(final TemplatePhoto photo) {
        final int size = SettingsPrefs.getInstance().getPreviewSize();
        final Context context = getContext().getApplicationContext();
        // The request is built on the calling thread; only the blocking get runs on the IO
        // executor.
        final RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(photo.getRealPath()).override(size)
                .transform(photo.getTransformation());
        final Object token = new Object();
        // A newer load replaces this token, so the load started last wins even if an older one
        // finishes after it.
        loadTokens.put(photo, token);
        ExecutorPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Any failure leaves bitmap null and is only logged; the slot keeps showing
                    // its previous bitmap.
                    bitmap = request.submit().get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // No relayout is needed, because slot sizes come from the grid and not
                        // from the bitmap.
                        if (result != null && loadTokens.get(photo) == token) {
                            photo.setBitmap(result);
                            // Several slots may show the same photo, and each of them redraws.
                            for (SlotView slot : slots) {
                                if (slot.photo == photo) {
                                    slot.invalidate();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The height-to-width ratio; it is 1, a square, without a template or when either size is
        // zero.
        float ratio = template != null && template.getWidth() > 0 && template.getHeight() > 0
                ? template.getHeight() / (float) template.getWidth() : 1f;
        int width = maxWidth;
        // The width is filled first. A 1080x1920 template at width 720 gives height 1280; if only
        // 1000 is allowed, the height becomes 1000 and the width round(1000 / 1.778) = 563.
        int height = Math.round(width * ratio);
        // An UNSPECIFIED height puts no limit on the size, so the ratio's height is kept.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > maxHeight) {
            height = maxHeight;
            width = Math.round(height / ratio);
        }
        int[] grid = grid(slots.size());
        for (SlotView slot : slots) {
            // Each slot is measured at one grid cell's size; onLayout may still give a slot in a
            // short last row a wider frame.
            slot.measure(MeasureSpec.makeMeasureSpec(width / grid[1], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height / grid[0], MeasureSpec.EXACTLY));
        }
        // Children after the slots, such as the draw layer, are measured at the full template
        // size.
        for (int i = slots.size(); i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int[] grid = grid(slots.size());
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < slots.size(); i++) {
            int row = i / grid[1];
            int column = i % grid[1];
            // The last row's slots share its width when it is not full.
            int inRow = Math.min(grid[1], slots.size() - row * grid[1]);
            // Example with 5 slots in 900x600: the grid is 2 rows by 3 columns. Slot 3 is in row
            // 1, column 0, with inRow min(3, 2) = 2, so it gets (0, 300)-(450, 600) and slot 4
            // gets (450, 300)-(900, 600). Integer division can leave a few pixels at the right and
            // bottom edges uncovered.
            int slotWidth = width / inRow;
            int slotHeight = height / grid[0];
            int l = column * slotWidth;
            int t = row * slotHeight;
            slots.get(i).layout(l, t, l + slotWidth, t + slotHeight);
        }
        // The other children (the draw layer) cover the whole template.
        for (int i = slots.size(); i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, width, height);
        }
    }

    /** Rows and columns for count slots: the smallest near-square grid. */
    private static int[] grid(int count) {
        // Examples: 0 or 1 slot gives 1x1, 2 gives one row of 2, 5 gives 2 rows of 3, and 9 gives
        // 3x3.
        int columns = Math.max(1, (int) Math.ceil(Math.sqrt(count)));
        int rows = Math.max(1, (int) Math.ceil(count / (double) columns));
        return new int[]{rows, columns};
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after every child, so the artwork covers the slots and the other children alike,
        // stretched to the whole view.
        super.dispatchDraw(canvas);
        if (overlay != null) {
            canvas.drawBitmap(overlay, null, new RectF(0, 0, getWidth(), getHeight()), overlayPaint);
        }
    }

    /**
     * Told when a tap selects a photo or clears the selection.
     */
    public interface OnSelectListener {
        /**
         * @param photo the selected photo, or null when none is selected
         */
        void onSelect(TemplatePhoto photo);
    }

    /**
     * One slot: draws its photo to cover the slot, then applies the slot's zoom, offset, quarter
     * turns, free rotation and mirroring; a drag moves the photo.
     */
    public class SlotView extends View {
        private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GestureDetector gestureDetector;
        /**
         * The per-slot transform that onDraw applies: offsets are pixels from the slot centre,
         * rotate is in degrees, and quarterTurns runs 0 to 3.
         */
        private TemplatePhoto photo;
        private float zoom = 1f;
        private float offsetX;
        private float offsetY;
        private float rotate;
        private int quarterTurns;
        private boolean flipHorizontal;
        private boolean flipVertical;
        /**
         * True while the rotation bar is in use; the selected slot then draws thirds guides.
         */
        private boolean rotating;

        SlotView(Context context) {
            super(context);
            // This paint only draws strokes: the guides and the selection outline.
            linePaint.setStyle(Paint.Style.STROKE);
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Taking the down event is needed for the detector to report the tap or drag
                    // that follows.
                    return editEnabled;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Tapping the selected slot again clears the selection; tapping another slot
                    // moves the selection there.
                    select(selectedView == SlotView.this ? null : SlotView.this);
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Only the selected slot can be dragged; in other slots the drag is not
                    // consumed.
                    if (selectedView != SlotView.this) {
                        return false;
                    }
                    // Scroll distances are the previous position minus the current one, so
                    // subtracting them moves the photo with the finger.
                    offsetX -= distanceX;
                    offsetY -= distanceY;
                    invalidate();
                    return true;
                }
            });
        }

        /** The free rotation in degrees, as set by the rotation bar. */
        public float getRotate() {
            return rotate;
        }

        public TemplatePhoto getPhoto() {
            return photo;
        }

        void resetTransform() {
            zoom = 1f;
            offsetX = 0;
            offsetY = 0;
            rotate = 0;
            quarterTurns = 0;
            flipHorizontal = false;
            flipVertical = false;
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // When editing is off, every event is refused and no tap or drag reaches the detector.
            return editEnabled && gestureDetector.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Bitmap bitmap = photo == null ? null : photo.getBitmap();
            int w = getWidth();
            int h = getHeight();
            canvas.save();
            // The clip keeps a zoomed or moved photo inside its own slot.
            canvas.clipRect(0, 0, w, h);
            if (bitmap != null) {
                // With an odd number of quarter turns the bitmap's sides swap on screen, so width
                // and height swap for the cover scale.
                boolean turned = quarterTurns % 2 == 1;
                float bw = turned ? bitmap.getHeight() : bitmap.getWidth();
                float bh = turned ? bitmap.getWidth() : bitmap.getHeight();
                // The smallest scale that covers the slot, times zoom. A 600x400 bitmap in a
                // 300x400 slot gives max(0.5, 1) = 1; after one quarter turn it is max(300/400,
                // 400/600) = 0.75.
                float cover = Math.max(w / bw, h / bh) * zoom;
                Matrix matrix = new Matrix();
                // The steps run in order on the bitmap centred at the origin: mirror, rotate,
                // scale, then move to the slot centre plus the drag offset. Mirroring before
                // rotation flips along the photo's own axes, not the screen's.
                matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
                matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
                matrix.postRotate(quarterTurns * 90 + rotate);
                matrix.postScale(cover, cover);
                matrix.postTranslate(w / 2f + offsetX, h / 2f + offsetY);
                canvas.drawBitmap(bitmap, matrix, bitmapPaint);
            }
            canvas.restore();
            float density = getResources().getDisplayMetrics().density;
            if (rotating && selectedView == this) {
                linePaint.setStrokeWidth(density);
                linePaint.setColor(0x99FFFFFF);
                // Two lines each way split the slot into thirds.
                for (int i = 1; i < 3; i++) {
                    canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, linePaint);
                    canvas.drawLine(0, h * i / 3f, w, h * i / 3f, linePaint);
                }
            }
            if (selectedView == this && !panelHidden) {
                linePaint.setStrokeWidth(density * 3);
                linePaint.setColor(0xFF3D8BFF);
                // Inset by half the 3 dp stroke, so the whole outline stays inside the slot.
                canvas.drawRect(density * 1.5f, density * 1.5f, w - density * 1.5f, h - density * 1.5f, linePaint);
            }
        }
    }
}
