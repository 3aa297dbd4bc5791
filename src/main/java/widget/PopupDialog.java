/*
 * Shows a non-cancelable dialog with a spinner and a message, built in code rather than from a
 * layout. The constructor fixes the message. onCreate lays out the row and its rounded white
 * background. show and dismiss keep a BaseActivity host's list of progress dialogs in step with
 * what is on screen.
 */
package widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.prisario.gallery.base.BaseActivity;

import app.resources.R;

/**
 * Small modal progress popup (spinner and a line of text) shown while a job runs. Over a
 * {@link BaseActivity} it is tracked there, so it is closed when the activity is destroyed.
 */
public class PopupDialog extends AppCompatDialog {

    private final Context context;
    private final CharSequence message;

    public PopupDialog(Context context, CharSequence message) {
        super(context);
        this.context = context;
        // A null or empty message falls back to the loading string, so the text line is never
        // blank.
        this.message = TextUtils.isEmpty(message) ? context.getString(R.string.baseui_loading) : message;
        // Back and outside taps do not close it, so only dismiss ends it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set on the window.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp: at density 3.0, the 20 dp padding becomes 60 px and the 8 dp corner
        // radius 24 px.
        int padding = (int) (20 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        root.addView(text);
        setContentView(root);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        getWindow().setBackgroundDrawable(background);
    }

    @Override
    public void show() {
        super.show();
        // Registration happens after super.show, so the activity only tracks a dialog that was
        // actually shown.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).addProgressDialog(this);
        }
    }

    @Override
    public void dismiss() {
        // Only a showing dialog is dismissed, but the removal from the activity is posted on every
        // call.
        if (isShowing()) {
            super.dismiss();
        }
        if (context instanceof BaseActivity) {
            // Posted, because the activity may be walking its list while it closes them.
            BaseActivity activity = (BaseActivity) context;
            new Handler(Looper.getMainLooper()).post(() -> activity.removeProgressDialog(this));
        }
    }
}
