/*
 * Describes one text-sticker font and turns it into an Android Typeface. A local font comes from
 * the system family in name. A downloaded one is found by scanning its unzip folder for the first
 * .ttf or .otf file, and both isDownloaded and createTypeface rest on that scan, so removing the
 * folder makes the font count as missing again. Instances cross screens as Parcelables and compare
 * by name and language only.
 */
package com.prisario.photoeditor.entity;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Objects;

/**
 * A font the text sticker can use: either a font built into the system ("Local", named by its
 * family, e.g. "serif") or one downloaded from the resource server and unzipped into its own
 * folder, which holds the font file and a "preview" picture.
 */
public class FontEntity implements Parcelable {
    public static final String LANGUAGE_LOCAL = "Local";

    private String name;
    private String language;
    private String thumbPath;
    private String downloadPath;
    private String unzipPath;
    private int sort;

    public FontEntity() {
    }

    public FontEntity(String name, String language, String thumbPath, String downloadPath, String unzipPath, int sort) {
        this.name = name;
        this.language = language;
        this.thumbPath = thumbPath;
        this.downloadPath = downloadPath;
        this.unzipPath = unzipPath;
        this.sort = sort;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
     * shifts every later value.
     */
    protected FontEntity(Parcel in) {
        name = in.readString();
        language = in.readString();
        thumbPath = in.readString();
        downloadPath = in.readString();
        unzipPath = in.readString();
        sort = in.readInt();
    }

    public static final Creator<FontEntity> CREATOR = new Creator<FontEntity>() {
        @Override
        public FontEntity createFromParcel(Parcel in) {
            return new FontEntity(in);
        }

        @Override
        public FontEntity[] newArray(int size) {
            return new FontEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(language);
        dest.writeString(thumbPath);
        dest.writeString(downloadPath);
        dest.writeString(unzipPath);
        dest.writeInt(sort);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    /** "Local" for system fonts; otherwise the language the font covers. */
    public String getLanguage() {
        return language;
    }

    /** The preview picture: an asset uri for local fonts, a server path for downloadable ones. */
    public String getThumbPath() {
        return thumbPath;
    }

    /** The server path of the font's zip; also the tag of its download. */
    public String getDownloadPath() {
        return downloadPath;
    }

    /** The folder the zip was unpacked into. */
    public String getUnzipPath() {
        return unzipPath;
    }

    public int getSort() {
        return sort;
    }

    /**
     * Sort is the only field that can change after construction, and it takes no part in equals or
     * hashCode, so reordering a font keeps it equal to its other copies.
     */
    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isLocal() {
        return LANGUAGE_LOCAL.equals(language);
    }

    /** A downloaded font counts as present when its folder holds a font file. */
    public boolean isDownloaded() {
        // Local fonts always count as present; no file is looked at for them.
        return isLocal() || findFontFile() != null;
    }

    private File findFontFile() {
        // With no folder recorded, the font counts as missing.
        if (unzipPath == null) {
            return null;
        }
        // listFiles gives null when the folder does not exist or is not a directory, which also
        // reads as missing.
        File[] files = new File(unzipPath).listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            // The suffix test ignores case, so FONT.TTF matches. The first match in the listing
            // wins, and other files such as the preview are skipped.
            String n = f.getName().toLowerCase();
            if (n.endsWith(".ttf") || n.endsWith(".otf")) {
                return f;
            }
        }
        return null;
    }

    /** The typeface to draw with; the default typeface when the font file is missing or broken. */
    public Typeface createTypeface() {
        if (isLocal()) {
            // The name is passed as a family name, e.g. "serif"; the system falls back to its
            // default typeface for a family it does not know.
            return Typeface.create(name, Typeface.NORMAL);
        }
        File file = findFontFile();
        if (file != null) {
            // createFromFile throws a RuntimeException when the file cannot be made into a
            // typeface; it is caught so a broken download falls through to the default.
            try {
                return Typeface.createFromFile(file);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return Typeface.DEFAULT;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FontEntity that = (FontEntity) o;
        // Paths, preview and sort are left out, so a font from the server list and one restored
        // from a parcel match when their name and language do.
        return Objects.equals(name, that.name) && Objects.equals(language, that.language);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, language);
    }
}
