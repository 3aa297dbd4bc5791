/*
 * Shows subclass content in a full-screen dialog whose panel is a bottom sheet driven by
 * BottomSheetBehavior. onCreateView inflates the sheet frame and attaches the behavior to the
 * corner frame. It then applies setupSheet and the corner radii, and places the createContentView
 * result at the bottom of the panel. Dismissal goes through performDismiss. When collapseOnBack is
 * set, the sheet first slides to hidden, and sheetCallback finishes the dismiss once STATE_HIDDEN
 * is reached. Hideability follows isCancelable both at creation and on later setCancelable calls.
 */
package app.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.view.square.CornerFrameLayout;

import app.gallery.res.LayoutIds;
import app.gallery.res.ViewIds;
import app.util.DeviceUtil;

public abstract class BaseBottomSheetFragment<T extends BActivity> extends BaseDialogFragment<T> {

    protected CornerFrameLayout cornerFrame;
    protected BottomSheetBehavior sheetBehavior;
    protected CoordinatorLayout coordinatorLayout;
    protected FrameLayout sheetFrame;
    protected View contentView;
    /**
     * When true, performDismiss animates the sheet to hidden before dismissing. Nothing here sets
     * it, so it stays false unless a subclass changes it.
     */
    protected boolean collapseOnBack;

    /**
     * Turns reaching STATE_HIDDEN into a real dismiss, whether the sheet got there by a swipe or
     * through performDismiss. On that second pass getState() is already HIDDEN, so performDismiss
     * goes straight to super.
     */
    protected final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                performDismiss();
            }
        }
    };

    // 点击面板外部区域：可取消时关闭，并拦截所有触摸
    private boolean onScrimTouch(View view, MotionEvent event) {
        // Cancelable, resumed and cancel-on-touch-outside must all hold. A touch while paused is
        // swallowed without dismissing.
        if (isCancelable() && isResumed() && isCanceledOnTouchOutside()) {
            dismissAllowingStateLoss();
        }
        return true;
    }

    // 消费面板自身的触摸，避免传递到外部区域
    private static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    @Override
    protected final int getDialogHeight(Configuration configuration) {
        // Fixed to -1, the value of MATCH_PARENT, and declared final. Subclasses size the content
        // through computeWidth and computeHeight instead.
        return -1;
    }

    @Override
    protected final int getDialogWidth(Configuration configuration) {
        return -1;
    }

    @Override
    protected final boolean isFullScreen() {
        return true;
    }

    @Override
    protected View getAnimationView(View clickView) {
        // Dialog animations target the rounded panel, not the full-screen sheet frame.
        return this.cornerFrame;
    }

    @Override
    protected boolean isTransparentBackground() {
        return true;
    }

    /**
     * Width and height of the content view inside the panel. They are read when the content is
     * first added and again when the orientation flips.
     */
    protected int computeWidth(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int computeHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Returning null leaves the panel's corner radii untouched.
     */
    protected float[] getCornerRadii() {
        return null;
    }

    /**
     * updateOnly is false only from onCreateView. There the sheet starts expanded with the largest
     * possible peek height, and skipCollapsed sends a downward swipe straight to hidden.
     * Orientation changes pass true, so this base version does nothing then and overrides can
     * adjust per orientation.
     */
    protected void setupSheet(BottomSheetBehavior behavior, boolean landscape, boolean updateOnly) {
        if (!updateOnly) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(Integer.MAX_VALUE);
            behavior.setSkipCollapsed(true);
        }
    }

    @Override
    protected void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        // sheetBehavior is null until onCreateView has run.
        if (sheetBehavior != null) {
            setupSheet(sheetBehavior, landscape, true);
        }
    }

    // 需要时先将面板滑到隐藏，隐藏完成后由回调再真正关闭
    @Override
    protected void performDismiss() {
        if (sheetBehavior != null && collapseOnBack && sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            // Reached in three cases: collapseOnBack is off, no view has been created yet, or the
            // sheet is already hidden, as on the call made by sheetCallback.
            super.performDismiss();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        final boolean landscape = DeviceUtil.isLandscape(newConfig);
        // Resizes the content only when the new orientation differs from this.landscape and the
        // content view exists.
        if (this.landscape != landscape && contentView != null) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.width = computeWidth(newConfig);
            params.height = computeHeight(newConfig);
            contentView.setLayoutParams(params);
        }
        super.onConfigurationChanged(newConfig);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the returned frame becomes the fragment's root view.
        sheetFrame = (FrameLayout) inflater.inflate(LayoutIds.galleryLayout, null);
        coordinatorLayout = sheetFrame.findViewById(ViewIds.toolbarId);
        cornerFrame = sheetFrame.findViewById(ViewIds.recyclerId);

        // The corner frame must be a direct child of a CoordinatorLayout with a
        // BottomSheetBehavior, or BottomSheetBehavior.from throws.
        sheetBehavior = BottomSheetBehavior.from(cornerFrame);
        // 根据 isCancelable() 设置 hideable：可取消时允许滑到隐藏，不可取消时禁止
        sheetBehavior.setHideable(isCancelable());
        sheetBehavior.addBottomSheetCallback(sheetCallback);
        // Passes updateOnly false, which selects the one-time expanded setup.
        setupSheet(sheetBehavior, landscape, false);

        float[] cornerRadii = getCornerRadii();
        if (cornerRadii != null) {
            cornerFrame.setCornerRadii(cornerRadii);
        }

        contentView = createContentView(inflater, cornerFrame, savedInstanceState);
        // A content view that createContentView already attached keeps its own layout params. Only
        // a parentless view is added, aligned to the bottom and sized by computeWidth and
        // computeHeight.
        if (contentView.getParent() == null) {
            Configuration config = activity.getResources().getConfiguration();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    computeWidth(config),
                    computeHeight(config));
            params.gravity = Gravity.BOTTOM;
            cornerFrame.addView(contentView, params);
        }

        // The view with id titleId serves as the outside area, and touching it may dismiss. The
        // panel's own listener swallows touches so they do not fall through to it.
        sheetFrame.findViewById(ViewIds.titleId).setOnTouchListener(this::onScrimTouch);
        cornerFrame.setOnTouchListener(BaseBottomSheetFragment::consumeTouch);
        // Offers dismiss to accessibility services only while the dialog is cancelable, matching
        // the swipe and outside-touch rules.
        ViewCompat.setAccessibilityDelegate(cornerFrame, new AccessibilityDelegateCompat() {
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                boolean visible = BaseBottomSheetFragment.this.isCancelable();
                if (visible) {
                    // ACTION_DISMISS
                    info.addAction(1048576);
                }
                info.setDismissable(visible);
            }

            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (action == 1048576 && BaseBottomSheetFragment.this.isCancelable()) {
                    BaseBottomSheetFragment.this.dismissAllowingStateLoss();
                    return true;
                }
                // Other actions, and dismiss while not cancelable, fall through to the default
                // handling.
                return super.performAccessibilityAction(host, action, args);
            }
        });

        return sheetFrame;
    }

    public void onDestroyView() {
        if (sheetBehavior != null) {
            // Unregisters the callback added in onCreateView.
            sheetBehavior.removeBottomSheetCallback(sheetCallback);
        }
        super.onDestroyView();
    }

    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // setCancelable 可能在 onCreateView 之前被调用，此时 sheetBehavior 尚未创建
        if (sheetBehavior != null) {
            sheetBehavior.setHideable(cancelable);
        }
    }

    /**
     * Builds the panel's content; container is the corner frame. The view may be returned
     * unattached or already added to that frame.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
