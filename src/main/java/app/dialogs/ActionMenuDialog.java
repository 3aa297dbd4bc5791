/*
 * Shows a dismissible menu of play, details, rename and cancel entries and forwards the tapped
 * entry to a Listener. onCreateView makes this dialog the click handler of every entry, and
 * onClick maps the tapped view's id to one Listener call before closing the dialog.
 */
package app.dialogs;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;

public class ActionMenuDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Callbacks for the four menu entries; onClick calls exactly one of them per tap, chosen by
     * the tapped view's id.
     */
    public interface Listener {
        void onPlay();

        void onDetails();

        void onRename();

        void onCancel();
    }

    private final Listener listener;

    public ActionMenuDialog(Context context, Listener onPopupItemListener) {
        super(context);
        this.listener = onPopupItemListener;
    }

    @Override
    protected View onCreateView() {
        View contentView = LayoutInflater.from(context).inflate(LayoutRes.dialog_action_menu, null);
        ((TextView) contentView.findViewById(ResourceIds2.popup_play)).setOnClickListener(this);
        TextView detailsView = (TextView) contentView.findViewById(ResourceIds2.popup_details);
        detailsView.setOnClickListener(this);
        TextView renameView = (TextView) contentView.findViewById(ResourceIds2.popup_rename);
        renameView.setOnClickListener(this);
        // Details and rename are hidden below Android N (API 24), so on older devices only play
        // and cancel can be tapped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            detailsView.setVisibility(View.GONE);
            renameView.setVisibility(View.GONE);
        }
        contentView.findViewById(ResourceIds2.popup_cancel).setOnClickListener(this);
        return contentView;
    }

    @Override
    protected boolean isDismissible() {
        return true;
    }

    public void onClick(View view) {
        // With no listener the tap is ignored and the dialog stays open, because this return comes
        // before dismiss.
        if (listener == null) {
            return;
        }
        if (view.getId() == ResourceIds2.popup_play) {
            listener.onPlay();
        } else if (view.getId() == ResourceIds2.popup_details) {
            listener.onDetails();
        } else if (view.getId() == ResourceIds2.popup_rename) {
            listener.onRename();
        } else if (view.getId() == ResourceIds2.popup_cancel) {
            listener.onCancel();
        }
        // Runs after the listener call, so the listener sees the dialog still showing; any
        // exception thrown by dismiss is dropped.
        try {
            dismiss();
        } catch (Exception ignored) {
        }
    }

}
