/*
 * One shared, mutable set of image-loading settings: callers fill it by chaining the setters on
 * getInstance(), and the loader later reads it back through the getters. Nothing is checked or
 * copied, so a setter called after the loader has read the settings changes only what later
 * readers see.
 */
package imaging;

import java.io.File;

/**
 * Settings that ImageLoader.init() applies to Glide: the disk cache folder, the memory cache
 * size in megabytes (non-positive keeps Glide's own size) and the colours shown while an image
 * loads, when it fails and when there is no image at all (0 shows nothing).
 */
public class ImageConfig {

    /**
     * Created eagerly when the class loads. The private constructor keeps it the only instance, so
     * every caller shares these values.
     */
    private static final ImageConfig INSTANCE = new ImageConfig();

    private File diskCache;
    private int memoryCache;
    private int placeholder;
    private int errorImage;
    private int fallback;

    private ImageConfig() {
    }

    public static ImageConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Each setter returns this same instance so calls can be chained, e.g.
     * getInstance().setDiskCache(dir).setMemoryCache(64).
     */
    public ImageConfig setDiskCache(File diskCache) {
        this.diskCache = diskCache;
        return this;
    }

    public ImageConfig setMemoryCache(int memoryCache) {
        this.memoryCache = memoryCache;
        return this;
    }

    public ImageConfig setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public ImageConfig setErrorImage(int errorImage) {
        this.errorImage = errorImage;
        return this;
    }

    public ImageConfig setFallback(int fallback) {
        this.fallback = fallback;
        return this;
    }

    public File getDiskCache() {
        return diskCache;
    }

    public int getMemoryCache() {
        return memoryCache;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public int getErrorImage() {
        return errorImage;
    }

    public int getFallback() {
        return fallback;
    }
}
