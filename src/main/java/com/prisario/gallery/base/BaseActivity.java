/*
 * Base for the gallery's activities. It chooses the storage or media permission set from the
 * device API level and the app's target SDK, handles the camera (1999) and storage (2000)
 * permission results, and applies locale and theme settings through the lifecycle. It also runs
 * the flows that move items into privacy albums: group picker, then optionally a new album name,
 * then ImageActions.moveToPrivacy, with the result routed to handleDeleteResult or
 * handleMoveResult. It also covers rename, confirmed delete and camera flows. onPreCreate stores
 * the target SDK in a static field that getStoragePermissions reads. Dialogs registered through
 * addDialog/addProgressDialog are dismissed in onDestroy, and items set with setPendingItems are
 * moved on the next onResume.
 */
package com.prisario.gallery.base;

import permission.PermissionUtil;

import app.gallery.album.AlbumHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import appevent.ConfigurationEvent;
import event.DataChangeEvent;
import event.EventDispatcher;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.LockActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.permission.PermissionSettingsDialog;

import dialogparams.DialogConfig;

import dialogs.DialogStyles;
import dialogs.GroupPickDialog;
import app.dialogs.InputCallback;
import app.dialogs.TextInputDialog;
import app.dialogs.TextInputDialog2;

import app.gallery.util.AppSettings;
import app.gallery.util.ImageActions;

import imageset.ImageSetManager;

import java.util.ArrayList;
import java.util.List;

import app.gallery.res.StringIds;

import locale.LocaleHelper;

import app.gallery.album2.MediaDataManager;
import app.gallery.album2.MediaDatabase;

import permission.PermissionHelper;
import permission.PermissionRequest;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import skin.SkinTheme;

import theme.EditorListener;
import theme.Theme;
import theme.ThemeManager;

import common.AppContext;
import common.KeyboardUtil;
import common.StatusBarUtil;
import common.ToastUtil;
import common.WindowUtil;

import app.base.BaseDialog;
import widget.PopupDialog;

import app.gallery.thread.TaskExecutor;

public abstract class BaseActivity extends BActivity implements PermissionHelper.PermissionCallback, EditorListener {
    public static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA"};
    /**
     * Requested on API 33+ only when the app also targets 33 or higher.
     */
    private static final String[] MEDIA_PERMISSIONS = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.ACCESS_MEDIA_LOCATION"};
    private static final String[] STORAGE_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * The legacy storage pair plus ACCESS_MEDIA_LOCATION, used from API 30 whenever
     * MEDIA_PERMISSIONS does not apply.
     */
    private static final String[] STORAGE_PERMISSIONS_R = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_MEDIA_LOCATION"};
    /**
     * Set in onPreCreate. Until then it is 0, so getStoragePermissions returns one of the storage
     * sets.
     */
    private static int targetSdkVersion;
    public int id;
    public Context baseContext;
    protected GroupPickDialog dialog;
    /**
     * Created lazily by addDialog; dismissDialogs closes every entry.
     */
    private List dialogs;
    private boolean interactive = true;
    /**
     * Items and callback saved by setPendingItems; onResume uses them once and then clears the
     * list.
     */
    private List pendingList;
    private ImageActions.ResultCallback pendingCallback;
    private List progressDialogs;
    /**
     * Callback shared by runWithPassword and showMoveDialog; handleDeleteResult invokes it after a
     * successful move.
     */
    private Callback dialogCallback;
    /**
     * The most recent album-name dialog, kept so dismissPrivacyDialog can close it.
     */
    private TextInputDialog privacyDialog;

    public interface Callback {
        void onFinished();
    }

    /**
     * Connects GroupPickDialog to the privacy move. Picking an album calls runWithPassword with
     * false; asking for a new album opens a name dialog that calls it with true.
     */
    class GroupPickCallback implements GroupPickDialog.Listener {
        final List items;
        final Callback callback;
        final BaseActivity activity;

        GroupPickCallback(BaseActivity activity, List list1, Callback callback) {
            this.activity = activity;
            this.items = list1;
            this.callback = callback;
        }

