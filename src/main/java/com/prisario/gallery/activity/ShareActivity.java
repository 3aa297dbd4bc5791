/*
 * Shares images in two halves. start picks the images on the caller's side and parks them in
 * TempStore; this activity, started with an empty intent, then fetches them in onCreate, builds
 * the share intent and opens the chooser. pickImages decides what is shared from the list, the
 * selection and the current image. buildShareIntent turns the images into uris, one mime type and
 * read grants. The activity never sets a layout and finishes in onCreate whatever happens.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import app.gallery.album.SelectionManager2;
import app.gallery.util.TempStore;
import app.gallery.util.UriHelper;
import app.resources.R;
import common.ToastUtil;

/**
 * Invisible screen that shares the chosen images: it builds an ACTION_SEND (one item) or
 * ACTION_SEND_MULTIPLE intent with readable uris, opens the system share sheet and finishes.
 * The chosen list is handed over through TempStore, since it may be too large for an Intent.
 */
public class ShareActivity extends AppCompatActivity {

    /**
     * The TempStore key written by start and read back by onCreate.
     */
    private static final String KEY_SHARE_LIST = "share_list";

    /** Shares the images of list that selection has checked, in list order. */
    public static void start(Activity activity, List images, SelectionManager2 selection) {
        start(activity, images, selection, null);
    }

    /**
     * Shares the checked images of list; with no selection it shares current, and with neither
     * the whole list.
     */
    public static void start(Activity activity, List images, SelectionManager2 selection, ImageEntity current) {
        List<ImageEntity> chosen = pickImages(images, selection, current);
        // An empty pick shows a toast and never starts the activity.
        if (chosen.isEmpty()) {
            ToastUtil.show(activity, R.string.no_selection_tip);
            return;
        }
        TempStore.put(KEY_SHARE_LIST, chosen);
        activity.startActivity(new Intent(activity, ShareActivity.class));
    }

    static List<ImageEntity> pickImages(List images, SelectionManager2 selection, ImageEntity current) {
        List<ImageEntity> chosen = new ArrayList<>();
        // A selection wins over current even with nothing checked: zero checked items give 0 < 0
        // as false below, so the result is empty.
        if (selection != null) {
            if (images != null) {
                for (Object item : images) {
                    // Entries of other types in the raw list are skipped.
                    if (item instanceof ImageEntity && selection.isSelected((ImageEntity) item)) {
                        chosen.add((ImageEntity) item);
                    }
                }
            }
            // The list may not hold every checked image (a page of a larger list): the
            // selection's own order is used then.
            if (chosen.size() < selection.getSelectedCount()) {
                // Example: a list holding 20 of 25 checked images gives 20 < 25, so all 25 come
                // from the selection instead.
                chosen = new ArrayList<>(selection.getItems());
            }
        } else if (current != null) {
            chosen.add(current);
        } else if (images != null) {
            for (Object item : images) {
                if (item instanceof ImageEntity) {
                    chosen.add((ImageEntity) item);
                }
            }
        }
        return chosen;
    }

    /** The share intent for the images, or null when the list is empty. */
    public static Intent buildShareIntent(Context context, List<ImageEntity> images) {
        if (images == null || images.isEmpty()) {
            return null;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        boolean hasImage = false;
        boolean hasVideo = false;
        for (ImageEntity image : images) {
            uris.add(UriHelper.getShareUri(context, image));
            if (image.isImage()) {
                hasImage = true;
            } else {
                hasVideo = true;
            }
        }
        String type = hasImage && hasVideo ? "*/*" : hasVideo ? "video/*" : "image/*";
        Intent intent;
        // One uri goes in EXTRA_STREAM as a single Uri and more go in as an ArrayList, as
        // ACTION_SEND and ACTION_SEND_MULTIPLE expect.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(type);
        // The clip data carries the read grant to every uri, not only the first.
        ClipData clipData = ClipData.newRawUri(null, uris.get(0));
        for (int i = 1; i < uris.size(); i++) {
            clipData.addItem(new ClipData.Item(uris.get(i)));
        }
        intent.setClipData(clipData);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the list is gone and the share sheet was already shown.
        List<ImageEntity> images = (List<ImageEntity>) TempStore.fetch(KEY_SHARE_LIST, true);
        Intent shareIntent = buildShareIntent(this, images);
        // A null or empty list, such as nothing stored under the key, skips the chooser and just
        // finishes.
        if (shareIntent != null) {
            try {
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
            } catch (Exception e) {
                // A failure to start the chooser ends in a toast instead of leaving the exception
                // uncaught.
                ToastUtil.show(this, R.string.operation_failed);
            }
        }
        finish();
    }
}
