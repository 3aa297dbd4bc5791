/*
 * Lets the user pick one of six theme colors, starting from the index stored in AppSettings.
 * Tapping a swatch row only moves the check mark through selectedIndex and updateSelection, and
 * nothing is saved yet. OK writes the index back to AppSettings and hands the callback a display
 * name looked up by that index. Cancel closes without saving, so the stored index stays as it was.
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.base.BaseDialog;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import app.gallery.util.AppSettings;

import slide.SlideController;

public class ColorPickerDialog extends BaseDialog implements View.OnClickListener {
    private final ColorListener callback;
    private ColorImageView swatchFifth;
    /**
     * Position 0 to 5 of the chosen swatch; read from AppSettings in the constructor and changed
     * only by the swatch rows in onClick.
     */
    private int selectedIndex;
    private ColorImageView swatchFirst;
    private ColorImageView swatchFourth;
    private ColorImageView swatchSecond;
    private ColorImageView swatchSixth;
    private ColorImageView swatchThird;

    public ColorPickerDialog(Context context, ColorListener listener) {
        super(context);
        this.callback = listener;
        this.selectedIndex = AppSettings.getInstance().getColorIndex();
    }

    /**
     * Clears all six marks, then marks the one at selectedIndex; an index outside 0 to 5 leaves
     * every swatch unmarked. The swatch fields must already be filled by onCreateView.
     */
    private void updateSelection() {
        this.clearSelection();
        switch (this.selectedIndex) {
            case 0: {
                this.swatchFirst.setSelected(true);
                break;
            }
            case 1: {
                this.swatchSecond.setSelected(true);
                break;
            }
            case 2: {
                this.swatchThird.setSelected(true);
                break;
            }
            case 3: {
                this.swatchFourth.setSelected(true);
                break;
            }
            case 4: {
                this.swatchFifth.setSelected(true);
                break;
            }
            case 5: {
                this.swatchSixth.setSelected(true);
                break;
            }
        }
    }

    private void clearSelection() {
        this.swatchFirst.setSelected(false);
        this.swatchSecond.setSelected(false);
        this.swatchThird.setSelected(false);
        this.swatchFourth.setSelected(false);
        this.swatchFifth.setSelected(false);
        this.swatchSixth.setSelected(false);
    }

    @Override
    protected View onCreateView() {
        // Click listeners go on the whole row layouts, while the selected state is shown on the
        // separate check views looked up below.
        View root = LayoutInflater.from(this.context).inflate(LayoutRes.dialog_color_picker, null);
        root.findViewById(ResourceIds2.color_1_layout).setOnClickListener(this);
        root.findViewById(ResourceIds2.color_2_layout).setOnClickListener(this);
        root.findViewById(ResourceIds2.color_3_layout).setOnClickListener(this);
        root.findViewById(ResourceIds2.color_4_layout).setOnClickListener(this);
        root.findViewById(ResourceIds2.color_5_layout).setOnClickListener(this);
        root.findViewById(ResourceIds2.color_6_layout).setOnClickListener(this);
        root.findViewById(ResourceIds2.dialog_ok).setOnClickListener(this);
        root.findViewById(ResourceIds2.dialog_cancel).setOnClickListener(this);
        this.swatchFirst = (ColorImageView) root.findViewById(ResourceIds2.color_1_check);
        this.swatchSecond = (ColorImageView) root.findViewById(ResourceIds2.color_2_check);
        this.swatchThird = (ColorImageView) root.findViewById(ResourceIds2.color_3_check);
        this.swatchFourth = (ColorImageView) root.findViewById(ResourceIds2.color_4_check);
        this.swatchFifth = (ColorImageView) root.findViewById(ResourceIds2.color_5_check);
        this.swatchSixth = (ColorImageView) root.findViewById(ResourceIds2.color_6_check);
        // Shows the stored color as checked when the dialog first opens; it must come after the
        // swatch fields are assigned.
        this.updateSelection();
        return root;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.color_1_layout) {
            this.selectedIndex = 0;
            this.updateSelection();
        } else if (id == ResourceIds2.color_2_layout) {
            this.selectedIndex = 1;
            this.updateSelection();
        } else if (id == ResourceIds2.color_3_layout) {
            this.selectedIndex = 2;
            this.updateSelection();
        } else if (id == ResourceIds2.color_4_layout) {
            this.selectedIndex = 3;
            this.updateSelection();
        } else if (id == ResourceIds2.color_5_layout) {
            this.selectedIndex = 4;
            this.updateSelection();
        } else if (id == ResourceIds2.color_6_layout) {
            this.selectedIndex = 5;
            this.updateSelection();
        } else if (id == ResourceIds2.dialog_ok) {
            // Example: after tapping the third row selectedIndex is 2, so 2 is saved and the
            // callback receives the string behind SlideController.titleIds[2].
            AppSettings.getInstance().setColorIndex(this.selectedIndex);
            if (this.callback != null) {
                this.callback.onColorSelected(this.context.getString(SlideController.titleIds[this.selectedIndex]));
            }
            this.dismiss();
        } else if (id == ResourceIds2.dialog_cancel) {
            this.dismiss();
        }
    }

    /**
     * Receives the display name of the confirmed color, not its index.
     */
    public interface ColorListener {
        void onColorSelected(String colorName);
    }
}
