/*
 * Drawing panel that drives a DrawBlankView. It sets up a DoodleConfig for pen color, opacity and
 * size, lists brushes, plain colors and ColorItem materials, and handles undo, redo, done and
 * cancel taps. One seek bar serves two modes, and modeLabel's text tells them apart: each progress
 * callback compares that text with the pen_size string to decide whether to write size or opacity.
 * The eraser toggle swaps in brushPicker and keeps the previous brush in selectedBrush, and
 * picking a listed color, a material or a brush turns the eraser off. DoodleManager reports
 * history counts through onHistoryChanged.
 */
package app.collage.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.DoodlePenPreviewView;
import com.prisario.photoeditor.view.draw.DrawBlankView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import java.util.List;

import app.dialog.ConfirmCallback;
import app.dialog.ExportOptionDialog;
import app.resources.ArrayRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.shop.BrushAdapter;
import app.shop.DefaultColorListAdapter;
import app.shop.MaterialDownloadAdapter;
import popup.SelectPopup;
import panel.BasePanel;
import util.AppUtil;
import util.DensityUtil;
import doodle.BrushProvider;
import doodle.ColorItem;
import doodle.ColorProvider;
import doodle.DoodleConfig;
import doodle.DoodleManager;
import brush.BrushItem;
import brush.ColorBrush;
import brush.DoodleBrush;
import decoration.SpaceItemDecoration;
import listener.SeekBarListener;

/**
 * Doodle panel for the collage editor.
 * 
 * Provides brush and color selection, pen size and opacity adjustment,
 * and undo/redo functionality.
 */
public class DoodlePanel extends BasePanel implements View.OnClickListener, DoodleManager.DoodleListener, SeekBarListener {

    /**
     * Handed to drawView through setConfig. It holds color, opacity and size progress, and
     * initViews sets its pixel bounds: 2 to 30 dp for the pen and 30 to 60 dp for materials.
     */
    private DoodleConfig penConfig;
    private BrushAdapter toolAdapter;
    private MaterialDownloadAdapter colorAdapter;
    private DrawBlankView drawView;
    
    // UI components
    private TextView sizeValue;
    private CustomSeekBar sizeSeekBar;
    private ImageView eraserToggle;
    private TextView modeLabel;
    private View undoButton;
    private View redoButton;
    /**
     * Shadows BasePanel's rootView. After initViews it points to the doodle_top_bar child, so
     * onShow and onHide show and hide only that bar.
     */
    private View rootView;
    private DoodlePenPreviewView penPreview;
    
    /**
     * The brush in use just before the eraser was turned on; it is put back when the eraser is
     * turned off, and it stays null until the eraser is first used.
     */
    private BrushItem selectedBrush;
    private DefaultColorListAdapter strokeAdapter;
    /**
     * The DoodleBrush that the eraser toggle puts on drawView.
     */
    private DoodleBrush brushPicker;
    /**
     * Created on the first mode-label tap and reused after that.
     */
    private SelectPopup popup;

    private CollageActivity activity;

    /**
     * Create panel with owner activity
     */
    public DoodlePanel(CollageActivity activity, DrawBlankView drawView) {
        super(activity);
        this.activity = activity;
        this.drawView = drawView;
        initViews();
    }

