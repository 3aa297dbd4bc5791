/*
 * Every public call first asks manager() for a Glide RequestManager and does nothing when it gets
 * null, which happens for a finishing or destroyed activity. Most path and url loads funnel into
 * into(), which picks centre-crop or fit and optional rounded corners. Gallery images go through
 * entityRequest(), which keys the cache by path, change time and rotation and rotates before
 * scaling. init() configures Glide once from ImageConfig, so its caches and default placeholder
 * colours apply to every later request; the many same-bodied overloads differ only by name.
 */
package app.file;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.Rotate;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import imaging.ImageConfig;

/**
 * Loads pictures into views on top of Glide: local files, asset and server urls, drawable
 * resources, gallery images (with their own rotation) and album covers. Thumbnails are
 * center-cropped; the radius arguments are corner radii in dp. Loads for an activity that is
 * already destroyed are skipped.
 */
public final class ImageLoader {

    private static final String TAG = "ImageLoader";
    /** Edge in px of grid thumbnails, so Glide caches one small copy per image. */
    private static final int THUMB_SIZE = 300;
    /**
     * 250 MB, that is 262,144,000 bytes, for the disk cache.
     */
    private static final long DISK_CACHE_BYTES = 250L * 1024 * 1024;

    private ImageLoader() {
    }

    /**
     * Sets up Glide from {@link ImageConfig}. Must run before the first load.
     */
    public static void init(Context context) {
        ImageConfig config = ImageConfig.getInstance();
        GlideBuilder builder = new GlideBuilder();
        if (config.getDiskCache() != null) {
            // Without a configured folder, Glide keeps its own default disk cache.
            builder.setDiskCache(new DiskLruCacheFactory(config.getDiskCache().getAbsolutePath(), DISK_CACHE_BYTES));
        }
        if (config.getMemoryCache() > 0) {
            // The config gives megabytes: 32 becomes 33,554,432 bytes, computed in long.
            builder.setMemoryCache(new LruResourceCache(config.getMemoryCache() * 1024L * 1024L));
        }
        RequestOptions options = new RequestOptions();
        // The three values are colour ints with 0 meaning unset, so a fully transparent colour
        // cannot be chosen here.
        if (config.getPlaceholder() != 0) {
            options = options.placeholder(new ColorDrawable(config.getPlaceholder()));
        }
        if (config.getErrorImage() != 0) {
            options = options.error(new ColorDrawable(config.getErrorImage()));
        }
        if (config.getFallback() != 0) {
            options = options.fallback(new ColorDrawable(config.getFallback()));
        }
        // These become Glide's defaults; a request that sets its own placeholder or error, as
        // load(view, url, placeholder) does, overrides them.
        builder.setDefaultRequestOptions(options);
        try {
            Glide.init(context.getApplicationContext(), builder);
        } catch (RuntimeException e) {
            // Glide was already set up (e.g. a second init); the first configuration stays.
            Log.w(TAG, "Glide already initialised", e);
        }
    }

    // ---- paths and urls ----

    public static void load(Context context, String path, ImageView view) {
        // With neither crop nor radius, no transformation is set, so Glide follows the view's
        // scale type.
        into(context, path, view, 0, false);
    }

    /**
     * Loads a url with a placeholder shown until it arrives (also on failure).
     */
    public static void load(ImageView view, String url, Drawable placeholder) {
        // The view's context is used, so the activity check in manager() applies only when that
        // context is itself an Activity.
        RequestManager manager = manager(view.getContext());
        if (manager != null) {
            manager.load(url).placeholder(placeholder).error(placeholder).into(view);
        }
    }

    public static void loadImage(Context context, String path, ImageView view) {
        into(context, path, view, 0, true);
    }

    public static void loadImage(Context context, String path, ImageView view, int radius) {
        into(context, path, view, radius, true);
    }

