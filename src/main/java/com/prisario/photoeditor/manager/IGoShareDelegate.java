/*
 * Declares one callback, goShare, which receives the current activity and the continuation to run
 * afterwards.
 */
package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.os.Parcelable;

/**
 * Opens the share step after an editor saved; it must run next once sharing is done or skipped.
 * Travels inside the editor params, so it is Parcelable.
 */
public interface IGoShareDelegate extends Parcelable {

    void goShare(Activity activity, Runnable next);
}
