/*
 * Adjustment page of the filter editor: a horizontal list of adjust options, a shared seek bar
 * with a reset control and value text, and a curve panel inflated on first use. Option positions
 * map by index to the editor's adjust filters. Option 0 opens the curve panel and its filter
 * receives the curve points; any other option becomes selectedIndex and drives the seek bar. Seek
 * bar changes write the progress into the selected filter, redraw that row and refresh the editor
 * preview, and curve edits refresh the preview the same way. handleBack closes the curve panel
 * before back can leave the page.
 */
package calvirix;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.view.editor.curve.ColorAdjustButton;
import com.prisario.photoeditor.view.editor.curve.CurveView;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import app.editor.FilterTabFragment;

import app.util.DeviceUtil;

import java.util.List;

import adjust.CurveFilter;
import adjust.PrimaryTrackFilter;
import adjust.SecondaryTrackFilter;

import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

import app.pages.ViewPagerPage;

import listener.SeekBarListener;

import filter.Filter;

import filtertool.FilterValues;

import app.file.FilterFactory;

import curve.CurveChannel;

public class CalviRix extends ViewPagerPage implements ViewStub.OnInflateListener, View.OnClickListener, SeekBarListener {
    private RecyclerView recycler;

    private CenterLayoutManager layoutManager;

    private OptionAdapter adapter;

    private LinearLayout controlBar;

    private FilterSeekBar seekBar;

    private TextView valueText;

    private ViewGroup curveContainer;

    private CurveView curveView;

    private ColorAdjustButton rgbButton;

    private ColorAdjustButton redButton;

    private ColorAdjustButton greenButton;

    private ColorAdjustButton blueButton;

    private ImageView resetButton;

    private ViewStub stub;

    /**
     * -1 means no option is selected yet; onProgressChanged ignores changes in that state and
     * updateControlBar keeps the bar hidden.
     */
    private int selectedIndex = -1;

    private View mainPanel;

    private FilterTabFragment editor;

    /**
     * Row pos reads items.get(pos), while the row count comes from the icon list, so items needs
     * at least as many entries as there are icons.
     */
    private List items;

    /**
     * The first filter, cast at construction, so item 0 must be a CurveFilter; onCurveChanged
     * writes the curve points into it.
     */
    private CurveFilter currentItem;

    public CalviRix(AppCompatActivity activity, FilterTabFragment editor) {
        super(activity);
        this.editor = editor;
        items = editor.getAdjustFilters();
        currentItem = (CurveFilter) items.get(0);
        // Runs after items and currentItem are set, because the listeners and the adapter created
        // in initViews read them.
        initViews();
    }