    /**
     * Loads a path fitted into the view; placeholderRes is shown meanwhile (0 for none).
     */
    public static void loadImage(Context context, String path, int placeholderRes, ImageView view) {
        RequestManager manager = manager(context);
        if (manager == null) {
            return;
        }
        // FitCenter is fixed here; the rounding and crop choices of into() do not apply.
        RequestBuilder<Drawable> request = manager.load(path).transform(new FitCenter());
        // With 0, the default placeholder from init() stays in effect.
        if (placeholderRes != 0) {
            request = request.placeholder(placeholderRes);
        }
        request.into(view);
    }

    /**
     * loadLocal, loadFile, loadPath, loadUrl, loadRemote and loadRounded all make the same
     * centre-cropping into() call. Glide takes files and urls alike, so the name does not change
     * how the path is read.
     */
    public static void loadLocal(Context context, String path, ImageView view) {
        into(context, path, view, 0, true);
    }

    public static void loadFile(Context context, String path, ImageView view) {
        into(context, path, view, 0, true);
    }

    public static void loadPath(Context context, String path, ImageView view) {
        into(context, path, view, 0, true);
    }

    public static void loadPath(Context context, String path, ImageView view, int radius) {
        into(context, path, view, radius, true);
    }

    public static void loadUrl(Context context, String url, ImageView view) {
        into(context, url, view, 0, true);
    }

    public static void loadUrl(Context context, String url, ImageView view, int radius) {
        into(context, url, view, radius, true);
    }

    public static void loadRemote(Context context, String url, ImageView view, int radius) {
        into(context, url, view, radius, true);
    }

    public static void loadRounded(Context context, String path, ImageView view, int radius) {
        into(context, path, view, radius, true);
    }

    /**
     * Unlike the radius overload below, which crops, this one leaves scaling to the view.
     */
    public static void displayImage(Context context, String url, ImageView view) {
        into(context, url, view, 0, false);
    }

    public static void displayImage(Context context, String url, ImageView view, int radius) {
        into(context, url, view, radius, true);
    }

    public static void loadThumbnail(Context context, String path, ImageView view) {
        RequestManager manager = manager(context);
        if (manager != null) {
            // override(300) plus centre-crop yields a 300 by 300 square bitmap, which the view
            // then scales.
            manager.load(path).override(THUMB_SIZE).centerCrop().into(view);
        }
    }

    /**
     * Loads the full-size picture, fitted into the view (no crop, no downscale to the view).
     */
    public static void loadFullImage(Context context, String path, ImageView view) {
        RequestManager manager = manager(context);
        if (manager != null) {
            // Source dimensions are kept, so a 4000 by 3000 photo takes about 48,000,000 bytes at
            // 4 bytes per pixel.
            manager.load(path).override(Target.SIZE_ORIGINAL).fitCenter().into(view);
        }
    }

    // ---- drawable resources ----

    public static void loadResource(Context context, int resId, ImageView view) {
        RequestManager manager = manager(context);
        if (manager != null) {
            // No transform is set, so the view's scale type applies.
            manager.load(resId).into(view);
        }
    }

    public static void loadDrawable(Context context, int resId, ImageView view, int radius) {
        RequestManager manager = manager(context);
        if (manager != null) {
            // The radius is in dp: 8 at density 2.75 gives round(22.0) = 22 px. Corners are
            // rounded after cropping so they stay visible.
            manager.load(resId).transform(new CenterCrop(), new RoundedCorners(dp(context, radius))).into(view);
        }
    }

    public static void loadRoundedImage(Context context, int resId, ImageView view, int radius) {
        loadDrawable(context, resId, view, radius);
    }

    public static void loadRoundImage(Context context, int resId, ImageView view, int radius) {
        loadDrawable(context, resId, view, radius);
    }

    // ---- bitmaps for editors ----

    /**
     * Decodes the picture at path at full size and hands the bitmap to the target.
     */
    public static void loadBitmap(Context context, String path, Target<Bitmap> target) {
        RequestManager manager = manager(context);
        if (manager != null) {
            manager.asBitmap().load(path).override(Target.SIZE_ORIGINAL).into(target);
        }
    }

