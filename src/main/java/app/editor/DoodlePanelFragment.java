/*
 * Runs the doodle panel of the photo editor. It builds one DoodleConfig and gives it to DrawView
 * along with the activity's current bitmap and the first provided brush. It then connects three
 * horizontal lists (palette colors, ColorItem materials and brushes), an eraser toggle, a
 * size/opacity seek bar and the undo/redo buttons to that view. The shared DoodleManager reports
 * history counts to onHistoryChanged, which enables or disables undo and redo; those states then
 * decide whether save renders a result and whether leaving asks for confirmation. The eraser swaps
 * in a DoodleBrush and keeps the previous brush in lastBrush so later picks can restore it.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ConfirmCallback;
import app.pages.BaseEventFragment;
import app.resources.ArrayRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.shop.BrushAdapter;
import app.shop.DefaultColorListAdapter;
import app.shop.MaterialDownloadAdapter;
import app.thread.ExecutorPools;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.ColorPickerView;
import com.prisario.photoeditor.view.DoodlePenPreviewView;
import com.prisario.photoeditor.view.draw.DrawView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import brush.BrushItem;
import brush.ColorBrush;
import brush.DoodleBrush;
import decoration.SpaceItemDecoration;
import doodle.BrushProvider;
import doodle.ColorItem;
import doodle.ColorProvider;
import doodle.DoodleConfig;
import doodle.DoodleManager;
import listener.SeekBarListener;
import popup.SelectPopup;
import util.DensityUtil;

import java.util.List;

public class DoodlePanelFragment extends BaseEventFragment implements
    View.OnClickListener, DoodleManager.DoodleListener, SeekBarListener, ColorPickerView.ColorPickerListener {


    private DrawView drawView;
    /**
     * Set in onAttach by casting the context, so the host must be a PhotoEditorActivity. It must
     * be set before initViews, which reads resources and the bitmap through it.
     */
    private PhotoEditorActivity activity;
    private DoodlePenPreviewView penPreview;
    /**
     * The text this view shows, compared with the size string, is the only record of whether the
     * seek bar edits size or opacity.
     */
    private TextView toggleText;
    private TextView valueText;
    private CustomSeekBar sizeSeekBar;
    private View undoView;
    private View redoView;
    private ImageView eraserButton;
    private DefaultColorListAdapter toolAdapter;
    /**
     * Shared by the draw view, the seek bar and the list listeners: size progress, opacity and
     * color are written here and read back.
     */
    private DoodleConfig penConfig;
    private BrushAdapter brushAdapter;
    /**
     * Brush that was active before the eraser was turned on. It is restored when the eraser is
     * turned off, or when a color, material or custom color is picked while erasing.
     */
    private BrushItem lastBrush;
    private DoodleBrush defaultBrush;
    private MaterialDownloadAdapter colorAdapter;
    private SelectPopup fontPopup;
    private ColorPickerView colorPicker;

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_doodle;
    }

    @Override
    public void hideColorPicker() {
        colorPicker.setVisibility(View.GONE);
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Consume touches so they don't reach the views below the panel
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The layout is shared with the mosaic tool, whose tools stay hidden here.
        view.findViewById(IdRes.doodle_mosaic_tools).setVisibility(View.GONE);
        // A local variable that shadows the field; both get the same instance below, and the
        // anonymous listeners capture this local.
        DoodleConfig penConfig;
        final RecyclerView colorView;
        final RecyclerView toolView;
        // Entry 5 of this color array becomes the starting pen color, so the array needs at least
        // six entries.
        int[] widthArray = activity.getResources().getIntArray(ArrayRes.doodle_colors);
        final List<ColorItem> colorItems = ColorProvider.getInstance(activity).getColors();
        // Must not be empty, because entry 0 becomes the starting brush.
        List<BrushItem> brushItems = BrushProvider.getBrushes(activity);

        // Used only as the eraser brush.
        defaultBrush = new DoodleBrush(activity);

        view.findViewById(IdRes.close).setOnClickListener(this);
        view.findViewById(IdRes.save).setOnClickListener(this);
        undoView = view.findViewById(IdRes.undo);
        undoView.setOnClickListener(this);
        // Undo and redo start disabled and dimmed to 40% until onHistoryChanged reports entries;
        // isPanelEnabled and the save branch read this enabled state.
        undoView.setAlpha(0.4f);
        undoView.setEnabled(false);
        redoView = view.findViewById(IdRes.redo);
        redoView.setOnClickListener(this);
        redoView.setAlpha(0.4f);
        redoView.setEnabled(false);

        drawView = view.findViewById(IdRes.draw_view);
        // Zoom is limited to between 0.3x and 4x. Sizes are converted from dp so strokes match
        // across screen densities: pen 2–30 dp, material 30–60 dp. Both sizes are read back from
        // the single size progress, which starts at 20.
        penConfig = this.penConfig = new DoodleConfig()
            .setMaxScale(4.0F)
            .setMinScale(0.3F)
            .setColor(widthArray[5], false)
            .setOpacity(100)
            .setMinPenSize(DensityUtil.dp2px(activity, 2.0F))
            .setMaxPenSize(DensityUtil.dp2px(activity, 30.0F))
            .setMinMaterialSize(DensityUtil.dp2px(activity, 30.0F))
            .setMaxMaterialSize(DensityUtil.dp2px(activity, 60.0F))
            .setSizeProgress(20);
        drawView.setConfig(penConfig);
        drawView.setBrush(brushItems.get(0));
        Bitmap bitmap = activity.getCurrentBitmap();
        drawView.setBitmap(bitmap);
        // Routes history changes to onHistoryChanged; onDestroyView releases the manager again.
        DoodleManager.getInstance().setListener(this);
        penPreview = view.findViewById(IdRes.pen_preview);
        toggleText = view.findViewById(IdRes.toggle_mode);
        toggleText.setOnClickListener(this);
        valueText = view.findViewById(IdRes.progress_text);
        sizeSeekBar = view.findViewById(IdRes.size_seek_bar);
        // Starts the bar at the size progress of 20 set above.
        sizeSeekBar.setProgress(penConfig.getSizeProgress());
        sizeSeekBar.setOnSeekBarChangeListener(this);
        eraserButton = view.findViewById(IdRes.eraser);
        eraserButton.setOnClickListener(this);
        eraserButton.setSelected(false);
        final int spacing = DensityUtil.dp2px(activity, 4.0F);
        toolView = view.findViewById(IdRes.color_recycler);
        toolView.addItemDecoration(new SpaceItemDecoration(0, true, false, spacing, spacing));
        toolView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        toolAdapter = new DefaultColorListAdapter(activity, new DefaultColorListAdapter.DefaultColorSelectionListener() {
            @Override
            public void onColorPicked(int group, int index) {
                // The first entry opens the custom color picker
                if (group == 0) {
                    showColorPicker();
                } else {
                    hideColorPicker();
                    // Picking a color while erasing first puts back the remembered brush, so the
                    // color lands on a drawing brush.
                    if (eraserButton.isSelected()) {
                        eraserButton.setSelected(false);
                        drawView.setBrush(lastBrush);
                        brushAdapter.refreshCheckState();
                    }
                    // The false flag marks a palette pick; onSizeSelected passes true instead.
                    penConfig.setColor(index, false);
                    toolAdapter.refreshCheckState();
                }
            }

            @Override
            public int getSelectedColor() {
                return penConfig.getColor();
            }

            @Override
            public boolean isNoneSelected() {
                // While the config holds a custom color, no palette entry is reported as selected.
                return penConfig.isCustomColor();
            }
        });
        toolView.setAdapter(toolAdapter);
        int spacing2 = DensityUtil.dp2px(activity, 4.0F);
        colorView = view.findViewById(IdRes.material_recycler);
        colorView.addItemDecoration(new SpaceItemDecoration(spacing2, true, false, spacing2, spacing2));
        colorView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        colorAdapter = new MaterialDownloadAdapter(activity, colorItems, new MaterialDownloadAdapter.MaterialSelectionListener() {
            @Override
            public void onMaterialSelected(ColorItem item) {
                // Same eraser restore as for palette colors, done before the material is applied.
                if (eraserButton.isSelected()) {
                    eraserButton.setSelected(false);
                    drawView.setBrush(lastBrush);
                    brushAdapter.refreshCheckState();
                }

                // Only ColorBrush instances carry a ColorItem; for any other brush the selection
                // is ignored and getSelectedMaterial reports null.
                if (drawView.getBrush() instanceof ColorBrush) {
                    ((ColorBrush) drawView.getBrush()).setColorItem(item);
                }
            }

            @Override
            public ColorItem getSelectedMaterial() {
                if (drawView.getBrush() instanceof ColorBrush) {
                    return ((ColorBrush) drawView.getBrush()).getColorItem();
                }
                return null;
            }
        });
        colorView.setAdapter(colorAdapter);
        int spacing3 = DensityUtil.dp2px(activity, 8.0F);
        RecyclerView brushView = view.findViewById(IdRes.brush_recycler);
        brushView.addItemDecoration(new SpaceItemDecoration(spacing3, true, false, spacing3, spacing3));
        brushView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        brushAdapter = new BrushAdapter(activity, brushItems, new BrushAdapter.BrushAdapterListener() {
            @Override
            public void onBrushSelected(BrushItem item) {
                hideColorPicker();
                // A ColorBrush shows the material list in place of the color list. If it has no
                // ColorItem yet it gets the first one, so colorItems must not be empty when such a
                // brush is chosen.
                if (item instanceof ColorBrush) {
                    toolView.setVisibility(View.GONE);
                    colorView.setVisibility(View.VISIBLE);
                    ColorBrush brush = (ColorBrush) item;
                    if (brush.getColorItem() == null) {
                        brush.setColorItem(colorItems.get(0));
                    }
                } else {
                    toolView.setVisibility(View.VISIBLE);
                    colorView.setVisibility(View.GONE);
                }
                drawView.setBrush(item);
                // Choosing a brush only clears the eraser flag; lastBrush is not touched and is
                // overwritten the next time the eraser is turned on.
                if (eraserButton.isSelected()) {
                    eraserButton.setSelected(false);
                }

            }

            @Override
            public BrushItem getSelectedBrush() {
                return drawView.getBrush();
            }
        });
        brushView.setAdapter(brushAdapter);
        colorPicker = view.findViewById(IdRes.color_picker);
        colorPicker.setListener(this);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        hideColorPicker();
        // The preview appears only in size mode; opacity changes show none.
        if (toggleText.getText().equals(activity.getString(StringRes.size))) {
            // A ColorBrush previews at the material size and any other brush at the pen size, both
            // taken from the current size progress.
            penPreview.setPenSize(drawView.getBrush() instanceof ColorBrush ? penConfig.getMaterialSize() : penConfig.getPenSize());
            penPreview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (toggleText.getText().equals(activity.getString(StringRes.size))) {
            // Hides the preview that onStartTrackingTouch showed in size mode.
            penPreview.setVisibility(View.GONE);
        }
    }

    // Asks for confirmation before leaving while there are undoable or redoable strokes
    @Override
    public boolean isPanelEnabled() {
        if (undoView.isEnabled() || redoView.isEnabled()) {
            // eventRegistered comes from the base class. Once it is set, either by confirming here
            // or by save, no further dialog appears.
            if (!eventRegistered) {
                showDialog(new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        eventRegistered = true;
                        goBack();
                    }
                });
            }
            // Returns true while the dialog is pending, so the leave is held back. After
            // confirmation or during a save it returns false.
            return !eventRegistered;
        }
        // With no history there is nothing to lose, so leaving goes ahead without a dialog.
        return false;
    }

    @Override
    public void onHistoryChanged(final int undoCount, final int redoCount) {
        // Runs on the UI thread whatever thread the manager calls from. For example, undoCount 0
        // and redoCount 2 leaves undo dimmed and disabled and redo opaque and enabled.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                undoView.setAlpha(undoCount > 0 ? 1f : 0.4f);
                undoView.setEnabled(undoCount > 0);
                redoView.setAlpha(redoCount > 0 ? 1f : 0.4f);
                redoView.setEnabled(redoCount > 0);
            }
        });
    }

    @Override
    public void onSizeSelected(int size) {
        // A value of 0 is ignored. Any other value leaves the eraser the same way a palette pick
        // does and is stored with the custom flag true, which isNoneSelected then reports.
        if (size != 0) {
            if (eraserButton.isSelected()) {
                eraserButton.setSelected(false);
                drawView.setBrush(lastBrush);
                brushAdapter.refreshCheckState();
            }
            penConfig.setColor(size, true);
            toolAdapter.refreshCheckState();
        }
    }

    public void showColorPicker() {
        colorPicker.setVisibility(View.VISIBLE);
        // The picker opens on the color the draw view currently uses.
        colorPicker.setColor(drawView.getCurrentColor());
        colorPicker.refresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        // Any click closes the color picker first.
        hideColorPicker();
        int id = v.getId();
        if (id == IdRes.close) {
            goBack();
        } else if (id == IdRes.undo) {
            // The draw view reloads whatever state the manager's undo returns; redo below works
            // the same way.
            drawView.loadHistory(DoodleManager.getInstance().undo());
        } else if (id == IdRes.redo) {
            drawView.loadHistory(DoodleManager.getInstance().redo());
        } else if (id == IdRes.save) {
            // When undo is disabled there are no strokes to keep, so save just leaves without
            // rendering.
            if (!undoView.isEnabled()) {
                goBack();
                return;
            }
            // Set before the async render so isPanelEnabled returns false and no confirm dialog
            // interrupts the goBack that follows.
            eventRegistered = true;
            activity.showLoading(true);
            // The result bitmap is built on the IO executor. It is then applied and the panel
            // closed on the UI thread, with the loading indicator covering the gap.
            ExecutorPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = drawView.getResultBitmap();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            activity.applyBitmap(bitmap);
                            goBack();
                        }
                    });
                }
            });
        } else if (id == IdRes.toggle_mode) {
            // Created once and reused. onToggle flips the label between size and opacity and loads
            // the matching config value into the seek bar.
            if (fontPopup == null) {
                fontPopup = new SelectPopup(activity, new SelectPopup.PopupListener() {
                    @Override
                    public void onToggle() {
                        if (toggleText.getText().equals(activity.getString(StringRes.size))) {
                            toggleText.setText(activity.getString(StringRes.opacity));
                            sizeSeekBar.setProgress(penConfig.getOpacity());
                        } else {
                            toggleText.setText(activity.getString(StringRes.size));
                            sizeSeekBar.setProgress(penConfig.getSizeProgress());
                        }
                    }
                });
            }
            // Marks the current mode in the popup before it is shown.
            if (toggleText.getText().equals(activity.getString(StringRes.size))) {
                fontPopup.setSelectedText(activity.getString(StringRes.size));
            } else {
                fontPopup.setSelectedText(activity.getString(StringRes.opacity));
            }
            fontPopup.show(v);
        } else if (id == IdRes.eraser) {
            // Turning the eraser on saves the active brush and swaps in defaultBrush; turning it
            // off restores the saved brush.
            if (!eraserButton.isSelected()) {
                lastBrush = drawView.getBrush();
                eraserButton.setSelected(true);
                drawView.setBrush(defaultBrush);
            } else {
                eraserButton.setSelected(false);
                drawView.setBrush(lastBrush);
            }
            // Refreshed so the brush list's checks follow the draw view's brush through
            // getSelectedBrush.
            brushAdapter.refreshCheckState();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the setListener call in initViews by releasing the shared manager when the views
        // go away.
        DoodleManager.getInstance().release();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every progress value is shown as text. In size mode, 20 for example is stored as size
        // progress and the preview resizes live; otherwise the value is stored as opacity, which
        // starts at 100.
        valueText.setText(String.valueOf(progress));
        if (toggleText.getText().equals(activity.getString(StringRes.size))) {
            penConfig.setSizeProgress(progress);
            penPreview.setPenSize(drawView.getBrush() instanceof ColorBrush ? penConfig.getMaterialSize() : penConfig.getPenSize());
        } else {
            penConfig.setOpacity(progress);
        }
    }
}
