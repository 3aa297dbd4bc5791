/*
 * Keeps the photos in a list whose order matches the template's cells, and one CollageItem per
 * shown photo, drawn in cell i. applyTemplate rebuilds the items and reuses each existing item by
 * photo identity; layoutItems turns the template's 0..1 cell rectangles into view pixels using
 * padding and spacing. Touches become taps, drags or swap choices in onTouchEvent and onTap. Photo
 * changes call render, which captures the collage-wide filters and renders the photos one after
 * another on a single shared worker, posting redraws back to the UI thread. busyCount counts
 * render jobs still running, and the listener hears selection changes, photo changes and busy
 * changes.
 */
package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.view.collage.template.Template;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.file.SettingsPrefs;
import filter.Filter;
import filter.FilterGroup;
import model.CollageItem;

/**
 * The collage canvas: the photos laid out in the cells of a template, with outer padding, spacing
 * between cells, rounded corners and an optional coloured border. A tap selects a cell (the host
 * then shows its tools), a drag moves the selected photo inside its cell, and after
 * {@link #startSwap()} the next tapped cell swaps photos with the selected one.
 * <p>
 * Filters, adjustments and glitch effects go to the selected photo, or to the whole collage when
 * no photo is selected; the photos are then rendered again on a worker thread, during which
 * {@link #isBusy()} is true.
 */
public class CollageView extends View {
    /** Padding, spacing and corner are kept as 0..100; these are their largest sizes as a part of the shorter side. */
    private static final float MAX_PADDING = 0.08f;
    /**
     * Example: padding 50 on a 1000 px short side gives 0.5 * 0.08 * 1000 = 40 px.
     */
    private static final float MAX_SPACE = 0.06f;
    private static final float MAX_RADIUS = 0.12f;
    private static final float MAX_BORDER = 0.03f;

    /** One worker, so renders finish in the order they were asked for. */
    private static final ExecutorService RENDER_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        // A daemon thread does not keep the process alive once everything else has stopped.
        Thread thread = new Thread(r, "collage-render");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The order here is the cell order: photos[i] goes into template cell i.
     */
    private final List<CollagePhoto> photos = new ArrayList<>();
    /**
     * Never longer than photos or the template's cells; items[i] is laid out in cell i.
     */
    private final List<CollageItem> items = new ArrayList<>();
    private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;

    private Template template;
    private CollageItem selectedItem;
    private OnCollageListener listener;

    private int padding;
    private int space;
    private int radius;
    private int borderColor;
    private boolean customBorderColor;
    private int borderWidth;

    private Filter filter;
    private int filterSetPosition;
    private FilterGroup filterGroup;
    private Filter glitchFilter;

    private boolean swapping;
    private boolean pickMode;
    private boolean borderVisible = true;
    private boolean handleVisible = true;
    private boolean dragEnabled = true;
    private boolean selectionVisible = true;
    private boolean photoSelectable = true;
    /**
     * Render jobs started and not yet finished; isBusy is true while it is above 0.
     */
    private int busyCount;

