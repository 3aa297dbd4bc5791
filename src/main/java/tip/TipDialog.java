/*
 * Has two entry points. One shows a dialog with a spinner and a message built from a
 * TipDialogBuilder, and registers it with DialogManager. The other tries to open a link or an app,
 * and if that fails it shows the same dialog as a notice that closes itself. onCreate builds the
 * layout in code from the builder's fields. The dismiss listener set there removes the dialog from
 * DialogManager before it calls the builder's own listener.
 */
package tip;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import app.dialog.DialogManager;
import app.resources.R;

/**
 * Small waiting tip: a spinner with a message, shown while a short check runs. It is tracked by
 * {@link DialogManager}, which closes it when the check ends.
 */
public class TipDialog extends AppCompatDialog {

    /**
     * Read in onCreate, which runs on the first show; changes to its fields after that are not
     * picked up.
     */
    private final TipDialogBuilder builder;

    private TipDialog(Context context, TipDialogBuilder builder) {
        super(context);
        this.builder = builder;
    }

    /**
     * What the tip shows and how it closes.
     */
    public static class TipDialogBuilder {
        /**
         * Public fields whose defaults are the loading text from create, not cancelable, and no
         * dismiss listener.
         */
        public String message;
        public boolean cancelable;
        /**
         * Set the dismiss listener here rather than through setOnDismissListener on the dialog,
         * because onCreate replaces that one.
         */
        public DialogInterface.OnDismissListener onDismissListener;

        public static TipDialogBuilder create(Context context) {
            TipDialogBuilder builder = new TipDialogBuilder();
            builder.message = context.getString(R.string.baseui_loading);
            return builder;
        }
    }

    /**
     * Shows the tip over activity; returns null when the activity is finishing.
     */
    public static TipDialog show(Activity activity, TipDialogBuilder builder) {
        // A dialog cannot be added to the window of a finishing or destroyed activity, so none is
        // made.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        TipDialog dialog = new TipDialog(activity, builder);
        // Registered before show, so DialogManager tracks it from the moment it appears.
        DialogManager.add(activity, dialog, null);
        dialog.show();
        return dialog;
    }

    /**
     * Opens target outside the app: a URI (web link) in the matching app, otherwise the app with
     * that package name. When nothing can open it a tip says so, naming the target.
     */
    public static void show(Activity activity, String target) {
        if (activity == null || TextUtils.isEmpty(target)) {
            return;
        }
        Intent intent;
        // Example: a package name such as a.b.c has no scheme and goes to the launch-intent
        // branch; any target with a scheme is opened with ACTION_VIEW.
        Uri uri = Uri.parse(target);
        if (uri.getScheme() != null) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else {
            // Null when the package is not installed or has no launcher activity, which goes
            // straight to the tip.
            intent = activity.getPackageManager().getLaunchIntentForPackage(target);
        }
        if (intent != null) {
            try {
                // Throws ActivityNotFoundException when no installed app handles the view intent.
                activity.startActivity(intent);
                return;
            } catch (ActivityNotFoundException ignored) {
                // Falls through to the tip below.
            }
        }
        TipDialogBuilder builder = TipDialogBuilder.create(activity);
        // The not-found text replaces the loading text, and cancelable lets the back button close
        // the tip early.
        builder.message = activity.getString(R.string.baseui_no_app_found, target);
        builder.cancelable = true;
        TipDialog dialog = show(activity, builder);
        if (dialog != null) {
            // Without a spinner task behind it, the tip closes on its own after a moment.
            dialog.getWindow().getDecorView().postDelayed(() -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }, 2500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and any content, because window features cannot be
        // requested after content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        float density = getContext().getResources().getDisplayMetrics().density;
        // Example: at density 3 the padding is 60 px on each side.
        int padding = (int) (20 * density);
        // Horizontal by default, so the spinner sits on the left and the message on its right,
        // both centred vertically.
        LinearLayout root = new LinearLayout(getContext());
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.addView(new ProgressBar(getContext()));
        TextView text = new TextView(getContext());
        text.setText(builder.message);
        text.setPadding(padding, 0, 0, 0);
        root.addView(text);
        setContentView(root);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        // Replaces the theme's window background with a white card that has 8 dp rounded corners.
        getWindow().setBackgroundDrawable(background);
        setCancelable(builder.cancelable);
        // A touch outside never closes it; only the back button does, and only when the tip is
        // cancelable.
        setCanceledOnTouchOutside(false);
        // Replaces any dismiss listener set on the dialog earlier, so callers pass theirs through
        // the builder. Removal from DialogManager comes first on every dismissal.
        setOnDismissListener(dialog -> {
            DialogManager.remove(this);
            if (builder.onDismissListener != null) {
                builder.onDismissListener.onDismiss(dialog);
            }
        });
    }
}
