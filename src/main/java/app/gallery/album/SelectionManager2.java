/*
 * Tracks image selection for a grid, with two kinds of change event. A single check or uncheck
 * sends only the count event. Bulk changes (select-all, clear, pruning, leaving select mode) send
 * the refresh event to every observer and then the count event. A joined sliding-select layout has
 * its slide enabling kept equal to select mode, both when it is attached and on every mode switch.
 * The class also answers whether the checked images are all favourites or all hidden.
 */
package app.gallery.album;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The image selection of a grid: whether the grid is in select mode, which images are checked
 * (in the order they were checked) and the grid's whole image list for select-all. Observers hear
 * about count changes, whole-selection changes and select-mode changes. A joined sliding-select
 * layout selects ranges by sliding only while the selection is in select mode.
 */
public class SelectionManager2 {

    /**
     * Callbacks of an image selection. Each event has the names the screens use; a screen
     * overrides the one it needs and the others pass the event on to it.
     */
    public interface SelectionObserverCallback {

        /** The number of selected images changed. */
        default void onSelectionCountChanged(int count) {
            // The count chain ends in onSelectionChanged(int), which enters the refresh chain. A
            // screen that overrides none of the count names therefore also gets a refresh for
            // every single check. With all defaults in place, a bulk change reaches refreshAll
            // twice: once directly and once through the count event.
            onSelectCountChanged(count);
        }

        default void onSelectCountChanged(int count) {
            onSelectedCountChange(count);
        }

        default void onSelectedCountChange(int count) {
            onSelectionChanged(count);
        }

        /** Last name of the count event; screens that show no count ignore it. */
        default void onSelectionChanged(int count) {
            onSelectionChanged();
        }

        /** Many checks changed at once (select all, clear): the grid rebinds its check marks. */
        default void onSelectionChanged() {
            onSelectionRefresh();
        }

        default void onSelectionRefresh() {
            onCheckStateChanged();
        }

        default void onCheckStateChanged() {
            onSelectionCleared();
        }

        default void onSelectionCleared() {
            // This default only forwards the event to refreshAll; it clears nothing, and it is a
            // different method from SelectionManager2.clearSelection.
            clearSelection();
        }

        default void clearSelection() {
            refreshAll();
        }

        /** Last name of the refresh event; screens that rebind on their own ignore it. */
        default void refreshAll() {
            // Nothing more to pass on: the screen keeps its grid as it is.
        }

        /** Select mode was entered (true) or left (false). */
        default void onSelectModeChanged(boolean selectMode) {
            // The mode chain runs from onSelectModeChanged to switchEditMode, then to
            // setRefreshing.
            switchEditMode(selectMode);
        }

        default void switchEditMode(boolean editMode) {
            setRefreshing(editMode);
        }

        /** Last name of the mode event; screens that keep no mode state ignore it. */
        default void setRefreshing(boolean editMode) {
            // Nothing more to pass on: the screen keeps no mode state.
        }
    }

    private final List<ImageEntity> allItems = new ArrayList<>();
    private final LinkedHashSet<ImageEntity> selected = new LinkedHashSet<>();
    private final List<SelectionObserverCallback> observers = new ArrayList<>();
    private boolean selectMode;
    private SlidingSelectLayout slidingLayout;

    // ---------------------------------------------------------------- observers

    /** Replaces every observer with this one (null removes them all). */
    public void setListener(SelectionObserverCallback observer) {
        observers.clear();
        // No contains check is needed here, because the list was just cleared.
        if (observer != null) {
            observers.add(observer);
        }
    }

