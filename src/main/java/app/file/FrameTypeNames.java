/*
 * Turns a config key into a label: a matching string resource wins, otherwise the key is split
 * into words and each word gets an upper-case first letter.
 */
package app.file;

import android.content.Context;

import java.util.Locale;

/**
 * Display names for the keys the resource configs use for frame types and material groups
 * ("vintage", "love_sticker", ...). A string resource named "name_" + key gives a translated
 * name; any other key is shown as its words, capitalized.
 */
public abstract class FrameTypeNames {

    public static String getName(Context context, String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        // Characters other than a-z, 0-9 and underscore become underscores, so "Love-Sticker"
        // looks up "name_love_sticker".
        String resName = "name_" + key.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        if (id != 0) {
            return context.getString(id);
        }
        StringBuilder name = new StringBuilder();
        // Runs of underscores, hyphens and spaces split words, so "love_sticker" gives "Love
        // Sticker"; the rest of each word keeps its case.
        for (String word : key.trim().split("[_\\-\\s]+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }
}
