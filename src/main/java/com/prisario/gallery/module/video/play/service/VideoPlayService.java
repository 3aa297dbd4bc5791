/*
 * Foreground service that shows the current PlaybackManager item in a notification with play/pause
 * and exit actions. Every start command except exit toggles playback when asked, then rebuilds the
 * notification and posts it again through startForeground, so the buttons match the latest state.
 * Exit leaves the foreground state and stops the service. A static running flag, set in onCreate
 * and cleared in onDestroy, lets sendAction avoid creating the service only to stop it.
 */
package com.prisario.gallery.module.video.play.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.prisario.gallery.entity.ImageEntity;

import app.player.PlaybackManager;

import common.FileUtils;

/**
 * Keeps background video playback alive with a notification that shows the current video and
 * offers play/pause and exit. PlaybackManager drives it through {@link #sendAction(Context, String)}.
 */
public class VideoPlayService extends Service {
    public static final String ACTION_EXIT = "opraton_action_exit";
    public static final String ACTION_UPDATE_NOTIFICATION = "ACTION_UPDATE_NOTIFICATION";
    public static final String ACTION_TOGGLE_PLAY = "ACTION_TOGGLE_PLAY";

    private static final String CHANNEL_ID = "video_play";
    private static final int NOTIFICATION_ID = 0x7601;

    private static volatile boolean running;

    /** Sends action to the service, starting it when needed; exit is not sent to a stopped one. */
    public static void sendAction(Context context, String action) {
        if (ACTION_EXIT.equals(action) && !running) {
            return;
        }
        Intent intent = new Intent(context, VideoPlayService.class).setAction(action);
        try {
            // On Android 8 and later this throws IllegalStateException while the app may not start
            // services from the background; the request is then dropped.
            context.startService(intent);
        } catch (IllegalStateException e) {
            // Background start not allowed: the notification waits for the next update.
        }
    }

    /** Whether the service is running. */
    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as an update with no action.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_EXIT.equals(action)) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        if (ACTION_TOGGLE_PLAY.equals(action)) {
            // Toggled before the notification is built, so the button icon and label show the new
            // state.
            PlaybackManager.getInstance().togglePlay();
        }
        startForeground(NOTIFICATION_ID, buildNotification());
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private android.app.Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel that already exists leaves it
        // unchanged, so this can run on every build.
        if (Build.VERSION.SDK_INT >= 26 && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Video playback",
                    NotificationManager.IMPORTANCE_LOW));
        }
        ImageEntity entity = PlaybackManager.getInstance().getCurrentEntity();
        // An ongoing notification cannot be swiped away. While paused it can be dismissed.
        boolean playing = PlaybackManager.getInstance().isPlaying();
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(FileUtils.getFileName(entity.getPath()))
                .setOngoing(playing)
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "Pause" : "Play", actionIntent(ACTION_TOGGLE_PLAY, 1))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Exit", actionIntent(ACTION_EXIT, 2))
                .build();
    }

    private PendingIntent actionIntent(String action, int requestCode) {
        Intent intent = new Intent(this, VideoPlayService.class).setAction(action);
        // Separate request codes keep the two action intents apart. FLAG_UPDATE_CURRENT refreshes
        // an existing one, and FLAG_IMMUTABLE is required for PendingIntents on recent Android
        // versions.
        return PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
