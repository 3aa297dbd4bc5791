/*
 * Connects one screen to the shared PlaybackManager. The surface callbacks hand it the display,
 * the buttons and gestures call into it, and the @OnEvent handlers update the seek bar, time text,
 * play icon and subtitle from the events it posts. The activity keeps view state plus
 * currentEntity and startPosition, registering with EventBus in initViews and unregistering in
 * onDestroy, so events arrive only between those calls. parseIntent runs once the views exist and
 * picks up the manager's current entry with its saved start point. Positions are saved on pause
 * and on a switch to another video, and reset to zero when a video completes.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.dialogs.SubtitleDownloadDialog;
import app.dialogs.TimerDialog;
import app.format.TimeFormatter;
import app.overlay.GestureHintView;
import app.player.ConfigManager;
import app.player.PlaybackManager;
import app.resources.R;
import app.thread.ExecutorPools;
import app.video.overlay.FastForwardOverlay;
import app.video.overlay.PlaybackSpeedOverlay;
import app.video.overlay.RewindOverlay;
import app.video.overlay.SeekPreviewOverlay;

import bus.OnEvent;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;
import com.prisario.gallery.module.video.subtitle.SubtitleDragLayout;
import com.prisario.gallery.module.video.subtitle.SubtitleView;

import common.FileUtils;

import event.EventBus;

import imageset.ImageSetManager;

import java.util.ArrayList;
import java.util.List;

import menu.MenuHelper;
import menu.MenuItem2;
import menu.MenuPopup;

import playevent.MediaDisplayEvent;
import playevent.MediaPlayStateEvent;
import playevent.MediaPreparedEvent;
import playevent.VideoChangedEvent;
import playevent.VideoPlayCompleteEvent;
import playevent.VideoProgressEvent;
import playevent.VideoSubtitleChangeEvent;

import subtitle.SubtitleBinder;

import tasks.Factory;
import tasks.ImageBinding;
import tasks.SubtitleOffsetEvent;
import tasks.SubtitleTask;

import app.player.PlayerModes;

/**
 * The player screen: shows the PlaybackManager's current video on a surface with its subtitle,
 * the control overlay (title, seek bar, play/pause, previous/next, speed, loop, timer, online
 * subtitles) and gestures (tap toggles the controls, double tap on the left or right third
 * seeks back or forward, a horizontal drag scrubs). The playlist is handed over through
 * PlaybackManager before the screen is opened.
 */
public class VideoPlayActivity extends BaseActivity implements SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener {
    private static final String EXTRA_AUTO_PLAY = "auto_play";
    /**
     * Indexed by ConfigManager's loop mode, so this order is the order in which onMenuItem cycles
     * the modes.
     */
    private static final int[] LOOP_NAMES = {R.string.player_loop_none, R.string.player_loop_one, R.string.player_loop_all};

    protected ImageEntity currentEntity;
    protected SubtitleView subtitleView;
    protected SubtitleDragLayout subtitleDragLayout;
    protected SurfaceView playerView;
    /** Position, in ms, the current video starts from once it is prepared. */
    protected int startPosition;

    private VideoOverlayView overlayView;
    private TextView titleView;
    private TextView timeView;
    private ImageView playButton;
    private SeekBar seekBar;
    /**
     * True while the user drags the seek bar, so progress events do not pull the thumb out from
     * under the finger.
     */
    private boolean trackingSeek;
    /**
     * Whether playback was running when pauseForDialog stopped it; shouldResumePlay reads it.
     */
    private boolean resumeAfterDialog;
    /**
     * Replaced from the intent in parseIntent; onMediaPrepared uses it to decide whether the jump
     * to startPosition also plays.
     */
    private boolean autoPlay = true;
    private float scrubStartX;
    /**
     * Target of a drag scrub in milliseconds, or -1 when no scrub is under way; the touch listener
     * commits and resets it.
     */
    private int scrubPosition = -1;

