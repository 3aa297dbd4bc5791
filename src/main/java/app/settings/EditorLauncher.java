/*
 * Static entry point to the photo editor. init stores the gallery data source and prepares the
 * editor root path; when no source is given it falls back to the GalleryManager-backed default and
 * initialises the data loader. Each open method hands an activity, request code and params
 * straight to the matching activity's openActivity, so results come back to the caller under that
 * request code. addEditorEntry looks for one gift in the gift store and, if it finds one, puts a
 * tappable entry at the front of a container.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.StitchParams;

import giftres.GiftDrawables;

import java.util.List;

import app.file.EditorPaths;

import app.resources.DimenRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

public abstract class EditorLauncher {
    /**
     * Shared by every caller through getProvider; it stays null until init runs.
     */
    private static GalleryDataSource provider;
    public static boolean enabled = true;

    public static EditorConfig getConfig() {
        return null;
    }

    public static GalleryDataSource getProvider() {
        return provider;
    }

    /**
     * Call before getProvider is used; a null dataProvider selects the default source.
     */
    public static void init(Context context, EditorConfig config, GalleryDataSource dataProvider) {
        provider = dataProvider;
        // The root path is set before the null check, so it is prepared whether or not a source
        // was passed.
        EditorPaths.initRootPath(context);
        if (provider == null) {
            provider = new GalleryDataSourceImpl();
            // The data loader is initialised only when the default source is chosen; a
            // caller-supplied source skips this step.
            loader.DataLoader.getInstance().init(context);
        }
    }

    public static void openCollage(Activity activity, int requestCode, CollageParams params) {
        CollageActivity.openActivity(activity, requestCode, params);
    }

    public static void openEditor(Activity activity, int requestCode, EditorParams params) {
        PhotoEditorActivity.openActivity(activity, requestCode, params);
    }

    public static void openFreestyle(Activity activity, int requestCode, FreestyleParams params) {
        FreestyleActivity.openActivity(activity, requestCode, params);
    }

    public static void openMultiFit(Activity activity, int requestCode, MultiFitParams params) {
        MultiFitActivity.openActivity(activity, requestCode, params);
    }

    public static void openPhotoSelect(Activity activity, int requestCode, PhotoSelectParams params) {
        PhotoSelectActivity.openActivity(activity, requestCode, params);
    }

    public static void openStitch(Activity activity, int requestCode, StitchParams params) {
        StitchActivity.openActivity(activity, requestCode, params);
    }

    // Adds an entry for an available, not yet installed photo editor gift app.
    public static void addEditorEntry(ViewGroup container) {
        // The selector walks the list in order and returns the first match, so list order decides
        // which gift is used; it returns null when nothing qualifies.
        final GiftEntity entry = (GiftEntity) giftwall.GiftWallManager.getInstance().getGiftStore().findGift(new gift.GiftSelector() {
            @Override
            public GiftEntity select(List list) {
                for (Object element : list) {
                    GiftEntity entry = (GiftEntity) element;
                    String name = entry.getPackageName();
                    // Entries without a package name are skipped, so the contains check below
                    // never sees null.
                    if (name == null) {
                        continue;
                    }
                    // A match needs all three conditions: the package name contains the substring,
                    // the app is not installed and the gift is available.
                    if (name.contains("photoeditor") && !entry.isInstalled() && entry.isAvailable()) {
                        return entry;
                    }
                }
                return null;
            }
        });
        // When there is no match, the container is left unchanged.
        if (entry != null) {
            final Context ctx = container.getContext();
            // The view is inflated without a parent; its layout params come from addView below.
            final View root = LayoutInflater.from(ctx).inflate(LayoutRes.item_editor_entry, null, false);
            final ImageView icon = (ImageView) root.findViewById(ResourceIds2.entry_icon);
            final TextView label = (TextView) root.findViewById(ResourceIds2.entry_name);
            label.setText("Editor");
            app.file.ImageLoader.load(icon, entry.getIconUrl(), androidx.core.content.ContextCompat.getDrawable(ctx, GiftDrawables.placeholder));
            // Index 0 puts the entry first; the width is the dimension resource in pixels, and -1
            // is MATCH_PARENT for the height.
            container.addView(root, 0, new LinearLayout.LayoutParams(ctx.getResources().getDimensionPixelOffset(DimenRes.editor_entry_width), -1));
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // entry is final and captured, so the click opens the same gift that was found
                    // above.
                    giftwall.GiftWallManager.getInstance().openGift(entry);
                }
            });
        }
    }
}
