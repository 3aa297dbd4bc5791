/*
 * Reads four theme attributes in one obtainStyledAttributes call and copies them onto a fresh
 * default config. The accent colours all three buttons, the primary and secondary text colours go
 * to the title and message, and the window background becomes the card colour.
 */
package dialogs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import dialogparams.DialogConfig;

/**
 * The app's look for library dialogs: card and text colors taken from the context's theme.
 */
public final class DialogStyles {

    private DialogStyles() {
    }

    /**
     * New dialog config styled with the theme of context; callers fill in the texts.
     */
    public static DialogConfig.Builder create(Context context) {
        DialogConfig.Builder builder = DialogConfig.Builder.create(context);
        TypedArray array = context.obtainStyledAttributes(new int[]{
                android.R.attr.colorAccent, android.R.attr.textColorPrimary,
                android.R.attr.textColorSecondary, android.R.attr.colorBackground});
        try {
            // The index passed to getColor matches the attribute's position in the array above.
            // The second argument is used only when the theme does not resolve that attribute.
            int accent = array.getColor(0, 0xFF02865F);
            builder.positiveTextColor = accent;
            builder.negativeTextColor = accent;
            builder.neutralTextColor = accent;
            builder.titleColor = array.getColor(1, 0xDE000000);
            builder.messageColor = array.getColor(2, 0x8A000000);
            builder.backgroundColor = array.getColor(3, Color.WHITE);
        } finally {
            // recycle runs in finally, so the TypedArray is returned even if a lookup throws.
            array.recycle();
        }
        builder.cancelable = true;
        // Back can close the dialog, but a tap outside it cannot.
        builder.canceledOnTouchOutside = false;
        return builder;
    }
}
