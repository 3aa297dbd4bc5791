/*
 * Holds the view ids that UpdateController looks up inside the install dialog layout.
 */
package app.update;

import androidx.annotation.IdRes;

public abstract class UpdateViewIds {
    @IdRes
    public static int cancelButton = 2131363539;
    @IdRes
    public static int confirmButton = 2131363540;
    @IdRes
    public static int contentText = 2131363541;
    @IdRes
    public static int titleText = 2131363542;
}
