/*
 * Broadcasts an update request to each of this app's home-screen widget providers that has widgets
 * placed, so that they redraw.
 */
package widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the app's home-screen widgets after a setting they show has changed.
 */
public abstract class WidgetUpdater {
    /**
     * Sends ACTION_APPWIDGET_UPDATE to each of this app's widget providers that has widgets
     * placed; returns how many providers were told.
     */
    public static int refresh(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Without a widget manager there is nothing to refresh, and 0 is returned.
        if (manager == null) {
            return 0;
        }
        int count = 0;
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            ComponentName provider = info.provider;
            // Providers of other packages are skipped, as are entries with no component.
            if (provider == null || !context.getPackageName().equals(provider.getPackageName())) {
                continue;
            }
            int[] ids = manager.getAppWidgetIds(provider);
            // A provider with no placed widgets gets no broadcast and is not counted. For example,
            // one provider with ids {4, 7} and one with none give one broadcast and a return of 1.
            if (ids == null || ids.length == 0) {
                continue;
            }
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Naming the provider makes the broadcast explicit, so only that provider receives its
            // own ids.
            intent.setComponent(provider);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
            count++;
        }
        return count;
    }
}
