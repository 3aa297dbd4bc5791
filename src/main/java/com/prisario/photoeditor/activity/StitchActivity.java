package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.manager.params.StitchParams;

/**
 * Stitch editor. Started through openActivity with its StitchParams;
 * without them the screen closes at once.
 */
public class StitchActivity extends AppCompatActivity {
    protected StitchParams params;

    public static void openActivity(Activity activity, int requestCode, StitchParams params) {
        EditorIntents.start(activity, StitchActivity.class, requestCode, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = EditorIntents.read(this, StitchParams.class);
        if (params == null) {
            finish();
        }
    }
}
