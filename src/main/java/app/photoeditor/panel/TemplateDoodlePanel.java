/*
 * Drives the doodle editing panel. It wires back, done, undo and redo buttons, an eraser toggle, a
 * size/opacity slider and three horizontal lists (plain colors, color materials and brushes) to a
 * DrawBlankView and one shared DoodleConfig. The draw view holds the active brush, and brushConfig
 * holds the color, opacity and size progress that the list callbacks and the slider change.
 * Undo/redo button state comes back from the DoodleManager singleton through onHistoryChanged. The
 * eraser works by stashing the current brush in savedBrush and swapping in eraserBrush, and each
 * callback that sets a color or a material restores savedBrush first if the eraser is on.
 */
package app.photoeditor.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.view.DoodlePenPreviewView;
import com.prisario.photoeditor.view.draw.DrawBlankView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import app.shop.BrushAdapter;
import app.shop.DefaultColorListAdapter;
import app.shop.MaterialDownloadAdapter;
import app.resources.ArrayRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import panel.BasePanel;
import app.dialog.ConfirmCallback;
import app.dialog.ExportOptionDialog;
import util.AppUtil;
import util.DensityUtil;
import doodle.ColorItem;
import doodle.ColorProvider;
import doodle.BrushProvider;
import doodle.DoodleConfig;
import doodle.DoodleManager;
import brush.BrushItem;
import brush.ColorBrush;
import brush.DoodleBrush;
import popup.SelectPopup;
import decoration.SpaceItemDecoration;
import listener.SeekBarListener;

import java.util.List;

public class TemplateDoodlePanel extends BasePanel implements View.OnClickListener, DoodleManager.DoodleListener, SeekBarListener
{
    private TemplateActivity activity;
    private View rootView;
    private View undoView;
    private View redoView;
    private DrawBlankView drawView;
    private TextView toggleText;
    private SelectPopup popupMenu;
    private CustomSeekBar seekBar;
    private TextView valueText;
    private ImageView eraserButton;
    private DefaultColorListAdapter toolAdapter;
    private MaterialDownloadAdapter colorAdapter;
    private BrushAdapter brushAdapter;
    private DoodlePenPreviewView previewView;
    /**
     * Brush that was active when the eraser was switched on. It is put back when the eraser is
     * turned off or a color or material is picked, and stays null until the eraser is first
     * selected.
     */
    private BrushItem savedBrush;
    /**
     * Shared by the draw view, the color adapter callbacks and the slider, so a change made
     * through one of them is seen by the others.
     */
    private DoodleConfig brushConfig;
    private DoodleBrush eraserBrush;

    public TemplateDoodlePanel(TemplateActivity activity)
    {
        super(activity);
        this.activity = activity;
        initViews();
    }

    /**
     * Shows the discard dialog only when AppUtil.isClickAllowed() returns true. On confirm it
     * empties the manager's history, reloads the draw view with a null history and closes the
     * panel.
     */
    private void confirmClear()
    {
        if (AppUtil.isClickAllowed())
        {
            ExportOptionDialog dialog = ExportOptionDialog.newInstance();
            dialog.setListener(new ConfirmCallback()
            {
                @Override
                public void onConfirm()
                {
                    DoodleManager.getInstance().clear();
                    drawView.loadHistory(null);
                    activity.closePanel();
                }
            });
            dialog.show(activity.getSupportFragmentManager(), ExportOptionDialog.class.getSimpleName());
        }
    }

