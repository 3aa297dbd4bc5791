/*
 * Tracks album selection for a list screen: a select-mode flag, an insertion-ordered set of
 * checked albums, and a copy of the list's albums used for select-all and for pruning. Every
 * change that alters the checked set fires the listeners' count event. A mode switch fires the
 * mode event, after any clearing count event. Listener callbacks are chained defaults, so a screen
 * overrides whichever name it uses. Many setters and getters are alias names that delegate to one
 * implementation.
 */
package app.gallery.album;

import com.prisario.gallery.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The album selection of a list: whether the list is in edit (select) mode, which albums are
 * checked (in the order they were checked) and the list's albums for select-all. Listeners hear
 * about count changes and mode changes.
 */
public class SelectionManager {

    /**
     * Callbacks of an album selection. Each event has the names the screens use; a screen
     * overrides the one it needs and the others pass the event on to it.
     */
    public interface SelectionListener {

        /** The number of selected albums changed. */
        default void onSelectionCountChanged(int count) {
            // The count chain runs from onSelectionCountChanged to onSelectionCountChange, then
            // onSelectedCountChanged, then onSelectionChanged. Overriding one link stops the calls
            // to every link after it.
            onSelectionCountChange(count);
        }

        default void onSelectionCountChange(int count) {
            onSelectedCountChanged(count);
        }

        default void onSelectedCountChanged(int count) {
            onSelectionChanged(count);
        }

        /** Last name of the count event; screens that show no count ignore it. */
        default void onSelectionChanged(int count) {
            // Nothing more to pass on: the screen shows no count.
        }

        /** Edit mode was entered (true) or left (false). */
        default void onSelectModeChanged(boolean selectMode) {
            // The mode event follows the same pattern: onSelectModeChanged passes to
            // onEditModeChange, which passes to setRefreshEnabled.
            onEditModeChange(selectMode);
        }

        default void onEditModeChange(boolean editMode) {
            setRefreshEnabled(editMode);
        }

        /** Last name of the mode event; screens that keep no mode state ignore it. */
        default void setRefreshEnabled(boolean editMode) {
            // Nothing more to pass on: the screen keeps no mode state.
        }
    }

    private final List<GroupEntity> allItems = new ArrayList<>();
    /**
     * LinkedHashSet keeps the check order and ignores a second check of the same album, so no
     * album is ever counted twice.
     */
    private final LinkedHashSet<GroupEntity> selected = new LinkedHashSet<>();
    /**
     * addListener keeps this list free of duplicates.
     */
    private final List<SelectionListener> listeners = new ArrayList<>();
    private boolean selectMode;

    // ---------------------------------------------------------------- listeners

    public void addListener(SelectionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SelectionListener listener) {
        listeners.remove(listener);
    }

    /** Replaces every listener with this one (null removes them all). */
    public void setSelectionListener(SelectionListener listener) {
        // The list is cleared before the add, so a null argument leaves no listener at all.
        listeners.clear();
        addListener(listener);
    }

    public void setListener(SelectionListener listener) {
        setSelectionListener(listener);
    }

    private void notifyCountChanged() {
        int count = selected.size();
        // Iterating over a copy lets a listener add or remove listeners inside its callback
        // without a ConcurrentModificationException.
        for (SelectionListener l : new ArrayList<>(listeners)) {
            l.onSelectionCountChanged(count);
        }
    }

    private void notifyModeChanged() {
        for (SelectionListener l : new ArrayList<>(listeners)) {
            l.onSelectModeChanged(selectMode);
        }
    }

    // ---------------------------------------------------------------- mode

    public boolean isSelectMode() {
        return selectMode;
    }

    public boolean isEditMode() {
        return selectMode;
    }

    /** Enters or leaves edit mode; leaving it clears the selection. */
    public void setSelectMode(boolean selectMode) {
        if (this.selectMode == selectMode) {
            return;
        }
        this.selectMode = selectMode;
        // When the mode is left, the count event to zero goes out before the mode event, so
        // listeners already see an empty selection when they learn the mode ended. Entering the
        // mode never changes the selection.
        if (!selectMode && !selected.isEmpty()) {
            selected.clear();
            notifyCountChanged();
        }
        notifyModeChanged();
    }

