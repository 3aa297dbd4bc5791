/*
 * Wires the sticker editing controls around stickerView: undo and redo for the current sticker, an
 * opacity slider, and a two-tab menu that switches the view's touch mode. All three panels consume
 * touches so they do not fall through to views beneath, and setPanelsVisible shows or hides them
 * together.
 */
package editor.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.BottomMenu;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;

import app.file.TabStyler;
import app.resources.ResourceIds2;

import listener.SeekBarListener;

public class StickerBottomBar implements View.OnClickListener {

    private PhotoEditorActivity activity;
    private StickerView stickerView;
    private ViewGroup topPanel, sliderPanel, menuPanel;
    private ImageView undoButton, redoButton;
    private CustomSeekBar opacitySeekBar;
    private TextView opacityText;
    private BottomMenu tabFirst, tabSecond;

    public StickerBottomBar(PhotoEditorActivity activity, View parentView, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
        topPanel = (ViewGroup) parentView.findViewById(ResourceIds2.sticker_top_layout);
        // Returning true consumes every touch on the panel so none reaches anything beneath it.
        topPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        undoButton = (ImageView) topPanel.findViewById(ResourceIds2.btn_undo);
        undoButton.setOnClickListener(this);
        redoButton = (ImageView) topPanel.findViewById(ResourceIds2.btn_redo);
        redoButton.setOnClickListener(this);

        sliderPanel = (ViewGroup) parentView.findViewById(ResourceIds2.sticker_seekbar_layout);
        sliderPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        opacitySeekBar = (CustomSeekBar) sliderPanel.findViewById(ResourceIds2.opacity_seekbar);
        // Seeded from the view's opacity before the listener is attached, so this first
        // setProgress cannot write back to stickerView.
        opacitySeekBar.setProgress(stickerView.getOpacity());
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int percent, boolean fromUser) {
                // opacityText is assigned a few lines below, before any later progress change can
                // reach this listener.
                opacityText.setText(String.valueOf(percent));
                StickerBottomBar.this.stickerView.setOpacity(percent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        opacityText = (TextView) sliderPanel.findViewById(ResourceIds2.opacity_text);

        menuPanel = (ViewGroup) parentView.findViewById(ResourceIds2.sticker_menu_layout);
        menuPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tabFirst = (BottomMenu) menuPanel.findViewById(ResourceIds2.menu_first);
        tabFirst.setOnClickListener(this);
        tabSecond = (BottomMenu) menuPanel.findViewById(ResourceIds2.menu_second);
        tabSecond.setOnClickListener(this);
        // The first tab starts selected, matching the touch mode 0 that onClick pairs with it.
        TabStyler.setSelected(this.activity, tabFirst, true);
        TabStyler.setSelected(this.activity, tabSecond, false);
    }

    public boolean isMenuShown() {
        // isShown is false if menuPanel or any ancestor is not visible, or if it is not attached
        // to a window.
        return this.menuPanel != null && this.menuPanel.isShown();
    }

    public void setPanelsVisible(boolean isVisible) {
        // 0 is View.VISIBLE and 8 is View.GONE.
        int visibility = isVisible ? 0 : 8;
        topPanel.setVisibility(visibility);
        sliderPanel.setVisibility(visibility);
        menuPanel.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        StickerItem item;
        if (vid == ResourceIds2.menu_first) {
            TabStyler.setSelected(this.activity, tabFirst, true);
            TabStyler.setSelected(this.activity, tabSecond, false);
            // Tab one sets touch mode 0 and tab two mode 1; the tab styling and the mode always
            // change together.
            stickerView.setTouchMode(0);
        } else if (vid == ResourceIds2.menu_second) {
            TabStyler.setSelected(this.activity, tabFirst, false);
            TabStyler.setSelected(this.activity, tabSecond, true);
            stickerView.setTouchMode(1);
        } else if (vid == ResourceIds2.btn_undo) {
            item = stickerView.getCurrentSticker();
            // Undo and redo act on whichever sticker is current and do nothing if there is none;
            // invalidate redraws the view with the changed sticker.
            if (item != null) {
                item.undo();
                stickerView.invalidate();
            }
        } else if (vid == ResourceIds2.btn_redo) {
            item = stickerView.getCurrentSticker();
            if (item != null) {
                item.redo();
                stickerView.invalidate();
            }
        }
    }
}