    /**
     * Alias of loadBitmap with a target.
     */
    public static void load(Context context, String path, Target<Bitmap> target) {
        loadBitmap(context, path, target);
    }

    /**
     * Decodes a gallery image as a thumbnail bitmap, with its rotation applied. Blocks, so it
     * must not run on the main thread; returns null when the file cannot be decoded.
     */
    public static Bitmap loadBitmap(Context context, ImageEntity entity) {
        try {
            // The application context keeps this request outside any activity lifecycle and skips
            // the manager() check. submit().get() waits for the decode, and any failure, including
            // interruption, ends in null.
            return entityRequest(Glide.with(context.getApplicationContext()).asBitmap(), entity, new CenterCrop())
                    .override(THUMB_SIZE).submit().get();
        } catch (Exception e) {
            Log.w(TAG, "Cannot decode " + entity.getPath(), e);
            return null;
        }
    }

    // ---- gallery images ----

    public static void load(Context context, ImageEntity entity, ImageView view) {
        // load and loadImage with an entity are aliases of the entity loadThumbnail.
        loadThumbnail(context, entity, view);
    }

    public static void loadImage(Context context, ImageEntity entity, ImageView view) {
        loadThumbnail(context, entity, view);
    }

    public static void loadThumbnail(Context context, ImageEntity entity, ImageView view) {
        RequestManager manager = manager(context);
        if (manager != null) {
            // The rotation is applied before the 300 px centre-crop, so the square is cut from the
            // upright picture.
            entityRequest(manager.asDrawable(), entity, new CenterCrop()).override(THUMB_SIZE).into(view);
        }
    }

    /**
     * Loads the whole picture for the zoomable preview; animated files keep playing.
     */
    public static void loadPhotoImage(Context context, ImageEntity entity, ImageView view) {
        RequestManager manager = manager(context);
        if (manager != null) {
            // SIZE_ORIGINAL avoids downscaling, so zooming shows the full resolution.
            entityRequest(manager.asDrawable(), entity, new FitCenter()).override(Target.SIZE_ORIGINAL).into(view);
        }
    }

