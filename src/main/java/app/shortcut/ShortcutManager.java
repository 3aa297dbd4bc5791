/*
 * Keeps the app under a limit of home-screen shortcuts. queryShortcuts counts the enabled pinned
 * shortcuts and sorts that count into a status. removeShortcut takes the result of such a query
 * and disables every id in it. The single instance holds no state, so the two calls share nothing
 * but the query result passed between them.
 */
package app.shortcut;

import android.content.Context;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import java.util.ArrayList;
import java.util.List;

import common.AppLog;
import feature.FeatureUtil;

/**
 * Counts the app's pinned home-screen shortcuts against a limit and takes them off again.
 * Launchers don't let an app unpin a shortcut, so removing disables it (the launcher greys it
 * out or drops it) and drops any dynamic copy of it.
 */
public class ShortcutManager {
    private static final String TAG = "ShortcutManager";
    private static volatile ShortcutManager instance;

    private ShortcutManager() {
    }

    /**
     * Double-checked locking: once the volatile field is set, later calls skip the lock, and
     * racing first calls still build only one instance.
     */
    public static ShortcutManager getInstance() {
        if (instance == null) {
            synchronized (ShortcutManager.class) {
                if (instance == null) {
                    instance = new ShortcutManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the pinned shortcuts of the app. The status is {@link ShortcutQueryResult#STATUS_FULL}
     * once limit or more are pinned, {@link ShortcutQueryResult#STATUS_IN_USE} when some are,
     * else {@link ShortcutQueryResult#STATUS_AVAILABLE}.
     */
    public ShortcutQueryResult queryShortcuts(Context context, int limit) {
        List<String> ids = new ArrayList<>();
        List<ShortcutInfoCompat> pinned = FeatureUtil.getShortcuts(context, ShortcutManagerCompat.FLAG_MATCH_PINNED);
        // Disabled pinned shortcuts are not counted, so shortcuts disabled by removeShortcut free
        // room for new ones.
        for (ShortcutInfoCompat info : pinned) {
            if (info.isEnabled()) {
                ids.add(info.getId());
            }
        }
        int status;
        // Example with limit 3: three or more enabled shortcuts give FULL, one gives IN_USE, none
        // gives AVAILABLE. A limit of 0 or less always gives FULL.
        if (ids.size() >= limit) {
            status = ShortcutQueryResult.STATUS_FULL;
        } else if (!ids.isEmpty()) {
            status = ShortcutQueryResult.STATUS_IN_USE;
        } else {
            status = ShortcutQueryResult.STATUS_AVAILABLE;
        }
        return new ShortcutQueryResult(status, ids);
    }

    /**
     * Disables every shortcut in the query result, so they no longer count against the limit.
     */
    public void removeShortcut(Context context, ShortcutQueryResult queryResult) {
        List<String> ids = queryResult.getShortcutIds();
        if (ids.isEmpty()) {
            return;
        }
        // Failures are logged and not rethrown, so the caller carries on; the shortcuts may then
        // stay enabled and be counted by the next query.
        try {
            ShortcutManagerCompat.removeDynamicShortcuts(context, ids);
            ShortcutManagerCompat.disableShortcuts(context, ids, null);
        } catch (Exception e) {
            AppLog.e(TAG, e);
        }
    }
}
