/*
 * Lets the user type a crop width and height, checks both against the crop view's minimum and the
 * given maximum, and passes accepted values to the listener. onCreateView fills both fields with
 * the initial size and adds a text watcher to each. When the crop view has a fixed aspect ratio,
 * editing one field rewrites the other. onClick opens the keyboard for a tapped field, validates
 * on confirm, and closes on cancel or on an accepted confirm. cropView is only read here, for its
 * minimum sizes, its ratio flag and its ratio.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.base.activity.BaseDialog;
import com.prisario.photoeditor.view.crop.CropImageView;

import app.file.DrawableHelper;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.LayoutRes;
import common.KeyboardUtil;
import common.ToastUtil;

public class CropSizeDialog extends BaseDialog implements View.OnClickListener {

    public interface OnSizeSelectedListener {
        void onSizeSelected(int width, int height);
    }

    private AppCompatEditText widthEdit, heightEdit;
    private CropImageView cropView;
    /**
     * The maximums bound the confirm check, and the initial values are what the fields first show.
     */
    private int maxWidth, maxHeight, initialWidth, initialHeight;
    // Set while one field updates the other, so the two watchers do not feed back into each other
    private boolean widthEditing, heightEditing;
    private OnSizeSelectedListener listener;

    public CropSizeDialog(int maxWidth, int maxHeight, int initialWidth, int initialHeight, CropImageView cropView) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.initialWidth = initialWidth;
        this.initialHeight = initialHeight;
        this.cropView = cropView;
    }

    @Override
    public void dismiss() {
        // Hides the keyboard through widthEdit before closing, which relies on onCreateView having
        // already assigned it.
        KeyboardUtil.hideSoftInput(widthEdit, activity);
        super.dismiss();
    }

    public void setListener(OnSizeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds2.edit_width) {
            widthEdit.setSelection(widthEdit.getText().length());
            KeyboardUtil.showSoftInput(widthEdit, activity);
        } else if (v.getId() == ResourceIds2.edit_height) {
            heightEdit.setSelection(heightEdit.getText().length());
            KeyboardUtil.showSoftInput(heightEdit, activity);
        } else if (v.getId() == ResourceIds2.size_confirm) {
            // Both values default to 0. If parsing throws, whatever was parsed before the failure
            // is kept, so a blank height field leaves height at 0 while width keeps its parsed
            // value.
            int width = 0, height = 0;
            try {
                width = Integer.parseInt(widthEdit.getText().toString());
                height = Integer.parseInt(heightEdit.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Both bounds are inclusive: with a minimum of 50 and a maximum of 1080, the values 50
            // and 1080 pass and 49 fails. A failed check shows a toast with the range written as
            // min*max, for example 50*1080. It then returns before dismiss, so the dialog stays
            // open.
            if (width > maxWidth || width < cropView.getMinCropWidth()) {
                Context context = activity;
                ToastUtil.show(context, context.getString(ResourceIds3.width_range_tip, cropView.getMinCropWidth() + "*" + maxWidth));
                return;
            } else if (height > maxHeight || height < cropView.getMinCropHeight()) {
                Context context2 = activity;
                ToastUtil.show(context2, context2.getString(ResourceIds3.height_range_tip, cropView.getMinCropHeight() + "*" + maxHeight));
                return;
            }
            if (listener != null) {
                listener.onSizeSelected(width, height);
            }
        }
        // Reached on cancel, or on a confirm that passed both checks. Taps on either field fall
        // through here without closing.
        if (v.getId() == ResourceIds2.size_cancel || v.getId() == ResourceIds2.size_confirm) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.dialog_crop_size, null);
        widthEdit = view.findViewById(ResourceIds2.edit_width);
        heightEdit = view.findViewById(ResourceIds2.edit_height);
        widthEdit.setText(String.valueOf(initialWidth));
        heightEdit.setText(String.valueOf(initialHeight));
        widthEdit.setOnClickListener(this);
        heightEdit.setOnClickListener(this);
        widthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The flag stays raised for the whole body. The setText below triggers the height
                // watcher synchronously, and that watcher sees the flag and does not write back
                // into this field.
                widthEditing = true;
                String widthStr = s.toString().trim();
                // A cleared field counts as 0, so clearing the width sets the height to 0 under a
                // fixed ratio.
                if (widthStr.length() == 0) {
                    widthStr = "0";
                }
                if (cropView.isFixedAspectRatio() && !heightEditing) {
                    Pair<Float, Float> ratio = cropView.getAspectRatio();
                    float ratioVal = (float) ratio.first / ratio.second;
                    // Divides the width by the width/height ratio and rounds to the nearest
                    // integer. At 16:9, width 1600 gives 1600 / 1.777… + 0.5 = 900.5, stored as
                    // 900.
                    heightEdit.setText(String.valueOf((int) (Integer.parseInt(widthStr) / ratioVal + 0.5f)));
                }
                widthEditing = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        heightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                heightEditing = true;
                String heightStr = s.toString().trim();
                if (heightStr.length() == 0) {
                    heightStr = "0";
                }
                if (cropView.isFixedAspectRatio() && !widthEditing) {
                    Pair<Float, Float> ratio = cropView.getAspectRatio();
                    float ratioVal = (float) ratio.first / ratio.second;
                    // This is the inverse of the width watcher. At 16:9, height 900 gives 900 ×
                    // 1.777… + 0.5 ≈ 1600.5, stored as 1600.
                    widthEdit.setText(String.valueOf((int) (Integer.parseInt(heightStr) * ratioVal + 0.5f)));
                }
                heightEditing = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        view.findViewById(ResourceIds2.size_cancel).setOnClickListener(this);
        view.findViewById(ResourceIds2.size_confirm).setOnClickListener(this);
        // After 300 ms, moves the cursor to the end of the width text and opens the keyboard on
        // that field.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                widthEdit.setSelection(widthEdit.getText().length());
                KeyboardUtil.showSoftInput(widthEdit, activity);
            }
        }, 300);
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
