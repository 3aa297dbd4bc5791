package com.prisario.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.prisario.photoeditor.view.freestyle.template.Template;
import com.prisario.photoeditor.view.freestyle.template.TemplateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.file.SettingsPrefs;
import app.freestyle.EditMode;
import filter.Filter;
import filter.FilterList;
import item.FreestyleStyle;
import item.ImageAction;
import item.ViewConfig;
import model.FilterSelection;

/**
 * The freestyle canvas: photos placed by a template and then moved freely. A tap selects the
 * top photo under the finger (the host then shows its tools), one finger drags the selected
 * photo and two fingers scale and turn it. In {@link EditMode#ADJUST} the canvas leaves touches
 * to the adjust screen, which moves the picture inside the photo's shape.
 * <p>
 * Filters, adjustments and borders go to the selected photo, or to every photo when none is
 * selected; photos are then rendered again on a worker thread, during which {@link #isLocked()}
 * is true.
 */
public class FreeStyleView extends View {
    /** The most photos the canvas takes. */
    public static final int MAX_ITEMS = 9;

    /** One worker, so renders finish in the order they were asked for. */
    private static final ExecutorService RENDER_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "freestyle-render");
        thread.setDaemon(true);
        return thread;
    });

    private final List<ImageAction> items = new ArrayList<>();
    private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;

    private Template template;
    private boolean layoutPending;
    private ImageAction selectedItem;
    private OnFreestyleListener listener;
    private EditMode editMode = EditMode.NONE;

    private Filter filter;
    private int filterGroup;
    private FilterList filterList;

    private int borderSize;
    private int borderColor;
    private boolean borderColorCustom;

    private int busyCount;

    private ImageAction touchItem;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;
    private float lastSpan;
    private float lastAngle;

    public FreeStyleView(Context context) {
        this(context, null);
    }

    public FreeStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(2f * density);
        selectionPaint.setColor(0xFFFF4F6A);
    }

    /** Tells the host about selection and rendering. */
    public interface OnFreestyleListener {
        /** A photo was tapped; item is null when the selection was cleared. */
        void onSelectionChanged(ImageAction item);

        /** Photos were added, removed or replaced. */
        void onItemsChanged();

        /** Rendering started (true) or all rendering ended (false). */
        void onBusyChanged(boolean busy);
    }

    public void setOnFreestyleListener(OnFreestyleListener listener) {
        this.listener = listener;
    }

    /** Replaces all photos and places them by the first template for their number. */
    public void setItems(List<ImageAction> list) {
        items.clear();
        for (ImageAction item : list) {
            if (items.size() < MAX_ITEMS) {
                items.add(item);
                applyBorder(item.getStyle());
            }
        }
        selectedItem = null;
        applyTemplate(TemplateHelper.get().getDefaultTemplate(items.size()));
        render(new ArrayList<>(items));
    }

    public List<ImageAction> getItems() {
        return items;
    }

    /** Adds a photo; all photos are placed again by the first template for the new number. */
    public void addItem(ImageAction item) {
        if (items.size() >= MAX_ITEMS) {
            return;
        }
        items.add(item);
        applyBorder(item.getStyle());
        clearSelection();
        applyTemplate(TemplateHelper.get().getDefaultTemplate(items.size()));
        render(single(item));
        notifyItemsChanged();
    }

    /** Removes the last photo equal to item (the same picked image); one photo always stays. */
    public void removeItem(ImageAction item) {
        if (items.size() <= 1) {
            return;
        }
        int index = items.lastIndexOf(item);
        if (index < 0) {
            return;
        }
        ImageAction removed = items.remove(index);
        if (removed == selectedItem) {
            clearSelection();
        }
        applyTemplate(TemplateHelper.get().getDefaultTemplate(items.size()));
        notifyItemsChanged();
    }

    /** Puts the new photo in place of the selected one; does nothing when none is selected. */
    public void replaceItem(ImageAction item) {
        if (selectedItem == null) {
            return;
        }
        // Found by identity: the same image may be on the canvas more than once.
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == selectedItem) {
                index = i;
            }
        }
        if (index < 0) {
            return;
        }
        item.copyPlacement(selectedItem);
        items.set(index, item);
        selectedItem = item;
        render(single(item));
        notifyItemsChanged();
        if (listener != null) {
            listener.onSelectionChanged(item);
        }
    }

    /** The photo's file changed (crop, drawing): it is decoded and rendered again. */
    public void reloadItem(ImageAction item) {
        render(single(item));
    }

    /** True while photos are being rendered; photo changes wait until it is false. */
    public boolean isLocked() {
        return busyCount > 0;
    }

    public Template getTemplate() {
        return template;
    }

    /** Places the photos by the template; any earlier moves are dropped. */
    public void setTemplate(Template newTemplate) {
        if (newTemplate != null) {
            applyTemplate(newTemplate);
        }
    }

    private void applyTemplate(Template newTemplate) {
        template = newTemplate;
        layoutPending = true;
        layoutItems();
        invalidate();
    }

    /** Puts every photo in its template slot, once the canvas has a size. */
    private void layoutItems() {
        if (!layoutPending || template == null || template.getSlots().isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        layoutPending = false;
        List<Template.Slot> slots = template.getSlots();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).place(slots.get(i % slots.size()), getWidth(), getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!layoutPending && oldw > 0 && oldh > 0) {
            // A new canvas ratio keeps the photos where they were, relative to the canvas.
            for (ImageAction item : items) {
                item.scalePlacement((float) w / oldw, (float) h / oldh);
            }
        }
        layoutItems();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ImageAction item : items) {
            item.draw(canvas, photoPaint, item == selectedItem ? selectionPaint : null);
        }
    }

    public void setEditMode(EditMode mode) {
        editMode = mode == null ? EditMode.NONE : mode;
        if (selectedItem != null) {
            if (editMode == EditMode.ADJUST) {
                selectedItem.beginAdjust();
            } else if (selectedItem.isAdjusting()) {
                selectedItem.confirmAdjust();
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editMode != EditMode.NONE) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchItem = itemAt(event.getX(), event.getY());
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastSpan = span(event);
                    lastAngle = angle(event);
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    if (selectedItem != null && lastSpan > 0) {
                        float span = span(event);
                        float angle = angle(event);
                        selectedItem.scale(span / lastSpan);
                        selectedItem.rotate(angle - lastAngle);
                        lastSpan = span;
                        lastAngle = angle;
                        invalidate();
                    }
                    return true;
                }
                if (!moved && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                if (moved && touchItem != null && touchItem == selectedItem) {
                    selectedItem.translate(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                lastSpan = 0;
                // The finger left on the screen goes on dragging from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    onTap(touchItem);
                    performClick();
                }
                touchItem = null;
                lastSpan = 0;
                return true;
            default:
                touchItem = null;
                lastSpan = 0;
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    /** A tap selects the photo and brings it to the top; tapping it again or the empty canvas clears. */
    private void onTap(ImageAction item) {
        if (item == null || item == selectedItem) {
            clearSelection();
            return;
        }
        items.remove(item);
        items.add(item);
        selectedItem = item;
        invalidate();
        if (listener != null) {
            listener.onSelectionChanged(item);
        }
    }

    /** The top photo under the point, or null. */
    private ImageAction itemAt(float x, float y) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    public ImageAction getSelectedItem() {
        return selectedItem;
    }

    /** The selected photo's style, or null when none is selected. */
    public FreestyleStyle getSelectedStyle() {
        return selectedItem == null ? null : selectedItem.getStyle();
    }

    /** The selected photo's file and filters, or null when none is selected. */
    public ViewConfig getSelectedConfig() {
        return selectedItem == null ? null : selectedItem.getConfig();
    }

    public void clearSelection() {
        boolean had = selectedItem != null;
        if (had && selectedItem.isAdjusting()) {
            selectedItem.cancelAdjust();
        }
        selectedItem = null;
        invalidate();
        if (had && listener != null) {
            listener.onSelectionChanged(null);
        }
    }

    /** The canvas-wide filter, or null. */
    public Filter getFilter() {
        return filter;
    }

    /** The filter group the canvas-wide filter was picked in. */
    public int getFilterGroup() {
        return filterGroup;
    }

    /** The selected photo's own filter and group, or null when no photo is selected. */
    public FilterSelection getFilterSelection() {
        return selectedItem == null ? null
                : new FilterSelection(selectedItem.getConfig().getFilter(), selectedItem.getConfig().getFilterGroup());
    }

    /** Sets the filter on the selected photo, or on every photo when none is selected. */
    public void setFilter(Filter newFilter, int group) {
        if (selectedItem != null) {
            selectedItem.getConfig().setFilter(newFilter, group);
            render(single(selectedItem));
        } else {
            filter = newFilter;
            filterGroup = group;
            for (ImageAction item : items) {
                item.getConfig().setFilter(null, 0);
            }
            render(new ArrayList<>(items));
        }
    }

    /** Sets an effect filter with its strength, keeping the group the current filter came from. */
    public void setFilter(Filter newFilter) {
        setFilter(newFilter, selectedItem != null ? selectedItem.getConfig().getFilterGroup() : filterGroup);
    }

    /** The canvas-wide adjustments, or null. */
    public FilterList getFilterList() {
        return filterList;
    }

    /** Sets the adjustments on the selected photo, or on every photo when none is selected. */
    public void applyFilter(FilterList list) {
        if (selectedItem != null) {
            selectedItem.getConfig().setFilters(list);
            render(single(selectedItem));
        } else {
            filterList = list;
            for (ImageAction item : items) {
                item.getConfig().setFilters(null);
            }
            render(new ArrayList<>(items));
        }
    }

    /** The border width (0..100) new photos get; the border panel shows it with nothing selected. */
    public int getBorderSize() {
        return borderSize;
    }

    /** The border colour new photos get; 0 means no border. */
    public int getBorderColor() {
        return borderColor;
    }

    public boolean isBorderColorCustom() {
        return borderColorCustom;
    }

    /** Sets the border width of the selected photo, or of every photo when none is selected. */
    public void setBorderSize(int size) {
        if (selectedItem != null) {
            selectedItem.getStyle().setBorderSize(size);
        } else {
            borderSize = Math.max(0, Math.min(100, size));
            for (ImageAction item : items) {
                applyBorder(item.getStyle());
            }
        }
        invalidate();
    }

    /** Sets the border colour of the selected photo, or of every photo when none is selected. */
    public void setBorderColor(int color, boolean custom) {
        if (selectedItem != null) {
            selectedItem.getStyle().setBorderColor(color, custom);
        } else {
            borderColor = color;
            borderColorCustom = custom && color != 0;
            for (ImageAction item : items) {
                applyBorder(item.getStyle());
            }
        }
        invalidate();
    }

    private void applyBorder(FreestyleStyle style) {
        style.setBorderSize(borderSize);
        style.setBorderColor(borderColor, borderColorCustom);
    }

    private static List<ImageAction> single(ImageAction item) {
        List<ImageAction> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    /** Decodes and filters the photos on the render thread, redrawing as each one is ready. */
    private void render(final List<ImageAction> list) {
        if (list.isEmpty()) {
            return;
        }
        final Filter f = filter;
        final FilterList adjust = filterList;
        int preview = SettingsPrefs.getInstance().getPreviewSize();
        final int maxSize = Math.max(320, items.size() > 4 ? preview / 2 : preview);
        setBusy(true);
        RENDER_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (ImageAction item : list) {
                        item.render(maxSize, f, adjust);
                        post(FreeStyleView.this::invalidate);
                    }
                } finally {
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
        boolean wasBusy = isLocked();
        busyCount = Math.max(0, busyCount + (busy ? 1 : -1));
        if (wasBusy != isLocked() && listener != null) {
            listener.onBusyChanged(isLocked());
        }
    }

    private void notifyItemsChanged() {
        if (listener != null) {
            listener.onItemsChanged();
        }
    }
}
