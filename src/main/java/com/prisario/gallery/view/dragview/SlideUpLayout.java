/*
 * Intercepts a vertical drag once it passes the touch slop, is more than twice as steep as it is
 * wide, did not start on an excluded view, and the pager is at rest. From then on, onTouchEvent
 * moves the drag target by the finger's vertical distance and fades the anim views. On release the
 * target snaps back, and past a sixth of the height the close or open action runs. The three
 * listener setters all fill the same pair of actions, so the one set last wins.
 */
package com.prisario.gallery.view.dragview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview frame with vertical slide gestures. Sliding the content down moves it with the finger
 * and fades the bars; let go far enough and the preview closes. Sliding up far enough asks for
 * the details screen. Horizontal swipes stay with the pager, and touches that start on an
 * excluded view (a bottom panel) never start a slide.
 */
public class SlideUpLayout extends FrameLayout {

    /** Close and open callbacks of the photo preview. */
    public interface OnSlideUpListener {
        void onSlideClose();

        void onSlideOpen();
    }

    /** Close and open callbacks of the preview layout. */
    public interface SlideUpListener {
        void onHidden();

        void onDetailRequested();
    }

    /** Close and open callbacks of the preview opened from other apps. */
    public interface SlideListener {
        void onClose();

        void onSlideUp();
    }

    private View dragTarget;
    private View pager;
    private final List<View> animViews = new ArrayList<>();
    private final List<View> excludeViews = new ArrayList<>();
    private final int touchSlop;
    private Runnable closeAction;
    private Runnable openAction;
    private float downX;
    private float downY;
    private boolean dragging;

    public SlideUpLayout(Context context) {
        this(context, null);
    }

    public SlideUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideUpListener(OnSlideUpListener listener) {
        // Each setter replaces both actions. listener must not be null, since a method reference
        // on null throws at once.
        closeAction = listener::onSlideClose;
        openAction = listener::onSlideOpen;
    }

    public void setOnSlideUpListener(SlideUpListener listener) {
        closeAction = listener::onHidden;
        openAction = listener::onDetailRequested;
    }

    public void setSlideListener(SlideListener listener) {
        closeAction = listener::onClose;
        openAction = listener::onSlideUp;
    }

    /** The view that follows the finger, and the pager whose horizontal swipes are left alone. */
    public void setDragTarget(View target, View pager) {
        this.dragTarget = target;
        this.pager = pager;
    }

    /** Same as {@link #setDragTarget(View, View)}; the pager is a ViewPager or a ViewPager2. */
    public void setSlideTarget(View target, View pager) {
        setDragTarget(target, pager);
    }

    /** True when no pager is set or the pager rests on a page (no horizontal swipe under way). */
    private boolean isPagerSettled() {
        if (pager == null) {
            return true;
        }
        if (pager instanceof ViewPager2) {
            return ((ViewPager2) pager).getScrollState() == ViewPager2.SCROLL_STATE_IDLE;
        }
        // For a pager without a scroll state, a scroll position that is a whole multiple of the
        // width means it rests on a page; e.g. width 1080 with scrollX 2160 rests on page index 2,
        // while 1500 is mid-swipe. Math.max avoids division by zero before layout.
        return pager.getScrollX() % Math.max(1, pager.getWidth()) == 0;
    }

    /** A view (a toolbar) that fades out while the content is slid down. */
    public void addAnimView(View view) {
        if (view != null) {
            animViews.add(view);
        }
    }

    /** A view on which touches never start a slide. */
    public void addSlideExcludeView(View view) {
        if (view != null) {
            excludeViews.add(view);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Every gesture starts undecided, so a drag never carries over from the previous
                // one.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // dy > dx * 2 requires a steep gesture, e.g. dy 40 with dx 15 qualifies but dx 25
                // does not, so diagonal swipes are left to the pager.
                if (!dragging && dy > touchSlop && dy > dx * 2 && !startsOnExcludedView()
                        && isPagerSettled()) {
                    dragging = true;
                }
                break;
            default:
                // Up, cancel and other actions clear the flag, so a gesture that never qualified
                // is not intercepted.
                dragging = false;
                break;
        }
        // Returning true takes the gesture over: the child receives ACTION_CANCEL, and later
        // events come straight to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // When no drag is under way, the frame handles the event normally, e.g. a touch that
            // reaches here because no child took it.
            return super.onTouchEvent(ev);
        }
        // Measured from the down point stored in onInterceptTouchEvent, so the first move already
        // includes the slop distance travelled before the drag started.
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                applyOffset(dy);
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // A sixth of the height: on an 1800 px layout, a release 301 px down closes and
                // 301 px up opens, while anything less only springs back.
                float threshold = getHeight() / 6f;
                // The offset is reset before the callback, so the listener starts with the content
                // back in place and the bars fully visible.
                applyOffset(0);
                if (dy > threshold && closeAction != null) {
                    closeAction.run();
                } else if (-dy > threshold && openAction != null) {
                    openAction.run();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                applyOffset(0);
                break;
            default:
                break;
        }
        return true;
    }

    private void applyOffset(float dy) {
        View target = dragTarget != null ? dragTarget : (getChildCount() > 0 ? getChildAt(0) : null);
        if (target != null) {
            target.setTranslationY(dy);
        }
        // Alpha falls linearly over a third of the height: at height 1800, a 300 px drag gives
        // alpha 0.5 and 600 px or more gives 0, with up and down fading alike.
        float fraction = getHeight() == 0 ? 0f : Math.min(1f, Math.abs(dy) / (getHeight() / 3f));
        for (View view : animViews) {
            view.setAlpha(1f - fraction);
        }
    }

    private boolean startsOnExcludedView() {
        Rect rect = new Rect();
        for (View view : excludeViews) {
            // Only visible views on screen are tested. The down point is stored in this layout's
            // own coordinates, so it is shifted by the layout's on-screen origin before the
            // containment test.
            if (view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(rect)) {
                int[] origin = new int[2];
                getLocationOnScreen(origin);
                if (rect.contains((int) downX + origin[0], (int) downY + origin[1])) {
                    return true;
                }
            }
        }
        return false;
    }
}
