/*
 * Decides when and how to offer a Play in-app update, from three entry points: the home screen's
 * automatic check, a settings screen that only needs to know whether an update can be offered, and
 * a user-started check shown behind a progress tip dialog. Each entry point stores its Activity in
 * a field of the one shared instance and registers for activity events so that field is cleared on
 * destroy. It then asks UpdateManager for update info asynchronously. The automatic path is
 * throttled by values kept in a PreferenceStore: launches since the last prompt, prompts in the
 * current 60-day period, the last seen version name and period index, and a switch that hides
 * reminders. The manual path uses an inner timer object that gives up after five seconds and keeps
 * the progress dialog up for at least two.
 */
package app.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import common.AppContext;
import common.AppLog;
import util.DensityUtil;
import util.DrawableUtils;
import app.util.MainHandler;
import common.SystemUtil;
import common.TimeUtils;
import common.ToastUtil;
import common.ViewUtils;
import app.dialog.DialogBuilder;
import app.dialog.DialogBuilder.DialogParams;
import app.dialog.DialogManager;
import app.prefs.PreferenceStore;
import tip.TipDialog;
import tip.TipDialog.TipDialogBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 软件更新控制器
 */
public class UpdateController implements AppContext.ActivityLifecycleListener {

    private static final String TAG = "UpdateManager";
    /**
     * These keys are read and written only through preferenceStore; the open and dialog counts
     * throttle the automatic home-screen prompt, and the version and period keys decide when those
     * counts start over.
     */
    private static final String KEY_OPEN_COUNT = "KEY_OPEN_COUNT";
    private static final String KEY_DIALOG_COUNT = "KEY_DIALOG_COUNT";
    private static final String KEY_LAST_VERSION = "KEY_LAST_VERSION";
    private static final String KEY_LAST_TWO_MONTH_MULTIPLE = "KEY_LAST_TWO_MONTH_MULTIPLE";
    private static final String KEY_HIDE_UPDATE_REMINDER = "KEY_HIDE_UPDATE_REMINDER";
    /**
     * 更新流程请求码
     */
    private static final int REQUEST_CODE_UPDATE = 1059;
    /**
     * 两个月（60天）的毫秒数
     */
    private static final long TWO_MONTHS_MILLIS = 5184000000L;

    /**
     * 单例
     */
    private static UpdateController instance;
    /**
     * 软件更新管理器
     */
    private final UpdateManager updateManager;
    /**
     * 偏好设置
     */
    private final PreferenceStore preferenceStore;
    /**
     * 首页是否调用了检查更新
     */
    private boolean mainPageShown = false;
    /**
     * 设置界面是否调用了更新检测
     */
    private boolean settingsPageShown = false;
    /**
     * 进度检测开始时间
     */
    private long progressStartTime;
    /**
     * 首页Activity
     */
    private Activity mainActivity;
    /**
     * 设置界面Activity
     */
    private Activity settingsActivity;
    /**
     * 设置界面回调接口
     */
    private UpdateCheckCallback settingsCallback;
    /**
     * 进度Activity
     */
    private Activity progressActivity;

    /**
     * @return 获取单例对象
     */
    public static UpdateController getInstance() {
        // The instance is created lazily, and the second null check inside the class lock keeps
        // two threads that both pass the first check from building two controllers.
        if (instance == null) {
            synchronized (UpdateController.class) {
                if (instance == null) {
                    instance = new UpdateController();
                }
            }
        }
        return instance;
    }

    private UpdateController() {
        updateManager = new UpdateManager();
        // All counters and the hide switch live in this one named store, so they persist across
        // launches.
        preferenceStore = new PreferenceStore("prisario_app_update");
    }

