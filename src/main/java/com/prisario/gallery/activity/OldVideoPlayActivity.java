/*
 * Plays a single video described by an ImageEntity passed as a parcelable extra. readIntent closes
 * the screen when the intent or the entity is missing, and applies an optional orientation extra
 * before initViews runs. initViews sets the title from the file name, builds a VideoController
 * over the layout and wires its controller's show/hide callbacks to the loading view. Pause and
 * resume are forwarded to the controller, and the back button or the controller's exit closes the
 * activity.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.MyController;
import com.prisario.gallery.module.video.VideoController;

import common.FileUtils;

import resources.Ids;
import resources.Layouts;

public class OldVideoPlayActivity extends BaseActivity implements View.OnClickListener, MyController.ShowHideListener {
    private VideoController videoController;
    /**
     * Key under which callers put the ImageEntity parcelable.
     */
    public static String IMAGE_ENTITY_EXTRA = "imageEntity";
    private ImageEntity imageEntity;
    private LinearLayout loadingView;

    @Override
    protected int getLayoutId() {
        return Layouts.activity_old_video_play;
    }

    @Override
    protected boolean readIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return true;
        }
        imageEntity = intent.getParcelableExtra(IMAGE_ENTITY_EXTRA);
        // Without an entity there is nothing to play, so the activity closes before any views use
        // imageEntity.
        if (imageEntity == null) {
            finish();
            return true;
        }

        // The orientation is changed only when it differs from the current request; -1 is the
        // fallback read when the value is missing.
        if (intent.hasExtra("android.intent.extra.screenOrientation")) {
            int screenOrientation = intent.getIntExtra("android.intent.extra.screenOrientation", -1);
            if (screenOrientation != getRequestedOrientation()) {
                setRequestedOrientation(screenOrientation);
            }
        }
        return super.readIntent(savedInstanceState);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        View videoLayout = findViewById(Ids.video_layout);
        TextView titleTextView = findViewById(Ids.video_title);
        titleTextView.setText(FileUtils.getFileName(imageEntity.getPath()));
        findViewById(Ids.video_overlay).setOnClickListener(this);
        findViewById(Ids.back_button).setOnClickListener(this);
        // The entity's path is parsed as the video Uri. onExit finishes this activity, and errors
        // are left to VideoController's own handling.
        videoController = new VideoController(videoLayout, this, Uri.parse(imageEntity.getPath())) {
            @Override
            public void onExit() {
                OldVideoPlayActivity.this.finish();
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return super.onError(mp, what, extra);
            }
        };
        videoController.getController().setShowHideListener(OldVideoPlayActivity.this);
        loadingView = findViewById(Ids.loading_layout);
        // Starts hidden; the controller's show() and hide() callbacks toggle it.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == Ids.back_button) {
            finish();
        }
    }

    @Override
    public void onPause() {
        // Playback is paused before the base class pauses, and resumed before the base class
        // resumes.
        videoController.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        videoController.resume();
        super.onResume();
    }

    @Override
    public void show() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        loadingView.setVisibility(View.INVISIBLE);
    }
}