        @Override
        public void onPrivacyRequested() {
            // Stored on the activity so dismissPrivacyDialog can close it; any exception from
            // show() is swallowed.
            this.activity.privacyDialog = new TextInputDialog(activity, 2, new PrivacyInputCallback(this));
            try {
                this.activity.privacyDialog.show();
            } catch (Exception unused) {
            }
        }

        @Override
        public void onGroupSelected(GroupEntity groupEntity) {
            String albumName;
            // A null group, or one whose id is 100, passes a null album name.
            if (groupEntity != null && groupEntity.getId() != 100) {
                albumName = groupEntity.getBucketName();
            } else {
                albumName = null;
            }
            activity.runWithPassword(albumName, items, false, callback);
        }

        class PrivacyInputCallback implements InputCallback {
            final GroupPickCallback groupCallback;

            PrivacyInputCallback(GroupPickCallback groupCallback) {
                this.groupCallback = groupCallback;
            }

            @Override
            public void onEditTextReady(EditText editText) {
                // Prefills a generated name from AlbumHelper.groupList and selects it, so typing
                // replaces it.
                editText.setText(AlbumHelper.generateNewAlbumName(groupCallback.activity, AlbumHelper.groupList));
                editText.setSelectAllOnFocus(true);
                editText.setHint(ResourceIds3.ALBUM_NAME_HINT);
                KeyboardUtil.showKeyboard(editText, groupCallback.activity);
            }

            @Override
            public void onPathConfirmed(Dialog dialog, String albumName) {
                // The trimmed text is used for validation, but the untrimmed albumName is passed on to
                // runWithPassword.
                String trim = albumName.trim();
                Context context;
                int messageId;
                // An empty or existing name only shows a toast and leaves the dialog open for
                // another try.
                if (TextUtils.isEmpty(trim)) {
                    context = groupCallback.activity;
                    messageId = ResourceIds3.ALBUM_NAME_HINT;
                } else if (AlbumHelper.checkAlbumName(trim, AlbumHelper.groupList)) {
                    context = groupCallback.activity;
                    messageId = ResourceIds3.ALBUM_NAME_EXISTS;
                } else {
                    dialog.dismiss();
                    // Passing true makes a successful move also call ImageSetManager.deleteAlbum
                    // with this name.
                    this.groupCallback.activity.runWithPassword(albumName, this.groupCallback.items, true, this.groupCallback.callback);
                    return;
                }
                ToastUtil.show(context, messageId);
            }
        }
    }

    /**
     * Example: a device on API 34 with target 34 gets MEDIA_PERMISSIONS; API 34 with target 30
     * gets STORAGE_PERMISSIONS_R; API 29 gets STORAGE_PERMISSIONS.
     */
    public static String[] getStoragePermissions() {
        if (Build.VERSION.SDK_INT < 33 || BaseActivity.targetSdkVersion < 33) {
            return Build.VERSION.SDK_INT >= 30 ? STORAGE_PERMISSIONS_R : STORAGE_PERMISSIONS;
        }
        return MEDIA_PERMISSIONS;
    }

    /**
     * Whether hidden files left by older versions are listed under the name of the folder they
     * are restored to (their album name stays empty) instead of one "Default folder". The real
     * folder is only reachable with direct file access (below API 30, or all-files access).
     */
    public static boolean useRealFolderName() {
        return Build.VERSION.SDK_INT < 30 || PermissionUtil.hasAllFilesAccess();
    }

    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * Does nothing unless the move succeeded. Then it deletes the named album only when flag1 is
     * set, and runs dialogCallback.
     */
    private void handleDeleteResult(boolean flag1, String albumName, boolean flag) {
        if (flag) {
            if (flag1) {
                ImageSetManager.getInstance().deleteAlbum(albumName);
            }
            if (dialogCallback != null) {
                dialogCallback.onFinished();
            }
        }
    }

