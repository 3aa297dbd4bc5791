/*
 * Lets the user choose a playback interval from six fixed values and saves it to ConfigManager on
 * confirm. The four static arrays are parallel: index i pairs a row, its value, its label and its
 * check. createView labels and wires the rows, and refreshSelection marks the row whose value
 * equals interval. Tapping a row only updates interval; confirm stores it and notifies the
 * optional listener, and cancel drops it.
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.player.ConfigManager;

import app.resources.LayoutRes;
import app.resources.StringIds;
import app.resources.ViewIds;

public class TimeIntervalDialog extends BaseDialog implements View.OnClickListener {
    private final IntervalListener listener;
    /**
     * Starts as the stored play interval; if it matches none of the six values, no row is checked.
     */
    private int interval;
    private static final int[] intervalButtonIds = {ViewIds.interval5Item, ViewIds.interval10Item, ViewIds.interval15Item, ViewIds.interval20Item, ViewIds.interval30Item, ViewIds.interval60Item};
    /**
     * The order must match the three id arrays; for example, index 2 ties the 15 row, label and
     * check to the value 15.
     */
    private static final int[] intervalValues = {5, 10, 15, 20, 30, 60};
    private static final int[] intervalLabelIds = {ViewIds.interval5Label, ViewIds.interval10Label, ViewIds.interval15Label, ViewIds.interval20Label, ViewIds.interval30Label, ViewIds.interval60Label};
    private static final int[] intervalSelectIds = {ViewIds.interval5Check, ViewIds.interval10Check, ViewIds.interval15Check, ViewIds.interval20Check, ViewIds.interval30Check, ViewIds.interval60Check};

    public TimeIntervalDialog(Context context, IntervalListener listener) {
        super(context);
        this.listener = listener;
        interval = ConfigManager.getInstance().getPlayInterval();
    }

    private void refreshSelection(View root) {
        for (int i = 0; i < intervalValues.length; i++) {
            ((ColorImageView) root.findViewById(intervalSelectIds[i])).setSelected(interval == intervalValues[i]);
        }
    }

    private void confirm() {
        ConfigManager.getInstance().setPlayInterval(interval);
        if (listener != null) {
            listener.onIntervalChanged(interval);
        }
        dismiss();
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(context).inflate(LayoutRes.dialogPlayInterval, null);
        for (int id : intervalButtonIds) {
            root.findViewById(id).setOnClickListener(this);
        }
        // Each label is built from the seconds format string and its value, so the label text
        // follows intervalValues rather than the layout.
        for (int i = 0; i < intervalLabelIds.length; i++) {
            ((TextView) root.findViewById(intervalLabelIds[i])).setText(context.getString(StringIds.secondsFormat, Integer.valueOf(intervalValues[i])));
        }
        root.findViewById(ViewIds.dialogConfirm).setOnClickListener(this);
        root.findViewById(ViewIds.dialogCancel).setOnClickListener(this);
        refreshSelection(root);
        return root;
    }

    @Override
    public void onClick(View v) {
        int value;
        // The values here repeat intervalValues; a change to one list needs the same change in the
        // other.
        if (v.getId() == ViewIds.interval5Item) {
            value = 5;
        } else if (v.getId() == ViewIds.interval10Item) {
            value = 10;
        } else if (v.getId() == ViewIds.interval15Item) {
            value = 15;
        } else if (v.getId() == ViewIds.interval20Item) {
            value = 20;
        } else if (v.getId() == ViewIds.interval30Item) {
            value = 30;
        } else if (v.getId() == ViewIds.interval60Item) {
            value = 60;
        } else if (v.getId() == ViewIds.dialogConfirm) {
            confirm();
            return;
        } else if (v.getId() == ViewIds.dialogCancel) {
            dismiss();
            return;
        } else {
            return;
        }
        interval = value;
        // Redraws through the inherited contentView, as createView keeps its root only in a local
        // variable.
        refreshSelection(contentView);
    }

    public interface IntervalListener {
        void onIntervalChanged(int i);
    }
}
