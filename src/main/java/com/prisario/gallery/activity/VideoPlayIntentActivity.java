/*
 * Plays a video that another app opens through an intent's data URI. parseIntent reads the URI,
 * refreshes the media data and then starts a load. loadInBackground turns the URI into a playlist
 * and records the opened item's position in playIndex. onLoadFinished gives that list to
 * PlaybackManager and starts playback through loadCurrentVideo. The @OnEvent handlers then keep
 * the subtitle view, the drag layout and the player view in step with PlaybackManager, and close
 * the screen when the display mode changes.
 */
package com.prisario.gallery.activity;

import app.gallery.album.AlbumHelper;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import bus.OnEvent;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import app.gallery.util.AppSettings;
import app.gallery.util.Config;

import imageset.ImageSetManager;

import java.util.ArrayList;
import java.util.List;

import app.gallery.album2.MediaDataManager;
import app.gallery.album2.MediaDatabase;

import menu.MenuItem2;

import app.player.ConfigManager;
import app.player.PlaybackManager;
import app.player.PlayerModes;

import playevent.MediaDisplayEvent;
import playevent.MediaPlayStateEvent;
import playevent.MediaPreparedEvent;
import playevent.VideoChangedEvent;
import playevent.VideoPlayCompleteEvent;
import playevent.VideoProgressEvent;
import playevent.VideoSubtitleChangeEvent;

import app.resources.ResourceIds3;

import subtitle.SubtitleBinder;

import tasks.Factory;
import tasks.ImageBinding;
import tasks.SubtitleOffsetEvent;
import tasks.SubtitleTask;

import app.thread.ExecutorPools;

import common.ToastUtil;

public class VideoPlayIntentActivity extends VideoPlayActivity {
    /**
     * Position of the opened entity in the list built by loadInBackground, read by onLoadFinished;
     * the single-entry fallback list leaves it unchanged.
     */
    private int playIndex = 0;
    /**
     * Data URI from the latest intent; loadInBackground reads it to build the playlist.
     */
    private Uri dataUri;