    /**
     * Static, so it uses the callback it is passed rather than dialogCallback; after a success it
     * moves the given items through ImageSetManager.
     */
    private static void handleMoveResult(List items, Callback runnable, boolean success) {
        if (success) {
            ImageSetManager.getInstance().moveImages(items);
            if (runnable != null) {
                runnable.onFinished();
            }
        }
    }

    public void showGroupPicker(List items, Callback callback) {
        // Kept in the field so onConfigurationChanged can dismiss it.
        dialog = new GroupPickDialog(this, AlbumHelper.groupList, new GroupPickCallback(this, items, callback));
        dialog.show();
    }

    protected void requestPermissionsIfNeeded() {
        // No request when all-files access exists on API 30+ or the permissions are already held;
        // subclasses can also veto it through shouldRequestPermission.
        if (Build.VERSION.SDK_INT >= 30 && PermissionUtil.hasAllFilesAccess()) {
            return;
        }
        if (PermissionHelper.hasPermissions(this, getStoragePermissions())) {
            return;
        }
        if (shouldRequestPermission()) {
            PermissionHelper.requestPermissions(new PermissionRequest.Builder(this, 2000, getStoragePermissions())
                    .setDialog(DialogStyles.create(this)).build());
        }
    }

    public void setPendingItems(List items, ImageActions.ResultCallback callback) {
        // Held until the next onResume, which moves them only when a password exists.
        pendingList = items;
        pendingCallback = callback;
    }

    public void onImageEntityUpdated(ImageEntity imageEntity) {
    }

    public void hideSystemBars() {
        View decorView = getWindow().getDecorView();
        // Adds View.SYSTEM_UI_FLAG_HIDE_NAVIGATION (2), FULLSCREEN (4) and IMMERSIVE_STICKY
        // (0x1000) to the current flags; showSystemBars clears the same three.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 2 | 4 | 0x1000);
    }

    public void setInteractive(boolean flag) {
        interactive = flag;
    }

    public void addProgressDialog(PopupDialog progressDialog) {
        // Created on first use; removeProgressDialog tolerates a list that was never created.
        if (progressDialogs == null) {
            progressDialogs = new ArrayList();
        }
        progressDialogs.add(progressDialog);
    }

    @Override
    protected boolean isThemeEnabled() {
        return true;
    }

    public void addDialog(BaseDialog dialog) {
        if (dialogs == null) {
            dialogs = new ArrayList();
        }
        dialogs.add(dialog);
    }

    public void showLockScreen() {
        // Locks only when this activity is on top and a password is set, so covered activities do
        // not launch a second lock screen.
        if (isTopActivity() && ImageActions.hasPassword()) {
            LockActivity.launch(this);
        }
    }

