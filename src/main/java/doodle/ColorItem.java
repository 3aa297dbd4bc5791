/*
 * Describes one ColorBrush material and loads its texture. A bundled item reads folder/texture
 * through the AssetManager, while a downloadable one decodes folder/texture from the file system.
 * Equality and hash use only the folder, so items with the same folder but different urls count as
 * one.
 */
package doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * A material for the ColorBrush: a folder holding "icon" (list picture) and "texture" (the
 * picture the brush paints with). Bundled materials live in the assets; downloadable ones come
 * as a zip from the resource server (url, relative to ServerUrls.baseUrl for the icon) and are
 * unpacked into folder.
 */
public class ColorItem {
    private final String folder;
    private final String iconPath;
    private final String url;
    private final String savePath;
    private final boolean downloadable;

    /** A bundled material: folder is a path inside the assets. */
    public ColorItem(String assetFolder) {
        // Bundled items have no icon path, url or save path, so those getters return null for
        // them.
        this(assetFolder, null, null, null, false);
    }

    /** A downloadable material: zip at url saved to savePath and unpacked into folder. */
    public ColorItem(String folder, String iconPath, String url, String savePath) {
        this(folder, iconPath, url, savePath, true);
    }

    /**
     * Both public constructors funnel here, and each fixes downloadable to its own value.
     */
    private ColorItem(String folder, String iconPath, String url, String savePath, boolean downloadable) {
        this.folder = folder;
        this.iconPath = iconPath;
        this.url = url;
        this.savePath = savePath;
        this.downloadable = downloadable;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public String getFolder() {
        return folder;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    /** Decodes the texture the brush paints with, or null when it can't be read. */
    public Bitmap loadTexture(Context context) {
        if (downloadable) {
            // decodeFile returns null for a missing or unreadable file, matching the null the
            // asset branch returns on failure.
            return BitmapFactory.decodeFile(folder + "/texture");
        }
        // try-with-resources closes the asset stream whether or not decoding succeeds.
        try (InputStream in = context.getAssets().open(folder + "/texture")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // folder must be non-null for equals and hashCode to work, because both call methods on
        // it.
        return o instanceof ColorItem && ((ColorItem) o).folder.equals(folder);
    }

    @Override
    public int hashCode() {
        return folder.hashCode();
    }
}
