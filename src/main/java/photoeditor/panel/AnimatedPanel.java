/*
 * Slides a bottom panel in and out by animating the bottom margin of a shared container found by
 * ViewIds.panel_container. show and hide choose a start and end margin and feed them to one of two
 * 200 ms int animators. On each animation frame onAnimationUpdate writes the new value back into
 * the container, and later state queries read that margin to tell whether the panel is showing,
 * hidden or fully expanded. The container's LayoutParams are captured on the first show, so before
 * that every query treats the panel as hidden. After each real show or hide, the host activity is
 * told through its own onBottomPanelShown or onBottomPanelHidden.
 */
package photoeditor.panel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.SimpleAnimatorListener;
import app.pages.ActivityAsyncLoader;
import app.resources.DimenRes;
import app.resources.ViewIds;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.TemplateActivity;

/**
 * Bottom panel that slides in and out by animating the bottom margin of its container.
 */
public abstract class AnimatedPanel extends ActivityAsyncLoader implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Shared view that subclasses add their own panel views into; its bottom margin decides where
     * the panel sits.
     */
    protected ViewGroup container;
    /**
     * Ends by setting the container GONE; its value range is set on every hide because it is
     * created empty.
     */
    protected ValueAnimator hideAnimator;
    /**
     * Null until show first runs; after that it is the container's own params object, changed in
     * place by setBottomMargin.
     */
    protected ViewGroup.LayoutParams layoutParams;
    /**
     * Sets the container VISIBLE as it starts, so a panel that an animated hide left GONE can be
     * seen while it moves back in.
     */
    protected ValueAnimator showAnimator;

    /**
     * Both animators share this listener; the edited params are passed back with setLayoutParams,
     * because changing the margin field alone does not request a new layout.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        setBottomMargin(((Integer) animation.getAnimatedValue()).intValue());
        this.container.setLayoutParams(this.layoutParams);
    }

    /**
     * Any margin other than fully tucked away counts as showing, and a container not yet laid out
     * (height 0) never does. With height 300, margins 0 and -120 are showing and -300 is not.
     */
    public boolean isShowing() {
        return this.layoutParams != null && this.container.getHeight() > 0 && getBottomMargin() != (-this.container.getHeight());
    }

    /**
     * True when the params were never captured or the margin equals minus the height; a panel
     * partway through an animation is neither hidden nor expanded.
     */
    public boolean isHidden() {
        return this.layoutParams == null || getBottomMargin() == (-this.container.getHeight());
    }

    /**
     * Expanded only at a margin of exactly 0.
     */
    public boolean isExpanded() {
        return this.layoutParams != null && getBottomMargin() == 0;
    }

    public AnimatedPanel(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;
        this.container = (ViewGroup) activity.findViewById(ViewIds.panel_container);
        // Created with no values; show and hide always call setIntValues before starting it.
        ValueAnimator ofInt = ValueAnimator.ofInt(new int[0]);
        this.showAnimator = ofInt;
        ofInt.setDuration(200L);
        this.showAnimator.addUpdateListener(this);
        this.showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                AnimatedPanel.this.container.setVisibility(0);
            }
        });
        this.hideAnimator = ValueAnimator.ofInt(new int[0]);
        this.hideAnimator.setDuration(200L);
        this.hideAnimator.addUpdateListener(this);
        this.hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AnimatedPanel.this.container.setVisibility(8);
            }
        });
    }

    /**
     * Reads the margin from the three supported params types; any other type reads as 0, which
     * isExpanded treats as fully shown.
     */
    private int getBottomMargin() {
        ViewGroup.LayoutParams layoutParams = this.layoutParams;
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            return ((FrameLayout.LayoutParams) layoutParams).bottomMargin;
        }
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            return ((LinearLayout.LayoutParams) layoutParams).bottomMargin;
        }
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            return ((ConstraintLayout.LayoutParams) layoutParams).bottomMargin;
        }
        return 0;
    }

    /**
     * Writes only for the same three types; for any other params type the margin is left as it
     * was, so the panel does not move.
     */
    private void setBottomMargin(int margin) {
        ViewGroup.LayoutParams layoutParams = this.layoutParams;
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).bottomMargin = margin;
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).bottomMargin = margin;
        } else if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) layoutParams).bottomMargin = margin;
        }
    }

    public void show(boolean animate) {
        // Params are read again on every call, so the state checks below see the container's
        // current object.
        this.layoutParams = this.container.getLayoutParams();
        if (animate) {
            // Returns early when the panel is visible at any position, so a repeated animated show
            // does not restart the animation or notify the activity again.
            if (isShowing()) {
                return;
            }
            // Moves up by one panel height from wherever the margin is; starting from minus
            // panel_height, this ends at 0.
            this.showAnimator.setIntValues(getBottomMargin(), (int) (getBottomMargin() + this.activity.getResources().getDimension(DimenRes.panel_height)));
        } else if (isExpanded()) {
            return;
        } else {
            // The non-animated branch still runs the 200 ms animator, but heads straight for
            // margin 0; when the margin is already 0 it returns before this point.
            this.showAnimator.setIntValues(getBottomMargin(), 0);
        }
        // The activity is notified as the animation starts, not when it ends.
        this.showAnimator.start();
        AppCompatActivity appCompatActivity = this.activity;
        if (appCompatActivity instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) appCompatActivity).onBottomPanelShown();
        } else if (appCompatActivity instanceof CollageActivity) {
            ((CollageActivity) appCompatActivity).onBottomPanelShown();
        } else if (appCompatActivity instanceof FreestyleActivity) {
            ((FreestyleActivity) appCompatActivity).onBottomPanelShown();
        } else if (appCompatActivity instanceof TemplateActivity) {
            ((TemplateActivity) appCompatActivity).onBottomPanelShown();
        }
    }

    public void hide(boolean animate) {
        // Does nothing when already hidden, so the activity is never told twice.
        if (isHidden()) {
            return;
        }
        if (animate) {
            // The target is minus the measured height, which puts the whole container below its
            // parent's bottom edge.
            this.hideAnimator.setIntValues(getBottomMargin(), -this.container.getHeight());
            this.hideAnimator.start();
        } else {
            // Without animation only the margin changes; visibility stays as it was, because the
            // hide animator's end listener never runs.
            setBottomMargin(-this.container.getHeight());
            this.container.setLayoutParams(this.layoutParams);
        }
        AppCompatActivity appCompatActivity = this.activity;
        if (appCompatActivity instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) appCompatActivity).onBottomPanelHidden();
        } else if (appCompatActivity instanceof CollageActivity) {
            ((CollageActivity) appCompatActivity).onBottomPanelHidden();
        } else if (appCompatActivity instanceof FreestyleActivity) {
            ((FreestyleActivity) appCompatActivity).onBottomPanelHidden();
        } else if (appCompatActivity instanceof TemplateActivity) {
            ((TemplateActivity) appCompatActivity).onBottomPanelHidden();
        }
    }

    /**
     * Returns true whenever the panel was showing, even if a hide was already under way and
     * nothing new starts, so the caller can treat the call as handled.
     */
    public boolean tryHide() {
        if (isShowing()) {
            if (!this.hideAnimator.isStarted() && !this.hideAnimator.isRunning()) {
                hide(true);
            }
            return true;
        }
        return false;
    }
}