    @Override
    protected void onInitCompleted() {
        View statusBar;
        super.onInitCompleted();
        // Applies the window inset only when the layout has a status bar view.
        if (!(rootView == null || (statusBar = rootView.findViewById(ResourceIds2.STATUS_BAR)) == null)) {
            WindowUtil.applyInset(statusBar);
        }
        if (!AppContext.getInstance().isInitialized()) {
            AppContext.getInstance().setInitialized(true);
        }
        // Permission request, theme registration and the immediate theme application run after the
        // base initialisation finishes.
        requestPermissionsIfNeeded();
        if (needsEventBus()) {
            ThemeManager.getInstance().register(this);
        }
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    @Override
    public void onPermissionsGranted(int i, List list) {
        boolean result;
        // Code 1999 opens the camera if granted and otherwise shows settings. Code 2000 shows
        // settings only while storage permissions are still missing. Any other code returns
        // without action.
        if (i == 1999) {
            result = PermissionHelper.hasPermissions(this, CAMERA_PERMISSIONS);
        } else if (i != 2000 || PermissionHelper.hasPermissions(this, getStoragePermissions())) {
            return;
        } else {
            result = false;
        }
        if (!result) {
            showPermissionSettings(i, list);
        } else if (i == 1999) {
            ImageActions.openCamera(this);
        }
    }

    @Override
    protected void onPreCreate(Bundle bundle) {
        // Stored before anything calls getStoragePermissions, and before super.onPreCreate.
        BaseActivity.targetSdkVersion = getApplicationInfo().targetSdkVersion;
        LocaleHelper.init(this, bundle);
        AppContext.getInstance().attach(getApplication());
        StatusBarUtil.apply(this);
        if (needsStatusTracking()) {
            // Registration is mirrored by the same needsStatusTracking check in onDestroy.
            EventDispatcher.getInstance().register(this);
        }
        super.onPreCreate(bundle);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        applyTheme();
    }

    public void runWithPassword(String albumName, List list, boolean flag, Callback runnable) {
        // The callback goes into dialogCallback, which handleDeleteResult runs only after a
        // successful move.
        dialogCallback = runnable;
        String finalStr = albumName;
        boolean finalServer = flag;
        ImageActions.moveToPrivacy(this, list, albumName, success -> handleDeleteResult(finalServer, finalStr, success));
    }

    public void showRenameDialog(List items, boolean flag, ImageActions.ResultCallback callback) {
        // The flag is passed through to TextInputDialog2 unchanged.
        TextInputDialog2 dialog = new TextInputDialog2(this, flag, new InputCallback() {

            private void renameItems(List list, String label) {
                // updateLabel returns a count of updated items. A DataChangeEvent(2) is posted and
                // the success toast shown only when it is above 0.
                int updateLabel = MediaDatabase.getInstance().updateLabel(list, label);
                if (updateLabel > 0) {
                    EventDispatcher.getInstance().post(DataChangeEvent.of(2));
                }
                ToastUtil.show(BaseActivity.this, updateLabel > 0 ? StringIds.deleteString : StringIds.appNameString);
            }

            @Override
            public void onEditTextReady(EditText editText) {
                // Prefills the display name only for a single item that has one; otherwise the
                // field starts empty.
                editText.setText((items.size() != 1 || TextUtils.isEmpty(((ImageEntity) items.get(0)).getDisplayName())) ?
                        "" : ((ImageEntity) items.get(0)).getDisplayName());
                editText.setSelectAllOnFocus(true);
                editText.setHint(ResourceIds3.LABEL_HINT);
                KeyboardUtil.showKeyboard(editText, BaseActivity.this);
            }

            @Override
            public void onPathConfirmed(Dialog dialog, String label) {
                dialog.dismiss();
                // The rename runs on TaskExecutor, and the callback reports true at once without
                // waiting for it.
                TaskExecutor.getInstance().execute(() -> renameItems(items, label));
                if (callback != null) {
                    callback.onFinished(true);
                }
            }
        });
        try {
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    public void showCreatePrivacyAlbumDialog() {
        // Validates the name as the group picker's dialog does, but opens AddPrivacyActivity with
        // the untrimmed name instead of moving items.
        TextInputDialog inputDialog = privacyDialog = new TextInputDialog(this, 2, new InputCallback() {
            @Override
            public void onEditTextReady(EditText editText) {
                editText.setText(AlbumHelper.generateNewAlbumName(BaseActivity.this, AlbumHelper.groupList));
                editText.setSelectAllOnFocus(true);
                editText.setHint(ResourceIds3.ALBUM_NAME_HINT);
                KeyboardUtil.showKeyboard(editText, BaseActivity.this);
            }

            @Override
            public void onPathConfirmed(Dialog dialog, String albumName) {
                String trim = albumName.trim();
                if (TextUtils.isEmpty(trim)) {
                    ToastUtil.show(BaseActivity.this, ResourceIds3.ALBUM_NAME_HINT);
                    return;
                }
                if (AlbumHelper.checkAlbumName(trim, AlbumHelper.groupList)) {
                    ToastUtil.show(BaseActivity.this, ResourceIds3.ALBUM_NAME_EXISTS);
                    return;
                }
                dialog.dismiss();
                AddPrivacyActivity.startForAlbum(BaseActivity.this, albumName);
            }
        });
        try {
            inputDialog.show();
        } catch (Exception ignored) {
        }
    }

    protected boolean shouldRequestPermission() {
        // Subclasses that run their own permission flow return false here.
        return true;
    }

    public void setNavigationBar(int navigationColor, boolean light) {
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().setNavigationBarColor(navigationColor);
            View decorView = getWindow().getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            // Bit 16 is View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, and -17 equals ~16. Example:
            // flags 0x10 with light false becomes 0x00.
            int newVisibility = light ? systemUiVisibility | 16 : systemUiVisibility & -17;
            decorView.setSystemUiVisibility(newVisibility);
        }
    }

    public void applyTheme() {
        if (isThemeEnabled()) {
            WindowUtil.setStatusBarColor(this, ThemeManager.getInstance().getTheme().getStatusColor());
            // Requires the current theme to be a SkinTheme; any other Theme fails this cast.
            SkinTheme skinTheme = (SkinTheme) ThemeManager.getInstance().getTheme();
            setNavigationBar(skinTheme.getNavigationColor(), skinTheme.isNavigationLight());
        }
    }

    public void dismissDialogs() {
        // Dismisses the registered dialogs but leaves both lists intact.
        if (dialogs != null) {
            for (BaseDialog dialog : (List<BaseDialog>) dialogs) {
                dialog.dismiss();
            }
        }
        if (progressDialogs != null) {
            for (PopupDialog progressDialog : (List<PopupDialog>) progressDialogs) {
                progressDialog.dismiss();
            }
        }
    }

    public void removeProgressDialog(PopupDialog progressDialog) {
        if (progressDialogs != null) {
            progressDialogs.remove(progressDialog);
        }
    }

    public void removeDialog(BaseDialog baseDialog) {
        if (dialogs != null) {
            dialogs.remove(baseDialog);
        }
    }

    protected void dismissPrivacyDialog() {
        if (privacyDialog != null) {
            // A failing dismiss is swallowed.
            try {
                privacyDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public void confirmItems(List list2, List list, Callback runnable) {
        // Each moved item's display name is set to the all-albums label for the ALL_BUCKET id,
        // otherwise to its bucket name.
        for (Object item : list) {
            ((ImageEntity) item).setDisplayName(((ImageEntity) item).getBucketId() == MediaDatabase.ALL_BUCKET ?
                    getString(ResourceIds3.ALL_ALBUM) : ((ImageEntity) item).getBucketName());
        }
        // Moves list with no album name; on success handleMoveResult acts on list2, which can be a
        // different list.
        ImageActions.moveToPrivacy(this, list, null, s -> handleMoveResult(list2, runnable, s));
    }

    /**
     * Asks before deleting the images of the albums for good; the callback runs only when some
     * were deleted. The albums themselves go with their last image.
     */
    public void runWithConfirm(List albums, List images, Callback callback) {
        // An empty or null image list shows a toast, and no dialog opens.
        if (images == null || images.isEmpty()) {
            ToastUtil.show(this, app.resources.R.string.no_selection_tip);
            return;
        }
        // The message receives the album count (0 when albums is null) and the image count.
        String message = getString(app.resources.R.string.screens_delete_albums_message, albums == null ? 0 : albums.size(), images.size());
        BaseDialog confirmDialog = new app.dialogs.ConfirmDialog(this, message, view -> ImageActions.delete(this, images, success -> {
            if (success && callback != null) {
                callback.onFinished();
            }
        }));
        try {
            confirmDialog.show();
        } catch (Exception ignored) {
        }
    }

    public void moveToPrivacy(List list) {
        this.showMoveDialog(list, null);
    }

    public void showMoveDialog(List items, Callback callback) {
        // Stored here as well as in runWithPassword, so the callback survives when the picker path
        // is taken.
        dialogCallback = callback;
        List groupList = AlbumHelper.groupList;
        // With no albums there is nothing to pick, so items move straight into privacy with a null
        // album name.
        if (groupList == null || groupList.isEmpty()) {
            runWithPassword(null, items, false, callback);
        } else {
            showGroupPicker(items, callback);
        }
    }

    public void showSystemBars() {
        View decorView = getWindow().getDecorView();
        // -3 and -5 are ~2 and ~4; together with ~0x1000 they clear the flags set by
        // hideSystemBars.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -3 & -5 & ~0x1000);
    }

    @Override
    public void showPermissionSettings(int i, List list) {
        DialogConfig.Builder config = DialogStyles.create(this);
        // Only the camera code gets a custom message, and the request code is passed to the
        // settings dialog unchanged.
        if (i == 1999) {
            config.message = getString(ResourceIds3.CAMERA_PERMISSION_SETTINGS);
        }
        new PermissionSettingsDialog.Builder(this).setDialog(config).setRequestCode(i).build().show();
    }

    public List getSelectedItems() {
        // Default for subclasses without a selection; callers receive null, not an empty list.
        return null;
    }

    public List getSelectedList() {
        return null;
    }

    public View getRootView() {
        return rootView;
    }

    public List getPlaceholderList() {
        return null;
    }

    public boolean isInteractive() {
        return interactive;
    }

    protected boolean shouldShowToolbar() {
        return true;
    }

    protected boolean isTopActivity() {
        // An identity check against the activity AppContext currently tracks as top.
        return AppContext.getInstance().getTopActivity() == this;
    }

    protected boolean needsEventBus() {
        return true;
    }

    protected boolean needsStatusTracking() {
        return false;
    }

    public void requestCameraPermission() {
        // The request uses code 1999 with a rationale message, and onPermissionsGranted opens the
        // camera once it is granted.
        if (!PermissionHelper.hasPermissions(this, CAMERA_PERMISSIONS)) {
            DialogConfig.Builder create = DialogStyles.create(this);
            create.message = getString(ResourceIds3.CAMERA_PERMISSION_RATIONALE);
            PermissionHelper.requestPermissions(new PermissionRequest.Builder(this, 1999, CAMERA_PERMISSIONS)
                    .setDialog(create).build());
            return;
        }
        ImageActions.openCamera(this);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Keeps the unwrapped context before LocaleHelper wraps the one passed to super.
        baseContext = context;
        super.attachBaseContext(LocaleHelper.wrap(context));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1, 2 and 3 always refresh the media data; code 4 refreshes only with
        // resultCode -1 (Activity.RESULT_OK).
        if (requestCode == 3 || requestCode == 2 || (requestCode == 4 && resultCode == -1)) {
            MediaDataManager.getInstance().refresh();
        } else if (requestCode == 1) {
            MediaDataManager.getInstance().refresh();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The configuration event and locale update come before super; the group picker is then
        // dismissed, and a failure doing so is ignored.
        EventDispatcher.getInstance().post(ConfigurationEvent.of(configuration));
        LocaleHelper.update(this, configuration);
        super.onConfigurationChanged(configuration);
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistration follows the same needsStatusTracking and needsEventBus checks used for
        // registration.
        LocaleHelper.release(this);
        if (needsStatusTracking()) {
            EventDispatcher.getInstance().unregister(this);
        }
        if (needsEventBus()) {
            ThemeManager.getInstance().unregister(this);
        }
        dismissDialogs();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Passes the results to PermissionHelper with this activity as the callback.
        PermissionHelper.handleResult(i, strArr, iArr, this);
    }

    @Override
    protected void onResume() {
        LocaleHelper.resume(this);
        super.onResume();
        // "Rotate with the device": the screen follows the sensor even where the system locks
        // rotation; off, the system's rotation setting decides.
        setRequestedOrientation(AppSettings.getInstance().isAutoRotate() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Pending items move only when the list is non-empty and a password exists, using a copy
        // of the list. Otherwise the callback is dropped, and the list is cleared either way so
        // the move runs at most once.
        if (pendingList != null && !pendingList.isEmpty() && ImageActions.hasPassword()) {
            ImageActions.moveToPrivacyDefault(this, new ArrayList(pendingList), pendingCallback);
        } else {
            pendingCallback = null;
        }
        pendingList = null;
    }
}
