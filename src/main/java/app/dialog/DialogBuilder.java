/*
 * Describes and shows CommonDialog instances. Callers fill a Params, usually starting from
 * create(context) for density-based spacing, and pass it to show, which refuses dead activities,
 * returns an already showing dialog with the same tag, and otherwise registers a new dialog with
 * DialogManager before showing it. The dialog later removes itself from DialogManager when it is
 * dismissed.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Shows a {@link CommonDialog} described by a {@link Params}: title, message, up to three buttons
 * or a custom view, and their colors. Shown dialogs are tracked by {@link DialogManager}.
 */
public final class DialogBuilder {

    private DialogBuilder() {
    }

    /**
     * Shows the dialog over activity. A dialog whose tag is already showing is not shown twice;
     * the showing one is returned instead. Returns null when the activity is finishing.
     */
    public static CommonDialog show(Activity activity, Params params) {
        // A finishing or destroyed activity can no longer host a dialog window, so nothing is
        // created and callers must handle null.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        // Dialogs without a tag are never deduplicated; each call shows a new one.
        if (params.tag != null) {
            CommonDialog showing = DialogManager.findByTag(params.tag);
            if (showing != null) {
                return showing;
            }
        }
        CommonDialog dialog = new CommonDialog(activity, params);
        // Registered before show so that DialogManager can close it even if showing fails partway
        // through.
        DialogManager.add(activity, dialog, params.tag);
        dialog.show();
        return dialog;
    }

    /**
     * Everything a {@link CommonDialog} shows. Colors of 0 keep the theme colors; a null
     * background becomes a card of backgroundColor with cornerRadius.
     */
    public static class Params {
        /** Only one dialog per non-null tag is shown at a time. */
        public String tag;
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public CharSequence neutralText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener neutralListener;
        public DialogInterface.OnDismissListener onDismissListener;
        /** Replaces title, message and buttons when set. */
        public View customView;
        public int marginLeft;
        public int marginTop;
        public int marginRight;
        public int marginBottom;
        public int paddingLeft;
        public int paddingRight;
        public Drawable background;
        /**
         * Used only when background is null, as the color of the card drawn by CommonDialog.
         */
        public int backgroundColor = Color.WHITE;
        public float cornerRadius;
        /**
         * When false, back and outside touches cannot close the dialog, whatever
         * canceledOnTouchOutside says.
         */
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        /** Closes the dialog when a button is clicked, after its listener ran. */
        public boolean autoDismiss = true;
        /**
         * This and the other color fields default to 0, which keeps the theme's color.
         */
        public int titleColor;
        public int messageColor;
        public int positiveTextColor;
        public int negativeTextColor;
        public int neutralTextColor;
        public Drawable positiveBackground;
        public Drawable negativeBackground;
        public Drawable neutralBackground;

        /**
         * Default look for context: margins and paddings of 24dp and 2dp corners.
         */
        public static Params create(Context context) {
            Params params = new Params();
            params.applyDefaults(context);
            return params;
        }

        /**
         * Converts dp to pixels by truncation; at density 3 the side margins and paddings become
         * 72, the top 60, the bottom 24 and the corner radius 6.0.
         */
        protected void applyDefaults(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            int margin = (int) (24 * density);
            marginLeft = margin;
            marginRight = margin;
            marginTop = (int) (20 * density);
            marginBottom = (int) (8 * density);
            paddingLeft = margin;
            paddingRight = margin;
            cornerRadius = 2 * density;
        }
    }

    /**
     * Params of the full custom-view dialogs (update prompts).
     */
    public static class DialogParams extends Params {

        /**
         * Same defaults as Params.create, typed as DialogParams.
         */
        public static DialogParams create(Context context) {
            DialogParams params = new DialogParams();
            params.applyDefaults(context);
            return params;
        }
    }
}
