/*
 * Mutable holder of a font list. getFonts returns the live list, so the loader fills it by adding
 * to it and readers see that same instance.
 */
package app.config.sync;

import com.prisario.photoeditor.entity.FontEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of loading the font library: the fonts the resource server offers, read by
 * FontConfigSource from the library's SQLite file (table "fonts"), each with its download and
 * unzip paths filled in.
 */
public class FontLibrary {
    /**
     * Never null; it starts empty until filled.
     */
    private final List<FontEntity> fonts = new ArrayList<>();

    public List<FontEntity> getFonts() {
        return fonts;
    }
}
