/*
 * Lets the user pick one of three overlay modes, numbered 0 to 2, and saves the choice in
 * ConfigManager. The pending choice starts from the stored mode in the constructor and lives in
 * selectedOverlay. Item taps change it and redraw the check marks through updateSelection. The
 * positive button writes it back, reports the mode's display name to the listener and closes,
 * while the negative button closes without saving.
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.base.BaseDialog;

import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;

import app.player.ConfigManager;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public class OverlayChoiceDialog extends BaseDialog implements View.OnClickListener {

    private final OverlayChoiceListener overlayChoiceListener;
    /**
     * Pending mode index: 0, 1 or 2 for the first, second and third item. It is persisted only
     * when the positive button is pressed.
     */
    private int selectedOverlay;

    public interface OverlayChoiceListener {
        void onOptionSelected(String option);
    }

    private ColorImageView firstOption;
    private ColorImageView secondOption;
    private ColorImageView thirdOption;

    public OverlayChoiceDialog(Context context, OverlayChoiceListener overlayChoiceListener) {
        super(context);
        this.overlayChoiceListener = overlayChoiceListener;
        this.selectedOverlay = ConfigManager.getInstance().getOverlayMode();
    }

    /**
     * Depends on the check views fetched in createContentView, so it must not run before that.
     * Example: mode 1 clears all three views and then marks secondOption as selected and
     * theme-colored; a value outside 0..2 leaves all three cleared.
     */
    private void updateSelection() {
        clearSelection();
        ColorImageView selectedView;
        switch (selectedOverlay) {
            case 2:
                selectedView = thirdOption;
                break;
            case 1:
                selectedView = secondOption;
                break;
            case 0:
                selectedView = firstOption;
                break;
            default:
                return;
        }
        selectedView.setSelected(true);
        selectedView.setThemeColorEnabled(true);
    }

    private void clearSelection() {
        firstOption.setSelected(false);
        secondOption.setSelected(false);
        thirdOption.setSelected(false);
        firstOption.setThemeColorEnabled(false);
        secondOption.setThemeColorEnabled(false);
        thirdOption.setThemeColorEnabled(false);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(LayoutRes.dialog_overlay_choice, null);
        view.findViewById(ViewIds.overlay_first_item).setOnClickListener(this);
        view.findViewById(ViewIds.overlay_second_item).setOnClickListener(this);
        view.findViewById(ViewIds.overlay_third_item).setOnClickListener(this);
        view.findViewById(ViewIds.dialog_button_positive).setOnClickListener(this);
        view.findViewById(ViewIds.dialog_button_negative).setOnClickListener(this);
        firstOption = (ColorImageView) view.findViewById(ViewIds.overlay_first_check);
        secondOption = (ColorImageView) view.findViewById(ViewIds.overlay_second_check);
        thirdOption = (ColorImageView) view.findViewById(ViewIds.overlay_third_check);
        updateSelection();
        return view;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ViewIds.overlay_first_item) {
            selectedOverlay = 0;
        } else if (viewId == ViewIds.overlay_second_item) {
            selectedOverlay = 1;
        } else if (viewId == ViewIds.overlay_third_item) {
            selectedOverlay = 2;
        } else if (viewId == ViewIds.dialog_button_positive) {
            // The mode is saved before the listener runs, so the listener already sees the new
            // value in ConfigManager.
            ConfigManager.getInstance().setOverlayMode(selectedOverlay);
            if (overlayChoiceListener != null) {
                // selectedOverlay indexes VideoOverlayView.OVERLAY_NAME_IDS directly, so it must
                // lie within that array's bounds.
                overlayChoiceListener.onOptionSelected(context.getString(VideoOverlayView.OVERLAY_NAME_IDS[selectedOverlay]));
            }
            dismiss();
            return;
        } else if (viewId == ViewIds.dialog_button_negative) {
            dismiss();
            return;
        } else {
            return;
        }
        // Reached only after one of the three item taps, because the button branches return early.
        updateSelection();
    }
}
