/*
 * Shows color choices and keeps the color state in FitView in step with the highlights on this
 * page. FitView holds one color plus two flags, and the flags tell which source owns the color.
 * The main-list flag means the main list, the picker flag means the picker, no flag with a nonzero
 * color means the extra list, and no flag with color 0 means no color. Each selection path (either
 * list's callback, selectColor and resetSelection) writes those values. It then calls
 * setSeekBarVisible, updateForeground and updateSelectionState and refreshes both adapters, so
 * every highlight is recomputed from FitView. The intensity seek bar lives in the fragment's root
 * view and writes the intensity in FitView.
 */
package app.editor.background;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.ColorButton;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import app.editor.EditorMainFragment;
import app.pages.ViewPagerPage;
import app.resources.ArrayRes;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.ColorListAdapter;
import decoration.SpaceItemDecoration;
import listener.SeekBarListener;
import util.DensityUtil;

public class StylePanel extends ViewPagerPage implements View.OnClickListener, SeekBarListener {

    private EffectTabsPanel host;
    private PhotoEditorActivity activity;
    private EditorMainFragment fragment;
    private FitView fitView;
    private LinearLayout contentView;
    /**
     * The intensity seek bar, taken from the fragment's root view. contentView is the layout that
     * contains it, and that layout is what gets shown or hidden.
     */
    private CustomSeekBar multiItemContainerView;
    private FrameLayout mainOption;
    private FrameLayout oneItemContainerView;
    private ColorButton mainColorButton;
    private ColorButton extColorButton;
    private RecyclerView emptyScrollView;
    private RecyclerView rectScrollView;
    /**
     * Colors for the main list, taken from the fragment and reloaded by refreshColors.
     * sizeBackgroundColors comes from a fixed array resource.
     */
    private int[] normalColors;
    private int[] sizeBackgroundColors;
    private ColorListAdapter mainAdapter;
    private ColorListAdapter extAdapter;
    /**
     * One rounded, stroked drawable serves as the selection foreground for both the no-color
     * option and the picker option.
     */
    private GradientDrawable drawable;


    public StylePanel(PhotoEditorActivity activity1, EditorMainFragment fragment1, FitView fitView1, EffectTabsPanel effectTabsPanel) {
        super(activity1);
        this.activity = activity1;
        this.fragment = fragment1;
        this.fitView = fitView1;
        this.host = effectTabsPanel;
        drawable = new GradientDrawable();
        int cornerRadius = DensityUtil.dpToPx(activity1, 4.0f);
        drawable.setStroke(DensityUtil.dpToPx(activity1, 2.0f), ContextCompat.getColor(activity1, ColorIds.selectionStroke));
        drawable.setCornerRadius(cornerRadius);
        // initViews needs drawable and fitView already set, because its last steps call
        // updateForeground and updateSelectionState.
        initViews();
    }

    public void initViews() {
        pageView = activity.getLayoutInflater().inflate(LayoutRes.stylePanel, null);
        mainOption = (FrameLayout) pageView.findViewById(ResourceIds2.noColorOption);
        oneItemContainerView = (FrameLayout) pageView.findViewById(ResourceIds2.pickerColorOption);
        mainOption.setOnClickListener(this);
        oneItemContainerView.setOnClickListener(this);
        mainColorButton = (ColorButton) pageView.findViewById(ResourceIds2.mainColorButton);
        mainColorButton.setState(0);
        extColorButton = (ColorButton) pageView.findViewById(ResourceIds2.extColorButton);
        extColorButton.setState(1);
        emptyScrollView = (RecyclerView) pageView.findViewById(ResourceIds2.mainColorList);
        rectScrollView = (RecyclerView) pageView.findViewById(ResourceIds2.extColorList);
        contentView = (LinearLayout) fragment.getRootView().findViewById(ResourceIds2.seekBarLayout);
        multiItemContainerView = (CustomSeekBar) fragment.getRootView().findViewById(ResourceIds2.seekBar);
        multiItemContainerView.setOnSeekBarChangeListener(this);
        // The bar starts at the intensity FitView already holds.
        multiItemContainerView.setProgress(fitView.getIntensity());
        normalColors = fragment.getSelectedIndexArray();
        emptyScrollView.setNestedScrollingEnabled(false);
        emptyScrollView.setFocusableInTouchMode(false);
        emptyScrollView.setHasFixedSize(true);
        emptyScrollView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        mainAdapter = new ColorListAdapter(activity, normalColors, new ColorListAdapter.ColorSelectionListener() {
            @Override
            public void onColorPicked(int position, int color) {
                fitView.setColor(color);
                fitView.setPickerColor(false);
                fitView.setMainListColor(true);
                fitView.setPickingColor(false);
                setSeekBarVisible(true);
                updateForeground();
                updateSelectionState();
                mainAdapter.refreshCheckState();
                extAdapter.refreshCheckState();
            }

            @Override
            public int getSelectedColor() {
                // Reports FitView's color only while the main-list flag is set, and 0 otherwise.
                return fitView.isMainListColor() ? fitView.getColor() : 0;
            }
        });
        emptyScrollView.setAdapter(mainAdapter);
        sizeBackgroundColors = activity.getResources().getIntArray(ArrayRes.backgroundColors);
        int margin = DensityUtil.dpToPx(activity, 8.0f);
        rectScrollView.setNestedScrollingEnabled(false);
        rectScrollView.setFocusableInTouchMode(false);
        rectScrollView.setHasFixedSize(true);
        // Spacing comes from an 8dp margin, with the last value doubled to 16dp.
        rectScrollView.addItemDecoration(new SpaceItemDecoration(0, true, false, margin, 2 * margin));
        rectScrollView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        extAdapter = new ColorListAdapter(activity, sizeBackgroundColors, new ColorListAdapter.ColorSelectionListener() {
            @Override
            public void onColorPicked(int position, int color) {
                fitView.setColor(color);
                fitView.setPickerColor(false);
                fitView.setMainListColor(false);
                fitView.setPickingColor(false);
                setSeekBarVisible(true);
                updateForeground();
                updateSelectionState();
                mainAdapter.refreshCheckState();
                extAdapter.refreshCheckState();
            }

            @Override
            public int getSelectedColor() {
                // The extra list counts as owner when neither flag is set. With color 0 this also
                // returns 0, which matches the no-color state.
                return !fitView.isPickerColor() && !fitView.isMainListColor() ? fitView.getColor() : 0;
            }
        });
        rectScrollView.setAdapter(extAdapter);
        // Brings both highlights in line with whatever state FitView already holds before any user
        // input.
        updateForeground();
        updateSelectionState();
    }