    /**
     * Loads the whole picture, rotated, for the large preview view. An ImageView shows it as
     * its image; any other view shows it as its background.
     */
    public static void loadScaleImage(Context context, ImageEntity entity, View view) {
        RequestManager manager = manager(context);
        if (manager == null) {
            return;
        }
        if (view instanceof ImageView) {
            // With no override here, Glide sizes the decode to the ImageView.
            entityRequest(manager.asDrawable(), entity, new FitCenter()).into((ImageView) view);
            return;
        }
        // Other views need a bitmap target; a CustomViewTarget waits for the view's size before
        // decoding.
        entityRequest(manager.asBitmap(), entity, new FitCenter()).into(new CustomViewTarget<View, Bitmap>(view) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                getView().setBackground(new BitmapDrawable(getView().getResources(), resource));
            }

            // Glide may reuse the bitmap once the request is cleared, so the background is reset
            // rather than left pointing at it.
            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                getView().setBackground(placeholder);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                getView().setBackground(errorDrawable);
            }
        });
    }

    // ---- album covers ----

    public static void loadGroup(Context context, GroupEntity group, ImageView view) {
        // All these names lead to loadGroupCover.
        loadGroupCover(context, group, view);
    }

    public static void loadCover(Context context, GroupEntity group, ImageView view) {
        loadGroupCover(context, group, view);
    }

    public static void loadAlbumCover(Context context, GroupEntity group, ImageView view) {
        loadGroupCover(context, group, view);
    }

    public static void loadGroupThumbnail(Context context, GroupEntity group, ImageView view) {
        loadGroupCover(context, group, view);
    }

    public static void loadThumbnail(Context context, GroupEntity group, ImageView view) {
        loadGroupCover(context, group, view);
    }

    public static void display(Context context, GroupEntity group, ImageView view) {
        loadGroupCover(context, group, view);
    }

    /**
     * Shows the album's chosen cover, or else the image the album lists first.
     */
    public static void loadGroupCover(Context context, GroupEntity group, ImageView view) {
        RequestManager manager = manager(context);
        if (manager == null) {
            return;
        }
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the album path.
        String path = TextUtils.isEmpty(group.getCoverPath()) ? group.getPath() : group.getCoverPath();
        manager.load(path).override(THUMB_SIZE).centerCrop().into(view);
    }

    // ---- clearing ----

    /**
     * Cancels any load into the view and frees what it showed.
     */
    public static void clear(Context context, ImageView view) {
        RequestManager manager = manager(context);
        if (manager != null) {
            manager.clear(view);
        }
    }

    /**
     * These two overloads only clear the view; nothing is loaded.
     */
    public static void load(Context context, ImageView view) {
        clear(context, view);
    }

    public static void loadDefault(Context context, ImageView view) {
        clear(context, view);
    }

    // ---- helpers ----

    private static void into(Context context, String path, ImageView view, int radius, boolean crop) {
        RequestManager manager = manager(context);
        if (manager == null) {
            return;
        }
        RequestBuilder<Drawable> request = manager.load(path);
        if (radius > 0) {
            // Scaling runs before RoundedCorners, so corners are cut on the final shape. For
            // example, radius 6 with crop false gives FitCenter followed by 6 dp corners.
            request = request.transform(crop ? new CenterCrop() : new FitCenter(), new RoundedCorners(dp(context, radius)));
        } else if (crop) {
            // Radius 0 with crop true gives a plain centerCrop().
            request = request.centerCrop();
        }
        request.into(view);
    }

    /**
     * A request for a gallery image keyed by path, change time and the app's own rotation, so a
     * rotated or edited image is decoded again.
     */
    private static <T> RequestBuilder<T> entityRequest(RequestBuilder<T> builder, ImageEntity entity) {
        int rotation = entity.getRotation();
        // The key changes whenever the file's change time or rotation does: "/x/a.jpg|123|90"
        // becoming "/x/a.jpg|123|180" forces a fresh decode instead of a cache hit.
        RequestBuilder<T> request = builder.load(entity.getPath())
                .signature(new ObjectKey(entity.getPath() + "|" + entity.getLastModified() + "|" + rotation));
        // rotation % 360 skips 0, 360 and -360; 450 and -90 still rotate.
        if (rotation % 360 != 0) {
            Transformation<Bitmap> rotate = new Rotate(rotation);
            // In the three-argument version, this single rotation is replaced by the combined
            // rotate-and-scale transform, since Glide keeps one transform per resource type, so
            // the rotation is not applied twice.
            request = request.transform(rotate);
        }
        return request;
    }

    /**
     * Like {@link #entityRequest(RequestBuilder, ImageEntity)}, applying the rotation and then
     * the given scale transformation; without a rotation the scale is optional, as centerCrop()
     * and fitCenter() apply it, so animated pictures keep playing.
     */
    private static <T> RequestBuilder<T> entityRequest(RequestBuilder<T> builder, ImageEntity entity,
            Transformation<Bitmap> scale) {
        int rotation = entity.getRotation();
        RequestBuilder<T> request = entityRequest(builder, entity);
        // Rotating first means the scale sees the turned size: a 4000 by 3000 picture at 90 is
        // fitted as 3000 by 4000.
        return rotation % 360 != 0 ? request.transform(new Rotate(rotation), scale) : request.optionalTransform(scale);
    }

    /**
     * Glide for the context, or null when the context is an activity that is already gone.
     */
    private static RequestManager manager(Context context) {
        // Glide.with throws for a destroyed activity, so those calls are dropped here; other
        // contexts go straight through.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // isDestroyed covers activities already torn down; isFinishing covers those on their
            // way out.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
        }
        return Glide.with(context);
    }

    private static int dp(Context context, int value) {
        // Converts dp to px with rounding: 12 at density 3 gives 36.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
