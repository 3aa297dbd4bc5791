/*
 * start and read share the EXTRA_PARAMS key, so a screen reads back exactly the Parcelable its
 * opener put in.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

/**
 * Starts editor screens with their parameters as the "editor_params" extra and reads them back.
 */
final class EditorIntents {
    static final String EXTRA_PARAMS = "editor_params";

    private EditorIntents() {
    }

    /**
     * Starts target for a result under requestCode; params may be null for a screen that needs
     * none.
     */
    static void start(Activity activity, Class<? extends Activity> target, int requestCode, Parcelable params) {
        Intent intent = new Intent(activity, target);
        if (params != null) {
            // With null params no extra is written, and read on the started screen then returns
            // null.
            intent.putExtra(EXTRA_PARAMS, params);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The parameters the screen was started with, or null.
     */
    static <T extends Parcelable> T read(Activity activity, Class<T> type) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }
        Parcelable value = intent.getParcelableExtra(EXTRA_PARAMS);
        // A missing extra or one of another type gives null rather than a ClassCastException.
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