    /**
     * Matches by path, not by identity, so a fresh entity from AlbumHelper can be found in the
     * database list. Example: paths [a, b, c] with b gives 1; when nothing matches, including an
     * empty list, it returns 0.
     */
    private int findEntityIndex(ImageEntity imageEntity, List list) {
        for (int i = 0; i < list.size(); i++) {
            if (((ImageEntity) list.get(i)).getPath().equals(imageEntity.getPath())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Takes the entity to show from PlaybackManager, not from the loaded list, so it reflects what
     * playList actually selected. It syncs the play state and subtitle styling and shows the
     * entity before calling play().
     */
    private void loadCurrentVideo() {
        currentEntity = PlaybackManager.getInstance().getCurrentEntity();
        if (currentEntity == null || TextUtils.isEmpty(currentEntity.getPath())) {
            finish();
            return;
        }
        onMediaPlayStateChanged(MediaPlayStateEvent.of(PlaybackManager.getInstance().isPlaying()));
        onSubtitleSettingChanged(Factory.create());
        showEntity();
        PlaybackManager.getInstance().play();
    }

    @Override
    protected Object loadInBackground(Object args) {
        List arrayList = new ArrayList();
        // A URI the media store cannot resolve returns null, and the fallback branch below handles
        // it.
        ImageEntity imageByUri = AlbumHelper.getImageByUri(this, dataUri);
        if (imageByUri == null) {
            // Fallback entry whose path is the raw URI string, with media type 3, played as the
            // only item.
            ImageEntity imageEntity = new ImageEntity();
            imageEntity.setPath(dataUri.toString());
            imageEntity.setMediaType(3);
            arrayList.add(imageEntity);
        } else {
            // Inserts the entity first, if it is missing, so the bucket query below can include
            // the opened file.
            if (MediaDatabase.getInstance().getImageByPath(imageByUri.getPath()) == null) {
                MediaDatabase.getInstance().insertOrUpdateImage(imageByUri);
            }
            // A GroupEntity carrying only the bucket id serves as the query key for the videos in
            // the same folder.
            GroupEntity groupEntity = new GroupEntity();
            groupEntity.setBucketId(imageByUri.getBucketId());
            arrayList.addAll(MediaDatabase.getInstance().getImagesInGroup(groupEntity, Config.TYPE_VIDEO));
            playIndex = findEntityIndex(imageByUri, arrayList);
        }
        return arrayList;
    }

    @Override
    protected void onLoadFinished(Object args, Object data) {
        List list = (List) data;
        // Selects the opened entity by playIndex and starts the playlist from it.
        ImageEntity imageEntity = (ImageEntity) list.get(playIndex);
        PlaybackManager.getInstance().playList(list, imageEntity, 0);
        loadCurrentVideo();
    }

    @Override
    protected void parseIntent() {
        // A null intent does nothing. A missing data URI shows a failure toast and ends the screen
        // before any load starts.
        Intent intent = getIntent();
        if (intent != null) {
            dataUri = intent.getData();
            if (dataUri == null) {
                ToastUtil.show(this, ResourceIds3.OPEN_FAILED);
                AndroidUtil.end(this);
                return;
            }
            // On a cold start the media table is still empty: the bucket is listed after a media load.
            MediaDataManager.getInstance().refresh(() -> startLoad(null));
        }
    }

    @Override
    @OnEvent
    public void onMediaDisplayChanged(MediaDisplayEvent mediaDisplayEvent) {
        // Closes this screen as soon as playback moves to any display mode other than ACTIVITY.
        if (mediaDisplayEvent.getDisplay().getMode() != PlayerModes.ACTIVITY) {
            finish();
        }
    }

    @Override
    @OnEvent
    public void onMediaPlayStateChanged(MediaPlayStateEvent mediaPlayStateEvent) {
        // Passes the play state to the subtitle view and runs onPlayStarted only when playback is
        // running.
        subtitleView.setPlaying(mediaPlayStateEvent.isPlaying());
        if (mediaPlayStateEvent.isPlaying()) {
            onPlayStarted();
        }
    }

    @Override
    @OnEvent
    public void onMediaPrepared(MediaPreparedEvent mediaPreparedEvent) {
        // Seeks to startPosition and makes the player view visible again; onVideoChanged sets its
        // alpha to 0 on a change of file.
        if (!mediaPreparedEvent.isPrepared()) {
            seekAndPlay(startPosition, true, false);
            playerView.setAlpha(1.0f);
        }
    }

    @Override
    @OnEvent
    public void onSubtitleDownloadResult(SubtitleTask subtitleTask) {
        // A non-null task path counts as success. Both toasts name the subtitle, and afterwards
        // the current entity is re-read and rebound only when both subtitle views exist.
        ToastUtil.showText(this, subtitleTask.getPath() != null
                ? getString(ResourceIds3.SUBTITLE_DOWNLOAD_SUCCESS, subtitleTask.getInfo().getName())
                : getString(ResourceIds3.SUBTITLE_DOWNLOAD_FAILED, subtitleTask.getInfo().getName()));
        currentEntity = PlaybackManager.getInstance().getCurrentEntity();
        if (subtitleDragLayout != null && subtitleView != null) {
            subtitleDragLayout.setEntity(currentEntity);
            SubtitleBinder.bind(currentEntity, subtitleView);
        }
    }

    @Override
    @OnEvent
    public void onSubtitleLoadResult(ImageBinding imageBinding) {
        // Shows the subtitle source. The path is saved on the entity only when it has a subtitle
        // and a source, and the database update runs on the ExecutorPools IO executor.
        this.subtitleView.setSubtitle(imageBinding.getEntity(), imageBinding.getSource());
        if (!(imageBinding.getEntity() == null || !imageBinding.getEntity().hasSubtitle() || imageBinding.getSource() == null)) {
            ImageEntity entity = imageBinding.getEntity();
            entity.setSubtitlePath(imageBinding.getSource().getPath());
            ExecutorPools.getIoExecutor().execute(() -> ImageSetManager.getInstance().updateImage(entity));
        }
        // Dragging is enabled only when subtitles are on in ConfigManager and a source was loaded.
        subtitleDragLayout.setEnabled(ConfigManager.getInstance().isSubtitleEnabled() && imageBinding.getSource() != null);
    }

    @Override
    @OnEvent
    public void onSubtitleOffset(SubtitleOffsetEvent subtitleOffsetEvent) {
        // Re-syncs the subtitle view to the current playback position after an offset change.
        this.subtitleView.setPosition(PlaybackManager.getInstance().getPosition());
    }

    @Override
    @OnEvent
    public void onSubtitleSettingChanged(Factory styleManager) {
        // Applies every subtitle style value from ConfigManager. Text size unit 2 is
        // TypedValue.COMPLEX_UNIT_SP, and visibility 0/8 are View.VISIBLE/View.GONE.
        // loadCurrentVideo also calls this directly with Factory.create().
        this.subtitleView.setColors(ConfigManager.getInstance().getTextColor(), ConfigManager.getInstance().getBackgroundColor());
        this.subtitleView.setTextSize(2, ConfigManager.getInstance().getTextSize());
        this.subtitleDragLayout.setBottomMargin(ConfigManager.getInstance().getBottomMargin());
        this.subtitleView.setVisibility(ConfigManager.getInstance().isSubtitleEnabled() ? 0 : 8);
        this.subtitleView.setShadow(ConfigManager.getInstance().getShadowColor(), ConfigManager.getInstance().getShadowRadius());
        this.subtitleView.setShadowOffset(ConfigManager.getInstance().getShadowDx(), ConfigManager.getInstance().getShadowDy());
        this.subtitleView.setStroke(ConfigManager.getInstance().getStrokeColor(), ConfigManager.getInstance().getStrokeWidth());
        this.subtitleDragLayout.setEnabled(ConfigManager.getInstance().isSubtitleEnabled());
    }

    @Override
    @OnEvent
    public void onVideoChanged(VideoChangedEvent videoChangedEvent) {
        // Ignored until a video is shown. A different path resets startPosition to 0 and hides the
        // player view until onMediaPrepared; the same path keeps startPosition.
        if (currentEntity != null) {
            ImageEntity newEntity = PlaybackManager.getInstance().getCurrentEntity();
            if (!currentEntity.getPath().equals(newEntity.getPath())) {
                startPosition = 0;
                playerView.setAlpha(0.0f);
            }
            currentEntity = newEntity;
            showEntity();
        }
    }

    @Override
    @OnEvent
    public void onVideoPlayComplete(VideoPlayCompleteEvent videoPlayCompleteEvent) {
        // When the video ends, the screen closes only if the auto-play video setting is on.
        if (AppSettings.getInstance().isAutoPlayVideo()) {
            finish();
        }
    }

    @Override
    @OnEvent
    public void onVideoProgressChanged(VideoProgressEvent videoProgressEvent) {
        // Playback progress drives the subtitle timing.
        subtitleView.setPosition(videoProgressEvent.getPosition());
    }

    @Override
    @OnEvent
    public void onVideoSubtitleChange(VideoSubtitleChangeEvent videoSubtitleChangeEvent) {
        // Rebinds the subtitle after PlaybackManager reports a subtitle change, using the same
        // steps as onSubtitleDownloadResult.
        currentEntity = PlaybackManager.getInstance().getCurrentEntity();
        if (subtitleDragLayout != null && subtitleView != null) {
            subtitleDragLayout.setEntity(currentEntity);
            SubtitleBinder.bind(currentEntity, subtitleView);
        }
    }

    @Override
    public List getPlaceholderList() {
        // A single placeholder menu entry for the video menu.
        List arrayList = new ArrayList();
        arrayList.add(MenuItem2.create(ResourceIds3.VIDEO_MENU_ITEM));
        return arrayList;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-runs the URI parsing and load for an intent delivered to this running instance.
        parseIntent();
    }

}
