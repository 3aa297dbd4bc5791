/*
 * Snapshot of one shortcut query. The status and ids are fixed at construction, and the id list is
 * copied both on the way in and on the way out. Neither the caller's list nor a returned list can
 * change the stored one.
 */
package app.shortcut;

import java.util.ArrayList;
import java.util.List;

/**
 * What {@link ShortcutManager#queryShortcuts} found: the ids of the app's pinned shortcuts and
 * whether another one can be pinned.
 */
public class ShortcutQueryResult {
    /** Below the limit and none pinned yet: a new shortcut can be pinned. */
    public static final int STATUS_AVAILABLE = 0;
    /** The limit is reached: old shortcuts have to go before a new one is pinned. */
    public static final int STATUS_FULL = 1;
    /** Below the limit, but some shortcuts are pinned already. */
    public static final int STATUS_IN_USE = 2;

    private final int status;
    private final List<String> shortcutIds;

    public ShortcutQueryResult(int status, List<String> shortcutIds) {
        this.status = status;
        this.shortcutIds = new ArrayList<>(shortcutIds);
    }

    public int getStatus() {
        return status;
    }

    /**
     * Number of pinned shortcuts the query found.
     */
    public int getCount() {
        // Same as getShortcutIds().size(), without copying the list.
        return shortcutIds.size();
    }

    public List<String> getShortcutIds() {
        return new ArrayList<>(shortcutIds);
    }
}
