package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.manager.params.EditorParams;

/**
 * Single-photo editor. Started through openActivity with its EditorParams;
 * without them the screen closes at once.
 */
public class PhotoEditorActivity extends AppCompatActivity {
    protected EditorParams params;

    public static void openActivity(Activity activity, int requestCode, EditorParams params) {
        EditorIntents.start(activity, PhotoEditorActivity.class, requestCode, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = EditorIntents.read(this, EditorParams.class);
        if (params == null) {
            finish();
        }
    }
}
