/*
 * Lets the user enter a width and height ratio, each limited to 0.5 through 2.0, and passes an
 * accepted pair to the listener. onCreateView fills the fields from the RatioEntity in the
 * arguments and hides the hint. onClick opens the keyboard for a tapped field, validates on
 * confirm, and closes on cancel or on an accepted confirm. A rejected pair shows the hint and
 * keeps the dialog open.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialog;
import com.prisario.photoeditor.entity.RatioEntity;

import app.file.DrawableHelper;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import util.DensityUtil;
import common.KeyboardUtil;

public class RatioDialog extends BaseDialog<BActivity> implements View.OnClickListener {

    public interface OnRatioSelectedListener {
        void onRatioSelected(float widthRatio, float heightRatio);
    }

    public static RatioDialog newInstance(RatioEntity ratioEntity) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_ratio_entity", ratioEntity);
        RatioDialog fragment = new RatioDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    private AppCompatEditText widthEdit, heightEdit;
    private RatioEntity ratioEntity;
    private AppCompatTextView ratioHint;
    private OnRatioSelectedListener listener;

    @Override
    public void dismiss() {
        KeyboardUtil.hideSoftInput(widthEdit, activity);
        super.dismiss();
    }

    @Override
    protected void setupWindowParams(WindowManager.LayoutParams lp) {
        super.setupWindowParams(lp);
        // Shifts the window by minus 32 dp along y, converted to pixels.
        lp.y = -DensityUtil.dp2px(activity, 32.0f);
    }

    public void setListener(OnRatioSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds2.ratio_confirm) {
            // Each value stays 0 if its parse throws, and 0 is below 0.5, so a blank or
            // non-numeric field always fails validation.
            float widthRatio = 0, heightRatio = 0;
            try {
                widthRatio = Float.parseFloat(widthEdit.getText().toString());
                heightRatio = Float.parseFloat(heightEdit.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (!isRatioValid(widthRatio, heightRatio)) {
                return;
            }
            // There is no null check here, so setListener must be called before the user can
            // confirm a valid pair.
            listener.onRatioSelected(widthRatio, heightRatio);
        } else if (v.getId() == ResourceIds2.edit_width) {
            widthEdit.setSelection(widthEdit.getText().length());
            KeyboardUtil.showSoftInput(widthEdit, activity);
        } else if (v.getId() == ResourceIds2.edit_height) {
            heightEdit.setSelection(heightEdit.getText().length());
            KeyboardUtil.showSoftInput(heightEdit, activity);
        }
        // Field taps fall through without closing, and a rejected confirm has already returned
        // above.
        if (v.getId() == ResourceIds2.cancel || v.getId() == ResourceIds2.ratio_confirm) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // ratioEntity must be supplied through newInstance, because its width and height are
            // read below to fill the fields.
            ratioEntity = getArguments().getParcelable("key_ratio_entity");
        }
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.dialog_ratio, null);
        view.findViewById(ResourceIds2.cancel).setOnClickListener(this);
        view.findViewById(ResourceIds2.ratio_confirm).setOnClickListener(this);
        widthEdit = view.findViewById(ResourceIds2.edit_width);
        heightEdit = view.findViewById(ResourceIds2.edit_height);
        widthEdit.setOnClickListener(this);
        heightEdit.setOnClickListener(this);
        ratioHint = view.findViewById(ResourceIds2.ratio_hint);
        widthEdit.setText(String.valueOf(ratioEntity.getWidth()));
        heightEdit.setText(String.valueOf(ratioEntity.getHeight()));
        ratioHint.setVisibility(View.GONE);
        // After 300 ms, moves the cursor to the end of the width text and opens the keyboard
        // there.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                widthEdit.setSelection(widthEdit.getText().length());
                KeyboardUtil.showSoftInput(widthEdit, activity);
            }
        }, 300);
        return view;
    }

    /**
     * Accepts the pair only when both values lie in 0.5 to 2.0 inclusive: 1.5 and 1 pass, while 3
     * and 1 fail because 3 exceeds 2.0. On failure it makes the hint visible, and nothing in this
     * class hides the hint again.
     */
    private boolean isRatioValid(float widthRatio, float heightRatio) {
        boolean valid = false;
        if (widthRatio > 2.0f || widthRatio < 0.5f
                || heightRatio > 2.0f || heightRatio < 0.5f) {
            ratioHint.setVisibility(View.VISIBLE);
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return DrawableHelper.roundRect(Color.WHITE, DensityUtil.dp2px(activity, 4.0f));
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER_VERTICAL;
    }
}
