/*
 * Builds a full-size VideoView inside the given layout, anchors a MyController to that layout and
 * registers itself for prepared, completion, error and info callbacks before setting the URI.
 * MyController's loading flag goes on at construction and during buffering. It goes off once
 * playback is prepared, starts rendering, or fails. Subclasses supply onExit, which runs when the
 * video ends or cannot play.
 */
package com.prisario.gallery.module.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import app.resources.ResourceIds3;

import common.FileUtils;
import common.ToastUtil;

/**
 * Plays one video in a VideoView put into the given layout, with MyController as its controls.
 * The video starts when prepared and the screen is left (onExit) when it ends or fails.
 */
public abstract class VideoController implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    private final Activity activity;
    private final Uri uri;
    private final VideoView videoView;
    private final MyController controller;
    /**
     * -1 means there is nothing to resume. pause() stores a position only while the video is
     * actually playing.
     */
    private int pausedPosition = -1;

    public VideoController(View videoLayout, Activity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
        videoView = new VideoView(activity);
        ((ViewGroup) videoLayout).addView(videoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controller = new MyController(activity);
        controller.setAnchorView(videoLayout);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        // Set before setVideoURI so the loading view is already up when preparing begins.
        controller.setLoading(true);
        videoView.setVideoURI(uri);
    }

    /** Leaves the player. */
    public abstract void onExit();

    public MyController getController() {
        return controller;
    }

    /** Pauses and remembers the position for resume(). */
    public void pause() {
        if (videoView.isPlaying()) {
            pausedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    /** Goes on from the position pause() kept. */
    public void resume() {
        // Skips when no position was kept, for example resume() with no earlier pause() during
        // playback. The sentinel is reset, so a second resume does nothing.
        if (pausedPosition >= 0) {
            videoView.seekTo(pausedPosition);
            pausedPosition = -1;
            videoView.start();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        controller.setLoading(false);
        videoView.start();
        controller.show();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onExit();
    }

    /** Reports the failure and leaves the player. */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        controller.setLoading(false);
        ToastUtil.show(activity, activity.getString(ResourceIds3.playFailedMessage, FileUtils.getFileName(uri.getPath())));
        onExit();
        // Returning true marks the error as handled, so VideoView does not also call onCompletion,
        // and onExit runs only once.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            controller.setLoading(true);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            controller.setLoading(false);
        }
        // Returning false leaves the info event unhandled for the player; only the loading flag is
        // changed here.
        return false;
    }
}
