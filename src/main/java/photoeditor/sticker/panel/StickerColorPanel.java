/*
 * Builds a swipe page that edits four colour properties of the current text sticker: opacity,
 * fill, border and shadow. Each property has a colour choice and a numeric value. A tab click
 * stores the tab in selectedTab and calls updateUi, which picks the list to show, loads the
 * sticker's value into the seek bar and scrolls to its colour. Every later seek bar drag or colour
 * tap writes to the property of the tab that selectedTab holds. Edits are wrapped in
 * StickerEditRecord before/after snapshots, which are added to EditHistory only when recordHistory
 * is true, and sticker reads and writes are skipped while the StickerView has no current text
 * sticker.
 */
package photoeditor.sticker.panel;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.RtlUtil;
import app.pages.ViewPagerPage;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import history.EditHistory;
import history.StickerEditRecord;

import com.prisario.photoeditor.view.ColorButton;
import com.prisario.photoeditor.view.ColorGradientButton;
import com.prisario.photoeditor.view.TextViewIndicator;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.sticker.StickerItem2;
import com.prisario.photoeditor.view.sticker.StickerView;

import gradient.ColorConfigLoader;
import gradient.ConfigType;
import gradient.GradientConfig;

import util.DensityUtil;
import app.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import photoeditor.panel.ToolPanel;

import decoration.SpaceItemDecoration;

import listener.SeekBarListener;

public class StickerColorPanel extends ViewPagerPage implements View.OnClickListener {
    /**
     * Holds one of the four tab views. Every branch below routes by comparing it to the tab fields
     * by reference, so it must always be set to one of them; initViews sets it to the opacity tab.
     */
    private View selectedTab;
    private View tabOpacity;
    private View tabFill;
    private View tabBorder;
    private View tabShadow;
    private TextView valueText;
    private ImageView iconView;
    private CustomSeekBar seekBar;
    private TextViewIndicator indicatorLeft;
    private TextViewIndicator indicatorRight;
    private RecyclerView colorList;
    private LinearLayoutManager layoutManager;
    private ColorAdapter colorAdapter;

    private ToolPanel stickerData;
    private StickerView stickerView;

    /**
     * Solid colours only. Both lists get an empty GradientConfig(0, 0) inserted at index 0 in
     * initViews, and that entry stands for "no colour" in the pickers.
     */
    private List<GradientConfig> colorItems = new ArrayList<>();
    /**
     * Every loaded config, solid and gradient, shown for the opacity, fill and border tabs.
     */
    private List<GradientConfig> gradientItems = new ArrayList<>();

    private boolean recordHistory;
    /**
     * Open record between the start and the end of one seek bar drag, so that a whole drag becomes
     * a single history step; it is null outside a drag.
     */
    private StickerEditRecord history;

    /**
     * initViews must run before updateUi, because updateUi uses the adapter, seek bar, layout
     * manager and tab fields that initViews creates.
     */
    public StickerColorPanel(AppCompatActivity activity, ToolPanel stickerData, StickerView stickerView, boolean recordHistory) {
        super(activity);
        this.stickerData = stickerData;
        this.stickerView = stickerView;
        this.recordHistory = recordHistory;
        initViews();
        updateUi();
    }

