/*
 * Requests media audio focus and controls the music-stream volume for the player from one lazily
 * built instance. requestFocus registers the instance as the focus listener, and
 * onAudioFocusChange pauses PlaybackManager when focus is lost. setMutedVolume keeps the pre-mute
 * level in savedVolume so that a later unmute can put it back. Every volume change, muted or not,
 * goes through setVolume.
 */
package app.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;

import common.AppContext;

import java.lang.reflect.Method;

/**
 * 音频焦点管理类
 * 封装音频焦点申请与媒体音量控制
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    // 单例实例
    private static AudioFocusManager instance;
    // 系统音频管理核心对象
    private final AudioManager audioManager;
    // 保存调节静音前的原始音量
    private int savedVolume;
    /**
     * Set to SystemClock.elapsedRealtime() on each permanent or transient focus loss; it stays 0
     * until the first one.
     */
    private long lastFocusLossTime;

    /**
     * 双重检查锁定单例模式，确保全局唯一
     */
    public static AudioFocusManager getInstance() {
        if (instance == null) {
            synchronized (AudioFocusManager.class) {
                if (instance == null) {
                    // The first call needs AppContext to already hold a context, because the
                    // AudioManager is fetched from it once, in the constructor.
                    instance = new AudioFocusManager(AppContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * 私有构造，初始化音量管理器
     */
    private AudioFocusManager(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 通过反射禁用安全媒体音量限制
     */
    public void disableSafeMediaVolume() {
        try {
            Method m = AudioManager.class.getDeclaredMethod("disableSafeMediaVolume");
            m.setAccessible(true);
            // Any exception, such as the method not being found, is swallowed, so setVolume goes
            // on to set the volume either way.
            m.invoke(audioManager);
        } catch (Exception e) {
        }
    }

    /**
     * 获取当前媒体音量
     */
    public int getCurrentVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 获取系统最大媒体音量
     */
    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 申请音频焦点
     */
    public boolean requestFocus() {
        int result;
        // Android 8.0+ 使用新音频焦点请求 API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(attributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();
            // With delayed gain accepted the system may answer AUDIOFOCUS_REQUEST_DELAYED; that is
            // not GRANTED, so this returns false even though focus can still arrive later through
            // onAudioFocusChange.
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            // 低版本系统申请永久音频焦点
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // 判断焦点是否申请成功
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * 设置静音 / 取消静音
     */
    public void setMutedVolume(boolean muted) {
        int targetVolume;
        // Muting while the stream is already at 0 saves 0, so the next unmute falls back to the
        // 30% default rather than to 0.
        if (muted) {
            // 静音：保存当前音量，设置为 0
            savedVolume = getCurrentVolume();
            targetVolume = 0;
        } else {
            // 取消静音：恢复之前保存的音量
            if (savedVolume == 0) {
                // 默认设置为最大音量 30%
                savedVolume = (int) (getMaxVolume() * 0.3f);
            }
            // For example, with a maximum of 15 and nothing saved, an unmute gives (int)(15 *
            // 0.3f) = 4. savedVolume keeps that value, so repeated unmutes restore the same level.
            targetVolume = savedVolume;
        }
        // 设置最终音量
        setVolume(targetVolume);
    }

    /**
     * 直接设置媒体音量
     */
    public void setVolume(int volume) {
        // 先禁用系统安全音量限制
        disableSafeMediaVolume();
        // 设置媒体流音量，不播放提示音也不振动
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * 音频焦点变化回调
     * -1、-2 = 永久失去焦点 / 短暂失去焦点 → 暂停播放
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only these two changes pause. A transient loss that allows ducking and a regain of focus
        // are ignored, so playback is never resumed here.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // 记录失去焦点的时间
            lastFocusLossTime = SystemClock.elapsedRealtime();
            PlaybackManager.getInstance().pause();
        }
    }
}
