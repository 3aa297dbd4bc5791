/*
 * Template activity that drives a fixed create sequence, window styling, a background load and
 * theme colouring. onCreate stops at the first hook that returns true. Otherwise it sets the
 * content, styles the system bars, finds the top bar, binds the views and starts a load. By
 * default, loads run on one shared daemon thread and report back through a main-thread Handler; a
 * destroyed flag and handler cleanup drop results after onDestroy. The theme methods touch the
 * window only when isThemeEnabled returns true.
 */
package com.prisario.base.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentManager;

import com.prisario.gallery.view.CustomToolbarLayout;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import theme.Theme;
import theme.ThemeConfig;

/**
 * Base activity of the library. onCreate runs a fixed template:
 * <ol>
 * <li>{@link #onPreCreate(Bundle)} before the window is set up;</li>
 * <li>the create checks {@link #checkTaskRoot}, {@link #onInterceptCreate}, {@link #readIntent} and
 * {@link #initData}: the first that returns true has handled the start and creation stops;</li>
 * <li>{@link #createContentView()} (the layout of {@link #getLayoutId()}) becomes the content view
 * and is kept in {@link #rootView};</li>
 * <li>{@link #onInitViews(View, Bundle)} binds the views, then {@link #onInitCompleted()} runs and
 * starts the background load ({@link #startLoad(Object)}).</li>
 * </ol>
 */
public abstract class BActivity extends AppCompatActivity {

