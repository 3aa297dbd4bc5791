/*
 * Holds the layout resource id inflated for the install dialog.
 */
package app.update;

import androidx.annotation.LayoutRes;

public abstract class UpdateLayoutIds {
    @LayoutRes
    public static int dialogLayout = 2131558907;
}
