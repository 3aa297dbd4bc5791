/*
 * Runs the bottom controls for the current collage sticker: an opacity seek bar and a button row
 * for crop, background, blend and filter. Each sub-panel (StickerMenuController, CollageTabPanel,
 * CollageFilterPanel) is created on first use and, while open, takes the place of the opacity bar
 * and buttons. handleBack closes whichever layer is on top. setPanelVisible either reopens a
 * sub-panel left open or closes all of them. Opacity is 0 to 100 on the bar and is converted to
 * and from the sticker's 0 to 255 alpha.
 */
package app.collage.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.file.ImageNavigator;
import listener.SeekBarListener;
import app.resources.ResourceIds2;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;

public class CollageToolController implements View.OnClickListener, SeekBarListener, StickerMenuListener {

    private CollageActivity activity;
    private StickerView stickerView;
    private LinearLayout rootLayout;
    private View seekBarPanel;
    private View buttonPanel;
    private CustomSeekBar opacitySeekBar;
    private TextView opacityText;
    private StickerMenuController menuController;
    private CollageTabPanel tabPanel;
    private CollageFilterPanel filterPanel;

    public CollageToolController(CollageActivity activity, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
        rootLayout = (LinearLayout) activity.findViewById(ResourceIds2.bottom_bar);
        seekBarPanel = activity.findViewById(ResourceIds2.sticker_opacity_layout);
        buttonPanel = activity.findViewById(ResourceIds2.sticker_menu);
        buttonPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consume touches so they don't reach the views below the panel
                return true;
            }
        });
        opacitySeekBar = (CustomSeekBar) seekBarPanel.findViewById(ResourceIds2.sticker_opacity_seek_bar);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        opacityText = (TextView) seekBarPanel.findViewById(ResourceIds2.sticker_opacity_text);
        buttonPanel.findViewById(ResourceIds2.sticker_crop).setOnClickListener(this);
        buttonPanel.findViewById(ResourceIds2.sticker_background).setOnClickListener(this);
        buttonPanel.findViewById(ResourceIds2.sticker_blend).setOnClickListener(this);
        buttonPanel.findViewById(ResourceIds2.sticker_filter).setOnClickListener(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public boolean isButtonPanelShown() {
        return buttonPanel != null && buttonPanel.isShown();
    }

    /**
     * Checks in a fixed order (background menu, blend tabs, filter panel, then the button row) and
     * closes only the first one that is open. It returns false only when none is showing, so the
     * caller can do its own back handling. A blend panel with a pending back takes the press
     * without closing.
     */
    public boolean handleBack() {
        if (menuController != null && menuController.isVisible()) {
            toggleBackgroundPanel(false);
            return true;
        } else if (tabPanel != null && tabPanel.isPanelVisible()) {
            if (tabPanel.hasPendingBack()) {
                return true;
            }
            toggleBlendPanel(false);
            return true;
        } else if (filterPanel != null && filterPanel.isPanelShown()) {
            toggleFilterPanel(false);
            return true;
        } else if (!isButtonPanelShown()) {
            return false;
        } else {
            setPanelVisible(false);
            // Closing the button row also clears the current sticker.
            stickerView.setCurrentSticker(null);
            return true;
        }
    }

    public void setPanelVisible(boolean visible) {
        if (visible) {
            StickerItem current = stickerView.getCurrentSticker();
            if (current != null) {
                // Alpha 0 to 255 becomes a percentage with truncation: alpha 128 gives 128 / 255 *
                // 100 = 50.2, shown as 50.
                opacitySeekBar.setProgress((int) ((((float) current.getAlpha()) / 255.0f) * 100.0f));
            }
            // A blend or filter panel left open is reopened for the newly current sticker. The
            // early return keeps the opacity bar and buttons hidden.
            if (tabPanel != null && tabPanel.isPanelVisible()) {
                toggleBlendPanel(true);
                return;
            } else if (filterPanel != null && filterPanel.isPanelShown()) {
                toggleFilterPanel(true);
                return;
            }
        } else {
            // The edit menu closes too, so after a remove or flip the bottom bar comes back.
            if (menuController != null && menuController.isVisible()) {
                toggleBackgroundPanel(false);
            }
            if (tabPanel != null && tabPanel.isPanelVisible()) {
                toggleBlendPanel(false);
            }
            if (filterPanel != null && filterPanel.isPanelShown()) {
                toggleFilterPanel(false);
            }
        }
        int panelVisibility = visible ? View.VISIBLE : View.GONE;
        seekBarPanel.setVisibility(panelVisibility);
        buttonPanel.setVisibility(panelVisibility);
    }

    /**
     * A true argument opens the background menu and hides the bottom bar, opacity bar and buttons;
     * false restores them. The menu controller is made on first use with this object as its
     * listener.
     */
    public void toggleBackgroundPanel(boolean hide) {
        int visibility = hide ? View.GONE : View.VISIBLE;
        rootLayout.setVisibility(visibility);
        seekBarPanel.setVisibility(visibility);
        buttonPanel.setVisibility(visibility);
        if (menuController == null) {
            menuController = new StickerMenuController(activity, stickerView, this);
        }
        menuController.setPanelVisible(hide);
        // Also switches the sticker view into or out of background mode, matching the menu.
        stickerView.setBackgroundMode(hide);
    }

    public void toggleBlendPanel(boolean hide) {
        // Created on first use. As with the other toggles, true hides the opacity bar and buttons
        // and shows the sub-panel.
        if (tabPanel == null) {
            tabPanel = new CollageTabPanel(activity, stickerView);
        }
        int visibility = hide ? View.GONE : View.VISIBLE;
        seekBarPanel.setVisibility(visibility);
        buttonPanel.setVisibility(visibility);
        tabPanel.setPanelVisible(hide);
    }

    public void toggleFilterPanel(boolean hide) {
        // The filter panel is built on first open, so its view lookups and filter loading happen
        // only then.
        if (filterPanel == null) {
            filterPanel = new CollageFilterPanel(activity, stickerView);
        }
        int visibility = hide ? View.GONE : View.VISIBLE;
        seekBarPanel.setVisibility(visibility);
        buttonPanel.setVisibility(visibility);
        // Opening reads the current sticker's filter, so there must be a current sticker.
        filterPanel.setPanelVisible(hide);
    }

    @Override
    public void onClick(View v) {
        StickerItem current = stickerView.getCurrentSticker();
        // All four buttons act on the current sticker, so nothing happens without one.
        if (current == null) {
            return;
        }
        int id = v.getId();
        if (id == ResourceIds2.sticker_crop) {
            // Crop is started on the sticker's file path with request code 97.
            ImageNavigator.startCrop(activity, current.getPath(), 97);
        } else if (id == ResourceIds2.sticker_background) {
            toggleBackgroundPanel(true);
        } else if (id == ResourceIds2.sticker_blend) {
            toggleBlendPanel(true);
        } else if (id == ResourceIds2.sticker_filter) {
            toggleFilterPanel(true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label follows every change, including setProgress calls made from setPanelVisible.
        opacityText.setText(String.valueOf(progress));
        // Only user drags write the alpha, so syncing the bar from a sticker leaves the sticker
        // alone. Progress 50 gives 50 * 255 / 100 = 127.5, truncated to 127.
        if (fromUser && stickerView.getCurrentSticker() != null) {
            stickerView.getCurrentSticker().setAlpha((int) ((((float) progress) * 255.0f) / 100.0f));
            stickerView.invalidate();
        }
    }
}
