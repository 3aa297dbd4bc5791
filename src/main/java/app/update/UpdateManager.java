/*
 * Wraps the Play app update manager. It creates that manager lazily from the application context,
 * turns its asynchronous info query into one callback, and starts update flows or completes
 * downloaded updates, turning exceptions into false. The same object listens for install-state
 * changes and reacts with toasts, or by completing a finished download. UpdateController holds one
 * instance; it calls checkUpdate first, then startUpdateFlow or installUpdate with the info it got
 * back.
 */
package app.update;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;

import common.AppContext;
import common.AppLog;
import common.ExceptionFormatter;
import common.ToastUtil;

/**
 * 软件更新入口
 */
public class UpdateManager implements InstallStateUpdatedListener {
    /**
     * 日志标签
     */
    private static final String TAG = "UpdateManager";
    /**
     * 软件更新管理器
     */
    private AppUpdateManager appUpdateManager;
    /**
     * 更新结果回调
     */
    interface UpdateResultCallback {
        /**
         * Receives the update info on success, or null when the query failed.
         */
        void onResult(AppUpdateInfo appUpdateInfo);
    }

    /**
     * 检测新版本
     * @param callback 结果回调
     */
    void checkUpdate(UpdateResultCallback callback) {
        // The listeners are added without an executor, so the Tasks library runs them on the main
        // thread.
        Task<AppUpdateInfo> task = getAppUpdateManager().getAppUpdateInfo();
        task.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (AppLog.DEBUG) {
                    Log.i(TAG, "checkUpdate onSuccess" + (appUpdateInfo != null ?
                            (" flexibleAllowed: " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) +
                                    " immediateAllowed: " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) +
                                    " versionCode: " + appUpdateInfo.availableVersionCode() +
                                    " downloadSize: " + appUpdateInfo.totalBytesToDownload() +
                                    " installStatus: " + appUpdateInfo.installStatus() +
                                    " updateAvailability: " + appUpdateInfo.updateAvailability()
                            ) : ": null"));
                }
                callback.onResult(appUpdateInfo);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (AppLog.DEBUG) {
                    Log.i(TAG, "checkUpdate onFailure:" + ExceptionFormatter.format(e));
                }
                // Failures become null, so callers cannot tell a failed query from absent info.
                callback.onResult(null);
            }
        });
    }

    /**
     * 安装下载成功的软件包
     */
    public boolean installUpdate() {
        try {
            // A true result only means completeUpdate did not throw when called; the outcome of
            // the Task it returns is not checked.
            getAppUpdateManager().completeUpdate();
            return true;
        } catch (Exception e) {
            AppLog.e(TAG, e);
        }
        return false;
    }

    /**
     * 启动应用内更新流程
     * @param appUpdateInfo checkUpdate获取的更新信息
     * @param appUpdateType 更新类型，{@link AppUpdateType#IMMEDIATE}，{@link AppUpdateType#FLEXIBLE}
     * @return 是否启动更新流程成功
     */
    public boolean startUpdateFlow(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
        try {
            // This returns the library's answer on whether the flow was started, and any exception
            // becomes false.
            return getAppUpdateManager().startUpdateFlowForResult(appUpdateInfo, appUpdateType, activity, requestCode);
        } catch (Exception e) {
            AppLog.e(TAG, e);
        }
        return false;
    }

    /**
     * @return 获取软件更新管理器
     */
    public AppUpdateManager getAppUpdateManager() {
        if (appUpdateManager == null) {
            // The manager is created once from the application context and registered as the
            // install-state listener at the same moment, so the listener is added only once.
            appUpdateManager = AppUpdateManagerFactory.create(AppContext.getInstance().getApplication());
            appUpdateManager.registerListener(this);
        }
        return appUpdateManager;
    }

    @Override
    public void onStateUpdate(@NonNull InstallState state) {
        if (AppLog.DEBUG) {
            Log.i(TAG, "onStateUpdate installStatus: " + state.installStatus() + " bytesDownloaded: " + state.bytesDownloaded()
                    + " totalBytesToDownload: " + state.totalBytesToDownload() + " installErrorCode: " + state.installErrorCode());
        }
        // A finished download is completed here automatically, whichever path started it.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            if (AppLog.DEBUG) {
                Log.i(TAG, "completeUpdate");
            }
            // The field can be used directly because this listener is registered only after the
            // field is assigned.
            appUpdateManager.completeUpdate();
        } else if (state.installStatus() == InstallStatus.PENDING) { // 准备下载
            // Toasts use the application context so they need no Activity, and they are skipped
            // when it is unavailable. Statuses not listed in these branches produce nothing.
            Application application = AppContext.getInstance().getApplication();
            if (application == null) {
                return;
            }
            ToastUtil.showToast(application, UpdateStringIds.updateAvailable);
        } else if (state.installStatus() == InstallStatus.DOWNLOADING) { // 下载中
            Application application = AppContext.getInstance().getApplication();
            if (application == null) {
                return;
            }
            ToastUtil.showToast(application, UpdateStringIds.updateDownloading);
        } else if (state.installStatus() == InstallStatus.UNKNOWN) { // 未知状态
            Application application = AppContext.getInstance().getApplication();
            if (application == null) {
                return;
            }
            ToastUtil.showToast(application, UpdateStringIds.updateStatusUnknown);
        } else if (state.installStatus() == InstallStatus.FAILED) { // 下载失败
            Application application = AppContext.getInstance().getApplication();
            if (application == null) {
                return;
            }
            ToastUtil.showToast(application, UpdateStringIds.updateError);
        }
    }
}
