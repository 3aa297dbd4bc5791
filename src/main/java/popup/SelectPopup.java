/*
 * Builds a two-row popup menu in code: a dark vertical LinearLayout holding a size row and an
 * opacity row. It tracks which row is current in sizeSelected, which only setSelectedText updates,
 * so the owner must call it to keep the highlight and that flag in step with its label. A tap on
 * either row always closes the menu. The listener fires only when the tapped row differs from the
 * current one, so the owner flips its own state on onToggle and then reports the new label back.
 * show positions the window just above its anchor.
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.resources.R;

/**
 * The small menu of the doodle panels' slider label: "size" and "opacity". The option named by
 * setSelectedText is highlighted; choosing the other one calls onToggle and closes the menu.
 */
public class SelectPopup {

    public interface PopupListener {
        void onToggle();
    }

    private final Context context;
    private final PopupListener listener;
    private final PopupWindow window;
    private final TextView sizeOption;
    private final TextView opacityOption;
    /**
     * Starts true to match the size-first row order; a tap never changes it, so it stays stale
     * until setSelectedText runs again.
     */
    private boolean sizeSelected = true;

    public SelectPopup(Context context, PopupListener listener) {
        this.context = context;
        this.listener = listener;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xEE222222);
        // 10 dp in pixels; at density 3 this gives 30 px at the sides and 15 px at the top and
        // bottom.
        int pad = Math.round(10 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad / 2, pad, pad / 2);
        sizeOption = addOption(content, context.getString(R.string.size), pad, true);
        opacityOption = addOption(content, context.getString(R.string.opacity), pad, false);
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The transparent background drawable and the outside-touchable flag let a tap outside the
        // rows close the menu.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
    }

    private TextView addOption(LinearLayout content, String text, int pad, final boolean size) {
        TextView option = new TextView(context);
        option.setText(text);
        option.setPadding(pad, pad / 2, pad, pad / 2);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                // Compares the row's own flag with the current selection, so tapping the already
                // highlighted row only closes the menu.
                if (size != sizeSelected) {
                    listener.onToggle();
                }
            }
        });
        content.addView(option);
        return option;
    }

    /** Marks the option the slider edits now: a size label ("Size", "Pen size") or an opacity one. */
    public void setSelectedText(String text) {
        // Any text other than the two size labels counts as opacity, unknown strings included;
        // text must not be null.
        sizeSelected = text.equals(context.getString(R.string.size)) || text.equals(context.getString(R.string.pen_size));
        sizeOption.setTextColor(sizeSelected ? 0xFF4FC3F7 : Color.WHITE);
        opacityOption.setTextColor(sizeSelected ? Color.WHITE : 0xFF4FC3F7);
    }

    /** Opens the menu above the anchor. */
    public void show(View anchor) {
        View content = window.getContentView();
        // Measuring with UNSPECIFIED gives the content's natural height, which is still 0 before
        // the window's first layout.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The negative y offset (anchor height plus menu height) moves the dropdown from below the
        // anchor to just above it. For example, a 48 px anchor and a 120 px menu give -168.
        window.showAsDropDown(anchor, 0, -anchor.getHeight() - content.getMeasuredHeight(), Gravity.START);
    }
}
