/*
 * Edits the text sticker currently selected in a StickerView through one pager page of controls:
 * four style buttons, three alignment buttons, flip, clear, two toggles, and four seek bars with
 * value labels. The constructor inflates and wires the views, then syncControls copies the
 * sticker's state into the buttons' selected flags and the seek bars' progress. A button click
 * builds a Runnable and hands it to applyChange, which runs it, redraws the sticker view and
 * resyncs the controls. When history is on, both paths bracket the edit with a StickerEditRecord
 * held in pendingHistory: button clicks around the Runnable, and seek bars from touch start to
 * touch stop.
 */
package photoeditor.sticker.panel;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import app.pages.ViewPagerPage;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import history.EditHistory;
import history.StickerEditRecord;

import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.sticker.StickerItem2;
import com.prisario.photoeditor.view.sticker.StickerView;

import common.TintColors;

import listener.SeekBarListener;

public class StickerOptionsPanel extends ViewPagerPage implements View.OnClickListener {

    private ImageView styleDefault;
    private ImageView styleOutline;
    private ImageView styleShadow;
    private ImageView styleBackground;

    private ImageView alignLeftButton;
    private ImageView alignCenterButton;
    private ImageView alignRightButton;
    private ImageView flipButton;
    private ImageView clearButton;
    private ImageView toggleButtonOne;
    private ImageView toggleButtonTwo;

    private CustomSeekBar seekBarOne;
    private CustomSeekBar seekBarTwo;
    private CustomSeekBar seekBarThree;
    private CustomSeekBar seekBarFour;

    private TextView valueTextOne;
    private TextView valueTextTwo;
    private TextView valueTextThree;
    private TextView valueTextFour;

    /**
     * Undo record that is open but not yet committed. It is shared by all four seek-bar listeners
     * and applyChange, and is reset to null once added to EditHistory.
     */
    private StickerEditRecord pendingHistory;
    /**
     * Set only by the constructor. When false, edits are applied without creating any
     * StickerEditRecord.
     */
    private boolean recordHistory;
    /**
     * Source of the sticker being edited. Every handler looks up getCurrentTextSticker() again
     * instead of caching it, so the controls follow whatever sticker is selected at that moment.
     */
    private final StickerView stickerView;

    /**
     * initViews must run before syncControls, because syncControls dereferences the view fields
     * that initViews assigns.
     */
    public StickerOptionsPanel(AppCompatActivity activity, StickerView stickerView, boolean recordH) {
        super(activity);
        this.stickerView = stickerView;
        this.recordHistory = recordH;
        initViews();
        syncControls();
    }