    private void initViews() {
        // Only the option list lives in pageView; the control bar, main panel and stub are found
        // in the editor's root view, so they belong to the editor's layout.
        pageView = activity.getLayoutInflater().inflate(LayoutRes.fragment_adjust, null);
        recycler = (RecyclerView) pageView.findViewById(ResourceIds2.recycler_view);
        recycler.setHasFixedSize(true);
        // The CenterLayoutManager is what the row click uses to smooth-scroll the chosen option.
        layoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
        adapter = new OptionAdapter();
        recycler.setAdapter(adapter);
        controlBar = editor.getRootView().findViewById(ResourceIds2.seek_bar_layout);
        // The first child resets the seek bar to the filter's default value.
        controlBar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bar is only visible while selectedIndex is above 0, so a tap here reads a
                // real non-curve option.
                Filter filter = (Filter) items.get(selectedIndex);
                // A progress change goes to this page's listener, onProgressChanged, which stores
                // the default in the filter and refreshes the preview.
                if (seekBar.getProgress() != FilterValues.getDefaultProgress(filter)) {
                    seekBar.setProgress(FilterValues.getDefaultProgress(filter));
                }
            }
        });
        // Children are found by position (0 is the reset view, 1 the seek bar, 2 the value text),
        // so reordering the layout breaks these casts.
        valueText = (TextView) controlBar.getChildAt(2);
        seekBar = (FilterSeekBar) controlBar.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(this);
        mainPanel = editor.getRootView().findViewById(ResourceIds2.adjust_main_layout);
        stub = (ViewStub) editor.getRootView().findViewById(ResourceIds2.curve_view_stub);
        // The curve panel's views exist only after the stub inflates, so all of their wiring
        // happens in onInflate.
        stub.setOnInflateListener(this);
    }

    private void togglePanel(boolean show) {
        if (show) {
            mainPanel.setVisibility(View.GONE);
            if (curveContainer == null) {
                // Inflating calls onInflate, which sets curveContainer, so later opens only change
                // visibility; a ViewStub can inflate only once.
                stub.inflate();
            } else {
                curveContainer.setVisibility(View.VISIBLE);
            }
        } else {
            mainPanel.setVisibility(View.VISIBLE);
            if (curveContainer != null) {
                curveContainer.setVisibility(View.GONE);
            }
        }
        // The control bar is hidden while the curve panel is open and restored when the panel
        // closes.
        updateControlBar(!show);
    }

    public void updateControlBar(boolean showBar) {
        // INVISIBLE rather than GONE keeps the bar's space; the bar shows only for selectedIndex
        // above 0, so never for the curve option or for no selection.
        controlBar.setVisibility(showBar && selectedIndex > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onStartTrackingTouch(SeekBar sb) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar sb) {
    }

    @Override
    public boolean handleBack() {
        // isShown also requires every ancestor to be visible; returning true consumes the back
        // press.
        if (curveContainer != null && curveContainer.isShown()) {
            togglePanel(false);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Integer viewId = v.getId();
        // The four channel buttons act as a radio group: tapping the checked one does nothing,
        // otherwise only it becomes checked and the curve view switches channel.
        if (viewId == ResourceIds2.curve_rgb) {
            if (rgbButton.isChecked()) {
                return;
            }
            rgbButton.setChecked(true);
            redButton.setChecked(false);
            greenButton.setChecked(false);
            blueButton.setChecked(false);
            curveView.setChannel(CurveChannel.RGB);
        } else if (viewId == ResourceIds2.curve_red) {
            if (redButton.isChecked()) {
                return;
            }
            rgbButton.setChecked(false);
            redButton.setChecked(true);
            greenButton.setChecked(false);
            blueButton.setChecked(false);
            curveView.setChannel(CurveChannel.R);
        } else if (viewId == ResourceIds2.curve_green) {
            if (greenButton.isChecked()) {
                return;
            }
            rgbButton.setChecked(false);
            redButton.setChecked(false);
            greenButton.setChecked(true);
            blueButton.setChecked(false);
            curveView.setChannel(CurveChannel.G);
        } else if (viewId == ResourceIds2.curve_blue) {
            if (blueButton.isChecked()) {
                return;
            }
            rgbButton.setChecked(false);
            redButton.setChecked(false);
            greenButton.setChecked(false);
            blueButton.setChecked(true);
            curveView.setChannel(CurveChannel.B);
        } else if (viewId == ResourceIds2.curve_reset) {
            curveView.reset();
            // After a reset, the reset button is disabled and dimmed to 0.4 alpha whenever the
            // curve is back at its default.
            resetButton.setEnabled(!curveView.isDefault());
            resetButton.setAlpha(curveView.isDefault() ? 0.4f : 1.0f);
        }
    }

    @Override
    public void onInflate(ViewStub view, View inflated) {
        curveContainer = (ViewGroup) inflated;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) curveContainer.getLayoutParams();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        // The height is three quarters of the screen width, e.g. 1080 px gives 810 px; the cast
        // requires the stub's parent to be a FrameLayout.
        lp.height = (int) (DeviceUtil.getScreenWidth(activity) / 4.0f * 3.0f);
        curveContainer.setLayoutParams(lp);
        // Consume touches so they do not reach the views below the curve panel.
        inflated.findViewById(ResourceIds2.curve_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        rgbButton = (ColorAdjustButton) inflated.findViewById(ResourceIds2.curve_rgb);
        redButton = (ColorAdjustButton) inflated.findViewById(ResourceIds2.curve_red);
        greenButton = (ColorAdjustButton) inflated.findViewById(ResourceIds2.curve_green);
        blueButton = (ColorAdjustButton) inflated.findViewById(ResourceIds2.curve_blue);
        rgbButton.setOnClickListener(this);
        redButton.setOnClickListener(this);
        greenButton.setOnClickListener(this);
        blueButton.setOnClickListener(this);
        resetButton = (ImageView) inflated.findViewById(ResourceIds2.curve_reset);
        resetButton.setOnClickListener(this);
        curveView = (CurveView) inflated.findViewById(ResourceIds2.curve_view);
        curveView.setOnCurveChangeListener(new CurveView.OnCurveChangeListener() {
            @Override
            public void onCurveChanged(float[] red, float[] green, float[] blue, float[] rgb) {
                // The filter's arrays are filled in place, so their length sets how many points
                // are copied; for example, 4 destination slots read source indices 0, 2, 4 and 6.
                float[] dstRed = currentItem.getRedPoints();
                float[] dstGreen = currentItem.getGreenPoints();
                float[] dstBlue = currentItem.getBluePoints();
                float[] dstRgb = currentItem.getRgbPoints();
                // Copy every second value of the source arrays.
                for (int i = 0; i < dstRed.length; i++) {
                    dstRed[i] = red[i * 2];
                    dstGreen[i] = green[i * 2];
                    dstBlue[i] = blue[i * 2];
                    dstRgb[i] = rgb[i * 2];
                }
                // updateCurves runs after the copy so the filter uses the new points before the
                // preview redraws.
                currentItem.updateCurves();
                editor.refreshPreview();
                resetButton.setEnabled(!curveView.isDefault());
                resetButton.setAlpha(curveView.isDefault() ? 0.4f : 1.0f);
            }
        });
        // Sets the initial reset button state once everything is wired, to match the curve as it
        // was inflated.
        resetButton.setEnabled(!curveView.isDefault());
        resetButton.setAlpha(curveView.isDefault() ? 0.4f : 1.0f);
    }

    @Override
    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        // With no option selected there is no filter to write.
        if (selectedIndex < 0) {
            return;
        }
        // Holds this page's monitor so the filter write, row redraw and preview refresh run as one
        // step for code locking the same object.
        synchronized (this) {
            Filter filter = (Filter) items.get(selectedIndex);
            FilterValues.setProgress(filter, progress);
            // Redraws the row so that its value label shows the new progress.
            adapter.notifyItemChanged(selectedIndex);
            boolean v = FilterValues.isTwoWay(filter);
            valueText.setText(FilterValues.formatProgress(progress, v));
            editor.refreshPreview();
        }
    }

    /**
     * Row holder for one adjust option; its click either opens the curve panel or makes the row
     * the selection.
     */
    class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;

        private TextView label;

        private TextView valueLabel;

        public OptionViewHolder(View view) {
            super(view);
            icon = view.findViewById(ResourceIds2.item_icon);
            label = view.findViewById(ResourceIds2.item_name);
            valueLabel = view.findViewById(ResourceIds2.item_value);
            view.setOnClickListener(this);
        }

        /**
         * Full bind: icon and name resource ids by position, then colours and value through
         * updateSelection.
         */
        private void bindContent(int pos) {
            icon.setImageResource((Integer) OptionAdapter.getIcons(adapter).get(pos));
            label.setText((Integer) OptionAdapter.getLabels(adapter).get(pos));
            updateSelection(pos);
        }

        /**
         * Also used alone for the "check" payload, so a selection change only updates colours and
         * value text.
         */
        private void updateSelection(int pos) {
            if (selectedIndex == pos) {
                icon.setColorFilter(OptionAdapter.getSelectedColor(adapter), PorterDuff.Mode.SRC_IN);
                label.setTextColor(OptionAdapter.getSelectedColor(adapter));
                valueLabel.setTextColor(OptionAdapter.getSelectedColor(adapter));
            } else {
                icon.setColorFilter(OptionAdapter.getNormalColor(adapter), PorterDuff.Mode.SRC_IN);
                label.setTextColor(OptionAdapter.getNormalColor(adapter));
                valueLabel.setTextColor(OptionAdapter.getNormalColor(adapter));
            }
            Filter filter = (Filter) items.get(pos);
            boolean hasAdjust = FilterValues.hasAdjust(filter);
            // The value is hidden for unselected options whose filter has an adjust value and
            // shown otherwise, e.g. always for the selected row.
            boolean hideValue = selectedIndex != pos && hasAdjust;
            valueLabel.setVisibility(hideValue ? View.INVISIBLE : View.VISIBLE);
            if (!hideValue) {
                int value = FilterValues.getProgress(filter);
                boolean v = FilterValues.isTwoWay(filter);
                valueLabel.setText(FilterValues.formatProgress(value, v));
            }
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            // The first option opens the curve editor.
            if (pos == 0) {
                // selectedIndex is left unchanged, so closing the panel brings back the previous
                // option's bar.
                setPanelVisible(CalviRix.this, true);
                return;
            }
            setSelectedIndex(CalviRix.this, pos);
            // Redraws every row with the "check" payload so both the old and the new selection
            // change colour.
            adapter.notifySelectionChanged();
            Filter filter = (Filter) items.get(pos);
            int value = FilterValues.getProgress(filter);
            boolean v = FilterValues.isTwoWay(filter);
            valueLabel.setText(FilterValues.formatProgress(value, v));
            // Two-way filters get a centred seek bar.
            seekBar.setCentered(v);
            seekBar.setProgress(value);
            // Secondary and primary track filters both use track mode 1, with tint or temperature
            // colours respectively; every other filter uses mode 0.
            if (filter instanceof SecondaryTrackFilter) {
                seekBar.setTrackColors(seekBar.getTintColors());
                seekBar.setTrackMode(1);
            } else if (filter instanceof PrimaryTrackFilter) {
                seekBar.setTrackColors(seekBar.getTemperatureColors());
                seekBar.setTrackMode(1);
            } else {
                seekBar.setTrackMode(0);
            }
            updateControlBar(true);
            // Posted so the scroll runs after the pending rebind; it reads selectedIndex at the
            // time it runs.
            recycler.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.smoothScrollToPosition(recycler, new RecyclerView.State(), selectedIndex);
                }
            });
        }
    }

    static void setSelectedIndex(CalviRix panel, int index) {
        panel.selectedIndex = index;
    }

    static void setPanelVisible(CalviRix panel, boolean flag) {
        panel.togglePanel(flag);
    }

    /**
     * Adapter over the icon and name lists; its item count is the size of the icon list.
     */
    class OptionAdapter extends RecyclerView.Adapter {
        private List icons = FilterFactory.getAdjustIcons(true);

        private List labels = FilterFactory.getAdjustNames(true);

        /**
         * Both colours are resolved once, when the adapter is created.
         */
        private int selectedColor = ContextCompat.getColor(activity, ColorIds.selected_color);

        private int normalColor = ContextCompat.getColor(activity, ColorIds.normal_color);

        public void bindItemPayload(OptionViewHolder holder, int pos, List payloads) {
            // Empty payloads fall to the base implementation, which calls the two-argument
            // onBindViewHolder for a full bind; any payload only refreshes the selection.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, pos, payloads);
            } else {
                holder.updateSelection(pos);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos, List payloads) {
            bindItemPayload((OptionViewHolder) holder, pos, payloads);
        }

        public void bindItem(OptionViewHolder holder, int pos) {
            holder.bindContent(pos);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            bindItem((OptionViewHolder) holder, pos);
        }

        @Override
        public CalviRix.OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View container = LayoutInflater.from(activity).inflate(LayoutRes.item_adjust, parent, false);
            return new CalviRix.OptionViewHolder(container);
        }

        private void notifySelectionChanged() {
            // The "check" payload sends every row through updateSelection instead of a full bind.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return icons.size();
        }

        static List getLabels(OptionAdapter adapter) {
            return adapter.labels;
        }

        static List getIcons(OptionAdapter adapter) {
            return adapter.icons;
        }

        static int getNormalColor(OptionAdapter adapter) {
            return adapter.normalColor;
        }

        static int getSelectedColor(OptionAdapter adapter) {
            return adapter.selectedColor;
        }
    }
}
