/*
 * Shows a two-option dialog on a white rounded card and reports the tapped option to the listener
 * given at construction. onCreateView wires both option views to onClick, which maps the second
 * view to 2 and the first to 1 and then dismisses the dialog.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.base.activity.BaseDialog;

import app.file.DrawableHelper;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

public class ChoiceDialog extends BaseDialog implements View.OnClickListener {

    public interface OnChoiceListener {
        void onChoice(int type);
    }

    private final OnChoiceListener listener;

    public ChoiceDialog(OnChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A null listener is allowed. The tap is then ignored, but the dialog still closes.
        if (listener != null) {
            if (v.getId() == ResourceIds2.choice_second) {
                listener.onChoice(2);
            } else if (v.getId() == ResourceIds2.choice_first) {
                listener.onChoice(1);
            }
        }
        // Runs on every click, whether or not a listener was notified.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.dialog_choice, null);
        view.findViewById(ResourceIds2.choice_second).setOnClickListener(this);
        view.findViewById(ResourceIds2.choice_first).setOnClickListener(this);
        return view;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return DrawableHelper.roundRect(Color.WHITE, 8.0f);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER_VERTICAL;
    }
}