    public void initViews()
    {
        // The config below reads colorArray[5], so the doodleColors array needs at least six
        // entries. brushList.get(0) likewise needs at least one brush.
        int[] colorArray = activity.getResources().getIntArray(ArrayRes.doodleColors);
        List<ColorItem> colorList = ColorProvider.getInstance(activity).getColors();
        List<BrushItem> brushList = BrushProvider.getBrushes(activity);
        eraserBrush = new DoodleBrush(activity);

        rootView = activity.findViewById(IdRes.doodleLayout);
        // Returning true consumes touches that land on the panel but that no child handles, so
        // they do not pass through to the views behind it.
        rootView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        rootView.findViewById(IdRes.backButton).setOnClickListener(this);
        rootView.findViewById(IdRes.doneButton).setOnClickListener(this);
        undoView = rootView.findViewById(IdRes.undoButton);
        undoView.setOnClickListener(this);
        // Undo and redo start dimmed to 0.4 alpha and disabled, and stay that way until
        // onHistoryChanged reports non-zero counts.
        undoView.setAlpha(0.4f);
        undoView.setEnabled(false);
        redoView = rootView.findViewById(IdRes.redoButton);
        redoView.setOnClickListener(this);
        redoView.setAlpha(0.4f);
        redoView.setEnabled(false);

        drawView = activity.findViewById(IdRes.drawBlankView);
        // Scale range is 0.3 to 4, the starting color is the sixth array entry set as a non-custom
        // color, opacity is 100, pen size is 2 to 30 dp, material size is 30 to 60 dp and size
        // progress starts at 20.
        brushConfig = new DoodleConfig().setMaxScale(4).setMinScale(0.3f).setColor(colorArray[5], false)
            .setOpacity(100).setMinPenSize(DensityUtil.dp2px(activity, 2)).setMaxPenSize(DensityUtil.dp2px(activity, 30))
            .setMinMaterialSize(DensityUtil.dp2px(activity, 30)).setMaxMaterialSize(DensityUtil.dp2px(activity, 60)).setSizeProgress(20);
        drawView.setConfig(brushConfig);
        drawView.setBrush(brushList.get(0));
        // Registers this panel with the singleton manager, so each history change updates the undo
        // and redo buttons here.
        DoodleManager.getInstance().setListener(this);

        previewView = activity.findViewById(IdRes.penPreview);
        toggleText = rootView.findViewById(IdRes.seekModeText);
        toggleText.setOnClickListener(this);
        valueText = rootView.findViewById(IdRes.seekValueText);
        seekBar = rootView.findViewById(IdRes.seekBar);
        // The slider starts at the config's size progress, which matches the size mode that
        // onProgressChanged checks through toggleText.
        seekBar.setProgress(brushConfig.getSizeProgress());
        seekBar.setOnSeekBarChangeListener(this);

        // 橡皮擦
        eraserButton = rootView.findViewById(IdRes.eraserButton);
        eraserButton.setOnClickListener(this);
        eraserButton.setSelected(false);

        // 颜色列表
        RecyclerView toolListView = rootView.findViewById(IdRes.colorList);
        int px4 = DensityUtil.dp2px(activity, 4);
        toolListView.addItemDecoration(new SpaceItemDecoration(0, true, false, px4, px4));
        toolListView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        toolAdapter = new DefaultColorListAdapter(activity, new DefaultColorListAdapter.DefaultColorSelectionListener()
        {
            @Override
            public void onColorPicked(int category, int color)
            {
                // Category 0 opens the color picker instead of applying a color. Any other
                // category leaves eraser mode if needed, stores the color with the custom flag
                // false, and refreshes the list so it re-reads getSelectedColor.
                if (category == 0)
                {
                    activity.showColorPicker();
                }
                else
                {
                    activity.dismissPopup();
                    if (eraserButton.isSelected())
                    {
                        eraserButton.setSelected(false);
                        drawView.setBrush(savedBrush);
                        brushAdapter.refreshCheckState();
                    }
                    brushConfig.setColor(color, false);
                    toolAdapter.refreshCheckState();
                }
            }

            @Override
            public int getSelectedColor()
            {
                return brushConfig.getColor();
            }

            @Override
            public boolean isNoneSelected()
            {
                // The color list treats a custom color, as set by applyBrushSize, as having no
                // preset selected.
                return brushConfig.isCustomColor();
            }
        });
        toolListView.setAdapter(toolAdapter);
        // Spacing of 4 dp for the material list below.
        int px8 = DensityUtil.dp2px(activity, 4);

        // 画笔素材列表
        RecyclerView colorListView = rootView.findViewById(IdRes.materialList);
        colorListView.addItemDecoration(new SpaceItemDecoration(px8, true, false, px8, px8));
        colorListView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        colorAdapter = new MaterialDownloadAdapter(activity, colorList, new MaterialDownloadAdapter.MaterialSelectionListener()
        {
            @Override
            public void onMaterialSelected(ColorItem walpaperItem)
            {
                // Picking a material leaves eraser mode first, so the material goes to the
                // restored brush and not to the eraser.
                if (eraserButton.isSelected())
                {
                    eraserButton.setSelected(false);
                    drawView.setBrush(savedBrush);
                    brushAdapter.refreshCheckState();
                }
                // The material is applied only when the active brush is a ColorBrush; for any
                // other brush the pick changes nothing.
                if (drawView.getBrush() instanceof ColorBrush)
                {
                    ((ColorBrush) drawView.getBrush()).setColorItem(walpaperItem);
                }
            }

            @Override
            public ColorItem getSelectedMaterial()
            {
                // Returning null when the brush is not a ColorBrush leaves no material shown as
                // selected.
                if (drawView.getBrush() instanceof ColorBrush)
                {
                    return ((ColorBrush) drawView.getBrush()).getColorItem();
                }
                return null;
            }
        });
        colorListView.setAdapter(colorAdapter);

        // 笔迹
        int px10 = DensityUtil.dp2px(activity, 8);
        RecyclerView brushListView = rootView.findViewById(IdRes.brushList);
        brushListView.addItemDecoration(new SpaceItemDecoration(px10, true, false, px10, px10));
        brushListView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        brushAdapter = new BrushAdapter(activity, brushList, new BrushAdapter.BrushAdapterListener()
        {
            @Override
            public void onBrushSelected(BrushItem item)
            {
                activity.dismissPopup();
                // A ColorBrush swaps the plain color list for the material list. It gets the first
                // material when it has none yet, so colorList must not be empty at this point.
                if (item instanceof ColorBrush)
                {
                    toolListView.setVisibility(View.GONE);
                    colorListView.setVisibility(View.VISIBLE);
                    ColorBrush colorBrush = (ColorBrush) item;
                    if (colorBrush.getColorItem() == null)
                    {
                        colorBrush.setColorItem(colorList.get(0));
                    }
                }
                else
                {
                    toolListView.setVisibility(View.VISIBLE);
                    colorListView.setVisibility(View.GONE);
                }
                // The new brush replaces whatever was active, the eraser included. The eraser flag
                // is then cleared without restoring savedBrush.
                drawView.setBrush(item);
                if (eraserButton.isSelected())
                {
                    eraserButton.setSelected(false);
                }
            }

            @Override
            public BrushItem getSelectedBrush()
            {
                return drawView.getBrush();
            }
        });
        brushListView.setAdapter(brushAdapter);
    }

