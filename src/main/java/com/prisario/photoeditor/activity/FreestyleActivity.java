package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.manager.params.FreestyleParams;

/**
 * Freestyle editor. Started through openActivity with its FreestyleParams;
 * without them the screen closes at once.
 */
public class FreestyleActivity extends AppCompatActivity {
    protected FreestyleParams params;

    public static void openActivity(Activity activity, int requestCode, FreestyleParams params) {
        EditorIntents.start(activity, FreestyleActivity.class, requestCode, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = EditorIntents.read(this, FreestyleParams.class);
        if (params == null) {
            finish();
        }
    }
}
