/*
 * Turns the result of one bitmap load into one shortcut action. A loaded bitmap becomes the icon,
 * while a failed or cleared load passes null so ShortcutUtil falls back to its default icon. The
 * mode given at construction chooses between updating an existing shortcut and pinning a new one.
 */
package app.shortcut;

import transition.LoadInfo;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.prisario.gallery.entity.GroupEntity;

import common.AppContext;

import target.BitmapCallback;

public class ShortcutImageTarget extends BitmapCallback {
    private final GroupEntity entity;
    private final int shortcutMode;
    private boolean invoked;

    public ShortcutImageTarget(GroupEntity entity, int shortcutMode) {
        this.entity = entity;
        this.shortcutMode = shortcutMode;
    }

    @Override
    public void onResourceReady(Object o, LoadInfo loadInfo) {
        createShortcut((Bitmap) o, loadInfo);
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        createShortcut(null, null);
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        createShortcut(null, null);
    }

    public void createShortcut(Bitmap bitmap, LoadInfo dataSource) {
        // One-shot guard: a cleared callback that arrives after a success or failure must not pin
        // or update a second time.
        if (invoked) return;
        invoked = true;
        Application app = AppContext.getInstance().getApplication();
        if (shortcutMode == ShortcutUtil.SHORTCUT_MODE_UPDATE) {
            ShortcutUtil.updateShortcut(app, entity, bitmap);
        } else {
            ShortcutUtil.requestPinShortcut(app, entity, bitmap);
        }
    }
}
