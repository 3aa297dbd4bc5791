package app.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.base.BaseActivity;

import compat.DrawableLoader;

import common.AppContext;
import app.util.DeviceUtil;

import app.dialog.DialogBuilder;
import app.resources.DimenRes;
import app.resources.ResourceIds;
import app.update.UpdateController;

/**
 * Shared dialog style defaults, kept as mutable statics.
 */
public abstract class DialogHelper {


    public static int defaultGravity = Gravity.CENTER;
    public static int primaryColor = ResourceIds.dialog_primary;
    public static int secondaryColor = ResourceIds.dialog_secondary;
    /**
     * Copies primaryColor once, when the class initializes. Changing primaryColor later does not
     * change titleColor, and the same holds for contentColor.
     */
    public static int titleColor = primaryColor;
    public static int contentColor = secondaryColor;
    public static int positiveColor = ResourceIds.dialog_positive;
    public static int negativeColor = ResourceIds.dialog_negative;
    public static int titleGravity = Gravity.CENTER;
    public static int whiteColor = Color.WHITE;
    public static int dimColor = -14408409;
    public static float textSize = 24f;

    public static Drawable getIconDrawable(boolean light) {
        if (light) {
            return DrawableLoader.getDrawable(AppContext.getInstance().getApplication().getApplicationContext(), ResourceIds.dialog_icon_light);
        } else {
            return DrawableLoader.getDrawable(AppContext.getInstance().getApplication().getApplicationContext(), ResourceIds.dialog_icon_dark);
        }
    }

    public static int getMaxHeight() {
        // 80% of screen height, truncated toward zero; a 2001 px screen gives 1600.
        return (int) (DeviceUtil.getScreenHeight(AppContext.getInstance().getApplication().getApplicationContext()) * 0.8f);
    }

    /**
     * Opens MainActivity with the "open_privacy" action. Any failure to start is printed and
     * swallowed, so callers never see an exception.
     */
    public static void openPrivacyPolicy(BaseActivity activity) {
        try {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setAction("open_privacy");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A dialog window background: a card of the given color with the dialog corner radius.
     */
    public static Drawable createBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(AppContext.getInstance().getApplication().getResources().getDimension(DimenRes.dialog_corner_radius));
        return drawable;
    }

    /**
     * Params of a plain message dialog in the current theme's colors, ready for title, message
     * and buttons.
     */
    public static DialogBuilder.Params createParams(Activity activity) {
        return DialogConfigFactory.buildDialogConfig(activity);
    }

    /**
     * Starts the app update check: a progress tip while Play is asked, then its update flow or a
     * toast saying the app is up to date.
     */
    public static void startUpgrade(BaseActivity activity) {
        UpdateController.getInstance().showCheckProgress(activity);
    }
}