    private FastForwardOverlay fastForwardOverlay;
    private RewindOverlay rewindOverlay;
    private SeekPreviewOverlay seekPreviewOverlay;
    private PlaybackSpeedOverlay speedOverlay;
    private GestureHintView hintView;

    /** Opens the player for the playlist PlaybackManager holds; autoPlay starts it at once. */
    public static void open(Activity activity, boolean autoPlay) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra(EXTRA_AUTO_PLAY, autoPlay);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playerView = rootView.findViewById(R.id.video_play_surface);
        subtitleDragLayout = rootView.findViewById(R.id.video_play_subtitle_layout);
        subtitleView = rootView.findViewById(R.id.video_play_subtitle);
        overlayView = rootView.findViewById(R.id.video_play_overlay);
        playerView.getHolder().addCallback(this);
        buildControls();
        fastForwardOverlay = new FastForwardOverlay(this);
        rewindOverlay = new RewindOverlay(this);
        seekPreviewOverlay = new SeekPreviewOverlay(this);
        speedOverlay = new PlaybackSpeedOverlay(this);
        hintView = new GestureHintView(this);
        overlayView.setOverlayMode(ConfigManager.getInstance().getOverlayMode());
        installGestures();
        // Registering late means every view the handlers touch already exists when the first event
        // arrives.
        EventBus.getDefault().register(this);
        PlaybackManager.getInstance().setPlayerConfig(PlayerModes.activity());
    }

    /** Instead of a background load, the intent is read once the views are ready. */
    @Override
    protected void onInitCompleted() {
        parseIntent();
    }

    /** Takes the playlist's current entry and starts it when the intent asks for auto play. */
    protected void parseIntent() {
        Intent intent = getIntent();
        // Auto play is the default: it is off only when an intent is present and carries false.
        autoPlay = intent == null || intent.getBooleanExtra(EXTRA_AUTO_PLAY, true);
        currentEntity = PlaybackManager.getInstance().getCurrentEntity();
        // An entry without a path cannot play, so the screen closes instead.
        if (TextUtils.isEmpty(currentEntity.getPath())) {
            finish();
            return;
        }
        startPosition = savedPosition(currentEntity);
        showEntity();
        // Applies the current subtitle style once, through the same handler the bus calls when the
        // style changes.
        onSubtitleSettingChanged(Factory.create());
        if (autoPlay) {
            PlaybackManager.getInstance().play();
        }
    }

    private int savedPosition(ImageEntity entity) {
        // With continue-play off every video starts at 0; otherwise the last position saved for
        // that path is used.
        return ConfigManager.getInstance().isContinuePlay()
                ? ConfigManager.getInstance().getSavedPosition(entity.getPath()) : 0;
    }

    /** Shows the current video: title, seek range, and its subtitle. */
    protected void showEntity() {
        titleView.setText(FileUtils.getFileName(currentEntity.getPath()));
        // A negative duration is clamped to 0; onMediaPrepared later sets the player's real length
        // as the max.
        seekBar.setMax((int) Math.max(currentEntity.getDuration(), 0));
        subtitleDragLayout.setEntity(currentEntity);
        SubtitleBinder.bind(currentEntity, subtitleView);
    }

    private void buildControls() {
        // 8 dp in pixels: at a density of 2.5 this is 20 px.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        ImageView back = button(android.R.drawable.ic_menu_revert, v -> finish());
        overlayView.getTopBar().addView(back);
        titleView = new TextView(this);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        titleView.setPadding(padding, 0, padding, 0);
        // Width 0 with weight 1 gives the title all the space left between back and more, and -2
        // is WRAP_CONTENT.
        overlayView.getTopBar().addView(titleView, new LinearLayout.LayoutParams(0, -2, 1f));
        View more = button(android.R.drawable.ic_menu_more, this::showMenu);
        overlayView.getTopBar().addView(more);

        seekBar = new SeekBar(this);
        seekBar.setOnSeekBarChangeListener(this);
        overlayView.getBottomBar().addView(seekBar, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        timeView = new TextView(this);
        timeView.setTextColor(Color.WHITE);
        row.addView(timeView, new LinearLayout.LayoutParams(0, -2, 1f));
        row.addView(button(android.R.drawable.ic_media_previous, v -> PlaybackManager.getInstance().playPrevious()));
        playButton = button(android.R.drawable.ic_media_play, v -> PlaybackManager.getInstance().togglePlay());
        row.addView(playButton);
        row.addView(button(android.R.drawable.ic_media_next, v -> PlaybackManager.getInstance().playNext()));
        View spacer = new View(this);
        // A spacer with the same weight as the time text keeps the three buttons in the middle of
        // the row.
        row.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1f));
        overlayView.getBottomBar().addView(row, new LinearLayout.LayoutParams(-1, -2));
    }

    private ImageView button(int icon, View.OnClickListener listener) {
        ImageView view = new ImageView(this);
        // Every button is a 40 dp square with its icon centred.
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setImageResource(icon);
        view.setOnClickListener(listener);
        return view;
    }

    private void installGestures() {
        GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector see the taps, double taps and
                // scrolls that follow.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                overlayView.toggleOverlay();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Example: on a 1080 px wide surface, a double tap left of 360 px seeks back,
                // right of 720 px seeks forward, and anywhere in between toggles play.
                float third = playerView.getWidth() / 3f;
                if (e.getX() < third) {
                    stepSeek(false);
                } else if (e.getX() > 2 * third) {
                    stepSeek(true);
                } else {
                    PlaybackManager.getInstance().togglePlay();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only mostly horizontal drags scrub, and more vertical ones are left unhandled;
                // e1 can be null when the detector has no down event for the gesture.
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                scrub(e1.getX(), e2.getX());
                return true;
            }
        });
        playerView.setOnTouchListener((v, event) -> {
            boolean handled = detector.onTouchEvent(event);
            int action = event.getActionMasked();
            // A scrub seeks only when the finger lifts or the gesture is cancelled, so the drag
            // itself moves just the preview and time text, and playback keeps its playing or
            // paused state.
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrubPosition >= 0) {
                seekAndPlay(scrubPosition, PlaybackManager.getInstance().isPlaying(), false);
                scrubPosition = -1;
                seekPreviewOverlay.hide();
            }
            return handled;
        });
    }

    /** One double-tap step forward or back, with its overlay. */
    private void stepSeek(boolean forward) {
        if (!ConfigManager.getInstance().isOverlayEnabled()) {
            // Without overlays the step is applied directly: with a 10 second step at 5000 ms,
            // going back gives max(0, -5000) = 0.
            int step = ConfigManager.getInstance().getSeekStepSeconds() * 1000;
            int position = PlaybackManager.getInstance().getPosition();
            seekAndPlay(Math.max(0, position + (forward ? step : -step)), PlaybackManager.getInstance().isPlaying(), false);
            return;
        }
        int position = PlaybackManager.getInstance().getPosition();
        int step = ConfigManager.getInstance().getSeekStepSeconds() * 1000;
        // The overlay's seek result picks the kind of move: true steps by the configured seconds,
        // false jumps straight to the end going forward or to 0 going back.
        boolean more = forward ? fastForwardOverlay.seek(false) : rewindOverlay.seek(false);
        int duration = PlaybackManager.getInstance().getDuration();
        int target = forward ? (more ? position + step : duration) : (more ? position - step : 0);
        // The target is clamped to 0..duration, so a step past the end lands exactly on it.
        seekAndPlay(Math.max(0, Math.min(target, duration)), PlaybackManager.getInstance().isPlaying(), false);
    }

    /** Horizontal drag: one screen width spans three minutes, at most the whole video. */
    private void scrub(float fromX, float toX) {
        int duration = PlaybackManager.getInstance().getDuration();
        if (duration <= 0 || playerView.getWidth() == 0) {
            return;
        }
        // The first scroll of a gesture fixes where the drag began and shows the preview, and
        // later scrolls reuse that start.
        if (scrubPosition < 0) {
            scrubStartX = fromX;
            if (ConfigManager.getInstance().isOverlayEnabled()) {
                seekPreviewOverlay.show();
            }
        }
        // Example: for a 10 minute video the span is 180,000 ms, so dragging 540 px on a 1080 px
        // surface moves 90,000 ms; for a 60 second video the full width covers all 60,000 ms.
        int span = Math.min(duration, 180_000);
        int start = PlaybackManager.getInstance().getPosition();
        // The drag offset is added to the player's position at each scroll, and the result is
        // clamped to 0..duration.
        scrubPosition = Math.max(0, Math.min(duration, start + (int) ((toX - scrubStartX) / playerView.getWidth() * span)));
        seekPreviewOverlay.updateProgress(currentEntity, scrubPosition);
        timeView.setText(TimeFormatter.formatTime(scrubPosition) + " / " + TimeFormatter.formatTime(duration));
    }

    /**
     * Moves to position; play starts playback there, showHint shows the new time in the hint.
     */
    protected void seekAndPlay(int position, boolean play, boolean showHint) {
        PlaybackManager.getInstance().seekTo(position);
        if (play) {
            PlaybackManager.getInstance().play();
        }
        if (showHint) {
            hintView.showText(TimeFormatter.formatTime(position));
        }
    }

    /** Playback has started: the kept start position is used up. */
    protected void onPlayStarted() {
        // Clearing it keeps a later prepare event from jumping back to the saved point.
        startPosition = 0;
        playButton.setImageResource(android.R.drawable.ic_media_pause);
    }

    /**
     * Whether playback should go on after a dialog this screen opened closes: it was playing when
     * the dialog opened and the screen is still there.
     */
    public boolean shouldResumePlay() {
        return resumeAfterDialog && !isFinishing();
    }

    /** Shows or hides the control overlay. */
    public void setControlsVisible(boolean visible) {
        if (visible) {
            overlayView.showOverlay();
        } else {
            overlayView.hideOverlay();
        }
    }

    private void pauseForDialog() {
        // Read before pausing, since afterwards isPlaying would no longer tell whether it was
        // playing.
        resumeAfterDialog = PlaybackManager.getInstance().isPlaying();
        PlaybackManager.getInstance().pause();
    }

    @Override
    public List getPlaceholderList() {
        List list = new ArrayList();
        list.add(MenuItem2.create(R.string.player_online_subtitle));
        list.add(MenuItem2.create(R.string.player_speed));
        list.add(MenuItem2.createDialogItem(R.string.player_loop_mode));
        list.add(MenuItem2.createDialogItem(R.string.player_sleep_timer));
        list.add(MenuItem2.create(R.string.player_mute));
        return list;
    }

    private void showMenu(View anchor) {
        new MenuPopup(this, new MenuHelper.Listener() {
            @Override
            public List getSelectedItems() {
                // The player menu acts on the playing video, not on a selection.
                List list = new ArrayList();
                list.add(currentEntity);
                return list;
            }

            @Override
            public void onMenuItemClick(MenuItem2 item, View view) {
                onMenuItem(item.getId());
            }
        }).show(anchor);
    }

    private void onMenuItem(int id) {
        if (id == R.string.player_speed) {
            speedOverlay.show();
        } else if (id == R.string.player_loop_mode) {
            // Cycles none, one, all and back to none, showing the new mode's name as a hint.
            int mode = (ConfigManager.getInstance().getLoopMode() + 1) % LOOP_NAMES.length;
            ConfigManager.getInstance().setLoopMode(mode);
            hintView.showText(getString(LOOP_NAMES[mode]));
        } else if (id == R.string.player_sleep_timer) {
            new TimerDialog(this, this::setSleepTimer).show();
        } else if (id == R.string.player_mute) {
            // Flips the current mute state and shows the one now in force.
            boolean muted = !PlaybackManager.getInstance().isMuted();
            PlaybackManager.getInstance().setMuted(muted);
            hintView.showText(getString(muted ? R.string.player_muted : R.string.player_unmuted));
        } else if (currentEntity != null) {
            // Every other entry (online subtitles, or the subclass's own item) opens the search.
            pauseForDialog();
            new SubtitleDownloadDialog(this, currentEntity).show();
        }
    }

    private void setSleepTimer(int minutes) {
        // The minutes are stored first; a value of zero or less cancels the timer instead of
        // starting it.
        ConfigManager.getInstance().setSleepMinutes(minutes);
        if (minutes > 0) {
            PlaybackManager.getInstance().startTimer();
            hintView.showText(getString(R.string.player_timer_set, minutes));
        } else {
            PlaybackManager.getInstance().cancelTimer();
            hintView.showText(getString(R.string.player_timer_off));
        }
    }

    @OnEvent
    public void onMediaDisplayChanged(MediaDisplayEvent mediaDisplayEvent) {
        // Playback moved to a display mode other than this activity, so this screen closes.
        if (mediaDisplayEvent.getDisplay().getMode() != PlayerModes.ACTIVITY) {
            finish();
        }
    }

    @OnEvent
    public void onMediaPlayStateChanged(MediaPlayStateEvent mediaPlayStateEvent) {
        subtitleView.setPlaying(mediaPlayStateEvent.isPlaying());
        if (mediaPlayStateEvent.isPlaying()) {
            onPlayStarted();
        } else {
            playButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    @OnEvent
    public void onMediaPrepared(MediaPreparedEvent mediaPreparedEvent) {
        seekBar.setMax(PlaybackManager.getInstance().getDuration());
        // When the event does not report prepared and a start position is kept, the player is
        // moved there, playing only if auto play was asked for.
        if (!mediaPreparedEvent.isPrepared() && startPosition > 0) {
            seekAndPlay(startPosition, autoPlay, false);
        }
        playerView.setAlpha(1.0f);
    }

    @OnEvent
    public void onSubtitleDownloadResult(SubtitleTask subtitleTask) {
        // The entry is fetched again from the manager after a download and its subtitle is
        // rebound.
        currentEntity = PlaybackManager.getInstance().getCurrentEntity();
        subtitleDragLayout.setEntity(currentEntity);
        SubtitleBinder.bind(currentEntity, subtitleView);
    }

    @OnEvent
    public void onSubtitleLoadResult(ImageBinding imageBinding) {
        // Results for a video that is no longer shown are dropped.
        if (imageBinding.getEntity() == null || !imageBinding.getEntity().equals(currentEntity)) {
            return;
        }
        subtitleView.setSubtitle(imageBinding.getEntity(), imageBinding.getSource());
        // The subtitle starts at the current playback time rather than at zero.
        subtitleView.setPosition(PlaybackManager.getInstance().getPosition());
        if (imageBinding.getSource() != null && imageBinding.getEntity().hasSubtitle()) {
            ImageEntity entity = imageBinding.getEntity();
            // The subtitle path is written into the entity, and the stored entry is updated on the
            // IO executor, away from the main thread.
            entity.setSubtitlePath(imageBinding.getSource().getPath());
            ExecutorPools.getIoExecutor().execute(() -> ImageSetManager.getInstance().updateImage(entity));
        }
        // Dragging is allowed only when subtitles are on and one was actually loaded.
        subtitleDragLayout.setEnabled(ConfigManager.getInstance().isSubtitleEnabled() && imageBinding.getSource() != null);
    }

    @OnEvent
    public void onSubtitleOffset(SubtitleOffsetEvent subtitleOffsetEvent) {
        // Example: at 30,000 ms with an offset of -500, the subtitle shows as for 29,500 ms.
        subtitleView.setPosition((int) (PlaybackManager.getInstance().getPosition() + subtitleOffsetEvent.getOffset()));
    }

    @OnEvent
    public void onSubtitleSettingChanged(Factory styleManager) {
        ConfigManager config = ConfigManager.getInstance();
        subtitleView.setColors(config.getTextColor(), config.getBackgroundColor());
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size follows the user's font scale.
        subtitleView.setTextSize(2, config.getTextSize());
        subtitleDragLayout.setBottomMargin(config.getBottomMargin());
        subtitleView.setVisibility(config.isSubtitleEnabled() ? View.VISIBLE : View.GONE);
        subtitleView.setShadow(config.getShadowColor(), config.getShadowRadius());
        subtitleView.setShadowOffset(config.getShadowDx(), config.getShadowDy());
        subtitleView.setStroke(config.getStrokeColor(), config.getStrokeWidth());
        subtitleDragLayout.setEnabled(config.isSubtitleEnabled());
    }

    @OnEvent
    public void onVideoChanged(VideoChangedEvent videoChangedEvent) {
        ImageEntity entity = PlaybackManager.getInstance().getCurrentEntity();
        // The old entry's position is saved before currentEntity is replaced, since savePosition
        // reads that field; the new entry then gets its own kept start.
        if (currentEntity != null && !currentEntity.equals(entity)) {
            savePosition();
            startPosition = savedPosition(entity);
        }
        currentEntity = entity;
        showEntity();
    }

    @OnEvent
    public void onVideoPlayComplete(VideoPlayCompleteEvent videoPlayCompleteEvent) {
        if (currentEntity != null) {
            // A finished video is stored at 0, so continue-play starts it from the beginning next
            // time.
            ConfigManager.getInstance().savePosition(currentEntity.getPath(), 0);
        }
        playButton.setImageResource(android.R.drawable.ic_media_play);
        overlayView.showOverlay();
    }

    @OnEvent
    public void onVideoProgressChanged(VideoProgressEvent videoProgressEvent) {
        subtitleView.setPosition(videoProgressEvent.getPosition());
        // While the user drags the bar or scrubs, the bar and time text keep the chosen point
        // instead of the live position; the subtitle still follows playback.
        if (!trackingSeek && scrubPosition < 0) {
            seekBar.setMax(videoProgressEvent.getDuration());
            seekBar.setProgress(videoProgressEvent.getPosition());
            timeView.setText(TimeFormatter.formatTime(videoProgressEvent.getPosition()) + " / "
                    + TimeFormatter.formatTime(videoProgressEvent.getDuration()));
        }
    }

    @OnEvent
    public void onVideoSubtitleChange(VideoSubtitleChangeEvent videoSubtitleChangeEvent) {
        currentEntity = PlaybackManager.getInstance().getCurrentEntity();
        subtitleDragLayout.setEntity(currentEntity);
        SubtitleBinder.bind(currentEntity, subtitleView);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only the text follows a drag; the seek itself waits for onStopTrackingTouch.
            timeView.setText(TimeFormatter.formatTime(progress) + " / " + TimeFormatter.formatTime(bar.getMax()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        trackingSeek = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        trackingSeek = false;
        seekAndPlay(bar.getProgress(), PlaybackManager.getInstance().isPlaying(), false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Creating or changing the surface hands its holder to the manager so it draws to the
        // current surface, and destroying it hands over null.
        PlaybackManager.getInstance().setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        PlaybackManager.getInstance().setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        PlaybackManager.getInstance().setDisplay(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The speed overlay gets the new configuration so it can adapt, for example to a rotation.
        speedOverlay.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        savePosition();
        // A pause caused by a configuration change keeps playing; any other pause stops playback.
        if (!isChangingConfigurations()) {
            PlaybackManager.getInstance().pause();
        }
        super.onPause();
    }

    private void savePosition() {
        // A position is saved only when continue-play is on and the entry has a path.
        if (currentEntity != null && ConfigManager.getInstance().isContinuePlay()
                && !TextUtils.isEmpty(currentEntity.getPath())) {
            ConfigManager.getInstance().savePosition(currentEntity.getPath(), PlaybackManager.getInstance().getPosition());
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Only a real finish stops the player; a destroy for a configuration change leaves it
        // running.
        if (isFinishing()) {
            PlaybackManager.getInstance().stop();
        }
        super.onDestroy();
    }
}
