/*
 * Hosts the lock screen: a LockView in an inflated layout, plus a menu for password recovery,
 * password change and settings. The page is the LockCountdown singleton's listener, so when the
 * view reports onErrorLimit the countdown starts and each tick reaches onCountdown. While the page
 * is attached, event bus events keep the view's orientation and fingerprint feedback current.
 * Fingerprint success, password reset and onShow return the activity to its normal mode through
 * updateViewAsMode, so the page only works inside a MainActivity.
 */
package app.album.group;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.SetSecurityActivity;
import com.prisario.gallery.activity.SettingActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.view.lock.LockView;
import com.lb.library.AndroidUtil;

import app.gallery.util.Config;
import app.gallery.util.ImageActions;
import util.LockCountdown;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import auth.DialogListener;

import event.ConfigChangeEvent;
import event.EventBus;
import event.FingerprintErrorEvent;
import event.FingerprintSuccessEvent;
import event.PasswordResetEvent;
import event.ResumeEvent;

import app.util.DeviceUtil;
import common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import menu.ActionPopup;
import menu.MenuItem2;

import eventbus.Subscribe;

public class LockPage extends GroupEditBase implements DialogListener, LockCountdown.Listener {

    private LockView lockView;

    public LockPage(BaseGalleryActivity activity) {
        super(activity);
        setupLockView();
    }

    private void setupLockView(){
        // Registers as the countdown listener before lockView exists, which is why onCountdown
        // checks lockView for null.
        LockCountdown.getInstance().setListener(this);
        contentView = activity.getLayoutInflater().inflate(LayoutRes.lockPage, null);
        lockView = contentView.findViewById(ResourceIds2.lockView);
        lockView.setLockListener(this);
    }

    private void backToMain() {
        ((MainActivity)activity).updateViewAsMode();

    }
    private void doLock(){
        lockView.lock();
    }

    public void stopLock(){
        if(lockView != null) {
            lockView.stop();
        }
    }

    public void lockLater(){
        if(lockView != null) {
            // View.post defers the lock to a later run on the UI thread; nothing happens if the
            // view was never built.
            lockView.post(this::doLock);
        }
    }

    public void releaseLock(){
        if(lockView != null) {
            lockView.release();
        }
    }

    @Override
    public void onCountdown(long time) {
        // Exceptions from showing the countdown are printed rather than passed back to the
        // countdown caller.
        try{
            if(lockView != null) {
                lockView.showCountdown(time);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onShow() {
        ((MainActivity)activity).updateViewAsMode();
    }

    @Override
    public void onAttach(ViewGroup parent) {
        // Registers before the base attach, and onDetach unregisters first, so events are handled
        // only while the page is attached.
        EventBus.getInstance().register(this);
        super.onAttach(parent);
    }

    @Override
    public void onDetach() {
        EventBus.getInstance().unregister(this);
        // The lock view is released before the base detach runs.
        releaseLock();
        super.onDetach();
    }

    @Override
    public List getExtraItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(ResourceIds3.lockMenuPrimary));
        // In simple mode the menu has two entries instead of three.
        if (!Config.simpleMode) {
            items.add(MenuItem2.create(ResourceIds3.lockMenuOptional));
        }
        items.add(MenuItem2.create(ResourceIds3.lockMenuSecondary));
        return items;
    }

    @Override
    public boolean isEmpty2() {
        // Always returns false, unlike the select pages, which return true while in select mode.
        return false;
    }

    /** The lock page's own menu opens from the view that was tapped. */
    @Override
    public void onClick(View v) {
        new ActionPopup(activity, this::getExtraItems, this::onItemClick).show(v);
    }

    /**
     * Forgot password goes to the security question, which leads to a new password; change
     * password asks for the old one first.
     */
    @Override
    public void onItemClick(MenuItem2 item, View view) {
        if (item.getId() == ResourceIds3.lockMenuPrimary) {
            // Without a stored security question, a toast is shown instead of opening the check.
            if (ImageActions.hasSecurityQuestion()) {
                SetSecurityActivity.startCheck(activity);
            } else {
                ToastUtil.show(activity, ResourceIds3.securitySetupTip);
            }
        } else if (item.getId() == ResourceIds3.lockMenuOptional) {
            SetPasswordActivity.startChangePassword(activity);
        } else if (item.getId() == ResourceIds3.lockMenuSecondary) {
            SettingActivity.start(activity);
        }
    }

    @Subscribe
    public void onConfigChange(ConfigChangeEvent event) {
        if (lockView != null) {
            // The landscape flag comes from the new configuration carried by the event.
            lockView.setLandscape(event.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Subscribe
    public void onFingerprintError(FingerprintErrorEvent event) {
        if(lockView != null) {
            lockView.showFingerprintError();
        }
    }

    @Subscribe
    public void onFingerprintSuccess(FingerprintSuccessEvent event) {
        onShow();
    }

    @Subscribe
    public void onPasswordReset(PasswordResetEvent event) {
        ((MainActivity)activity).updateViewAsMode();
    }

    @Subscribe
    public void onResume(ResumeEvent event) {
        if (lockView != null) {
            // On resume the landscape flag is read from the device rather than from an event.
            lockView.setLandscape(DeviceUtil.isLandscape(activity));
        }
    }

    @Override
    public void onErrorLimit() {
        // Clears the typed input, then starts the shared countdown whose ticks return through
        // onCountdown.
        lockView.clearInput();
        LockCountdown.getInstance().start();
    }

    @Override
    public void onDismiss() {
        ToastUtil.show(activity, ResourceIds3.securitySetupTip);
        AndroidUtil.start(activity, SetSecurityActivity.class);
        // After the tip and the security setup screen, the main activity is switched back to its
        // mode view 500 ms later.
        lockView.postDelayed(this::backToMain, 500L);
    }
}