    public void addListener(SelectionObserverCallback observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeListener(SelectionObserverCallback observer) {
        observers.remove(observer);
    }

    /** Tells the observers that many checks changed at once, so grids rebind their check marks. */
    public void notifyChanged() {
        // A public entry point for callers that changed check state outside this class; it sends
        // the refresh event and then the current count.
        notifySelectionRefreshed();
    }

    protected void notifyCountChanged() {
        int count = selected.size();
        // Iterating over a copy lets an observer remove itself during its callback.
        for (SelectionObserverCallback o : new ArrayList<>(observers)) {
            o.onSelectionCountChanged(count);
        }
    }

    protected void notifySelectionRefreshed() {
        for (SelectionObserverCallback o : new ArrayList<>(observers)) {
            o.onSelectionChanged();
        }
        // The refresh goes first and the count second, so observers get the rebind before the new
        // count.
        notifyCountChanged();
    }

    protected void notifySelectModeChanged() {
        for (SelectionObserverCallback o : new ArrayList<>(observers)) {
            o.onSelectModeChanged(selectMode);
        }
    }

    // ---------------------------------------------------------------- mode

    public boolean isSelectMode() {
        return selectMode;
    }

    /** Joins the grid's sliding-select layout; its slide selecting follows select mode. */
    public void attachLayout(SlidingSelectLayout layout) {
        this.slidingLayout = layout;
        if (layout != null) {
            // A layout attached later still starts in the current mode. Passing null detaches the
            // layout, so later mode switches touch no layout.
            layout.setSlideEnabled(selectMode);
        }
    }

    /** Enters or leaves select mode; leaving it clears the selection. */
    public void setSelectMode(boolean selectMode) {
        if (this.selectMode == selectMode) {
            return;
        }
        this.selectMode = selectMode;
        // The order is fixed: slide enabling changes first, then any clearing refresh, then the
        // mode event.
        if (slidingLayout != null) {
            slidingLayout.setSlideEnabled(selectMode);
        }
        if (!selectMode && !selected.isEmpty()) {
            selected.clear();
            notifySelectionRefreshed();
        }
        notifySelectModeChanged();
    }

    // ---------------------------------------------------------------- data

    /** The grid's whole image list, used by select-all. */
    public void setItems(Collection<? extends ImageEntity> items) {
        allItems.clear();
        if (items != null) {
            allItems.addAll(items);
        }
    }

    public List<ImageEntity> getAllItems() {
        return allItems;
    }

    /**
     * The grid's images changed: the list is kept for select-all and images that are gone drop
     * out of the selection.
     */
    public void updateData(Collection<? extends ImageEntity> items) {
        setItems(items);
        // Fires only when retainAll removed something. For example, with {A,B} checked and new
        // images [B], the selection becomes {B}, followed by a refresh and then a count of 1.
        if (selected.retainAll(allItems)) {
            notifySelectionRefreshed();
        }
    }

    // ---------------------------------------------------------------- selection

    public boolean isSelected(ImageEntity image) {
        return selected.contains(image);
    }

    /** Checks or unchecks one image. */
    public void select(ImageEntity image, boolean select) {
        if (image == null) {
            return;
        }
        // A single change sends only the count event, not a refresh, and repeating a check is a
        // no-op.
        boolean changed = select ? selected.add(image) : selected.remove(image);
        if (changed) {
            notifyCountChanged();
        }
    }

    /** Flips the check of one image. */
    public void toggle(ImageEntity image) {
        select(image, !isSelected(image));
    }

    /** Checks or unchecks every image of the list at once. */
    public void selectItems(Collection<? extends ImageEntity> images, boolean select) {
        boolean changed = false;
        // images must not be null here, unlike in setSelectedItems. The |= keeps changed true once
        // any image has been added or removed.
        for (ImageEntity image : images) {
            changed |= select ? selected.add(image) : selected.remove(image);
        }
        if (changed) {
            notifySelectionRefreshed();
        }
    }

    /** True when the list is not empty and every image of it is checked. */
    public boolean isAllSelected(Collection<? extends ImageEntity> images) {
        // A null or empty list answers false.
        return images != null && !images.isEmpty() && selected.containsAll(images);
    }

    /** True when every image of the grid is checked. */
    public boolean isAllSelected() {
        return isAllSelected(allItems);
    }

    /** The selection becomes exactly these images. */
    public void setSelectedItems(Collection<? extends ImageEntity> images) {
        selected.clear();
        if (images != null) {
            selected.addAll(images);
        }
        // Fires on every call, even when nothing changed.
        notifySelectionRefreshed();
    }

    /** Checks every image of the list, keeping it as the grid's list. */
    public void selectAll(Collection<? extends ImageEntity> images) {
        // Stores the list first so that a later isAllSelected() checks against it.
        setItems(images);
        setSelectedItems(images);
    }

    /** Checks every image of the grid. */
    public void selectAll() {
        // The copy snapshots allItems, and the selection is replaced, not merged.
        setSelectedItems(new ArrayList<>(allItems));
    }

    public void clearSelection() {
        if (!selected.isEmpty()) {
            selected.clear();
            notifySelectionRefreshed();
        }
    }

    public boolean hasSelection() {
        return !selected.isEmpty();
    }

    /** The checked images in the order they were checked (a copy). */
    public List<ImageEntity> getItems() {
        return new ArrayList<>(selected);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /** True when every checked image is a favourite (and at least one is checked). */
    public boolean isAllFavorite() {
        if (selected.isEmpty()) {
            return false;
        }
        for (ImageEntity image : selected) {
            if (!image.isFavorite()) {
                return false;
            }
        }
        return true;
    }

    /** True when the selection holds only hidden images, so the action offered is unhide. */
    public boolean isHideMode() {
        if (selected.isEmpty()) {
            return false;
        }
        for (ImageEntity image : selected) {
            // An exclude time of zero or less marks a visible image, so one visible image anywhere
            // in the selection makes the answer false. For example, two hidden images and one
            // visible image give false.
            if (image.getExcludeTime() <= 0) {
                return false;
            }
        }
        return true;
    }
}
