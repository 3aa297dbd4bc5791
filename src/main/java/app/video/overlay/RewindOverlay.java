/*
 * Shows a short-lived badge with the total seek offset during repeated seek presses and fades it
 * out after the last one. The first press of a burst records the playback position, each press
 * adds one step to the offset, and the return value tells whether the offset stays within the
 * video. When the delayed fade ends, onHide clears the burst state so the next press reads the
 * position again.
 */
package app.video.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.activity.VideoPlayActivity;

import app.player.ConfigManager;
import app.player.PlaybackManager;
import app.resources.R;
import app.thread.TokenHandler;

import common.ToastUtil;

import app.format.TimeFormatter;

public class RewindOverlay extends BaseOverlay {
    /**
     * Cleared when the fade starts, so it reads false during the 250 ms fade.
     */
    private boolean showing;
    private View inflatedView;
    private int pressCount = 0;//双击次数
    private long startPosition = 0;//快退起始位置
    /**
     * onHide sets this back to true, so each burst reads the player position once.
     */
    private boolean needsInit = true;//是否需要初始化
    /**
     * 计时器
     */
    private final Runnable hideRunnable = () -> fadeOut();
    private TextView seekText;
    private AnimationDrawable iconAnimation;
    private FrameLayout contentLayout;
    /**
     * Replaced by the configured step in createView.
     */
    private int stepSeconds = 10;

    public RewindOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    private void fadeOut() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this.contentLayout, "alpha", 1.0f, 0.0f);
        objectAnimator.setDuration(250L);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (iconAnimation != null) {
                    iconAnimation.stop();
                }
                RewindOverlay.this.onHide();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                RewindOverlay.this.showing = false;
                super.onAnimationStart(animator);
            }
        });
        objectAnimator.start();
    }

    /**
     * In this class reverse true moves forward and false moves backward. It returns false once the
     * offset would reach the duration or go to zero or below, and needs createView to have run
     * first.
     */
    public boolean seek(boolean reverse) {
        onShow();
        showing = true;
        contentLayout.setAlpha(1f);

        if (needsInit) {
            needsInit = false;
            startPosition = PlaybackManager.getInstance().getPosition();
        } else {
            // On later presses in a burst, any hideRunnable queued through inflatedView is removed
            // before it is handed on again below.
            inflatedView.removeCallbacks(hideRunnable);
        }

        pressCount += 1;
        long currentPosition = startPosition;

        boolean hasMore;
        String text;
        if (reverse) {
            // Example: step 10, start 30000 ms, duration 60000 ms. Press 3 gives 60000, which is
            // not below the duration, so the label shows the 30000 ms that remain, a toast appears
            // and pressCount restarts at 0.
            long newPosition = currentPosition + stepSeconds * pressCount * 1000L;
            hasMore = newPosition < PlaybackManager.getInstance().getCurrentEntity().getDuration();
            text = hasMore ? "[+" + TimeFormatter.formatTime(stepSeconds * pressCount * 1000L) + "]" : "[+" + TimeFormatter.formatTime(PlaybackManager.getInstance().getCurrentEntity().getDuration() - startPosition) + "]";
            if (!hasMore) {
                ToastUtil.show(activity, R.string.gesture_to_end);
                pressCount = 0;
            }
        } else {
            // Example: start 25000 ms. Press 2 gives 5000, still above 0. Press 3 gives -5000, so
            // the label shows the full 25000 ms to the start and the count is not reset.
            long newPosition = currentPosition - stepSeconds * pressCount * 1000L;
            hasMore = newPosition > 0;
            text = hasMore ? "[-" + TimeFormatter.formatTime(stepSeconds * pressCount * 1000L) + "]" : "[-" + TimeFormatter.formatTime(startPosition) + "]";
            if (!hasMore) {
                ToastUtil.show(activity, R.string.gesture_fast_forward_to_start);
            }
        }

        seekText.setText(text);
        if (iconAnimation != null) {
            iconAnimation.start();
        }
        // Each press passes hideRunnable with a 600 ms delay under this class's key.
        TokenHandler.replaceDelayed("RewindOverlay", hideRunnable, 600L);
        return hasMore;
    }

    public boolean isShowing() {
        return this.showing;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    protected View createView() {
        inflatedView = activity.getLayoutInflater().inflate(R.layout.video_play_overlay_rewind, null);
        seekText = (TextView) inflatedView.findViewById(R.id.rewind_seek_text);//时间
        // The icon's background must be an AnimationDrawable or this cast throws.
        iconAnimation = (AnimationDrawable) ((ImageView) inflatedView.findViewById(R.id.rewind_icon)).getBackground();
        contentLayout = (FrameLayout) inflatedView.findViewById(R.id.video_play_content_layout);//快退布局
        stepSeconds = ConfigManager.getInstance().getSeekStepSeconds();
        return inflatedView;
    }

    @Override
    public void onHide() {
        // Clearing these makes the next seek read a fresh start position.
        pressCount = 0;
        startPosition = 0L;
        needsInit = true;
        super.onHide();
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }
}