    /**
     * Leaves eraser mode and then stores selectedIndex through setColor with the custom flag true,
     * so isNoneSelected reports true to the color list after the refresh.
     */
    public void applyBrushSize(int selectedIndex)
    {
        if (eraserButton.isSelected())
        {
            eraserButton.setSelected(false);
            drawView.setBrush(savedBrush);
            brushAdapter.refreshCheckState();
        }
        brushConfig.setColor(selectedIndex, true);
        toolAdapter.refreshCheckState();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        activity.dismissPopup();
        // The mode is known only by comparing the toggle text with the size string. The preview
        // uses the material size for a ColorBrush and the pen size for any other brush.
        if (toggleText.getText().equals(activity.getString(StringRes.size)))
        {
            int size = drawView.getBrush() instanceof ColorBrush ? brushConfig.getMaterialSize() : brushConfig.getPenSize();
            previewView.setPenSize(size);
            previewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Hides the preview that onStartTrackingTouch showed. Opacity mode never shows it, so
        // there is nothing to hide in that case.
        if (toggleText.getText().equals(activity.getString(StringRes.size)))
        {
            previewView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHistoryChanged(final int undoCount, final int redoCount)
    {
        // runOnUiThread runs the view changes on the main thread, whichever thread reports the
        // history change.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Example: undoCount 2 and redoCount 0 give a fully opaque, enabled undo button
                // and a 0.4-alpha, disabled redo button.
                undoView.setAlpha(undoCount > 0 ? 1.0f : 0.4f);
                undoView.setEnabled(undoCount > 0);
                redoView.setAlpha(redoCount > 0 ? 1.0f : 0.4f);
                redoView.setEnabled(redoCount > 0);
            }
        });
    }

    @Override
    public int getPanelHeight()
    {
        return DensityUtil.dp2px(activity, 160);
    }

