/*
 * Animates the overlay's four parts in and out, loading each Animation once on first use and
 * reusing it. showAll and hideAll do nothing animated when skipAnimation is true. In that case
 * hideAll immediately marks the overlay as not showing. Otherwise the end of the hint exit
 * animation, reported to this listener, marks it not showing after the other three exits have
 * started alongside it.
 */
package app.overlay;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prisario.gallery.module.video.play.view.VideoOverlayView;

import app.resources.AnimRes;

/**
 * OverlayAnimator
 * 封装 VideoOverlayView 四个部件的显示/隐藏动画逻辑：
 *   - 顶部栏
 *   - 底部栏
 *   - 中间部件
 *   - 提示部件
 */
public class OverlayAnimator implements Animation.AnimationListener {

    private final VideoOverlayView overlayView;

    private Animation hintInAnim;
    private Animation hintOutAnim;
    private Animation topInAnim;
    private Animation topOutAnim;
    private Animation centerInAnim;
    private Animation centerOutAnim;
    private Animation bottomInAnim;
    private Animation bottomOutAnim;

    public OverlayAnimator(VideoOverlayView overlayView) {
        this.overlayView = overlayView;
    }

    /** 取消所有已创建的隐藏动画。 */
    public void cancelAll() {
        // Only exit animations are cancelled. Cancelling a running Animation fires its end
        // listener, so cancelling the hint exit still marks the overlay not showing.
        if (topOutAnim != null) topOutAnim.cancel();
        if (bottomOutAnim != null) bottomOutAnim.cancel();
        if (centerOutAnim != null) centerOutAnim.cancel();
        if (hintOutAnim != null) hintOutAnim.cancel();
    }

    /** 清除各部件上的动画。 */
    public void clearAll() {
        // Removes animations from the views; the cached Animation objects stay for reuse.
        overlayView.getTopBar().clearAnimation();
        overlayView.getBottomBar().clearAnimation();
        overlayView.getCenterView().clearAnimation();
        overlayView.getHintView().clearAnimation();
    }

    public void showAll() {
        // With skipAnimation the parts get no enter animation, and nothing else happens here.
        if (overlayView.skipAnimation()) return;

        // Loaded lazily from the overlay's context and cached, so each show restarts the same
        // instance.
        if (topInAnim == null) {
            topInAnim = AnimationUtils.loadAnimation(
                    overlayView.getContext(), AnimRes.topIn);
        }
        overlayView.getTopBar().startAnimation(topInAnim);

        if (bottomInAnim == null) {
            bottomInAnim = AnimationUtils.loadAnimation(
                    overlayView.getContext(), AnimRes.bottomIn);
        }
        overlayView.getBottomBar().startAnimation(bottomInAnim);

        if (centerInAnim == null) {
            centerInAnim = AnimationUtils.loadAnimation(
                    overlayView.getContext(), AnimRes.centerIn);
        }
        overlayView.getCenterView().startAnimation(centerInAnim);

        if (hintInAnim == null) {
            hintInAnim = AnimationUtils.loadAnimation(
                    overlayView.getContext(), AnimRes.hintIn);
        }
        overlayView.getHintView().startAnimation(hintInAnim);
    }

    public void hideAll() {
        if (overlayView.skipAnimation()) {
            // Calls the end handler directly with null, so the showing flag clears at once.
            onAnimationEnd(null);
            return;
        }

        if (topOutAnim == null) {
            topOutAnim = AnimationUtils.loadAnimation(
                    overlayView.getContext(), AnimRes.topOut);
        }
        overlayView.getTopBar().startAnimation(topOutAnim);

        if (bottomOutAnim == null) {
            bottomOutAnim = AnimationUtils.loadAnimation(
                    overlayView.getContext(), AnimRes.bottomOut);
        }
        overlayView.getBottomBar().startAnimation(bottomOutAnim);

        if (centerOutAnim == null) {
            centerOutAnim = AnimationUtils.loadAnimation(
                    overlayView.getContext(), AnimRes.centerOut);
        }
        overlayView.getCenterView().startAnimation(centerOutAnim);

        // 仅在 hintOut 动画上设置监听器，以其结束事件作为统一收尾
        if (hintOutAnim == null) {
            hintOutAnim = AnimationUtils.loadAnimation(
                    overlayView.getContext(), AnimRes.hintOut);
            // Set only at first load; later hides reuse the same instance with this listener still
            // attached.
            hintOutAnim.setAnimationListener(this);
        }
        overlayView.getHintView().startAnimation(hintOutAnim);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Called for the hint exit animation and directly by hideAll. The argument is ignored, so
        // null is accepted.
        overlayView.setOverlayShowing(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
