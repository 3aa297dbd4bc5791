/*
 * Holds the string resource ids used for the update toasts and the progress tip, as fields that
 * UpdateController and UpdateManager read.
 */
package app.update;

import androidx.annotation.StringRes;

public abstract class UpdateStringIds {

    @StringRes
    public static int updateStatusUnknown = 2131820634;

    @StringRes
    public static int updateDownloading = 2131820635;

    @StringRes
    public static int updateDefault = 2131820636;

    @StringRes
    public static int updateAvailable = 2131820637;

    @StringRes
    public static int updateSettingsTip = 2131820666;

    @StringRes
    public static int updateError = 2131822106;
}
