/*
 * Gives a bottom panel its lifecycle and placement hints. show and hide are guarded by the showing
 * flag, so onShow and onHide run only on a real change. The placement flags are derived from
 * getPanelHeight compared with the screen height and the measured content height. loadData runs
 * the subclass's loadData(Object) on the IO pool and delivers the result on the UI thread while
 * the activity is alive.
 */
package panel;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.thread.ExecutorPools;

/**
 * Base of the editors' bottom panels. The panel inflates its layout once; the host activity puts
 * {@link #getRootView()} into its panel area with {@link #getPanelHeight()} and calls
 * {@link #show()} / {@link #hide()}, which toggle the view and call {@link #onShow()} /
 * {@link #onHide()}. The flags tell the host how to place the panel.
 */
public abstract class BasePanel {
    protected AppCompatActivity activity;
    protected View rootView;
    private boolean showing;

    public BasePanel(AppCompatActivity activity) {
        this.activity = activity;
        // Inflated without a parent, so the host supplies the layout params when it adds the view.
        // getLayoutId runs during this constructor, before subclass fields are set, so it must not
        // depend on them.
        this.rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
    }

    /** The layout inflated as this panel's root view. */
    protected abstract int getLayoutId();

    /** The height in pixels the host gives the panel. */
    public abstract int getPanelHeight();

    public View getRootView() {
        return rootView;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Makes the panel visible and lets it read the editor's current state. */
    public void show() {
        // A repeated show neither calls onShow again nor re-requests layout; refresh exists for
        // re-reading state.
        if (showing) {
            return;
        }
        showing = true;
        rootView.setVisibility(View.VISIBLE);
        onShow();
    }

    /** Hides the panel; it keeps its views and can be shown again. */
    public void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        rootView.setVisibility(View.GONE);
        onHide();
    }

    /** Called each time the panel is shown; panels read the current selection here. */
    public void onShow() {
        rootView.requestLayout();
    }

    /** Called each time the panel is hidden; panels revert unconfirmed changes here. */
    public void onHide() {
        rootView.clearFocus();
    }

    /** Re-reads the editor's state into a panel that is already shown. */
    public void refresh() {
        if (showing) {
            onShow();
        }
    }

    /**
     * Gives the panel the back key first.
     *
     * By default back hides a shown panel; panels with inner pages close those first.
     *
     * @return true when the key was consumed
     */
    public boolean handleBack() {
        if (!showing) {
            return false;
        }
        hide();
        return true;
    }

    /** True when the panel floats over the editor's menu instead of replacing it. */
    public boolean isOverlay() {
        // With a 2000-pixel-high screen the limit is 500, so a 400-pixel panel floats over the
        // menu and a 600-pixel one replaces it.
        return getPanelHeight() < rootView.getResources().getDisplayMetrics().heightPixels / 4;
    }

    /** True when the host hides its top toolbar while this panel is shown. */
    public boolean hidesToolbar() {
        return isFullScreen();
    }

    /** True when the panel takes the whole screen. */
    public boolean isFullScreen() {
        // Only a height at least the full screen height counts; that then also hides the toolbar
        // and turns off cancel-on-tap and animation.
        return getPanelHeight() >= rootView.getResources().getDisplayMetrics().heightPixels;
    }

    /** True when a tap outside the panel closes it. */
    public boolean isCancelable() {
        return !isFullScreen();
    }

    /** True when the host slides the panel in and out. */
    public boolean useAnimation() {
        return !isFullScreen();
    }

    /** True when the panel's content is taller than its space, so the host wraps it in a scroll view. */
    public boolean isScrollable() {
        // The measured height is 0 until the view has been through a measure pass, so this returns
        // false before the first layout.
        return rootView.getMeasuredHeight() > getPanelHeight();
    }

    /**
     * Loads the panel's data off the UI thread with {@link #loadData(Object)} and hands the
     * result to {@link #onDataLoaded(Object, Object)} on the UI thread.
     */
    public void loadData() {
        ExecutorPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The request is always null on this path.
                final Object result = loadData(null);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped while the activity is finishing, so onDataLoaded never touches a
                        // closing screen; the result is then dropped.
                        if (!activity.isFinishing()) {
                            onDataLoaded(null, result);
                        }
                    }
                });
            }
        });
    }

    /** Builds the panel's data on a worker thread; panels that call {@link #loadData()} override it. */
    protected Object loadData(Object request) {
        // Called from loadData() on the worker thread, so a panel that does not override this
        // throws there and onDataLoaded is never reached.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no data to load");
    }

    /** Receives the result of {@link #loadData(Object)} on the UI thread. */
    protected void onDataLoaded(Object request, Object result) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not take loaded data");
    }
}