    @Override
    protected int getLayoutId()
    {
        return LayoutRes.doodlePanel;
    }

    @Override
    public void onHide()
    {
        rootView.setVisibility(View.GONE);
        // Drawing is turned off together with hiding the panel; onShow turns both back on.
        drawView.setDrawEnabled(false);
    }

    @Override
    public void onClick(View v)
    {
        // Any click first dismisses an open popup.
        activity.dismissPopup();
        int viewId = v.getId();
        if (viewId == IdRes.backButton)
        {
            activity.onBackPressed();
        }
        else if (viewId == IdRes.undoButton)
        {
            // undo() and redo() return the history to show, and the draw view reloads it. The
            // button state then follows through onHistoryChanged.
            drawView.loadHistory(DoodleManager.getInstance().undo());
        }
        else if (viewId == IdRes.redoButton)
        {
            drawView.loadHistory(DoodleManager.getInstance().redo());
        }
        else if (viewId == IdRes.doneButton)
        {
            // History is emptied before applyDrawing commits the strokes. The panel then closes.
            DoodleManager.getInstance().clear();
            drawView.applyDrawing();
            activity.closePanel();
        }
        else if (viewId == IdRes.seekModeText)
        {
            // The mode popup is built once and reused. Its toggle flips between size and opacity
            // and loads the slider from the matching config value.
            if (popupMenu == null)
            {
                popupMenu = new SelectPopup(activity, new SelectPopup.PopupListener()
                {
                    @Override
                    public void onToggle()
                    {
                        if (toggleText.getText().equals(activity.getString(StringRes.size)))
                        {
                            toggleText.setText(activity.getString(StringRes.opacity));
                            seekBar.setProgress(brushConfig.getOpacity());
                        }
                        else
                        {
                            toggleText.setText(activity.getString(StringRes.size));
                            seekBar.setProgress(brushConfig.getSizeProgress());
                        }
                    }
                });
            }
            // Marks the current mode as selected before the popup is shown.
            if (toggleText.getText().equals(activity.getString(StringRes.size)))
            {
                popupMenu.setSelectedText(activity.getString(StringRes.size));
            }
            else
            {
                popupMenu.setSelectedText(activity.getString(StringRes.opacity));
            }
            popupMenu.show(v);
        }
        else if (viewId == IdRes.eraserButton)
        {
            // Turning the eraser on saves the current brush first, so turning it off can put it
            // back.
            if (eraserButton.isSelected())
            {
                eraserButton.setSelected(false);
                drawView.setBrush(savedBrush);
            }
            else
            {
                savedBrush = drawView.getBrush();
                eraserButton.setSelected(true);
                drawView.setBrush(eraserBrush);
            }
            // The brush list re-reads getSelectedBrush, which returns the eraser while it is
            // active, so no brush stays checked.
            brushAdapter.refreshCheckState();
        }
    }

    @Override
    public boolean handleBack()
    {
        // The enabled state of the buttons stands in for "history exists". For example, undo 0 and
        // redo 1 still asks for confirmation.
        boolean canReverse = undoView.isEnabled() || redoView.isEnabled();
        if (canReverse)
        {
            confirmClear();
        }
        else
        {
            DoodleManager.getInstance().clear();
            drawView.loadHistory(null);
        }
        // True, meaning the back press was handled, only when the confirm dialog was shown.
        // Otherwise history is cleared and false lets the caller go on with its own back handling.
        return canReverse;
    }

    @Override
    public void onShow()
    {
        rootView.setVisibility(View.VISIBLE);
        drawView.setDrawEnabled(true);
    }

    @Override
    public void onProgressChanged(SeekBar arg0, int progress, boolean arg2)
    {
        // The label always shows the raw progress, in either mode.
        valueText.setText(String.valueOf(progress));
        if (toggleText.getText().equals(activity.getString(StringRes.size)))
        {
            // In size mode the preview is resized while dragging, using the same ColorBrush choice
            // as onStartTrackingTouch.
            brushConfig.setSizeProgress(progress);
            previewView.setPenSize(drawView.getBrush() instanceof ColorBrush ? brushConfig.getMaterialSize() : brushConfig.getPenSize());
        }
        else
        {
            brushConfig.setOpacity(progress);
        }
    }
}