    /**
     * Re-reads the selected tab and the current sticker into the widgets. The seek bar is set from
     * code here, so its listener ignores these changes through the fromUser flag and the sticker
     * is not written back.
     */
    private void updateUi() {
        iconView.setImageResource(selectedTab == tabBorder ? ResourceIds.icon_border_tab : ResourceIds.icon_default_tab);
        // The jump indicators only make sense with the longer mixed list, so they are hidden on
        // the shadow tab, which lists solid colours only.
        if (selectedTab == tabOpacity || selectedTab == tabFill || selectedTab == tabBorder) {
            indicatorLeft.setVisibility(View.VISIBLE);
            indicatorRight.setVisibility(View.VISIBLE);
            colorAdapter.setItems(gradientItems);
        } else {
            indicatorLeft.setVisibility(View.GONE);
            indicatorRight.setVisibility(View.GONE);
            colorAdapter.setItems(colorItems);
        }
        // 定位到食中元素
        if (stickerView.getCurrentTextSticker() != null) {
            StickerItem2 sticker = stickerView.getCurrentTextSticker();
            int centerX = DeviceUtil.getScreenWidth(activity) / 2;
            GradientConfig gradientConfig;
            if (selectedTab == tabOpacity) {
                // A property holding the empty "no colour" entry has no meaningful value, so its
                // slider is disabled.
                seekBar.setEnabled(!sticker.getOpacityColor().equals(new GradientConfig(0, 0)));
                seekBar.setProgress(sticker.getOpacityValue());
                // With no opacity colour set, the method returns before scrolling, and the list
                // stays where it was.
                if (!sticker.hasOpacityColor()) return;
                gradientConfig = sticker.getOpacityColor();
            } else if (selectedTab == tabFill) {
                seekBar.setEnabled(!sticker.getFillColor().equals(new GradientConfig(0, 0)));
                seekBar.setProgress(sticker.getFillValue());
                gradientConfig = sticker.getFillColor();
            } else if (selectedTab == tabBorder) {
                seekBar.setEnabled(!sticker.getBorderColor().equals(new GradientConfig(0, 0)));
                seekBar.setProgress(sticker.getBorderValue());
                gradientConfig = sticker.getBorderColor();
            } else if (selectedTab == tabShadow) {
                seekBar.setEnabled(!sticker.getShadowColor().equals(new GradientConfig(0, 0)));
                seekBar.setProgress(sticker.getShadowValue());
                gradientConfig = sticker.getShadowColor();
            } else {
                return;
            }
            // findIndex gives -1 for a colour not in the list, and Math.max turns that into 0, the
            // empty entry. The centerX offset places the item's leading edge at the horizontal
            // middle of the screen.
            layoutManager.scrollToPositionWithOffset(Math.max(colorAdapter.findIndex(gradientConfig), 0), centerX);
        }

    }


