package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.manager.params.CollageParams;

/**
 * Collage editor. Started through openActivity with its CollageParams;
 * without them the screen closes at once.
 */
public class CollageActivity extends AppCompatActivity {
    protected CollageParams params;

    public static void openActivity(Activity activity, int requestCode, CollageParams params) {
        EditorIntents.start(activity, CollageActivity.class, requestCode, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = EditorIntents.read(this, CollageParams.class);
        if (params == null) {
            finish();
        }
    }
}