    @Override
    public int getPanelHeight() {
        return DensityUtil.dp2px(activity, 160.0f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.doodle_panel;
    }

    @Override
    public void onHide() {
        // rootView is the panel's own layout; the drawing layer is switched with it.
        rootView.setVisibility(View.GONE);
        // Turning drawing off on hide means touches on the canvas stop drawing while another panel
        // is open.
        drawView.setDrawEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Every tap closes the color picker first, undo and redo included.
        activity.hideColorPicker();
        int id = v.getId();
        if (id == ResourceIds2.btn_cancel) {
            // Cancel
            activity.onBackPressed();
        } else if (id == ResourceIds2.btn_undo) {
            // Undo
            drawView.loadHistory(DoodleManager.getInstance().undo());
        } else if (id == ResourceIds2.btn_redo) {
            // Redo
            drawView.loadHistory(DoodleManager.getInstance().redo());
        } else if (id == ResourceIds2.btn_done) {
            // Done: apply the drawing and return to the main menu
            DoodleManager.getInstance().clear();
            drawView.applyDrawing();
            activity.backToMainMenu();
        } else if (id == ResourceIds2.tv_mode) {
            // Toggle between pen size and opacity modes
            if (popup == null) {
                popup = new SelectPopup(activity, new SelectPopup.PopupListener() {
                    @Override
                    public void onToggle() {
                        // The label is changed before setProgress. If setProgress fires
                        // onProgressChanged, the value is written back to the field of the new
                        // mode, not the old one.
                        if (modeLabel.getText().equals(activity.getString(ResourceIds3.pen_size))) {
                            // Switch to opacity mode
                            modeLabel.setText(activity.getString(ResourceIds3.pen_opacity));
                            sizeSeekBar.setProgress(penConfig.getOpacity());
                        } else {
                            // Switch to pen size mode
                            modeLabel.setText(activity.getString(ResourceIds3.pen_size));
                            sizeSeekBar.setProgress(penConfig.getSizeProgress());
                        }
                    }
                });
            }
            // Tells the popup which mode is current by passing exactly one of the two label
            // strings.
            popup.setSelectedText(modeLabel.getText().equals(activity.getString(ResourceIds3.pen_size)) ? activity.getString(ResourceIds3.pen_size) : activity.getString(ResourceIds3.pen_opacity));
            popup.show(v);
        } else if (id == ResourceIds2.btn_eraser) {
            // Toggle eraser mode
            if (!eraserToggle.isSelected()) {
                // The current brush is saved before the eraser replaces it, so turning the eraser
                // off brings it back.
                selectedBrush = drawView.getBrush();
                eraserToggle.setSelected(true);
                drawView.setBrush(brushPicker);
            } else {
                eraserToggle.setSelected(false);
                drawView.setBrush(selectedBrush);
            }
            // The tool list redraws its check marks because getSelectedBrush reads the brush that
            // just changed on drawView.
            toolAdapter.refreshCheckState();
        }
    }

    private void showClearDialog() {
        // The dialog opens only when AppUtil.isClickAllowed returns true; otherwise the call does
        // nothing.
        if (AppUtil.isClickAllowed()) {
            ExportOptionDialog dialog = ExportOptionDialog.newInstance();
            dialog.setListener(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // On confirm, the history and the canvas are cleared by loading a null
                    // history, and the panel returns to the main menu without applying the
                    // drawing.
                    DoodleManager.getInstance().clear();
                    drawView.loadHistory(null);
                    activity.backToMainMenu();
                }
            });
            dialog.show(activity.getSupportFragmentManager(), ExportOptionDialog.class.getSimpleName());
        }
    }

    @Override
    public boolean handleBack() {
        // onHistoryChanged enables undo or redo only when its count is above 0. Either button
        // being enabled therefore means there is history, and returning true consumes the back
        // press while the dialog asks.
        if (undoButton.isEnabled() || redoButton.isEnabled()) {
            // Show confirmation if there are drawings
            showClearDialog();
            return true;
        }
        // With no history, the reset happens silently, and returning false lets the caller carry
        // on with its own back handling.
        DoodleManager.getInstance().clear();
        drawView.loadHistory(null);
        return false;
    }

    @Override
    public void onShow() {
        rootView.setVisibility(View.VISIBLE);
        drawView.setDrawEnabled(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows the raw progress in both modes, for example 20 right after initViews.
        sizeValue.setText(String.valueOf(progress));
        if (modeLabel.getText().equals(activity.getString(ResourceIds3.pen_size))) {
            penConfig.setSizeProgress(progress);
            // The preview size depends on the brush: a ColorBrush uses the 30 to 60 dp material
            // range, and any other brush uses the 2 to 30 dp pen range.
            penPreview.setPenSize(drawView.getBrush() instanceof ColorBrush ? penConfig.getMaterialSize() : penConfig.getPenSize());
        } else {
            penConfig.setOpacity(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.hideColorPicker();
        // The preview appears only while dragging in size mode and is hidden again in
        // onStopTrackingTouch; opacity mode never shows it.
        if (modeLabel.getText().equals(activity.getString(ResourceIds3.pen_size))) {
            penPreview.setPenSize(drawView.getBrush() instanceof ColorBrush ? penConfig.getMaterialSize() : penConfig.getPenSize());
            penPreview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (modeLabel.getText().equals(activity.getString(ResourceIds3.pen_size))) {
            penPreview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHistoryChanged(final int undoCount, final int redoCount) {
        // Updates go through runOnUiThread, so the buttons are always changed on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Update undo button state
                float undoAlpha = undoCount > 0 ? 1f : 0.4f;
                undoButton.setAlpha(undoAlpha);
                undoButton.setEnabled(undoCount > 0);
                
                // Update redo button state
                float redoAlpha = redoCount > 0 ? 1f : 0.4f;
                redoButton.setAlpha(redoAlpha);
                redoButton.setEnabled(redoCount > 0);
            }
        });
    }

    /**
     * Takes a color value even though the name says width. It turns the eraser off and restores
     * the saved brush, then sets the pen color with the second argument true, where list picks
     * pass false.
     */
    public void applyStrokeWidth(int value) {
        if (eraserToggle.isSelected()) {
            eraserToggle.setSelected(false);
            drawView.setBrush(selectedBrush);
            toolAdapter.refreshCheckState();
        }
        penConfig.setColor(value, true);
        strokeAdapter.refreshCheckState();
    }

    public void initViews() {
        // Only colors[5] is read, as the starting pen color, so this resource array needs at least
        // six entries.
        int[] colors = activity.getResources().getIntArray(ArrayRes.doodle_colors);
        // colorItems is final because the brush listener uses its first item as the default
        // material.
        final List colorItems = ColorProvider.getInstance(activity).getColors();
        List brushes = BrushProvider.getBrushes(activity);

        brushPicker = new DoodleBrush(activity);

        // The tools are this panel's own layout, which the activity puts in its panel area.
        rootView = super.rootView.findViewById(ResourceIds2.doodle_top_bar);

        // Consume touches so they do not reach the views below
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        rootView.findViewById(ResourceIds2.btn_cancel).setOnClickListener(this);
        rootView.findViewById(ResourceIds2.btn_done).setOnClickListener(this);

        undoButton = rootView.findViewById(ResourceIds2.btn_undo);
        undoButton.setOnClickListener(this);
        // Undo and redo start disabled at 0.4 alpha until onHistoryChanged reports counts.
        undoButton.setAlpha(0.4f);
        undoButton.setEnabled(false);

        redoButton = rootView.findViewById(ResourceIds2.btn_redo);
        redoButton.setOnClickListener(this);
        redoButton.setAlpha(0.4f);
        redoButton.setEnabled(false);

        // Defaults are opacity 100, size progress 20 and scale 0.3 to 4. The config must exist
        // before drawView receives it and before the seek bar reads its size progress.
        penConfig = new DoodleConfig()
                .setMaxScale(4.0f)
                .setMinScale(0.3f)
                .setColor(colors[5], false)
                .setOpacity(100)
                .setMinPenSize(DensityUtil.dp2px(activity, 2.0f))
                .setMaxPenSize(DensityUtil.dp2px(activity, 30.0f))
                .setMinMaterialSize(DensityUtil.dp2px(activity, 30.0f))
                .setMaxMaterialSize(DensityUtil.dp2px(activity, 60.0f))
                .setSizeProgress(20);
        drawView.setConfig(penConfig);
        // The first brush from BrushProvider is the starting brush, so the list must not be empty.
        drawView.setBrush((BrushItem) brushes.get(0));

        // Registering here lets onHistoryChanged drive the undo and redo buttons.
        DoodleManager.getInstance().setListener(this);

        // The preview is looked up in the activity, not in this panel's layout.
        penPreview = (DoodlePenPreviewView) activity.findViewById(ResourceIds2.pen_preview);
        modeLabel = (TextView) rootView.findViewById(ResourceIds2.tv_mode);
        modeLabel.setOnClickListener(this);

        sizeValue = (TextView) rootView.findViewById(ResourceIds2.tv_size_value);

        sizeSeekBar = (CustomSeekBar) rootView.findViewById(ResourceIds2.size_seek_bar);
        // The starting progress is set before the listener is attached, so onProgressChanged does
        // not run for it.
        sizeSeekBar.setProgress(penConfig.getSizeProgress());
        sizeSeekBar.setOnSeekBarChangeListener(this);

        eraserToggle = (ImageView) rootView.findViewById(ResourceIds2.btn_eraser);
        eraserToggle.setOnClickListener(this);
        eraserToggle.setSelected(false);

        final RecyclerView strokeList = (RecyclerView) rootView.findViewById(ResourceIds2.color_recycler);
        int itemMargin = DensityUtil.dp2px(activity, 4.0f);
        strokeList.addItemDecoration(new SpaceItemDecoration(0, true, false, itemMargin, itemMargin));
        strokeList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        strokeAdapter = new DefaultColorListAdapter(activity, new DefaultColorListAdapter.DefaultColorSelectionListener() {
            @Override
            public void onColorPicked(int index, int color) {
                // Index 0 only opens the picker; no color is set and the check state is not
                // refreshed on this path.
                if(index == 0) {
                    activity.showColorPicker();
                } else {
                    activity.hideColorPicker();
                    if (eraserToggle.isSelected()) {
                        eraserToggle.setSelected(false);
                        drawView.setBrush(selectedBrush);
                        toolAdapter.refreshCheckState();
                    }
                    // List picks pass false as the second argument, and applyStrokeWidth passes
                    // true.
                    penConfig.setColor(color, false);
                    strokeAdapter.refreshCheckState();
                }
            }

            @Override
            public int getSelectedColor() {
                return penConfig.getColor();
            }

            @Override
            public boolean isNoneSelected() {
                return penConfig.isCustomColor();
            }
        });
        strokeList.setAdapter(strokeAdapter);
        
        int colorMargin = DensityUtil.dp2px(activity, 4.0f);
        final RecyclerView colorList = (RecyclerView) rootView.findViewById(ResourceIds2.material_recycler);
        colorList.addItemDecoration(new SpaceItemDecoration(colorMargin, true, false, colorMargin, colorMargin));
        colorList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new MaterialDownloadAdapter(activity, colorItems, new MaterialDownloadAdapter.MaterialSelectionListener() {
            @Override
            public void onMaterialSelected(ColorItem material) {
                if (eraserToggle.isSelected()) {
                    eraserToggle.setSelected(false);
                    drawView.setBrush(selectedBrush);
                    toolAdapter.refreshCheckState();
                }
                
                // A material takes effect only when the current brush, after any eraser restore,
                // is a ColorBrush; otherwise the choice is ignored.
                if (drawView.getBrush() instanceof ColorBrush) {
                    ((ColorBrush) drawView.getBrush()).setColorItem(material);
                }
            }

            @Override
            public ColorItem getSelectedMaterial() {
                 // Returns null when the brush is not a ColorBrush, so no material shows as
                 // checked.
                 return drawView.getBrush() instanceof ColorBrush
                        ? ((ColorBrush) drawView.getBrush()).getColorItem()
                        : null;
            }
        });
        colorList.setAdapter(colorAdapter);

        final int toolMargin = DensityUtil.dp2px(activity, 8.0f);
        RecyclerView toolList = (RecyclerView) rootView.findViewById(ResourceIds2.brush_recycler);
        toolList.addItemDecoration(new SpaceItemDecoration(toolMargin, true, false, toolMargin, toolMargin));
        toolList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        toolAdapter = new BrushAdapter(activity, brushes, new BrushAdapter.BrushAdapterListener() {
            @Override
            public void onBrushSelected(BrushItem brush) {
                activity.hideColorPicker();
                // A ColorBrush shows the material list in place of the plain colors; any other
                // brush shows the colors.
                if (brush instanceof ColorBrush) {
                    strokeList.setVisibility(View.GONE);
                    colorList.setVisibility(View.VISIBLE);
                    
                    ColorBrush colorBrush = (ColorBrush) brush;
                    // Initialize default color if needed
                    if (colorBrush.getColorItem() == null) {
                        colorBrush.setColorItem((ColorItem) colorItems.get(0));
                    }
                } else {
                    strokeList.setVisibility(View.VISIBLE);
                    colorList.setVisibility(View.GONE);
                }
                
                drawView.setBrush(brush);
                
                // Disable eraser if enabled
                if (eraserToggle.isSelected()) {
                    // Only the toggle is cleared here; selectedBrush is not restored, because the
                    // chosen brush is already set on drawView.
                    eraserToggle.setSelected(false);
                }
            }

            @Override
            public BrushItem getSelectedBrush() {
                return drawView.getBrush();
            }
        });
        toolList.setAdapter(toolAdapter);
    }
}