    private void updateForeground() {
        // Only mainOption is ever changed here. Any owner flag or a nonzero color clears its
        // foreground.
        FrameLayout targetView;
        GradientDrawable targetDrawable;
        // 未选中任何颜色时，高亮“无颜色”选项
        if (!this.fitView.isPickerColor() && !this.fitView.isMainListColor() && this.fitView.getColor() == 0) {
            targetView = mainOption;
            targetDrawable = drawable;
        } else {
            targetView = mainOption;
            targetDrawable = null;
        }
        targetView.setForeground(targetDrawable);
    }

    public void setSeekBarVisible(boolean visible) {
        View view1;
        int i;
        // 0 and 8 are View.VISIBLE and View.GONE. The bar appears only when requested, in mode 1,
        // with a nonzero color. For example, after resetSelection sets color 0, the bar stays
        // hidden even if true is passed.
        if (visible && this.fitView.getMode() == 1 && this.fitView.getColor() != 0) {
            view1 = contentView;
            i = 0;
        } else {
            view1 = contentView;
            i = 8;
        }
        view1.setVisibility(i);
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void refresh() {

    }

    /**
     * 在onclick，改变状态，然后影响到field组件。
     */
    @Override
    public void onClick(View v1) {
        int vId = v1.getId();
        // The no-color option clears everything through resetSelection. The picker option only
        // turns on color picking in FitView and records no color until selectColor runs.
        if (vId == ResourceIds2.noColorOption) {
            // 清空
            resetSelection();
            updateForeground();
        } else if (vId == ResourceIds2.pickerColorOption) {
            fitView.setPickingColor(true);
        }
    }

    private void updateSelectionState() {
        // When the picker owns the color, its option gets the stroke and extColorButton shows that
        // color. Otherwise the button is set to 0 with false.
        if (this.fitView.isPickerColor()) {
            oneItemContainerView.setForeground(this.drawable);
            extColorButton.setColor(this.fitView.getColor(), true);
        } else {
            oneItemContainerView.setForeground(null);
            extColorButton.setColor(0, false);
        }
    }

    /**
     * 选择颜色，然后状态更新。影响mainAdapter和extAdapter。
     */
    public void selectColor(int selectedIndex) {
        // The argument goes straight into FitView as the color value, with the picker flag set and
        // the main-list flag cleared. After that, getSelectedColor returns 0 for both lists.
        this.fitView.setColor(selectedIndex);
        this.fitView.setPickerColor(true);
        this.fitView.setMainListColor(false);
        setSeekBarVisible(true);
        updateForeground();
        updateSelectionState();
        // Both adapters refresh because either list may have owned the previous color.
        this.extAdapter.refreshCheckState();
        this.mainAdapter.refreshCheckState();
    }

    /**
     * 用户拖动时，把数值设置给FitView。
     */
    @Override
    public void onProgressChanged(SeekBar appSeekBar, int seekbarValue, boolean changed) {
        // Only a call with the changed flag set writes the value into the intensity in FitView.
        if (changed) {
            this.fitView.setIntensity(seekbarValue);
        }
    }

    /**
     * 开始触碰，通知进度条进入拖动状态。
     */
    @Override
    public void onStartTrackingTouch(SeekBar appSeekBar) {
        // The tracking state is set on the bar itself, on when a touch starts and off when it
        // stops.
        multiItemContainerView.setTracking(true);
    }

    /**
     * 离开触碰，通知进度条退出拖动状态。
     */
    @Override
    public void onStopTrackingTouch(SeekBar appSeekBar) {
        multiItemContainerView.setTracking(false);
    }

    /**
     * 重置为无颜色状态。
     * */
    private void resetSelection() {
        // Color 0 with both flags cleared is exactly the no-color state that updateForeground
        // checks, so the no-color option gets the stroke and the seek bar hides.
        this.fitView.setColor(0);
        this.fitView.setPickerColor(false);
        this.fitView.setMainListColor(false);
        this.fitView.setPickingColor(false);
        setSeekBarVisible(false);
        updateForeground();
        updateSelectionState();
        this.extAdapter.refreshCheckState();
        this.mainAdapter.refreshCheckState();
    }

    /**
     * Reloads the main list from the fragment. The color in FitView is not touched, so a main-list
     * color chosen earlier stays set even if it has left the list.
     */
    public void refreshColors() {
        int[] selectedIndex = this.fragment.getSelectedIndexArray();
        this.normalColors = selectedIndex;
        this.mainAdapter.setColors(selectedIndex);
    }
}
