/*
 * Builds one tappable text row per blend mode and keeps the current sticker's mode marked among
 * them. A tap writes the chosen mode to the current sticker, redraws, and re-marks the rows;
 * refresh does the marking whenever the page becomes visible.
 */
package app.collage.panel;

import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;

import app.pages.ViewPagerPage;
import app.resources.R;
import util.DensityUtil;

/**
 * Second page of the collage sticker's blend panel: how the current sticker mixes with the
 * collage under it (normal, multiply, screen, overlay, darken, lighten, add).
 */
public class BackgroundPagePanel extends ViewPagerPage implements View.OnClickListener {
    /**
     * Index-aligned with NAMES. null is the normal entry, so a sticker with no blend mode matches
     * the first row in refresh.
     */
    private static final PorterDuff.Mode[] MODES = {
            null, PorterDuff.Mode.MULTIPLY, PorterDuff.Mode.SCREEN, PorterDuff.Mode.OVERLAY,
            PorterDuff.Mode.DARKEN, PorterDuff.Mode.LIGHTEN, PorterDuff.Mode.ADD
    };
    /**
     * Same length and order as MODES; each row uses one index into both arrays.
     */
    private static final int[] NAMES = {
            R.string.sticker_blend_normal, R.string.sticker_blend_multiply, R.string.sticker_blend_screen,
            R.string.sticker_blend_overlay, R.string.sticker_blend_darken, R.string.sticker_blend_lighten,
            R.string.sticker_blend_add
    };

    private final StickerView stickerView;
    private final LinearLayout modeList;

    public BackgroundPagePanel(CollageActivity activity, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
        // The page view is inflated without a parent and stored in ViewPagerPage's pageView.
        pageView = activity.getLayoutInflater().inflate(R.layout.sticker_blend_page, null);
        modeList = pageView.findViewById(R.id.blend_mode_list);
        int padding = DensityUtil.dp2px(activity, 12f);
        for (int i = 0; i < MODES.length; i++) {
            TextView item = new TextView(activity);
            item.setText(NAMES[i]);
            // The tag holds the index into MODES, which refresh and onClick read back.
            item.setTag(i);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(this);
            // Each row is as wide as its text and as tall as the list.
            modeList.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Shows the mode list while this tab is current and marks the sticker's blend mode. */
    public void setPanelVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the list's space in the layout.
        modeList.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            // Refreshing on show picks up a sticker that became current while the page was hidden.
            refresh();
        }
    }

    @Override
    public void refresh() {
        StickerItem item = stickerView.getCurrentSticker();
        // With no current sticker the mode is null, so the normal row is marked.
        PorterDuff.Mode mode = item == null ? null : item.getBlendMode();
        for (int i = 0; i < modeList.getChildCount(); i++) {
            View child = modeList.getChildAt(i);
            boolean selected = MODES[(Integer) child.getTag()] == mode;
            child.setSelected(selected);
            // Unmarked rows are dimmed to 0.6 alpha.
            child.setAlpha(selected ? 1f : 0.6f);
        }
    }

    @Override
    public void onClick(View v) {
        StickerItem item = stickerView.getCurrentSticker();
        if (item == null) {
            // With no current sticker a tap does nothing.
            return;
        }
        // Called before setBlendMode, so whatever it records is the state before the click.
        item.saveState();
        item.setBlendMode(MODES[(Integer) v.getTag()]);
        // Redraws the stickers and then re-marks the rows to match the new mode.
        stickerView.invalidate();
        refresh();
    }
}