    private CollageItem touchItem;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public CollageView(Context context) {
        this(context, null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A finger must move farther than this before a touch can become a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(2f * density);
        selectionPaint.setColor(0xFFFF4F6A);
        handlePaint.setColor(0xFFFF4F6A);
        numberPaint.setColor(Color.WHITE);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTextSize(18f * density);
        numberPaint.setShadowLayer(2f * density, 0, 0, Color.BLACK);
        SettingsPrefs prefs = SettingsPrefs.getInstance();
        // Saved values are limited to 0..100, like the setters do.
        padding = clamp(prefs.getCollagePadding());
        space = clamp(prefs.getCollageSpace());
        radius = clamp(prefs.getCollageRadius());
    }

    /** Tells the host about selection and photo changes. */
    public interface OnCollageListener {
        /** A cell was tapped; item is null when the selection was cleared. */
        void onSelectionChanged(CollageItem item);

        /** Photos were added, removed or replaced, or the template changed. */
        void onPhotosChanged();

        /** Rendering started (true) or all rendering ended (false). */
        void onBusyChanged(boolean busy);
    }

    public void setOnCollageListener(OnCollageListener listener) {
        this.listener = listener;
    }

    /** Replaces all photos and lays them out in the first template for their number. */
    public void setPhotos(List<CollagePhoto> list) {
        photos.clear();
        // The caller's list is copied, so later changes to it do not reach the collage.
        photos.addAll(list);
        selectedItem = null;
        applyTemplate(TemplateHelper.get().getDefaultTemplate(photos.size()));
        // A copy goes to the worker, so later changes to photos on the UI thread cannot disturb
        // its loop.
        render(new ArrayList<>(photos));
    }

    public List<CollagePhoto> getPhotos() {
        return photos;
    }

    /** Adds a photo at the end; the layout changes to the first template for the new number. */
    public void addPhoto(CollagePhoto photo) {
        photos.add(photo);
        selectedItem = null;
        applyTemplate(TemplateHelper.get().getDefaultTemplate(photos.size()));
        // Only the new photo is rendered; the others keep their current renders.
        render(single(photo));
    }

    /** Adds a photo right after the selected one, or at the end when none is selected. */
    public void insertPhoto(CollagePhoto photo) {
        // Example: selected photo at index 2 puts the new one at 3; a selected photo missing from
        // the list gives -1 + 1 = 0, the front.
        int index = selectedItem == null ? photos.size() : photos.indexOf(selectedItem.getPhoto()) + 1;
        photos.add(Math.max(0, Math.min(index, photos.size())), photo);
        selectedItem = null;
        applyTemplate(TemplateHelper.get().getDefaultTemplate(photos.size()));
        render(single(photo));
    }

    /** Puts the photo in the selected cell; does nothing when no cell is selected. */
    public void replacePhoto(CollagePhoto photo) {
        if (selectedItem == null) {
            return;
        }
        int index = photos.indexOf(selectedItem.getPhoto());
        if (index >= 0) {
            // When the selected photo is not in the list, only the cell changes and the list is
            // left as it is.
            photos.set(index, photo);
        }
        selectedItem.setPhoto(photo);
        render(single(photo));
        notifyPhotosChanged();
    }

    /** Removes the selected photo; the layout changes to the first template for the new number. */
    public void deleteSelected() {
        if (selectedItem == null) {
            return;
        }
        // No render is needed; clearSelection reports the empty selection, then applyTemplate
        // reports the changed photos.
        photos.remove(selectedItem.getPhoto());
        clearSelection();
        applyTemplate(TemplateHelper.get().getDefaultTemplate(photos.size()));
    }

    /** Called when the photo picker closes after adding photos: the selection is dropped. */
    public void onPhotoPickFinished() {
        // Disarming the swap here ends a swap left armed while the picker was open.
        swapping = false;
        clearSelection();
        notifyPhotosChanged();
    }

    /** The selected photo's file changed (crop, mosaic): it is decoded and rendered again. */
    public void reloadPhoto(CollagePhoto photo) {
        render(single(photo));
    }

    public Template getTemplate() {
        return template;
    }

    /** Uses the template when it has a cell for every photo. */
    public void setTemplate(Template template) {
        // A template with a different number of cells is ignored without notice.
        if (template != null && template.getPhotoCount() == photos.size()) {
            applyTemplate(template);
        }
    }

    /**
     * Rebuilds the items for the current photos. Items are matched to photos by identity, so a
     * kept photo keeps its item, with its position inside the cell; new photos get new items.
     */
    private void applyTemplate(Template newTemplate) {
        template = newTemplate;
        List<CollageItem> old = new ArrayList<>(items);
        items.clear();
        if (template != null) {
            // Photos past the template's cell count get no item and are not shown.
            for (int i = 0; i < photos.size() && i < template.getCells().size(); i++) {
                CollageItem item = findItem(old, photos.get(i));
                items.add(item != null ? item : new CollageItem(photos.get(i)));
            }
        }
        // A selected item that was not reused is dropped from the selection without telling the
        // listener.
        if (selectedItem != null && !items.contains(selectedItem)) {
            selectedItem = null;
        }
        layoutItems();
        invalidate();
        notifyPhotosChanged();
    }

    private static CollageItem findItem(List<CollageItem> list, CollagePhoto photo) {
        for (CollageItem item : list) {
            if (item.getPhoto() == photo) {
                // Removing the match means two cells can never share one old item.
                list.remove(item);
                return item;
            }
        }
        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutItems();
    }

    /** Places every cell on the view from the template, padding and spacing. */
    private void layoutItems() {
        // Before the first size is known nothing is placed; onSizeChanged runs this again.
        if (template == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float shortSide = Math.min(getWidth(), getHeight());
        // Example: 1000x1000, padding 50 and space 50 give outer 40 and gap 30, so the inner area
        // is 920 wide.
        float outer = padding / 100f * MAX_PADDING * shortSide;
        float gap = space / 100f * MAX_SPACE * shortSide;
        float width = getWidth() - 2 * outer;
        float height = getHeight() - 2 * outer;
        for (int i = 0; i < items.size(); i++) {
            RectF cell = template.getCells().get(i);
            // Only inner edges give up half the gap: a cell at 0.5 starts at 40 + 460 + 15 = 515,
            // and one ending at 0.5 stops at 485, 30 px apart. Outer edges meet the padding
            // directly.
            float left = outer + cell.left * width + (cell.left > 0 ? gap / 2 : 0);
            float top = outer + cell.top * height + (cell.top > 0 ? gap / 2 : 0);
            float right = outer + cell.right * width - (cell.right < 1 ? gap / 2 : 0);
            float bottom = outer + cell.bottom * height - (cell.bottom < 1 ? gap / 2 : 0);
            items.get(i).setBounds(left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float shortSide = Math.min(getWidth(), getHeight());
        // Example: radius 50 on a 1000 px short side gives 60 px corners; border width 100 gives
        // 30 px.
        float cornerPx = radius / 100f * MAX_RADIUS * shortSide;
        float borderPx = borderWidth / 100f * MAX_BORDER * shortSide;
        for (int i = 0; i < items.size(); i++) {
            CollageItem item = items.get(i);
            item.draw(canvas, photoPaint, cornerPx, borderColor, borderPx);
            if (pickMode) {
                RectF b = item.getBounds();
                // ascent is negative, so taking half of descent + ascent away moves the baseline
                // to centre the number vertically on the cell.
                canvas.drawText(String.valueOf(i + 1), b.centerX(), b.centerY() - (numberPaint.descent() + numberPaint.ascent()) / 2, numberPaint);
            }
        }
        if (selectedItem != null && selectionVisible) {
            RectF b = selectedItem.getBounds();
            if (borderVisible) {
                // A dashed outline shows that a swap is armed.
                selectionPaint.setPathEffect(swapping ? new DashPathEffect(new float[]{16f, 10f}, 0) : null);
                canvas.drawRoundRect(b, cornerPx, cornerPx, selectionPaint);
            }
            if (handleVisible) {
                // With the 2 dp stroke the handle dots have a radius of 5 dp.
                float r = selectionPaint.getStrokeWidth() * 2.5f;
                canvas.drawCircle(b.centerX(), b.top, r, handlePaint);
                canvas.drawCircle(b.centerX(), b.bottom, r, handlePaint);
                canvas.drawCircle(b.left, b.centerY(), r, handlePaint);
                canvas.drawCircle(b.right, b.centerY(), r, handlePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down is what makes the view get the moves and the up of the
                // same gesture.
                touchItem = itemAt(event.getX(), event.getY());
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    // Checked on every move while not dragging: only the selected cell's photo can
                    // be dragged, and never while a swap is armed.
                    dragging = dragEnabled && !swapping && touchItem != null && touchItem == selectedItem;
                }
                if (dragging) {
                    // Moves by the step since the last event, not since the down, so the photo
                    // follows the finger without jumps.
                    touchItem.moveBy(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that never became a drag counts as a tap on the cell first touched,
                // even if the finger ended elsewhere.
                if (!dragging) {
                    onTap(touchItem);
                    performClick();
                }
                touchItem = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never counts as a tap.
                touchItem = null;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onTap(CollageItem item) {
        // Any tap ends an armed swap; tapping empty space or the selected cell ends it with no
        // swap.
        if (swapping) {
            if (item != null && selectedItem != null && item != selectedItem) {
                swapPhotos(selectedItem, item);
            }
            swapping = false;
            invalidate();
            return;
        }
        // Checked after the swap, so a swap still completes while selection is turned off.
        if (!photoSelectable) {
            return;
        }
        // Tapping the selected cell again, or outside every cell, clears the selection.
        if (item == null || item == selectedItem) {
            clearSelection();
        } else {
            selectedItem = item;
            invalidate();
            if (listener != null) {
                listener.onSelectionChanged(item);
            }
        }
    }

    /**
     * Swaps the photos in both the list and the two cells; the selection moves to cell b, so it
     * stays on the photo that was selected. The photos are already rendered, so no render follows.
     */
    private void swapPhotos(CollageItem a, CollageItem b) {
        CollagePhoto photoA = a.getPhoto();
        CollagePhoto photoB = b.getPhoto();
        int indexA = photos.indexOf(photoA);
        int indexB = photos.indexOf(photoB);
        photos.set(indexA, photoB);
        photos.set(indexB, photoA);
        a.setPhoto(photoB);
        b.setPhoto(photoA);
        selectedItem = b;
        notifyPhotosChanged();
    }

    /**
     * Returns the first cell in item order that contains the point, or null.
     */
    private CollageItem itemAt(float x, float y) {
        for (CollageItem item : items) {
            if (item.contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    public CollageItem getSelectedItem() {
        return selectedItem;
    }

    public CollagePhoto getSelectedPhoto() {
        return selectedItem == null ? null : selectedItem.getPhoto();
    }

    public void clearSelection() {
        boolean had = selectedItem != null;
        selectedItem = null;
        swapping = false;
        invalidate();
        // The listener hears only when something was actually selected.
        if (had && listener != null) {
            listener.onSelectionChanged(null);
        }
    }

    /** Arms a swap: the next tapped cell trades photos with the selected one. */
    public void startSwap() {
        // A swap needs a selected cell and at least one other cell.
        if (selectedItem != null && items.size() > 1) {
            swapping = true;
            invalidate();
        }
    }

    /** True while photos are being rendered; photo changes wait until it is false. */
    public boolean isBusy() {
        return busyCount > 0;
    }

    /** In pick mode every cell shows its number, so picked photos can be matched to cells. */
    public void setPickMode(boolean pickMode) {
        // This setter and the ones after it do not redraw; the change shows on the next draw.
        this.pickMode = pickMode;
    }

    public void setBorderVisible(boolean borderVisible) {
        this.borderVisible = borderVisible;
    }

    public void setHandleVisible(boolean handleVisible) {
        this.handleVisible = handleVisible;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setSelectionVisible(boolean selectionVisible) {
        this.selectionVisible = selectionVisible;
    }

    public void setPhotoSelectable(boolean photoSelectable) {
        this.photoSelectable = photoSelectable;
    }

    /** The border colour; 0 means no border. */
    public int getBorderColor() {
        return borderColor;
    }

    /** custom is true for a colour from the colour picker rather than the preset list. */
    public void setBorderColor(int color, boolean custom) {
        borderColor = color;
        // A colour of 0 is never counted as custom.
        customBorderColor = custom && color != 0;
        invalidate();
    }

    public boolean isCustomBorderColor() {
        return customBorderColor;
    }

    /** The border width, 0..100. */
    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int width) {
        borderWidth = clamp(width);
        invalidate();
    }

    /** The outer padding, 0..100; kept in the settings for the next collage. */
    public int getPadding() {
        return padding;
    }

    public void setPadding(int value) {
        padding = clamp(value);
        // Stored in the settings, so the next collage starts with the same value.
        SettingsPrefs.getInstance().setCollagePadding(padding);
        // Padding and spacing move the cells, so they are placed again; radius only changes
        // drawing, so setRadius just redraws.
        layoutItems();
        invalidate();
    }

    /** The spacing between cells, 0..100; kept in the settings. */
    public int getSpace() {
        return space;
    }

    public void setSpace(int value) {
        space = clamp(value);
        SettingsPrefs.getInstance().setCollageSpace(space);
        layoutItems();
        invalidate();
    }

    /** The corner rounding, 0..100; kept in the settings. */
    public int getRadius() {
        return radius;
    }

    public void setRadius(int value) {
        radius = clamp(value);
        SettingsPrefs.getInstance().setCollageRadius(radius);
        invalidate();
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }

    /** The collage-wide filter, or null. */
    public Filter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    /** Sets the filter on the selected photo, or on the whole collage when none is selected. */
    public void setFilter(Filter newFilter, int position) {
        CollagePhoto photo = getSelectedPhoto();
        if (photo != null) {
            photo.setFilter(newFilter, position);
            render(single(photo));
        } else {
            filter = newFilter;
            filterSetPosition = position;
            // The collage-wide filter replaces every photo's own filter, so the two are never
            // combined; a per-photo filter leaves the collage-wide one as it is.
            for (CollagePhoto p : photos) {
                p.setFilter(null, 0);
            }
            render(new ArrayList<>(photos));
        }
    }

    /** The collage-wide adjustments, or null. */
    public FilterGroup getFilterGroup() {
        return filterGroup;
    }

    /** Sets the adjustments on the selected photo, or on the whole collage when none is selected. */
    public void applyFilter(FilterGroup group) {
        CollagePhoto photo = getSelectedPhoto();
        if (photo != null) {
            photo.setAdjustFilter(group);
            render(single(photo));
        } else {
            filterGroup = group;
            for (CollagePhoto p : photos) {
                p.setAdjustFilter(null);
            }
            render(new ArrayList<>(photos));
        }
    }

    /** The collage-wide glitch effect, or null. */
    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    /** Sets the glitch effect on the selected photo, or on the whole collage when none is selected. */
    public void setGlitchFilter(Filter glitch) {
        CollagePhoto photo = getSelectedPhoto();
        if (photo != null) {
            photo.setGlitchFilter(glitch);
            render(single(photo));
        } else {
            glitchFilter = glitch;
            for (CollagePhoto p : photos) {
                p.setGlitchFilter(null);
            }
            render(new ArrayList<>(photos));
        }
    }

    private static List<CollagePhoto> single(CollagePhoto photo) {
        List<CollagePhoto> list = new ArrayList<>();
        list.add(photo);
        return list;
    }

    /** Decodes and filters the photos on the render thread, redrawing as each one is ready. */
    private void render(final List<CollagePhoto> list) {
        if (list.isEmpty()) {
            return;
        }
        // Read on the UI thread when the render is asked for, so later changes do not reach this
        // job.
        final Filter f = filter;
        final FilterGroup g = filterGroup;
        final Filter glitch = glitchFilter;
        int preview = SettingsPrefs.getInstance().getPreviewSize();
        // Example: preview 1200 with 6 photos gives 600; preview 500 with 6 photos gives 250,
        // raised to the 320 floor.
        final int maxSize = Math.max(320, photos.size() > 4 ? preview / 2 : preview);
        // Counted before the job is queued, so isBusy is true at once.
        setBusy(true);
        RENDER_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (CollagePhoto photo : list) {
                        photo.render(maxSize, f, g, glitch);
                        // Each photo is redrawn as soon as it is ready instead of after the whole
                        // list.
                        post(CollageView.this::invalidate);
                    }
                } finally {
                    // Runs even when a render throws, so every setBusy(true) is matched and
                    // busyCount falls back.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setBusy(false);
                            invalidate();
                        }
                    });
                }
            }
        });
    }

    private void setBusy(boolean busy) {
        boolean wasBusy = isBusy();
        // The listener hears only the changes between busy and idle: with two overlapping jobs the
        // count goes 0, 1, 2, 1, 0, and only the first and last steps are reported.
        busyCount = Math.max(0, busyCount + (busy ? 1 : -1));
        if (wasBusy != isBusy() && listener != null) {
            listener.onBusyChanged(isBusy());
        }
    }

    private void notifyPhotosChanged() {
        if (listener != null) {
            listener.onPhotosChanged();
        }
    }
}
