/*
 * A lazy singleton that lists the asset folder once, on first use. It sorts the names and wraps
 * each one in a bundled ColorItem, and every later call gets a copy of that fixed list.
 */
package doodle;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The materials of the ColorBrush: every folder under assets/doodle/material, in name order,
 * read once.
 */
public class ColorProvider {
    private static final String ASSET_DIR = "doodle/material";
    private static ColorProvider instance;

    private final List<ColorItem> colors = new ArrayList<>();

    private ColorProvider(Context context) {
        try {
            String[] names = context.getAssets().list(ASSET_DIR);
            if (names != null) {
                // Sorting puts materials in name order, so a folder named a_x comes before b_y.
                Arrays.sort(names);
                for (String name : names) {
                    colors.add(new ColorItem(ASSET_DIR + "/" + name));
                }
            }
        } catch (IOException e) {
            // No bundled materials: the list stays empty.
        }
    }

    public static synchronized ColorProvider getInstance(Context context) {
        if (instance == null) {
            // The application context is passed in and used only during construction; it is not
            // stored.
            instance = new ColorProvider(context.getApplicationContext());
        }
        return instance;
    }

    public List<ColorItem> getColors() {
        // Returns a copy, so callers cannot change the shared list.
        return new ArrayList<>(colors);
    }
}
