/*
 * Builds a pinned shortcut request. create checks the id and the launcher's support, then picks
 * the target intent from the type and from whether the id names an existing file. It stamps the
 * action and the extras onto that intent and builds the icon and the label. The type set by
 * setType stays on the instance, starting at 0, and applies to every later create call. The
 * returned true only means the launcher took the request.
 */
package shortcut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.gallery.activity.PhotoPreviewIntentActivity;

import java.io.File;

/**
 * Pins a home-screen shortcut with a bitmap icon. A single picture's shortcut (type 1, its id the
 * file's path) opens that file in the preview, as another app's view intent does; any other id
 * starts the app's launcher activity. The intent has ACTION_SHORTCUT and carries the shortcut id
 * and type as extras.
 */
public class ShortcutCreator {
    public static final String ACTION_SHORTCUT = "com.prisario.gallery.ACTION_ITEM_SHORTCUT";
    public static final String EXTRA_ID = "shortcut_id";
    public static final String EXTRA_TYPE = "shortcut_type";

    private final Context context;
    private int type;

    public ShortcutCreator(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * What the shortcut opens, for example 1 for a single picture.
     */
    public ShortcutCreator setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * Asks the launcher to pin the shortcut; false when pinning is not supported or the app has
     * no launcher activity. A null bitmap falls back to the app icon.
     */
    public boolean create(String id, Bitmap bitmap) {
        if (TextUtils.isEmpty(id) || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        // Type 1 with a path that is not an existing file falls through to the launcher intent, so
        // such a shortcut opens the app instead of a preview.
        Intent intent = type == 1 && new File(id).isFile()
                ? new Intent(context, PhotoPreviewIntentActivity.class).setData(Uri.fromFile(new File(id)))
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage gives null when the package has no launcher activity.
        if (intent == null) {
            return false;
        }
        // Replaces the intent's own action, such as the launcher's MAIN, so the receiving activity
        // has to recognise ACTION_SHORTCUT and read the id and type from the extras.
        intent.setAction(ACTION_SHORTCUT);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TYPE, type);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IconCompat icon = bitmap != null ? IconCompat.createWithBitmap(bitmap)
                : IconCompat.createWithResource(context, context.getApplicationInfo().icon);
        // The id is also the shortcut's id, so creating again with the same id refers to the same
        // shortcut.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(labelOf(id))
                .setIcon(icon)
                .setIntent(intent)
                .build();
        return ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }

    /**
     * The last name of a path-like id, else the app's label.
     */
    private String labelOf(String id) {
        String name = new File(id).getName();
        // For example, "/sdcard/DCIM/a.jpg" gives "a.jpg", while an empty name or one equal to the
        // package name falls back to the app's label.
        if (!TextUtils.isEmpty(name) && !name.equals(context.getPackageName())) {
            return name;
        }
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