    public void setEditMode(boolean editMode) {
        setSelectMode(editMode);
    }

    public boolean isSelectionMode() {
        return selectMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        setSelectMode(selectionMode);
    }

    // ---------------------------------------------------------------- data

    /** The list's albums, used by select-all. */
    public void setItems(Collection<? extends GroupEntity> items) {
        // The list is replaced, not merged. A null argument gives an empty list, after which
        // isAllSelected answers false.
        allItems.clear();
        if (items != null) {
            allItems.addAll(items);
        }
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<GroupEntity> getAllItems() {
        return allItems;
    }

    /** The list changed: albums that are gone drop out of the selection. */
    public void updateData(Collection<? extends GroupEntity> items) {
        setItems(items);
        // retainAll returns true only when something was dropped, so an unchanged selection fires
        // nothing. For example, with {A,B} checked, a new list [B,C] drops A and fires a count of
        // 1.
        if (selected.retainAll(allItems)) {
            notifyCountChanged();
        }
    }

    public void setDataList(Collection<? extends GroupEntity> items) {
        updateData(items);
    }

    public void setData(Collection<? extends GroupEntity> items) {
        updateData(items);
    }

    public void onDataChanged(Collection<? extends GroupEntity> items) {
        updateData(items);
    }

    // ---------------------------------------------------------------- selection

    public boolean isSelected(GroupEntity group) {
        return selected.contains(group);
    }

    /** Checks or unchecks one album. */
    public void select(GroupEntity group, boolean select) {
        if (group == null) {
            return;
        }
        // Set.add and Set.remove report whether the set changed, so checking an already checked
        // album, or unchecking an unchecked one, fires nothing. Neither this method nor the others
        // check select mode; callers decide when selecting is allowed.
        boolean changed = select ? selected.add(group) : selected.remove(group);
        if (changed) {
            notifyCountChanged();
        }
    }

    public void setSelected(GroupEntity group, boolean select) {
        select(group, select);
    }

    public void toggle(GroupEntity group) {
        select(group, !isSelected(group));
    }

    /** The selection becomes exactly these albums. */
    public void setSelectedItems(Collection<? extends GroupEntity> groups) {
        // The count event always fires here, even when the new set equals the old one.
        selected.clear();
        if (groups != null) {
            selected.addAll(groups);
        }
        notifyCountChanged();
    }

    /** Adds every album of the list to the selection. */
    public void addAll(Collection<? extends GroupEntity> groups) {
        // Unlike setSelectedItems, this keeps the existing checks and fires only when at least one
        // album was new.
        if (groups != null && selected.addAll(groups)) {
            notifyCountChanged();
        }
    }

    /** Checks every album of the list, keeping it as the list's albums. */
    public void selectAll(Collection<? extends GroupEntity> groups) {
        setItems(groups);
        setSelectedItems(groups);
    }

    public void selectAll() {
        // Uses whatever list was last given to setItems, updateData or selectAll(Collection).
        setSelectedItems(new ArrayList<>(allItems));
    }

    public void clearSelection() {
        if (!selected.isEmpty()) {
            selected.clear();
            notifyCountChanged();
        }
    }

    public void clearSelected() {
        clearSelection();
    }

    public boolean hasSelection() {
        return !selected.isEmpty();
    }

    public boolean isAllSelected() {
        // An empty album list answers false, even though containsAll of an empty list would be
        // true.
        return !allItems.isEmpty() && selected.containsAll(allItems);
    }

    /** The checked albums in the order they were checked (a copy). */
    public List<GroupEntity> getSelectedItems() {
        // A new list is built on each call, so changes to it do not reach the selection.
        return new ArrayList<>(selected);
    }

    public List<GroupEntity> getSelectedGroups() {
        return getSelectedItems();
    }

    public List<GroupEntity> getSelected() {
        return getSelectedItems();
    }

    public int getSelectedCount() {
        return selected.size();
    }
}
