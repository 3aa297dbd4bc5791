package app.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import playevent.StateEvent;

import com.prisario.gallery.entity.ImageEntity;

import common.AppContext;

import playevent.MediaPreparedEvent;
import playevent.VideoProgressEvent;

/**
 * The player behind PlaybackManager: one android.media.MediaPlayer for the current entity, with
 * its state, speed, display mode and the surface it draws on. Callbacks go to the PlayerListener
 * on the main thread; while playing, a progress event is sent every 200 ms.
 */
public class VideoPlayer {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_ERROR = 6;

    private static final long PROGRESS_INTERVAL = 200L;

    /** Set after an error the player cannot recover from; cleared when an entity is loaded. */
    public boolean fatalError;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private PlayerListener listener;
    private ImageEntity entity;
    private PlayerConfig config;
    private SurfaceHolder display;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean muted;
    private float speed = 1.0f;
    private int pendingSeek = -1;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_PLAYING && listener != null) {
                listener.onPlayerEvent(new VideoProgressEvent(getCurrentPosition(), getDuration()));
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /** Sets the listener of the player's callbacks. */
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** Sets the playback speed, applied at once when the player is prepared. */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (mediaPlayer != null && (state == STATE_PLAYING || state == STATE_PREPARED || state == STATE_PAUSED)) {
            try {
                PlaybackParams params = mediaPlayer.getPlaybackParams().setSpeed(speed);
                boolean wasPaused = state != STATE_PLAYING;
                mediaPlayer.setPlaybackParams(params);
                // setPlaybackParams starts a paused player, so a pause is kept a pause.
                if (wasPaused && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (RuntimeException ignored) {
                // Speeds the device cannot play are left at the previous value.
            }
        }
    }

    /**
     * Stops and releases the player. Unless keepDisplay is set, the display mode goes back to
     * none. afterStop runs once the player is released.
     */
    public void stop(boolean keepDisplay, Runnable afterStop) {
        release();
        setState(STATE_IDLE);
        if (listener != null) {
            listener.onPlayingChanged(false);
        }
        if (!keepDisplay) {
            config = PlayerModes.none();
        }
        if (afterStop != null) {
            afterStop.run();
        }
    }

    /** Duration of the loaded item in ms, or 0 before it is prepared. */
    public int getDuration() {
        if (mediaPlayer != null && state >= STATE_PREPARED && state <= STATE_COMPLETED) {
            return mediaPlayer.getDuration();
        }
        return entity == null ? 0 : (int) entity.getDuration();
    }

    /** The loaded entity, or null. */
    public ImageEntity getEntity() {
        return entity;
    }

    /** The display mode, or null when none was set. */
    public PlayerConfig getPlayerConfig() {
        return config;
    }

    /** Playback speed, 1.0 being normal. */
    public float getSpeed() {
        return speed;
    }

    /** Position in ms. */
    public int getCurrentPosition() {
        if (mediaPlayer != null && state >= STATE_PREPARED && state <= STATE_COMPLETED) {
            return mediaPlayer.getCurrentPosition();
        }
        return Math.max(pendingSeek, 0);
    }

    /** One of the STATE_ values. */
    public int getState() {
        return state;
    }

    /** Whether an item is prepared (playing, paused or finished). */
    public boolean isPrepared() {
        return mediaPlayer != null && state >= STATE_PREPARED && state <= STATE_COMPLETED;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    /** Pauses; a preparing item will not start when it is ready. */
    public void pause() {
        playWhenReady = false;
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
            if (listener != null) {
                listener.onPlayingChanged(false);
            }
        }
    }

    /** Starts or resumes the prepared item; a preparing item starts once it is ready. */
    public void play() {
        playWhenReady = true;
        if (isPrepared() && state != STATE_PLAYING) {
            startPlayer();
        }
    }

    /** Releases the player after an error, leaving it in the error state. */
    public void releaseOnError() {
        release();
        setState(STATE_ERROR);
        if (listener != null) {
            listener.onPlayingChanged(false);
        }
    }

    /** Play mode 1 plays as soon as possible; any other mode keeps the item paused. */
    public void setPlayMode(int playMode) {
        if (playMode == 1) {
            play();
        } else {
            pause();
        }
    }

    /**
     * Loads entity from its start. Play mode 1 starts it when prepared; other modes leave it
     * paused at the start.
     */
    public void load(ImageEntity entity, int playMode) {
        release();
        this.entity = entity;
        this.fatalError = false;
        this.pendingSeek = -1;
        this.playWhenReady = playMode == 1;
        if (entity == null || TextUtils.isEmpty(entity.getPath())) {
            setState(STATE_IDLE);
            return;
        }
        Context context = AppContext.getInstance().getContext();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> onPrepared(mp));
        player.setOnCompletionListener(mp -> onCompletion(mp));
        player.setOnErrorListener((mp, what, extra) -> onError(mp, what, extra));
        try {
            String path = entity.getPath();
            if (path.startsWith("content:") || path.startsWith("file:")) {
                player.setDataSource(context, Uri.parse(path));
            } else {
                player.setDataSource(path);
            }
            if (display != null) {
                player.setDisplay(display);
            }
            player.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
            setState(STATE_PREPARING);
            player.prepareAsync();
        } catch (Exception e) {
            release();
            setState(STATE_ERROR);
            if (listener != null) {
                listener.onError(new PlayerError(PlayerError.CATEGORY_SOURCE, 0, String.valueOf(e.getMessage())));
            }
        }
    }

    /** Sets the display mode. */
    public void setPlayerConfig(PlayerConfig config) {
        this.config = config;
    }

    /** Moves to position ms; before preparation the seek is kept until the item is ready. */
    public void seekTo(int position) {
        if (isPrepared()) {
            mediaPlayer.seekTo(position);
            if (listener != null) {
                listener.onPlayerEvent(new VideoProgressEvent(position, getDuration()));
            }
        } else {
            pendingSeek = position;
        }
    }

    /** The surface the video is drawn on; null detaches it (sound only). */
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (mediaPlayer != null && state != STATE_ERROR) {
            try {
                mediaPlayer.setDisplay(holder);
            } catch (IllegalStateException ignored) {
                // A released surface cannot be set; the next surface replaces it.
            }
        }
    }

    /** Switches the sound off or on. */
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (mediaPlayer != null && state != STATE_ERROR) {
            mediaPlayer.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        }
        if (listener != null) {
            listener.onMutingChanged(muted);
        }
    }

    public boolean isMuted() {
        return muted;
    }

    private void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        setState(STATE_PREPARED);
        if (pendingSeek > 0) {
            mp.seekTo(pendingSeek);
        }
        pendingSeek = -1;
        if (listener != null) {
            listener.onPlayerEvent(new MediaPreparedEvent(false));
        }
        if (playWhenReady) {
            startPlayer();
        } else {
            setSpeed(speed);
        }
    }

    private void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer || state == STATE_ERROR) {
            return;
        }
        handler.removeCallbacks(progressTask);
        setState(STATE_COMPLETED);
        if (listener != null) {
            listener.onPlayerEvent(new VideoProgressEvent(getDuration(), getDuration()));
            listener.onPlayingChanged(false);
            listener.onCompletion();
        }
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != mediaPlayer) {
            return true;
        }
        handler.removeCallbacks(progressTask);
        setState(STATE_ERROR);
        if (listener != null) {
            listener.onError(new PlayerError(PlayerError.CATEGORY_PLAYER, extra != 0 ? extra : what,
                    "MediaPlayer error " + what + "/" + extra));
        }
        return true;
    }

    private void startPlayer() {
        setSpeed(speed);
        mediaPlayer.start();
        setState(STATE_PLAYING);
        if (listener != null) {
            listener.onPlayingChanged(true);
        }
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private void release() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            try {
                player.reset();
            } catch (IllegalStateException ignored) {
                // A player in the error state is released as it is.
            }
            player.release();
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onStateChanged(new StateEvent(newState));
            }
        }
    }
}