    private void initViews() {
        pageView = activity.getLayoutInflater().inflate(LayoutRes.sticker_color_panel, null);
        tabOpacity = pageView.findViewById(ResourceIds2.tab_opacity);
        tabFill = pageView.findViewById(ResourceIds2.tab_fill);
        tabBorder = pageView.findViewById(ResourceIds2.tab_border);
        tabShadow = pageView.findViewById(ResourceIds2.tab_shadow);
        indicatorLeft = (TextViewIndicator) pageView.findViewById(ResourceIds2.indicator_left);
        indicatorLeft.setOnClickListener(this);
        indicatorRight = (TextViewIndicator) pageView.findViewById(ResourceIds2.indicator_right);
        indicatorRight.setOnClickListener(this);
        int padding = DensityUtil.dp2px(activity, 16);
        colorList = pageView.findViewById(ResourceIds2.color_recycler_view);
        colorList.setHasFixedSize(true);
        // Adds 16dp of padding at both ends of the horizontal list.
        colorList.addItemDecoration(new SpaceItemDecoration(0, true, false, padding, padding));
        colorList.setLayoutManager(layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(colorAdapter = new ColorAdapter());
        colorList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int offset = colorList.computeHorizontalScrollOffset();
                int size = colorItems.size();
                int itemSize = DensityUtil.dp2px(activity, 40);
                int centerX = (DeviceUtil.getScreenWidth(activity)) / 2;
                boolean isRtl = RtlUtil.isRtl();
                if (offset > ((isRtl ? gradientItems.size() - colorItems.size() : colorItems.size()) * DensityUtil.dp2px(activity, 40)) - DeviceUtil.getScreenWidth(activity) / 2) {
                    indicatorLeft.setSelected(isRtl);
                    indicatorRight.setSelected(!isRtl);
                } else {
                    indicatorLeft.setSelected(!isRtl);
                    indicatorRight.setSelected(isRtl);
                }
            }
        });
        // The empty entry is inserted after loading, so index 0 is "no colour" in both lists.
        colorItems.addAll(ColorConfigLoader.getInstance(activity).getConfigsByType(ConfigType.COLOR));
        colorItems.add(0, new GradientConfig(0, 0));

        gradientItems.addAll(ColorConfigLoader.getInstance(activity).getAllConfigs());
        gradientItems.add(0, new GradientConfig(0, 0));

        iconView = (ImageView) pageView.findViewById(ResourceIds2.tab_icon);

        seekBar = (CustomSeekBar) pageView.findViewById(ResourceIds2.seek_bar);
        valueText = (TextView) pageView.findViewById(ResourceIds2.value_text);

        tabOpacity.setOnClickListener(this);
        tabFill.setOnClickListener(this);
        tabBorder.setOnClickListener(this);
        tabShadow.setOnClickListener(this);
        // Selects the opacity tab before any user interaction; the constructor's updateUi then
        // fills the page for it.
        selectTab(tabOpacity);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentTextSticker() != null) {
                    history = new StickerEditRecord(stickerView.getCurrentTextSticker());
                    history.recordBefore();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (recordHistory && stickerView.getCurrentTextSticker() != null && history != null) {
                    history.recordAfter();
                    EditHistory.getInstance().addRecord(history);
                    history = null;
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && stickerView.getCurrentTextSticker() != null) {
                    StickerItem2 item = stickerView.getCurrentTextSticker();
                    if (selectedTab == tabOpacity) {
                        item.setOpacityValue(progress);
                    } else if (selectedTab == tabFill) {
                        item.setFillValue(progress);
                    } else if (selectedTab == tabBorder) {
                        item.setBorderValue(progress);
                    } else if (selectedTab == tabShadow) {
                        item.setShadowValue(progress);
                    }
                    item.update();
                    stickerView.invalidate();
                }
                valueText.setText("" + progress);
            }
        });
    }

    /**
     * Moves the selected state from the old tab to the new one. The isSelected checks in onClick
     * rely on this to ignore taps on the active tab.
     */
    private void selectTab(View view) {
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        selectedTab = view;
        selectedTab.setSelected(true);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the tab already active returns early, so the list is not reset and not scrolled
        // again.
        if (id == ResourceIds2.tab_opacity) {
            if (tabOpacity.isSelected()) return;
            selectTab(tabOpacity);
            updateUi();
        } else if (id == ResourceIds2.tab_fill) {
            if (tabFill.isSelected()) return;
            selectTab(tabFill);
            updateUi();
        } else if (id == ResourceIds2.tab_border) {
            if (tabBorder.isSelected()) return;
            selectTab(tabBorder);
            updateUi();
        } else if (id == ResourceIds2.tab_shadow) {
            if (tabShadow.isSelected()) return;
            selectTab(tabShadow);
            updateUi();
        } else if (id == ResourceIds2.indicator_left) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        } else if (id == ResourceIds2.indicator_right) {
            // Jumps to the position right after the empty entry and the solid colours, that is,
            // index colorItems.size() of the mixed list.
            layoutManager.scrollToPositionWithOffset(colorItems.size(), 0);
        }
    }

    /**
     * Shows one of the two panel lists and highlights the entry that matches the current tab's
     * property on the sticker.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {
        private List<GradientConfig> items;
        /**
         * A single stroke drawable used as the foreground of whichever row is selected, so the
         * highlight looks the same on every row.
         */
        private final GradientDrawable strokeDrawable;

        public ColorAdapter() {
            strokeDrawable = new GradientDrawable();
            int radius = DensityUtil.dp2px(activity, 4);
            int strokeWidth = DensityUtil.dp2px(activity, 2);
            strokeDrawable.setStroke(strokeWidth, ContextCompat.getColor(activity, ColorIds.selected_stroke));
            strokeDrawable.setCornerRadius(radius);
        }

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(activity).inflate(LayoutRes.item_sticker_color, parent, false));
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelected(position);
            }
        }

        /**
         * Matches by equals against the list on show, and returns -1 when the config is absent.
         */
        public int findIndex(GradientConfig config) {
            return items.indexOf(config);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Keeps the given list reference rather than a copy, then rebinds every row.
         */
        public void setItems(List<GradientConfig> configs) {
            this.items = configs;
            notifyDataSetChanged();
        }

        private void notifyItemsChanged() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private GradientConfig item;
        private ColorButton solidButton;
        private ColorGradientButton gradientButton;

        public ColorHolder(View view) {
            super(view);
            solidButton = (ColorButton) view.findViewById(ResourceIds2.color_button);
            gradientButton = (ColorGradientButton) view.findViewById(ResourceIds2.gradient_button);
            gradientButton.setRadius(4);
            view.setOnClickListener(this);
        }

        /**
         * The empty entry (type 0, colour 0) draws the solid button in state 0, other type-0
         * entries draw it in state 3 with their colour, and any other type uses the gradient
         * button.
         */
        public void bind(GradientConfig item) {
            this.item = item;
            if (item.getType() == 0 && item.getColor0() == 0) {
                solidButton.setVisibility(View.VISIBLE);
                gradientButton.setVisibility(View.GONE);
                solidButton.setState(0);
            } else if (item.getType() == 0) {
                solidButton.setVisibility(View.VISIBLE);
                gradientButton.setVisibility(View.GONE);
                solidButton.setState(3);
                solidButton.setColor(item.getColor0(), false);
            } else {
                solidButton.setVisibility(View.GONE);
                gradientButton.setVisibility(View.VISIBLE);
                gradientButton.setColors(item.getColors());
            }
            updateSelected(getAdapterPosition());
        }


        /**
         * Outlines this row when its config equals the current tab's property on the sticker. For
         * opacity the sticker must also report that it has an opacity colour.
         */
        public void updateSelected(int position) {
            boolean selected = false;
            if (stickerView.getCurrentTextSticker() != null) {
                StickerItem2 item = stickerView.getCurrentTextSticker();
                if (selectedTab == tabOpacity) {
                    selected = this.item.equals(item.getOpacityColor()) && item.hasOpacityColor();
                } else if (selectedTab == tabFill) {
                    selected = this.item.equals(item.getFillColor());
                } else if (selectedTab == tabBorder) {
                    selected = this.item.equals(item.getBorderColor());
                } else if (selectedTab == tabShadow) {
                    selected = this.item.equals(item.getShadowColor());
                }
            }
            FrameLayout view = (FrameLayout) itemView;
            view.setForeground(selected ? colorAdapter.strokeDrawable : null);
        }

        /**
         * Applies the tapped colour to the current tab's property and records one history step for
         * the tap.
         */
        @Override
        public void onClick(View v) {
            if (stickerView.getCurrentTextSticker() != null) {
                StickerItem2 item = stickerView.getCurrentTextSticker();
                StickerEditRecord history = new StickerEditRecord(item);
                history.recordBefore();
                // 透明度
                if (selectedTab == tabOpacity) {
                    // Tapping the colour already applied returns before any change, and the before
                    // snapshot is dropped.
                    if (this.item.equals(item.getOpacityColor()))
                        return;
                    // Choosing "no colour" zeroes and locks the value, which matches how updateUi
                    // disables the slider for that entry.
                    if (this.item.getType() == 0 && this.item.getColor0() == 0) {
                        seekBar.setEnabled(false);
                        seekBar.setProgress(0);
                        item.setOpacityValue(0);
                    } else {
                        seekBar.setEnabled(true);
                        // A real colour chosen while the value is 0 gets a visible default of 100
                        // for opacity; values that are already set are kept.
                        if (item.getOpacityValue() == 0) {
                            seekBar.setProgress(100);
                            item.setOpacityValue(100);
                        }
                    }
                    item.setOpacityColor(this.item).update();
                }
                // 填充色
                else if (selectedTab == tabFill) {
                    if (this.item.equals(item.getFillColor()))
                        return;
                    if (this.item.getType() == 0 && this.item.getColor0() == 0) {
                        seekBar.setEnabled(false);
                        seekBar.setProgress(0);
                        item.setFillValue(0);
                    } else {
                        seekBar.setEnabled(true);
                        if (item.getFillValue() == 0) {
                            seekBar.setProgress(100);
                            item.setFillValue(100);
                        }
                    }
                    item.setFillColor(this.item);
                }
                // 描边
                else if (selectedTab == tabBorder) {
                    if (this.item.equals(item.getBorderColor()))
                        return;
                    if (this.item.getType() == 0 && this.item.getColor0() == 0) {
                        seekBar.setEnabled(false);
                        seekBar.setProgress(0);
                        item.setBorderValue(0);
                    } else {
                        seekBar.setEnabled(true);
                        if (item.getBorderValue() == 0) {
                            // Border and shadow default to 50 rather than 100.
                            seekBar.setProgress(50);
                            item.setBorderValue(50);
                        }
                    }
                    item.setBorderColor(this.item);
                }
                // 阴影
                else if (selectedTab == tabShadow) {
                    if (this.item.equals(item.getShadowColor()))
                        return;
                    if (this.item.getType() == 0 && this.item.getColor0() == 0) {
                        seekBar.setEnabled(false);
                        seekBar.setProgress(0);
                        item.setShadowValue(0);
                    } else {
                        seekBar.setEnabled(true);
                        if (item.getShadowValue() == 0) {
                            seekBar.setProgress(50);
                            item.setShadowValue(50);
                        }
                    }
                    item.setShadowColor(this.item);
                }
                stickerView.invalidate();
                // The after snapshot is always taken, but the record only reaches EditHistory when
                // recordHistory is true.
                history.recordAfter();
                if (recordHistory) {
                    EditHistory.getInstance().addRecord(history);
                }
                // Refreshes only the outlines on every row through the payload path, so the newly
                // chosen entry is highlighted.
                colorAdapter.notifyItemsChanged();
            }
        }
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
    }

    @Override
    public void detach() {
        super.detach();
    }

    /**
     * Re-syncs the page with whatever sticker is current, for example after the user selects
     * another one.
     */
    @Override
    public void refresh() {
        updateUi();
    }

}