    /**
     * Pushes the current sticker's state into the controls. If no text sticker is selected it
     * returns at once, and the controls keep whatever state they last showed.
     */
    private void syncControls() {
        if (stickerView.getCurrentTextSticker() == null) {
            return;
        }
        StickerItem2 item = stickerView.getCurrentTextSticker();

        // Style codes map as 0 to default, 1 to outline, 3 to shadow and 2 to background, the same
        // mapping onClick uses. Any other value matches no case, so the style buttons keep their
        // previous selection.
        switch (item.getStyle()) {
            case 0:
                styleDefault.setSelected(true);
                styleOutline.setSelected(false);
                styleShadow.setSelected(false);
                styleBackground.setSelected(false);
                break;
            case 1:
                styleDefault.setSelected(false);
                styleOutline.setSelected(true);
                styleShadow.setSelected(false);
                styleBackground.setSelected(false);
                break;
            case 3:
                styleDefault.setSelected(false);
                styleOutline.setSelected(false);
                styleShadow.setSelected(true);
                styleBackground.setSelected(false);
                break;
            case 2:
                styleDefault.setSelected(false);
                styleOutline.setSelected(false);
                styleShadow.setSelected(false);
                styleBackground.setSelected(true);
                break;
        }

        // Only the three Layout.Alignment constants are handled. If none matches, the alignment
        // buttons are left as they were.
        Layout.Alignment alignment = item.getAlignment();
        if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            alignLeftButton.setSelected(true);
            alignCenterButton.setSelected(false);
            alignRightButton.setSelected(false);
        } else if (alignment == Layout.Alignment.ALIGN_CENTER) {
            alignLeftButton.setSelected(false);
            alignCenterButton.setSelected(true);
            alignRightButton.setSelected(false);
        } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
            alignLeftButton.setSelected(false);
            alignCenterButton.setSelected(false);
            alignRightButton.setSelected(true);
        }

        flipButton.setSelected(item.isFlipped());
        // Clear is shown selected only when both toggles are off. For example, toggleOne true and
        // toggleTwo false gives clear false and toggleOne true.
        clearButton.setSelected(!item.isToggleOne() && !item.isToggleTwo());
        toggleButtonOne.setSelected(item.isToggleOne());
        toggleButtonTwo.setSelected(item.isToggleTwo());
        seekBarOne.setProgress(item.getValueOne());
        // Labels are set directly from the item's values, so they match the sticker even though
        // they are also written by each listener's onProgressChanged.
        valueTextOne.setText(item.getValueOne() + "");
        seekBarTwo.setProgress(item.getValueTwo());
        valueTextTwo.setText(item.getValueTwo() + "");
        seekBarThree.setProgress(item.getValueThree());
        valueTextThree.setText(item.getValueThree() + "");
        seekBarFour.setProgress(item.getValueFour());
        valueTextFour.setText(item.getValueFour() + "");
    }

    private void initViews() {
        // pageView is the inherited page root. It is inflated without a parent here;
        // attach(ViewGroup) hands the parent to the superclass.
        pageView = activity.getLayoutInflater().inflate(LayoutRes.layout_sticker_options, null);

        styleDefault = pageView.findViewById(ResourceIds2.style_default);
        styleOutline = pageView.findViewById(ResourceIds2.style_outline);
        styleShadow = pageView.findViewById(ResourceIds2.style_shadow);
        styleBackground = pageView.findViewById(ResourceIds2.style_background);

        styleDefault.setOnClickListener(this);
        styleOutline.setOnClickListener(this);
        styleShadow.setOnClickListener(this);
        styleBackground.setOnClickListener(this);

        alignLeftButton = pageView.findViewById(ResourceIds2.align_left);
        alignCenterButton = pageView.findViewById(ResourceIds2.align_center);
        alignRightButton = pageView.findViewById(ResourceIds2.align_right);

        alignLeftButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);
        flipButton = pageView.findViewById(ResourceIds2.flip);

        clearButton = pageView.findViewById(ResourceIds2.clear);
        toggleButtonOne = pageView.findViewById(ResourceIds2.toggle_one);

        toggleButtonTwo = pageView.findViewById(ResourceIds2.toggle_two);

        flipButton.setOnClickListener(this);

        clearButton.setOnClickListener(this);
        toggleButtonOne.setOnClickListener(this);
        toggleButtonTwo.setOnClickListener(this);

        seekBarOne = pageView.findViewById(ResourceIds2.seek_bar_one);
        seekBarTwo = pageView.findViewById(ResourceIds2.seek_bar_two);
        seekBarThree = pageView.findViewById(ResourceIds2.seek_bar_three);

        seekBarFour = pageView.findViewById(ResourceIds2.seek_bar_four);
        valueTextOne = pageView.findViewById(ResourceIds2.value_text_one);
        valueTextTwo = pageView.findViewById(ResourceIds2.value_text_two);
        valueTextThree = pageView.findViewById(ResourceIds2.value_text_three);

        valueTextFour = pageView.findViewById(ResourceIds2.value_text_four);

        // Each seek bar follows the same three-step pattern. Touch start snapshots the sticker
        // into a new pendingHistory, every progress change edits the sticker live, and touch stop
        // commits one record for the whole drag.
        seekBarOne.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentTextSticker() != null) {
                    pendingHistory = new StickerEditRecord(stickerView.getCurrentTextSticker());
                    pendingHistory.recordBefore();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The pendingHistory null check skips the commit when the drag started with
                // history off or with no sticker selected, since no record was opened then.
                if (recordHistory && stickerView.getCurrentTextSticker() != null && pendingHistory != null) {
                    pendingHistory.recordAfter();
                    EditHistory.getInstance().addRecord(pendingHistory);
                    pendingHistory = null;
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label below is updated even when no sticker is selected, so the number
                // always tracks the bar's position.
                if (stickerView.getCurrentTextSticker() != null) {
                    stickerView.getCurrentTextSticker().setValueOne(progress).apply();
                    stickerView.invalidate();
                }
                valueTextOne.setText(progress + "");
            }
        });
        // Same start, stop and progress pattern as seekBarOne, but writing setValueTwo.
        seekBarTwo.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentTextSticker() != null) {
                    pendingHistory = new StickerEditRecord(stickerView.getCurrentTextSticker());
                    pendingHistory.recordBefore();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentTextSticker() != null && pendingHistory != null) {
                    pendingHistory.recordAfter();
                    EditHistory.getInstance().addRecord(pendingHistory);
                    pendingHistory = null;
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes the progress into the sticker's second value and redraws the sticker
                // view.
                if (stickerView.getCurrentTextSticker() != null) {
                    stickerView.getCurrentTextSticker().setValueTwo(progress);
                    stickerView.invalidate();
                }
                valueTextTwo.setText(progress + "");
            }
        });
        // Same start, stop and progress pattern as seekBarOne, but writing setValueThree.
        seekBarThree.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentTextSticker() != null) {
                    pendingHistory = new StickerEditRecord(stickerView.getCurrentTextSticker());
                    pendingHistory.recordBefore();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentTextSticker() != null && pendingHistory != null) {
                    pendingHistory.recordAfter();
                    EditHistory.getInstance().addRecord(pendingHistory);
                    pendingHistory = null;
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerView.getCurrentTextSticker() != null) {
                    stickerView.getCurrentTextSticker().setValueThree(progress).apply();
                    stickerView.invalidate();
                }
                valueTextThree.setText(progress + "");
            }
        });
        // Same start, stop and progress pattern as seekBarOne, but writing setValueFour.
        seekBarFour.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentTextSticker() != null) {
                    pendingHistory = new StickerEditRecord(stickerView.getCurrentTextSticker());
                    pendingHistory.recordBefore();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentTextSticker() != null && pendingHistory != null) {
                    pendingHistory.recordAfter();
                    EditHistory.getInstance().addRecord(pendingHistory);
                    pendingHistory = null;
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerView.getCurrentTextSticker() != null) {
                    stickerView.getCurrentTextSticker().setValueFour(progress).apply();
                    stickerView.invalidate();
                }
                valueTextFour.setText(progress + "");
            }
        });

        // White when idle, accent color when selected
        ColorStateList colorStateList = TintColors.createStateList(
                Color.WHITE,
                ContextCompat.getColor(activity, ColorIds.selected_tint)
        );
        // syncControls only flips selected flags, so this shared tint list is what visibly marks
        // the chosen style, alignment and toggle buttons.
        ImageViewCompat.setImageTintList(styleDefault, colorStateList);
        ImageViewCompat.setImageTintList(styleOutline, colorStateList);
        ImageViewCompat.setImageTintList(styleShadow, colorStateList);
        ImageViewCompat.setImageTintList(styleBackground, colorStateList);
        ImageViewCompat.setImageTintList(alignLeftButton, colorStateList);
        ImageViewCompat.setImageTintList(alignCenterButton, colorStateList);
        ImageViewCompat.setImageTintList(alignRightButton, colorStateList);
        ImageViewCompat.setImageTintList(flipButton, colorStateList);
        ImageViewCompat.setImageTintList(clearButton, colorStateList);
        ImageViewCompat.setImageTintList(toggleButtonOne, colorStateList);
        ImageViewCompat.setImageTintList(toggleButtonTwo, colorStateList);
    }

    // Runs the change, wrapping it in an undo record when history is being recorded
    public void applyChange(StickerItem2 item, Runnable runnable) {
        // Without history, the change is run and the sticker view is redrawn, with nothing
        // recorded.
        if (!recordHistory) {
            runnable.run();
            stickerView.invalidate();
        } else {
            // recordBefore must run before the Runnable and recordAfter after it. Otherwise both
            // snapshots would hold the same state and the undo entry would change nothing.
            pendingHistory = new StickerEditRecord(item);
            pendingHistory.recordBefore();
            runnable.run();
            stickerView.invalidate();
            pendingHistory.recordAfter();
            EditHistory.getInstance().addRecord(pendingHistory);
            pendingHistory = null;
        }
        // Resyncs so the buttons show the sticker's new state. For example, after clicking
        // outline, styleOutline becomes selected and the other style buttons become unselected.
        syncControls();
    }

    /**
     * Delegates to the page base class with no extra work.
     */
    @Override
    public void attach(ViewGroup parent) {
        super.attach(parent);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void refresh() {
        syncControls();
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing when no text sticker is selected.
        if (stickerView.getCurrentTextSticker() == null) {
            return;
        }
        // Captured as final so the anonymous Runnables below edit this exact item even if the
        // selection changes before they run.
        final StickerItem2 item = stickerView.getCurrentTextSticker();
        Runnable runnable;
        int id = v.getId();
        if (id == ResourceIds2.style_default) {
            // Clicking a style or alignment that is already selected returns early. This avoids
            // adding an undo record for a change that would do nothing.
            if (styleDefault.isSelected()) {
                return;
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    item.setStyle(0).apply();
                }
            };
        } else if (id == ResourceIds2.style_outline) {
            if (styleOutline.isSelected()) {
                return;
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    item.setStyle(1).apply();
                }
            };
        } else if (id == ResourceIds2.style_shadow) {
            if (styleShadow.isSelected()) {
                return;
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Shadow is style code 3, which matches the case 3 branch in syncControls.
                    item.setStyle(3).apply();
                }
            };
        } else if (id == ResourceIds2.style_background) {
            if (styleBackground.isSelected()) {
                return;
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Background is style code 2, which matches the case 2 branch in syncControls.
                    item.setStyle(2).apply();
                }
            };
        } else if (id == ResourceIds2.align_left) {
            if (alignLeftButton.isSelected()) {
                return;
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    // ALIGN_NORMAL is the value syncControls shows as the left alignment button.
                    item.setAlignment(Layout.Alignment.ALIGN_NORMAL).apply();
                }
            };
        } else if (id == ResourceIds2.align_center) {
            if (alignCenterButton.isSelected()) {
                return;
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    item.setAlignment(Layout.Alignment.ALIGN_CENTER).apply();
                }
            };
        } else if (id == ResourceIds2.align_right) {
            if (alignRightButton.isSelected()) {
                return;
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    // ALIGN_OPPOSITE is the value syncControls shows as the right alignment
                    // button.
                    item.setAlignment(Layout.Alignment.ALIGN_OPPOSITE).apply();
                }
            };
        } else if (id == ResourceIds2.flip) {
            // Flip has no selected-state guard. Each click inverts the current flag and adds its
            // own record, so two clicks give two undo entries that cancel out.
            runnable = new Runnable() {
                @Override
                public void run() {
                    item.setFlipped(!item.isFlipped());
                }
            };
        } else if (id == ResourceIds2.clear) {
            // Turns off both toggles. There is no guard here, so clicking clear when both toggles
            // are already off still runs applyChange and records an entry.
            runnable = new Runnable() {
                @Override
                public void run() {
                    item.setToggleOne(false);
                    item.setToggleTwo(false);
                }
            };
        } else if (id == ResourceIds2.toggle_one) {
            // Inverts toggleOne. The clear button's selection is then recomputed by syncControls
            // from the two toggles.
            runnable = new Runnable() {
                @Override
                public void run() {
                    item.setToggleOne(!item.isToggleOne());
                }
            };
        } else if (id == ResourceIds2.toggle_two) {
            // Inverts toggleTwo, in the same way toggleOne is inverted.
            runnable = new Runnable() {
                @Override
                public void run() {
                    item.setToggleTwo(!item.isToggleTwo());
                }
            };
        } else {
            // Ids not handled above produce no change and no record.
            return;
        }
        // Passes the captured item, not a fresh lookup, so the undo record wraps the same sticker
        // that the Runnable edits.
        applyChange(item, runnable);
    }
}
