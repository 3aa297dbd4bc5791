/*
 * Inflates a layout, tracks whether the view exists, and runs loading work on an IO executor with
 * results delivered on the UI thread. onCreateView is final: it resolves the activity, reads the
 * flag from the current configuration, inflates through inflateContent, clears the destroyed flag,
 * then calls initViews. runInBackground hands a BackgroundTask to the executor, which calls
 * loadInBackground off the main thread. UiCallback then calls onDataLoaded unless onDestroyView
 * has set the destroyed flag in the meantime. The flag is recomputed on every configuration
 * change, and onNightModeChanged fires only when it actually changes.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisario.base.activity.BActivity;

import lifecycle.LifecycleListener;
import app.thread.ExecutorPools;
import app.util.DeviceUtil;

/**
 * Fragment 基类
 *
 * <p>功能特性：
 * <ul>
 *   <li>支持后台线程数据加载</li>
 *   <li>自动处理配置变更</li>
 *   <li>生命周期管理</li>
 * </ul>
 *
 * @param <T> Activity 类型，必须是 BActivity 的子类
 */
public abstract class BaseFragment<T extends BActivity> extends Fragment {

    /**
     * 根视图
     */
    protected View rootView;

    /**
     * 所属 Activity
     */
    protected BActivity activity;

    /**
     * Fragment 是否已恢复
     */
    protected boolean resumed;

    /**
     * 由当前配置得出的标记
     */
    protected boolean nightMode;

    /**
     * 生命周期监听器
     */
    private LifecycleListener lifecycleListener;

    /**
     * 视图是否已销毁
     */
    private boolean mDestroyed = true;

    /**
     * 获取布局资源 ID
     *
     * @return 布局资源 ID
     */
    protected abstract int getLayoutId();

    /**
     * 初始化视图
     *
     * @param rootView           根视图
     * @param inflater           LayoutInflater
     * @param savedInstanceState 保存的状态
     */
    protected abstract void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState);

    /**
     * 加载视图
     * 子类可覆盖此方法自定义视图加载逻辑
     *
     * @param inflater LayoutInflater
     * @return 根视图
     */
    protected View inflateContent(LayoutInflater inflater) {
        return inflater.inflate(getLayoutId(), null);
    }

    /**
     * 获取是否已销毁
     *
     * @return 是否已销毁
     */
    public boolean isViewDestroyed() {
        // True before the first onCreateView and after each onDestroyView. Read from executor
        // threads as well as the main thread.
        return mDestroyed;
    }

    /**
     * 在后台线程加载数据
     *
     * @param arg 传递给后台数据加载方法的参数
     */
    protected void runInBackground(final Object arg) {
        // Each call queues its own task; nothing here cancels or replaces earlier ones.
        ExecutorPools.getIoExecutor().execute(new BackgroundTask(this, arg));
    }

    /**
     * 刷新数据（在后台线程加载数据）
     */
    protected void refresh() {
        // A null arg reaches both loadInBackground and onDataLoaded.
        runInBackground(null);
    }

    /**
     * 在后台线程加载数据（子类可覆盖）
     *
     * @param arg 传递给该方法的参数
     * @return 如果需要在 {@link #onDataLoaded(Object, Object)} 中传递数据，返回对应的对象
     */
    protected Object loadInBackground(Object arg) {
        // Runs on an executor thread. The default null is still delivered to onDataLoaded.
        return null;
    }

    /**
     * 数据加载完毕后回调（在主线程执行）
     *
     * @param arg           {@link #loadInBackground(Object)} 中传递给该方法的参数
     * @param loadedObject  {@link #loadInBackground(Object)} 返回的对象
     */
    protected void onDataLoaded(Object arg, Object loadedObject) {
    }

    /**
     * 处理回退按钮
     */
    public void goBack() {
        activity.onBackPressed();
    }

    /**
     * 配置变化导致标记改变时回调
     *
     * @param isNightMode 新的标记值
     */
    protected void onNightModeChanged(boolean isNightMode) {
    }

    public Context getContext() {
        // Returns the cached activity, which is null until onAttach or onCreate sets it.
        return activity;
    }

    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a BActivity.
        this.activity = (BActivity) activity;
        super.onAttach(activity);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The flag takes DeviceUtil.isLandscape(newConfig). The callback fires only when that
        // result differs from the stored value, so configurations giving the same result are
        // ignored.
        boolean nightMode = DeviceUtil.isLandscape(newConfig);
        if (this.nightMode != nightMode) {
            this.nightMode = nightMode;
            onNightModeChanged(nightMode);
        }
    }

    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Fallback in case onAttach(Activity) did not set the field.
        if (activity == null) {
            activity = (BActivity) getActivity();
        }
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (BActivity) getActivity();
        }
        // Seeds the flag so later configuration changes compare against the value at view
        // creation.
        nightMode = DeviceUtil.isLandscape(activity.getResources().getConfiguration());
        rootView = inflateContent(inflater);
        // Cleared before initViews so a refresh started there is not dropped by BackgroundTask's
        // destroyed check.
        mDestroyed = false;
        initViews(rootView, inflater, savedInstanceState);
        return rootView;
    }

    public void onDestroyView() {
        // Set first, so tasks that finish from here on skip onDataLoaded.
        mDestroyed = true;
        if (lifecycleListener != null) {
            lifecycleListener.onDestroyView();
        }
        super.onDestroyView();
    }

    public void onPause() {
        super.onPause();
        // resumed mirrors the onResume/onPause pair.
        resumed = false;
    }

    public void onResume() {
        super.onResume();
        resumed = true;
        if (lifecycleListener != null) {
            lifecycleListener.onResume();
        }
    }
}