    /**
     * 首页进入检测逻辑
     */
    private void handleUpdateResult(AppUpdateInfo appUpdateInfo) {
        // This runs from the home-screen check's callback, and the Activity may have been
        // destroyed meanwhile, in which case onEvent has already set mainActivity to null.
        if (mainActivity == null) {
            return;
        }
        // A null info means the query failed, because UpdateManager passes null on failure; a
        // download already running is left alone so no second prompt appears.
        if (appUpdateInfo == null || appUpdateInfo.installStatus() == InstallStatus.INSTALLED || appUpdateInfo.installStatus() == InstallStatus.DOWNLOADING) {
            // 未获取到更新信息、已安装完成或正在下载
            return;
        }
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
            // 没有可用的更新
            return;
        }
        // 根据允许弹窗的目前选择更新方式
        int appUpdateType;
        // FLEXIBLE wins when both types are allowed, and -1 marks that neither is allowed.
        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) { // 应用内更新方式
            appUpdateType = AppUpdateType.FLEXIBLE;
        } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) { // Google Play更新
            appUpdateType = AppUpdateType.IMMEDIATE;
        } else { // 不支持的更新方式
            appUpdateType = -1;
        }
        // A finished download is in progress for Play and allows no new flow, but is still offered
        // for install below.
        if (appUpdateType == -1 && appUpdateInfo.installStatus() != InstallStatus.DOWNLOADED) { // 不支持的更新方式
            return;
        }
        // 判断弹窗是否被隐藏提示
        if (isUpdateReminderHidden()) {
            // The hide switch is checked again here because it may have been turned on while the
            // asynchronous check was running.
            return;
        }
        boolean result = false;
        if (AppLog.DEBUG) {
            Log.i(TAG, "onUpdateResult appUpdateType:" + appUpdateType);
        }
        // 开始执行弹窗
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            // 准备安装
            showUpdateDialog(mainActivity);
            // Showing the install dialog counts as a prompt, even though installation only starts
            // if the user confirms.
            result = true;
        } else {
            // 启动更新流程
            result = updateManager.startUpdateFlow(appUpdateInfo, appUpdateType, mainActivity, REQUEST_CODE_UPDATE);
            if (AppLog.DEBUG) {
                Log.i(TAG, "onUpdateResult result:" + result);
            }
        }
        if (result) {
            // 记录弹窗弹出次数 和 重置当前应用打开次数
            Map<String, Object> map = new HashMap<>();
            // After a prompt, the period's dialog count goes up and the open count becomes 0, so
            // checkUpdateOnOpen skips the next launch. For example, open 3 and dialog 1 become
            // open 0 and dialog 2, and dialog 2 blocks further prompts in this period.
            map.put(KEY_DIALOG_COUNT, preferenceStore.getInt(KEY_DIALOG_COUNT, 0) + 1);
            map.put(KEY_OPEN_COUNT, 0);
            preferenceStore.putAll(map);
        }
    }

    /**
     * 显示安装更新弹窗
     */
    private void showUpdateDialog(Activity activity) {
        // Builds a custom dialog from the update layout with zero margins and horizontal padding,
        // so the layout and the rounded background decide its edges.
        DialogParams params = DialogParams.create(activity);
        params.customView = activity.getLayoutInflater().inflate(UpdateLayoutIds.dialogLayout, null);
        params.marginLeft = 0;
        params.marginRight = 0;
        params.marginTop = 0;
        params.marginBottom = 0;
        params.paddingLeft = 0;
        params.paddingRight = 0;

        TextView titleText = params.customView.findViewById(UpdateViewIds.titleText);
        TextView contentText = params.customView.findViewById(UpdateViewIds.contentText);
        TextView confirm = params.customView.findViewById(UpdateViewIds.confirmButton);
        TextView cancel = params.customView.findViewById(UpdateViewIds.cancelButton);
        // Dark colours apply only when the platform supports dark mode and the night flag is set
        // in the current configuration.
        boolean dark = SystemUtil.isDarkModeSupported() && (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES) == Configuration.UI_MODE_NIGHT_YES;
        float radius = DensityUtil.dpToPx(activity, 2f);

        Drawable line;
        // Colours are ARGB. The dark branch uses a near-black background with translucent white
        // text, the light branch a white background with translucent black text, and both draw the
        // cancel button as a faint border.
        if (dark) {
            params.background = DrawableUtils.createRoundRectDrawable(radius, 0xFF202124);
            titleText.setTextColor(0xFFFFFFFF);
            contentText.setTextColor(0xB3FFFFFF);
            line = DrawableUtils.createBorderDrawable(Color.TRANSPARENT, 0x26FFFFFF, radius);
        } else {
            params.background = DrawableUtils.createRoundRectDrawable(radius, 0xFFFFFFFF);
            titleText.setTextColor(0xDE000000);
            contentText.setTextColor(0x8A000000);
            line = DrawableUtils.createBorderDrawable(Color.TRANSPARENT, 0x26000000, radius);
        }

        ViewUtils.setBackground(cancel, line);
        confirm.setTextColor(0xFFFFFFFF);
        // The confirm button gets a filled green shape in both themes, and the cancel text uses
        // the same green.
        ViewUtils.setBackground(confirm, DrawableUtils.createBorderDrawable(0xFF02865F, 0x26FFFFFF, radius));
        cancel.setTextColor(0xFF02865F);

        // Cancel closes every dialog DialogManager tracks, not only this one, and installs
        // nothing.
        cancel.setOnClickListener(v -> DialogManager.dismissAll());
        confirm.setOnClickListener(v -> {
            // Confirm closes the dialogs and then asks UpdateManager to complete the downloaded
            // update; its boolean result is not used here.
            DialogManager.dismissAll();
            updateManager.installUpdate();
        });

        DialogBuilder.show(activity, params);
    }

    @Override
    public void onEvent(AppContext.ActivityEvent event) {
        // 6：界面销毁
        if (event.getType() == 6) {
            // Only destroy events matter. Each destroyed Activity clears only the first field it
            // matches, so later asynchronous results find null and stop. When the progress screen
            // goes, its dialog and the settings callback are dropped as well.
            if (event.getActivity() == mainActivity) {
                // 移除监听
                mainActivity = null;
            } else if (event.getActivity() == progressActivity) {
                // 进度检测界面结束
                DialogManager.dismiss(progressActivity);
                progressActivity = null;
                settingsCallback = null;
            } else if (event.getActivity() == settingsActivity) {
                // 设置界面结束
                settingsActivity = null;
            }
        }
    }

    /**
     * 首页界面检测
     */
    public void checkUpdateOnOpen(Activity activity, Bundle bundle) {
        // 记录首页已调用检查
        mainPageShown = true;
        // 判断界面是否是重建
        if (bundle != null) { return; }
        // 判断弹窗是否被隐藏提示
        if (isUpdateReminderHidden()) {
            // A non-null bundle means the screen is being recreated rather than freshly opened, so
            // nothing is counted or checked; the hide switch likewise stops everything, counting
            // included.
            return;
        }
        // 获取打开次数
        int activityOpenCount = preferenceStore.getInt(KEY_OPEN_COUNT, 1);
        // The default of 1 lets a launch with no stored count go straight on to the checks. The
        // count only drops below 1 after handleUpdateResult writes 0, so the launch right after a
        // prompt is skipped and stored as 1, and the one after that proceeds.
        if (AppLog.DEBUG) {
            Log.i(TAG, "checkUpdateInMainActivity activityOpenCount:" + activityOpenCount);
        }
        // 打开次数不足时只记录次数，不检测
        if (activityOpenCount < 1) {
            // 记录本次打开次数
            preferenceStore.putInt(KEY_OPEN_COUNT, activityOpenCount + 1);
            return;
        }
        // 读取App版本号信息
        VersionInfo versionInfo = VersionInfo.fromContext(activity);
        long nowTime = System.currentTimeMillis();
        if (AppLog.DEBUG) {
            Log.i(TAG, "checkUpdateInMainActivity activityOpenCount:" + versionInfo);
            Log.i(TAG, "checkUpdateInMainActivity nowTime:" + TimeUtils.format(nowTime, null));
        }
        // 大于两个月才弹窗
        if (!versionInfo.isValid() || nowTime - versionInfo.getLastUpdateTime() <= TWO_MONTHS_MILLIS) {
            // There is no prompt until the installed package is more than 60 days old, or when its
            // info could not be read (isValid is false). For example, exactly 5,184,000,000 ms
            // elapsed still returns here.
            return;
        }
        // 上次记录版本
        String lastVersion = preferenceStore.getString(KEY_LAST_VERSION, "");
        // 当前距离上次安装更新时间的两个月倍数
        int twoMonthMultiple = (int) ((nowTime - versionInfo.getLastUpdateTime()) / TWO_MONTHS_MILLIS);
        // 版本更新，重置弹窗统计，并记入当前版本
        if (!versionInfo.getVersionName().equals(lastVersion)) {
            // A new version name starts fresh bookkeeping: the name and the current period index
            // are stored together, and KEY_DIALOG_COUNT is passed to putAllAndReset alongside
            // them.
            Map<String, Object> map = new HashMap<>();
            map.put(KEY_LAST_VERSION, versionInfo.getVersionName());
            map.put(KEY_LAST_TWO_MONTH_MULTIPLE, twoMonthMultiple);
            preferenceStore.putAllAndReset(map, KEY_DIALOG_COUNT);
        }
        // 读取上次记录的两个月倍数
        int lastTwoMonthMultiple = preferenceStore.getInt(KEY_LAST_TWO_MONTH_MULTIPLE, twoMonthMultiple);
        // If no index is stored yet, the default is the current index, so that case causes no
        // reset.
        if (AppLog.DEBUG) {
            Log.i(TAG, "checkUpdateInMainActivity twoMonthMultiple:" + twoMonthMultiple + " lastTwoMonthMultiple:" + lastTwoMonthMultiple);
        }
        // 两个月倍数与记录的不相同，记入当前倍数并重置弹窗次数
        if (lastTwoMonthMultiple != twoMonthMultiple) {
            // The period index is the elapsed time divided by 60 days, truncated: 130 days gives 2
            // and 185 days gives 3. Moving from a stored 2 to a current 3 resets the dialog count,
            // which gives the user up to two more prompts.
            Map<String, Object> map = new HashMap<>();
            map.put(KEY_LAST_TWO_MONTH_MULTIPLE, twoMonthMultiple);
            preferenceStore.putAllAndReset(map, KEY_DIALOG_COUNT);
        }
        // 读取弹窗弹出次数
        int dialogOpenCount = preferenceStore.getInt(KEY_DIALOG_COUNT, 0);
        if (AppLog.DEBUG) {
            Log.i(TAG, "checkUpdateInMainActivity dialogOpenCount:" + dialogOpenCount);
        }
        // 弹窗次数小于两次才弹
        if (dialogOpenCount < 2) {
            // 注册界面监听
            AppContext.getInstance().registerListener(this);
            // 启动检测流程
            mainActivity = activity;
            // Only dialog counts 0 and 1 get this far, so each version gets at most two prompts
            // per period. mainActivity is set before the asynchronous check starts, so a destroy
            // event in between clears it and handleUpdateResult drops the result.
            updateManager.checkUpdate(new UpdateManager.UpdateResultCallback() {
                @Override
                public void onResult(AppUpdateInfo appUpdateInfo) {
                    handleUpdateResult(appUpdateInfo);
                }
            });
        }
    }

    /**
     * 显示检测更新进度
     */
    public void showCheckProgress(Activity activity) {
        // These verbose-only toasts report whether the home and settings checks have run; they
        // change no state.
        if (AppLog.VERBOSE) {
            if (!mainPageShown) {
                ToastUtil.showToast(activity, "首页没有调用检查更新");
            } else if (!settingsPageShown) {
                ToastUtil.showToast(activity, "设置界面没有调用News检测");
            }
        }

        // 注册监听
        AppContext.getInstance().registerListener(this);
        // The timer is created before checkUpdate, so its 5-second timeout and start token exist
        // before any result can arrive.
        progressActivity = activity;
        UpdateCheckTimer updateCheckTimer = new UpdateCheckTimer();
        updateManager.checkUpdate(updateCheckTimer);
        TipDialogBuilder builder = TipDialogBuilder.create(activity);
        builder.message = activity.getString(UpdateStringIds.updateSettingsTip);
        builder.cancelable = true;
        // Dismissing the tip clears the timer's token, so a result that arrives later is ignored.
        builder.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateCheckTimer.onProgressDismiss();
            }
        };
        TipDialog.show(activity, builder);
    }

    /**
     * 设置界面检测
     */
    public void checkUpdateForSettings(Activity activity, UpdateCheckCallback callback) {
        // 记录设置界面已调用检测
        settingsPageShown = true;
        // 注册界面监听
        AppContext.getInstance().registerListener(this);
        // 启动检测流程
        settingsActivity = activity;
        // Only the latest callback is kept. A second call replaces it, and each result goes to
        // whatever callback is stored when it arrives.
        settingsCallback = callback;
        updateManager.checkUpdate(new UpdateManager.UpdateResultCallback() {
            @Override
            public void onResult(AppUpdateInfo appUpdateInfo) {
                UpdateCheckResult result = new UpdateCheckResult();
                // Enabled turns false when the info is null, when neither update type is allowed,
                // when the update is installed, or when none is available. A finished download
                // with no allowed type is therefore reported as disabled here.
                result.setEnabled(true);
                // 不可用状态
                if ((appUpdateInfo == null || (!appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && !appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)))
                        || appUpdateInfo.installStatus() == InstallStatus.INSTALLED
                        || appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
                    result.setEnabled(false);
                }
                // The callback may have been cleared by onEvent when the progress screen was
                // destroyed.
                if (settingsCallback != null) {
                    settingsCallback.onResult(result);
                }
            }
        });
    }

    // 弹窗防扰选项
    public boolean isUpdateReminderHidden() {
        // While this is true, the automatic home-screen prompt is blocked both before and after
        // its check, but the manual progress check ignores it.
        return preferenceStore.getBoolean(KEY_HIDE_UPDATE_REMINDER, false);
    }
    public void setUpdateReminderHidden(boolean hide) {
        preferenceStore.putBoolean(KEY_HIDE_UPDATE_REMINDER, hide);
    }

    /**
     * 软件更新检测计时器
     */
    private final class UpdateCheckTimer implements UpdateManager.UpdateResultCallback, Runnable {
        /**
         * This is the token for one check. The outer progressStartTime holds the token of the
         * newest live check, or 0 once that check timed out or was dismissed.
         */
        private final long startTime;

        private UpdateCheckTimer() {
            // A new timer overwrites the shared token, so an older check still in flight sees a
            // mismatch and discards its result.
            progressStartTime = startTime = SystemClock.elapsedRealtime();
            // 5秒后检测超时
            MainHandler.getInstance().postDelayed(this, 5000L);
        }

        @Override
        public void onResult(AppUpdateInfo appUpdateInfo) {
            // The timeout is removed first, even when the check turns out to be stale.
            MainHandler.getInstance().removeCallbacks(this);
            // 此检测已结束或被dismiss
            if (progressStartTime != startTime) {
                return;
            }
            // 进度弹窗至少显示2秒
            long targetDelay = 2000L;
            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
            // For example, a result after 700 ms is handled 1300 ms later, and one after 2500 ms
            // is handled at once. The delayed run checks the token again, because the user may
            // dismiss in between.
            if (targetDelay - elapsedTime > 0) {
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleCheckResult(appUpdateInfo);
                    }
                }, targetDelay - elapsedTime);
            } else {
                handleCheckResult(appUpdateInfo);
            }
        }

        /**
         * The token is cleared only while it is positive, so repeated dismissals do nothing.
         * removeCallbacks removes only the timeout; a pending delayed handler is stopped by its
         * own token check.
         */
        public void onProgressDismiss() {
            if (AppLog.DEBUG) {
                Log.i(TAG, "onProgressDialogDismiss");
            }
            // 提前取消
            if (progressStartTime > 0) {
                progressStartTime = 0;
                MainHandler.getInstance().removeCallbacks(UpdateCheckTimer.this);
                if (AppLog.DEBUG) {
                    Log.i(TAG, "onCheckUpdateResult 关闭进度弹窗取消任务");
                }
            }
        }

        /**
         * This is the timeout after 5 seconds. If the token is still set, it is cleared so a late
         * result is ignored, all dialogs are closed and the generic message is shown.
         */
        @Override
        public void run() {
            // 5秒内没有结果且对话框未被dismiss时结束任务
            if (progressStartTime > 0) {
                if (AppLog.DEBUG) {
                    Log.i(TAG, "onCheckUpdateResult 5秒倒计时结束");
                }
                progressStartTime = 0;
                DialogManager.dismissAll();
                ToastUtil.showToast(progressActivity, UpdateStringIds.updateDefault);
            }
        }

        /**
         * Called either directly from onResult or after the minimum display time, it returns early
         * for stale checks and when the progress screen is gone.
         */
        private void handleCheckResult(AppUpdateInfo appUpdateInfo) {
            // 此检测已结束或被dismiss
            if (progressStartTime != startTime) {
                return;
            }
            if (progressActivity == null) {
                return;
            }
            // 关闭显示
            DialogManager.dismiss(progressActivity);
            boolean result = false;
            // A failed query shows the generic message.
            if (appUpdateInfo == null) {
                ToastUtil.showToast(progressActivity, UpdateStringIds.updateDefault);
                return;
            }
            // 根据允许弹窗的目前选择更新方式
            int appUpdateType;
            // The type is chosen as in the home-screen path: FLEXIBLE first, and -1 when neither
            // type is allowed.
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) { // 应用内更新方式
                appUpdateType = AppUpdateType.FLEXIBLE;
            } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) { // Google Play更新
                appUpdateType = AppUpdateType.IMMEDIATE;
            } else { // 不支持的更新方式
                appUpdateType = -1;
            }
            // 不可用状态或不支持的更新方式
            if (appUpdateInfo.installStatus() == InstallStatus.INSTALLED
                    || appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE
                    || (appUpdateType == -1 && appUpdateInfo.installStatus() != InstallStatus.DOWNLOADED)) {
                ToastUtil.showToast(progressActivity, UpdateStringIds.updateDefault);
                return;
            }
            // Order matters: an unsupported type with a download still running already got the
            // generic message above, so the downloading message appears only when a type is
            // allowed.
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADING) { // 下载中
                ToastUtil.showToast(progressActivity, UpdateStringIds.updateDownloading);
                return;
            }
            // Unlike the home-screen path, a finished download is completed at once here, without
            // the confirm dialog.
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                // 准备安装
                result = updateManager.installUpdate();
            } else {
                // 启动更新流程
                result = updateManager.startUpdateFlow(appUpdateInfo, appUpdateType, progressActivity, REQUEST_CODE_UPDATE);
                if (AppLog.DEBUG) {
                    Log.i(TAG, "onCheckUpdateResult result:" + result);
                }
            }
            // A false result comes from startUpdateFlow or from installUpdate catching an
            // exception.
            if (!result) {
                ToastUtil.showToast(progressActivity, UpdateStringIds.updateError);
            }
        }
    }
}
