package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.manager.params.MultiFitParams;

/**
 * Multi-fit editor. Started through openActivity with its MultiFitParams;
 * without them the screen closes at once.
 */
public class MultiFitActivity extends AppCompatActivity {
    protected MultiFitParams params;

    public static void openActivity(Activity activity, int requestCode, MultiFitParams params) {
        EditorIntents.start(activity, MultiFitActivity.class, requestCode, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = EditorIntents.read(this, MultiFitParams.class);
        if (params == null) {
            finish();
        }
    }
}