    /** Default executor of {@link #startLoad(Object)}: one loader thread shared by all screens. */
    private static final ExecutorService LOAD_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "activity-loader");
        // As a daemon the loader thread never keeps the process alive. Because there is only one
        // thread, loads from all screens run one after another, so a slow load delays the next
        // one.
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Bound to the main looper, so results posted through it run on the UI thread whichever thread
     * posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The content view created in onCreate; null when creation was intercepted.
     */
    protected View rootView;

    /**
     * The layout's top bar, found before the views are bound; null when the layout has none.
     */
    protected CustomToolbarLayout toolbarHelper;
    /**
     * The same top bar, under the name some screens use.
     */
    protected CustomToolbarLayout toolbarLayout;

    /**
     * Set in onDestroy, and checked both before a load starts and before its result is delivered.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so window flags are in place before any content is attached.
        onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The || chain short-circuits: once a hook returns true, the later hooks are never called,
        // rootView stays null and no load starts.
        if (checkTaskRoot(savedInstanceState) || onInterceptCreate(savedInstanceState)
                || readIntent(savedInstanceState) || initData(savedInstanceState)) {
            return;
        }
        rootView = createContentView();
        setContentView(rootView);
        applyWindowStyle();
        // The top bar is searched before onInitViews, so subclasses can use it there; both fields
        // always hold the same view.
        toolbarHelper = findView(rootView, CustomToolbarLayout.class);
        toolbarLayout = toolbarHelper;
        onInitViews(rootView, savedInstanceState);
        onInitCompleted();
    }

    /**
     * Runs before super.onCreate; the window flags that must be set before the content view are
     * applied here.
     */
    protected void onPreCreate(Bundle savedInstanceState) {
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Returns true when the start has been handled already (e.g. a second launch of the app that
     * ended itself), which stops the rest of onCreate.
     */
    protected boolean checkTaskRoot(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Returns true to stop the normal create path, usually after finishing because required data
     * is missing.
     */
    protected boolean onInterceptCreate(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Reads the starting intent; returns true when the screen cannot start and has finished.
     */
    protected boolean readIntent(Bundle savedInstanceState) {
        // By default only a missing intent stops creation.
        return getIntent() == null;
    }

    /**
     * Prepares the data of the screen; returns true when the screen has finished instead.
     */
    protected boolean initData(Bundle savedInstanceState) {
        // If an earlier hook called finish(), this default returns true and stops creation.
        return isFinishing();
    }

    /**
     * Layout resource of the screen.
     */
    protected abstract int getLayoutId();

    /**
     * Builds the content view; by default the layout of {@link #getLayoutId()}.
     */
    protected View createContentView() {
        return getLayoutInflater().inflate(getLayoutId(), null);
    }

    /**
     * Binds the views of the content: {@link #initView(View, Bundle)} and then
     * {@link #initViews(View, Bundle)}.
     */
    protected void onInitViews(View rootView, Bundle savedInstanceState) {
        initView(rootView, savedInstanceState);
        initViews(rootView, savedInstanceState);
    }

    /**
     * Finds and sets up the screen's views. By default it installs the first toolbar of the
     * layout as the action bar when {@link #needToolbar()} and {@link #isToolbarEnabled()} allow.
     */
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Skips when either flag is false or an action bar already exists, for example one
        // supplied by the window theme; AppCompat rejects setSupportActionBar in that case.
        if (!needToolbar() || !isToolbarEnabled() || getSupportActionBar() != null) {
            return;
        }
        // Only the first Toolbar in depth-first order is used; a layout without one keeps no
        // action bar.
        Toolbar toolbar = findView(rootView, Toolbar.class);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Second view step, run after {@link #initView(View, Bundle)}; the default shows the toolbar's
     * back arrow when the screen is not the task root.
     */
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // The up arrow appears only on screens that are not the root of their task, so the root
        // screen of the app shows none.
        if (getSupportActionBar() != null && !isTaskRoot()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Called once the views are bound; starts the background load of the screen.
     */
    protected void onInitCompleted() {
        // The default load gets null args, so loadInBackground overrides must accept null.
        startLoad(null);
    }

    /**
     * Starts {@link #loadInBackground(Object)} for args; the result comes back through
     * {@link #onLoadFinished(Object, Object)}.
     */
    protected void startLoad(Object args) {
        execute(LOAD_EXECUTOR, args);
    }

    /**
     * Runs {@link #loadInBackground(Object)} on executor and delivers the result on the main
     * thread, unless the activity has been destroyed in the meantime.
     */
    protected void execute(Executor executor, Object args) {
        executor.execute(() -> {
            // Checked before loading, so a load that was queued for an activity destroyed while it
            // waited does no work.
            if (destroyed) {
                return;
            }
            // Runs on the executor thread; if it throws, the task ends and nothing is posted.
            Object data = loadInBackground(args);
            // onDestroy removes pending posts, but a load still running may post afterwards; this
            // check drops that result, and also any result that arrives while the activity is
            // finishing.
            mainHandler.post(() -> {
                if (!destroyed && !isFinishing()) {
                    onLoadFinished(args, data);
                }
            });
        });
    }

    /**
     * Loads data off the main thread; the returned object is passed to onLoadFinished.
     */
    protected Object loadInBackground(Object args) {
        return null;
    }

    /**
     * Receives, on the main thread, the args of the load and its result.
     */
    protected void onLoadFinished(Object args, Object data) {
    }

    /**
     * Themes are applied to the screen only when this returns true.
     */
    protected boolean isThemeEnabled() {
        return false;
    }

    /**
     * Applies a new theme: the status bar takes the theme color, and a theme config also decides
     * the status bar icons.
     */
    public void onThemeChanged(Theme theme) {
        applyTheme(theme);
        // A ThemeConfig gets both overloads, the status colour first and then the icon appearance;
        // the cast is what selects the ThemeConfig overload.
        if (theme instanceof ThemeConfig) {
            applyTheme((ThemeConfig) theme);
        }
    }

    /**
     * Colors the status bar with the theme's status color.
     */
    public void applyTheme(Theme theme) {
        if (isThemeEnabled() && theme != null) {
            getWindow().setStatusBarColor(theme.getStatusColor());
        }
    }

    /**
     * Uses dark status bar icons on light themes and light icons on dark ones.
     */
    public void applyTheme(ThemeConfig config) {
        if (isThemeEnabled() && config != null) {
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                    .setAppearanceLightStatusBars(!config.isDark());
        }
    }

    /**
     * Wears the style of theme, for views made from now on, and applies its colours to the
     * window.
     */
    public void setTheme(Theme theme) {
        if (theme != null) {
            // The style is applied before the colours; setTheme(int) affects only views inflated
            // from now on.
            setTheme(theme.getStyleId());
            onThemeChanged(theme);
        }
    }

    /**
     * Whether the layout's toolbar is installed as action bar.
     */
    protected boolean needToolbar() {
        return true;
    }

    /**
     * Screens without a toolbar (players, full-screen previews) return false.
     */
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Full-screen screens hide the status bar.
     */
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * Dark status bar icons; by default whenever the device is not in night mode.
     */
    protected boolean isLightStatusBar() {
        // Keeps only the night bits of uiMode; any value other than UI_MODE_NIGHT_YES, including
        // undefined, counts as light.
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                != Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Whether the system navigation bar stays visible.
     */
    protected boolean shouldShowBottomBar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // The flag is set and pending posts are removed before super.onDestroy, so no queued
        // result reaches onLoadFinished after this point.
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Runs once per normal create, after setContentView. A full-screen activity hides the status
     * bar here through the controller, in addition to the flag set in onPreCreate.
     */
    private void applyWindowStyle() {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(isLightStatusBar());
        if (isFullScreen()) {
            controller.hide(WindowInsetsCompat.Type.statusBars());
        }
        if (!shouldShowBottomBar()) {
            // While the navigation bar is hidden, a swipe shows it only briefly instead of
            // bringing it back for good.
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.navigationBars());
        }
    }

    /**
     * First view of the given class in the tree under view (depth first), or null.
     */
    private static <V extends View> V findView(View view, Class<V> viewClass) {
        // The view itself is tested first, so a root of the wanted class is returned without
        // searching its children.
        if (viewClass.isInstance(view)) {
            return viewClass.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = findView(group.getChildAt(i), viewClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
