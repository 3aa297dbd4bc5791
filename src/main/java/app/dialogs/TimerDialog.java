/*
 * Lets the user choose a timer length in minutes: off (0), 30, 60, unlimited (-1), or a custom
 * number typed into a text field. selectedMinutes holds the pending value and starts from
 * Config.timerValue. Preset taps set it and redraw the checks with updateColor, while typing or
 * tapping the custom item marks the custom check. The positive button reads the custom field when
 * custom is marked, rejects zero or unparsable text with a toast, then dismisses and passes the
 * minutes to the listener; the negative button only dismisses.
 */
package app.dialogs;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.base.BaseDialog;

import com.prisario.gallery.module.theme.view.ColorImageView;

import common.ToastUtil;
import app.gallery.util.Config;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.resources.ViewIds;
import theme.ThemeManager;

public class TimerDialog extends BaseDialog implements View.OnClickListener, TextWatcher {
    
    /**
     * Interface for timer selection callback
     */
    public interface ColorListener {
        void onColorSelected(int minutes);
    }
    
    private final ColorListener colorListener;
    /**
     * Check views for the five options; updateColor marks exactly one of them.
     */
    private ColorImageView btnOff;
    private ColorImageView btn30;
    private ColorImageView btn60;
    private ColorImageView btnUnlimited;
    private ColorImageView btnCustom;
    private EditText etNumber;
    
    /**
     * Minutes for the pending choice: 0 means off, -1 unlimited, 30 or 60 the presets, and any
     * other value is shown as custom.
     */
    private int selectedMinutes;

    public TimerDialog(Context context, ColorListener colorListener) {
        super(context);
        this.colorListener = colorListener;
    }
    
    /**
     * Only switches the checks. selectedMinutes is left unchanged here and is replaced from the
     * text field on confirm.
     */
    private void onCustomSelected() {
        clearSelection();
        btnCustom.setSelected(true);
    }
    
    private void updateColor() {
        clearSelection();
        ColorImageView selectedView;
        // Example: 45 matches no case and marks btnCustom; -1 marks btnUnlimited.
        switch (selectedMinutes) {
            case -1:
                selectedView = btnUnlimited;
                break;
            case 0:
                selectedView = btnOff;
                break;
            case 30:
                selectedView = btn30;
                break;
            case 60:
                selectedView = btn60;
                break;
            default:
                selectedView = btnCustom;
                break;
        }
        selectedView.setSelected(true);
    }
    
    private void clearSelection() {
        btnOff.setSelected(false);
        btn30.setSelected(false);
        btn60.setSelected(false);
        btnCustom.setSelected(false);
        btnUnlimited.setSelected(false);
    }

    @Override
    public void afterTextChanged(Editable s) {
        onCustomSelected();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected View createContentView() {
        // Create the timer selection view
        View view = LayoutInflater.from(context).inflate(LayoutRes.dialog_timer, null);
        
        // Set click listeners
        view.findViewById(ViewIds.timer_off_item).setOnClickListener(this); // Off
        view.findViewById(ViewIds.timer_30_item).setOnClickListener(this);
        view.findViewById(ViewIds.timer_60_item).setOnClickListener(this);
        view.findViewById(ViewIds.timer_unlimited_item).setOnClickListener(this); // Unlimited
        view.findViewById(ViewIds.timer_custom_item).setOnClickListener(this); // Custom
        view.findViewById(ViewIds.dialog_button_positive).setOnClickListener(this); // Set
        view.findViewById(ViewIds.dialog_button_negative).setOnClickListener(this); // Cancel
        
        btnOff = (ColorImageView) view.findViewById(ViewIds.timer_off_check);
        btn30 = (ColorImageView) view.findViewById(ViewIds.timer_30_check);
        btn60 = (ColorImageView) view.findViewById(ViewIds.timer_60_check);
        btnUnlimited = (ColorImageView) view.findViewById(ViewIds.timer_unlimited_check);
        btnCustom = (ColorImageView) view.findViewById(ViewIds.timer_custom_check);
        etNumber = (EditText) view.findViewById(ViewIds.timer_custom_input);
        
        // Set highlight color based on theme
        int highlightColor;
        // Dark themes use the alternate highlight color for selected text in the field.
        if (ThemeManager.getInstance().getTheme().isDark()) {
            highlightColor = etNumber.getResources().getColor(ColorIds.highlight_alternate);
        } else {
            highlightColor = etNumber.getResources().getColor(ColorIds.highlight_default);
        }
        etNumber.setHighlightColor(highlightColor);
        etNumber.addTextChangedListener(this);
        
        // Get current timer value from config
        selectedMinutes = Config.timerValue;
        updateColor();
        
        // Handle custom input
        if (btnCustom.isSelected()) {
            etNumber.setText(String.valueOf(selectedMinutes));
            etNumber.setSelectAllOnFocus(true);
        }
        
        return view;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ViewIds.timer_off_item) {
            selectedMinutes = 0; // Off
        } else if (viewId == ViewIds.timer_30_item) {
            selectedMinutes = 30;
        } else if (viewId == ViewIds.timer_60_item) {
            selectedMinutes = 60;
        } else if (viewId == ViewIds.timer_unlimited_item) {
            selectedMinutes = -1; // Unlimited
        } else if (viewId == ViewIds.timer_custom_item) {
            // Returns without calling updateColor, so the previous selectedMinutes cannot pull the
            // check back to a preset.
            onCustomSelected(); // Custom
            return;
        } else if (viewId == ViewIds.dialog_button_positive) {
            // Set timer
            int minutes = 0;
            if (btnCustom.isSelected()) {
                try {
                    // Unparsable text leaves minutes at 0, which the check below turns into the
                    // invalid-input toast, and the dialog stays open.
                    minutes = Integer.parseInt(etNumber.getText().toString());
                } catch (Exception e) {
                }
                if (minutes == 0) {
                    ToastUtil.show(context, StringIds.timer_invalid_input);
                    return;
                }
                // Example: the text "45" gives 45 minutes. A preset choice skips this block and
                // keeps its own value, such as 30.
                selectedMinutes = minutes;
            }
            dismiss();
            if (colorListener != null) {
                colorListener.onColorSelected(selectedMinutes);
            }
            return;
        } else if (viewId == ViewIds.dialog_button_negative) {
            // Cancel
            dismiss();
            return;
        } else {
            return;
        }
        // Reached only after one of the four preset taps.
        updateColor();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
