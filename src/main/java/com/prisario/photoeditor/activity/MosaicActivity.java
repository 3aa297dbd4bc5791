package com.prisario.photoeditor.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Mosaic screen. Opened by ImageNavigator with the picture's path in "MOSAIC_PATH"; a missing or unreadable
 * picture closes the screen at once.
 */
public class MosaicActivity extends AppCompatActivity {
    public static final String EXTRA_PATH = "MOSAIC_PATH";
    protected String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra(EXTRA_PATH);
        if (TextUtils.isEmpty(path) || !new File(path).canRead()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
