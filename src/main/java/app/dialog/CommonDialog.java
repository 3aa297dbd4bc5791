/*
 * Builds an alert-style dialog entirely in code from a DialogBuilder.Params. onCreate sets either
 * the params' custom view or a generated layout of title, scrolling message and button row, then
 * sizes the window and styles its background. Buttons call the params' listeners and may close the
 * dialog afterwards. Dismissal always unregisters the dialog from DialogManager before the params'
 * own dismiss listener runs, so tag lookups stop finding it.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

/**
 * Alert-style dialog built in code from a {@link DialogBuilder.Params}: a card with title,
 * scrolling message and a row of up to three text buttons, or the params' custom view.
 */
public class CommonDialog extends AppCompatDialog {

    private final DialogBuilder.Params params;

    public CommonDialog(Context context, DialogBuilder.Params params) {
        super(context);
        this.params = params;
    }

    public DialogBuilder.Params getParams() {
        return params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // A view can have only one parent, so a custom view still attached elsewhere is removed
        // from that parent before it becomes the content.
        setContentView(params.customView != null ? detach(params.customView) : buildContent());
        setCancelable(params.cancelable);
        // Touching outside can cancel only when the dialog is cancelable at all.
        setCanceledOnTouchOutside(params.cancelable && params.canceledOnTouchOutside);
        // This is the only dismiss listener kept on the dialog, so the params' listener is chained
        // from here rather than set directly.
        setOnDismissListener(dialog -> {
            DialogManager.remove(this);
            if (params.onDismissListener != null) {
                params.onDismissListener.onDismiss(dialog);
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(params.background != null ? params.background : roundCard(params.backgroundColor, params.cornerRadius));
            WindowManager.LayoutParams lp = window.getAttributes();
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            float density = getContext().getResources().getDisplayMetrics().density;
            // The width is 85% of the screen, capped at 400 dp; a 1080 px screen at density 3
            // gives min(918, 1200) = 918, and a 2560 px screen at density 2 gives min(2176, 800) =
            // 800.
            lp.width = Math.min((int) (screenWidth * 0.85f), (int) (400 * density));
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    private View buildContent() {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The top and bottom margins act as padding inside the card, above the title and below the
        // buttons.
        root.setPadding(0, params.marginTop, 0, params.marginBottom);

        if (!TextUtils.isEmpty(params.title)) {
            TextView title = new TextView(context);
            title.setText(params.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            // A color of 0 leaves the TextView's default theme color.
            if (params.titleColor != 0) {
                title.setTextColor(params.titleColor);
            }
            title.setPadding(params.paddingLeft, 0, params.paddingRight, (int) (12 * density));
            root.addView(title);
        }
        if (!TextUtils.isEmpty(params.message)) {
            ScrollView scroll = new ScrollView(context);
            TextView message = new TextView(context);
            message.setText(params.message);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            if (params.messageColor != 0) {
                message.setTextColor(params.messageColor);
            }
            message.setPadding(params.paddingLeft, 0, params.paddingRight, (int) (16 * density));
            scroll.addView(message);
            // A height of 0 with weight 1 gives the scroll view whatever height is left after the
            // title and button rows.
            root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        int side = (int) (8 * density);
        buttons.setPadding(side, 0, side, 0);
        // Buttons are laid out as neutral, spacer, negative, positive; the spacer exists only with
        // a neutral button and pushes the other two to the end edge.
        addButton(buttons, params.neutralText, params.neutralTextColor, params.neutralBackground, params.neutralListener, DialogInterface.BUTTON_NEUTRAL);
        if (!TextUtils.isEmpty(params.neutralText)) {
            View space = new View(context);
            buttons.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        }
        addButton(buttons, params.negativeText, params.negativeTextColor, params.negativeBackground, params.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        addButton(buttons, params.positiveText, params.positiveTextColor, params.positiveBackground, params.positiveListener, DialogInterface.BUTTON_POSITIVE);
        // With no button texts, no button row is added at all.
        if (buttons.getChildCount() > 0) {
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    private void addButton(LinearLayout row, CharSequence text, int color, Drawable background,
                           DialogInterface.OnClickListener listener, int which) {
        // An empty or null text means that button is not shown.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        float density = getContext().getResources().getDisplayMetrics().density;
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setAllCaps(true);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth((int) (64 * density));
        int padH = (int) (12 * density);
        int padV = (int) (10 * density);
        button.setPadding(padH, padV, padH, padV);
        if (color != 0) {
            button.setTextColor(color);
        }
        if (background != null) {
            // Drawables keep state per instance, so each button gets its own copy.
            Drawable.ConstantState state = background.getConstantState();
            button.setBackground(state != null ? state.newDrawable().mutate() : background);
        }
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
            // The listener runs first, and the isShowing check skips the dismiss when the listener
            // has already closed the dialog.
            if (params.autoDismiss && isShowing()) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int) (4 * density);
        row.addView(button, lp);
    }

    /**
     * A radius of 0 or less gives a plain rectangle; a color of 0 becomes white in either case.
     */
    private static Drawable roundCard(int color, float radius) {
        if (radius <= 0) {
            return new ColorDrawable(color == 0 ? Color.WHITE : color);
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color == 0 ? Color.WHITE : color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Params under the name used by the storage helpers.
     */
    public static class Params extends DialogBuilder.Params {

        /**
         * Returns this subclass with the same defaults as DialogBuilder.Params.create.
         */
        public static Params create(Context context) {
            Params params = new Params();
            params.applyDefaults(context);
            return params;
        }
    }

    /**
     * Params under the name used by the themed dialog factory.
     */
    public static class Builder extends DialogBuilder.Params {

        /**
         * Returns this subclass with the same defaults as DialogBuilder.Params.create.
         */
        public static Builder create(Context context) {
            Builder builder = new Builder();
            builder.applyDefaults(context);
            return builder;
        }
    }
}
