/*
 * Finds the image uri that another app's intent names and writes it back as the intent's data.
 * Later code then has one place to read it.
 */
package album;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * Reads the image another app asks the preview to open. View intents carry it as their data;
 * send intents carry it as EXTRA_STREAM or in their clip data, and some apps pass a bare file path
 * as text. The found uri becomes the intent's data, so the preview reads one place.
 */
public class PreviewIntentHelper {

    private PreviewIntentHelper() {
    }

    /** The uri to show, also set as the intent's data; null when the intent names none. */
    public static Uri handleIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        // Data already on the intent wins; the extras are searched only when it is missing.
        Uri uri = intent.getData();
        if (uri == null) {
            uri = findUri(intent);
            if (uri != null) {
                // The intent's own type is kept alongside the found uri.
                intent.setDataAndType(uri, intent.getType());
            }
        }
        return uri;
    }

    private static Uri findUri(Intent intent) {
        // Search order: EXTRA_STREAM, then the first clip item carrying a uri, then the text
        // extra.
        Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream instanceof Uri) {
            return (Uri) stream;
        }
        ClipData clip = intent.getClipData();
        if (clip != null) {
            // Clip items without a uri (text-only ones) are skipped.
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri itemUri = clip.getItemAt(i).getUri();
                if (itemUri != null) {
                    return itemUri;
                }
            }
        }
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(text)) {
            text = text.trim();
            // Text already in uri form is parsed as it is, without checking that the target
            // exists.
            if (text.startsWith("content://") || text.startsWith("file://")) {
                return Uri.parse(text);
            }
            // A bare path counts only if it is absolute and names an existing regular file;
            // relative paths and directories fall through to null.
            if (text.startsWith(File.separator) && new File(text).isFile()) {
                return Uri.fromFile(new File(text));
            }
        }
        return null;
    }
}
