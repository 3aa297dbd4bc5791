package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.manager.params.PhotoSelectParams;

/**
 * Photo picker of the editors. Started through openActivity with its PhotoSelectParams;
 * without them the screen closes at once.
 */
public class PhotoSelectActivity extends AppCompatActivity {
    protected PhotoSelectParams params;

    public static void openActivity(Activity activity, int requestCode, PhotoSelectParams params) {
        EditorIntents.start(activity, PhotoSelectActivity.class, requestCode, params);
    }

    /**
     * Same as openActivity.
     */
    public static void open(Activity activity, int requestCode, PhotoSelectParams params) {
        openActivity(activity, requestCode, params);
    }

    /**
     * Same as openActivity.
     */
    public static void openForResult(Activity activity, int requestCode, PhotoSelectParams params) {
        openActivity(activity, requestCode, params);
    }

    /**
     * Same as openActivity.
     */
    public static void start(Activity activity, int requestCode, PhotoSelectParams params) {
        openActivity(activity, requestCode, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = EditorIntents.read(this, PhotoSelectParams.class);
        if (params == null) {
            finish();
        }
    }
}
