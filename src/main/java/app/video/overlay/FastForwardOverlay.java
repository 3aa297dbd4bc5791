/*
 * Shows a short-lived badge with the total seek offset while the user repeats a seek gesture, then
 * fades it out after the last press. Each seek call captures the playback position on the first
 * press of a burst, multiplies the step by the press count and reports whether that offset stays
 * inside the video. fadeOut ends by calling onHide, which clears the burst state so the next press
 * starts from a fresh position.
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

public class FastForwardOverlay extends BaseOverlay {
    /**
     * Set by seek and cleared as soon as the fade starts, so isShowing is already false during the
     * 250 ms fade.
     */
    private boolean showing;
    /**
     * 计时器
     */
    private final Runnable hideRunnable = () -> fadeOut();
    private TextView seekText;//时间
    private AnimationDrawable iconAnimation;
    private FrameLayout contentLayout;
    /**
     * The offset shown is stepSeconds times this count.
     */
    private int pressCount = 0;//双击次数
    private long startPosition = 0;//快进起始位置
    /**
     * Only the first seek of a burst reads the player position; onHide sets this back to true.
     */
    private boolean needsInit = true;//是否需要初始化
    /**
     * Replaced by the configured step in createView.
     */
    private int stepSeconds = 10;//单击的秒数

    public FastForwardOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    private void fadeOut() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this.contentLayout, "alpha", 1.0f, 0.0f);
        objectAnimator.setDuration(250L);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // The icon frames stop only once the fade has finished, and then onHide resets the
                // press count, the start position and needsInit.
                if (iconAnimation != null) {
                    iconAnimation.stop();
                }
                FastForwardOverlay.this.onHide();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                FastForwardOverlay.this.showing = false;
                super.onAnimationStart(animator);
            }
        });
        objectAnimator.start();
    }

    /**
     * Returns false when the offset would reach the duration going forward, or zero or below going
     * back. Here reverse false moves forward. It needs createView to have run first, because
     * contentLayout and seekText are set there.
     */
    public boolean seek(boolean reverse) {
        onShow();
        showing = true;
        contentLayout.setAlpha(1f);

        if (needsInit) {
            needsInit = false;
            startPosition = PlaybackManager.getInstance().getPosition();
        }

        pressCount += 1;
        long currentPosition = startPosition;

        boolean hasMore;
        String text;
        if (!reverse) {
            // Example: step 10, start 30000 ms, duration 60000 ms. Press 1 gives 40000 and the
            // label +formatTime(10000). Press 3 gives 60000, which is not below the duration, so
            // the label shows the 30000 ms that remain, a toast appears and pressCount restarts at
            // 0.
            long newPosition = currentPosition + stepSeconds * pressCount * 1000L;
            hasMore = newPosition < PlaybackManager.getInstance().getCurrentEntity().getDuration();
            text = hasMore ? "[+" + TimeFormatter.formatTime(stepSeconds * pressCount * 1000L) + "]" : "[+" + TimeFormatter.formatTime(PlaybackManager.getInstance().getCurrentEntity().getDuration() - startPosition) + "]";
            if (!hasMore) {
                ToastUtil.show(activity, R.string.gesture_to_end);
                pressCount = 0;
            }
        } else {
            // Going back, the count is not reset at the start, and the label then shows
            // startPosition, the whole distance to zero.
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
        // Each press passes hideRunnable with a 600 ms delay under this class's key, and the fade
        // comes from that delayed run.
        TokenHandler.replaceDelayed("FastForwardOverlay", hideRunnable, 600L);
        return hasMore;
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    protected View createView() {
        View root = activity.getLayoutInflater().inflate(R.layout.video_player_fast_forward_long, null);//快进布局
        seekText = (TextView) root.findViewById(R.id.fast_forward_long_seek_text);//时间
        ImageView iconView = (ImageView) root.findViewById(R.id.fast_forward_long_icon);//图标
        contentLayout = (FrameLayout) root.findViewById(R.id.video_play_fast_forward_long_content);//快进布局
        // The icon's background must be an AnimationDrawable or this cast throws.
        iconAnimation = (AnimationDrawable) iconView.getBackground();
        stepSeconds = ConfigManager.getInstance().getSeekStepSeconds();
        return root;
    }

    @Override
    public void onHide() {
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

    @Override
    public boolean isVisible() {
        return super.isVisible();
    }
}
