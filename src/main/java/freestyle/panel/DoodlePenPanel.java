/*
 * Drives the doodle drawing panel by connecting close, done, undo, redo, the eraser and a
 * size/opacity toggle to a DrawBlankView. One DoodleConfig holds the pen style, and the color
 * lists and seek bar change its fields in place. Three horizontal lists pick a preset color, a
 * material ColorItem or a brush. Only one of the two color lists is visible at a time, chosen by
 * whether the selected brush is a ColorBrush. Undo and redo availability comes through the
 * DoodleManager singleton's history callback, and those enabled flags later decide whether leaving
 * asks to discard.
 */
package freestyle.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.DoodlePenPreviewView;
import com.prisario.photoeditor.view.draw.DrawBlankView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import app.shop.BrushAdapter;
import app.shop.DefaultColorListAdapter;
import app.shop.MaterialDownloadAdapter;

import panel.BasePanel;

import brush.BrushItem;
import brush.ColorBrush;
import brush.DoodleBrush;

import decoration.SpaceItemDecoration;

import app.dialog.ConfirmCallback;
import app.dialog.ExportOptionDialog;

import doodle.BrushProvider;
import doodle.ColorItem;
import doodle.ColorProvider;
import doodle.DoodleConfig;
import doodle.DoodleManager;

import listener.SeekBarListener;

import popup.SelectPopup;

import app.resources.ArrayRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import util.AppUtil;
import util.DensityUtil;

import java.util.List;

public class DoodlePenPanel extends BasePanel implements View.OnClickListener, DoodleManager.DoodleListener, SeekBarListener {
    private FreestyleActivity activity;
    private View panelView;
    private DrawBlankView drawView;
    private View undoButton;
    private View redoButton;

    /**
     * Null until the eraser is first turned on. The eraser button and the color pickers put it
     * back on drawView when they switch the eraser off.
     */
    private BrushItem currentBrush; // 原来没选橡皮时的笔刷

    private DoodlePenPreviewView penPreview;
    private TextView toggleLabel;
    private TextView sizeValueLabel;
    private CustomSeekBar sizeSeekBar;
    private ImageView eraserButton;

    /**
     * The only style object this panel builds. The pickers and seek bar change its color, size
     * progress and opacity after it is passed to drawView.
     */
    private DoodleConfig penStyle;
    private DefaultColorListAdapter penTypeAdapter;
    private MaterialDownloadAdapter colorAdapter;
    private BrushAdapter brushAdapter;
    private SelectPopup brushMenu;
    /**
     * Brush swapped onto drawView while the eraser button is selected.
     */
    private DoodleBrush blankBrush;

    public DoodlePenPanel(FreestyleActivity activity, DrawBlankView drawView) {
        super(activity);
        this.activity = activity;
        this.drawView = drawView;
        initViews();
    }

    /**
     * Asks before throwing work away. On confirm it clears the shared doodle history, reloads the
     * canvas with a null history and closes the panel. When AppUtil.isClickAllowed refuses the
     * click, nothing is shown.
     */
    private void showDiscardDialog() {
        if (AppUtil.isClickAllowed()) {
            ExportOptionDialog dialog = ExportOptionDialog.newInstance();
            dialog.setListener(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    DoodleManager.getInstance().clear();
                    drawView.loadHistory(null);
                    activity.closeCurrentPanel();
                }
            });
            dialog.show(activity.getSupportFragmentManager(), ExportOptionDialog.class.getSimpleName());
        }
    }

    public void initViews() {
        // Only index 5 of this array is read, as the starting pen color, so it needs at least six
        // entries.
        int[] colors = activity.getResources().getIntArray(ArrayRes.doodleColors);
        List<ColorItem> colorList = ColorProvider.getInstance(activity).getColors();
        List<BrushItem> brushList = BrushProvider.getBrushes(activity);
        blankBrush = new DoodleBrush(activity);

        // panelView is looked up in the activity layout, while the widgets further down come from
        // rootView.
        panelView = activity.findViewById(ResourceIds2.doodleLayout);
        // 拦截触摸，避免传到下层
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        panelView.findViewById(ResourceIds2.closeButton).setOnClickListener(this);
        panelView.findViewById(ResourceIds2.doneButton).setOnClickListener(this);

        // 撤销
        undoButton = panelView.findViewById(ResourceIds2.undoButton);
        undoButton.setOnClickListener(this);
        // Both history buttons start dimmed and disabled. onHistoryChanged enables them, and
        // handleBack reads isEnabled to tell whether there is anything to discard.
        undoButton.setAlpha(0.4f);
        undoButton.setEnabled(false);

        // 重做
        redoButton = panelView.findViewById(ResourceIds2.redoButton);
        redoButton.setOnClickListener(this);
        redoButton.setAlpha(0.4f);
        redoButton.setEnabled(false);

        // 默认样式
        penStyle = new DoodleConfig().setMaxScale(4f).setMinScale(0.3f).setColor(colors[5], false).setOpacity(100).setMinPenSize(DensityUtil.dp2px(activity, 2f))
                .setMaxPenSize(DensityUtil.dp2px(activity, 30f)).setMinMaterialSize(DensityUtil.dp2px(activity, 30f))
                .setMaxMaterialSize(DensityUtil.dp2px(activity, 60f)).setSizeProgress(20);
        // The style starts with colors[5] flagged false, opacity 100 and size progress 20. Pen
        // size spans 2 to 30 dp and material size 30 to 60 dp, both converted to pixels.
        drawView.setConfig(penStyle);
        // 设置默认画笔
        drawView.setBrush(brushList.get(0));
        // The default brush set just above is brushList.get(0), so the brush list must not be
        // empty. Registering here routes every history change to onHistoryChanged.
        DoodleManager.getInstance().setListener(this);

        // 下面笔刷设置
        penPreview = (DoodlePenPreviewView) activity.findViewById(ResourceIds2.penPreview);
        toggleLabel = (TextView) rootView.findViewById(ResourceIds2.toggleLabel);
        toggleLabel.setOnClickListener(this);
        sizeValueLabel = (TextView) rootView.findViewById(ResourceIds2.sizeValueLabel);
        sizeSeekBar = (CustomSeekBar) rootView.findViewById(ResourceIds2.sizeSeekBar);
        // The seek bar starts on the size progress. Which style field it later edits depends on
        // whether toggleLabel's text equals the penSize string.
        sizeSeekBar.setProgress(penStyle.getSizeProgress());
        sizeSeekBar.setOnSeekBarChangeListener(this);
        eraserButton = (ImageView) rootView.findViewById(ResourceIds2.eraserButton);
        eraserButton.setOnClickListener(this);
        eraserButton.setSelected(false);

        // 笔（默认颜色列表）
        RecyclerView penTypeList = rootView.findViewById(ResourceIds2.penColorList);
        // 4 dp gap between preset color items.
        int itemSpace = DensityUtil.dp2px(activity, 4f);
        penTypeList.addItemDecoration(new SpaceItemDecoration(0, true, false, itemSpace, itemSpace));
        penTypeList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        penTypeList.setAdapter(penTypeAdapter = new DefaultColorListAdapter(activity, new DefaultColorListAdapter.DefaultColorSelectionListener() {
            @Override
            public void onColorPicked(int position, int color) {
                // Position 0 opens the activity's color menu instead of choosing a color.
                if (position == 0) {
                    // 打开菜单
                    activity.showColorMenu();
                } else {
                    activity.hideColorMenu();
                    // 选择颜色
                    if (eraserButton.isSelected()) {
                        // Choosing a color also ends erasing. The brush saved when the eraser
                        // turned on goes back on drawView, and the brush list redraws its check
                        // marks.
                        eraserButton.setSelected(false);
                        drawView.setBrush(currentBrush);
                        brushAdapter.refreshCheckState();
                    }
                    // Presets pass false as the second argument, while selectPickedColor passes
                    // true. isNoneSelected reports the style's isCustomColor.
                    penStyle.setColor(color, false);
                    penTypeAdapter.refreshCheckState();
                }
            }

            @Override
            public int getSelectedColor() {
                return penStyle.getColor();
            }

            @Override
            public boolean isNoneSelected() {
                return penStyle.isCustomColor();
            }
        }));

        // 颜色列表
        RecyclerView colorListView = rootView.findViewById(ResourceIds2.materialColorList);
        itemSpace = DensityUtil.dp2px(activity, 4f);
        colorListView.addItemDecoration(new SpaceItemDecoration(itemSpace, true, false, itemSpace, itemSpace));
        colorListView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        colorListView.setAdapter(colorAdapter = new MaterialDownloadAdapter(activity, colorList, new MaterialDownloadAdapter.MaterialSelectionListener() {
            @Override
            public void onMaterialSelected(ColorItem colorItem) {
                // 选择颜色
                if (eraserButton.isSelected()) {
                    eraserButton.setSelected(false);
                    drawView.setBrush(currentBrush);
                    brushAdapter.refreshCheckState();
                }
                // Only a ColorBrush carries a ColorItem. For any other brush the pick changes
                // nothing, and getSelectedMaterial returns null so no material appears selected.
                if (drawView.getBrush() instanceof ColorBrush) {
                    ((ColorBrush) drawView.getBrush()).setColorItem(colorItem);
                }

            }

            @Override
            public ColorItem getSelectedMaterial() {
                return drawView.getBrush() instanceof ColorBrush ? ((ColorBrush) drawView.getBrush()).getColorItem() : null;
            }
        }));

        // 笔刷列表
        itemSpace = DensityUtil.dp2px(activity, 8f);
        RecyclerView brushListView = rootView.findViewById(ResourceIds2.brushList);
        brushListView.addItemDecoration(new SpaceItemDecoration(itemSpace, true, false, itemSpace, itemSpace));
        brushListView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        brushListView.setAdapter(brushAdapter = new BrushAdapter(activity, brushList, new BrushAdapter.BrushAdapterListener() {
            @Override
            public void onBrushSelected(BrushItem brushItem) {
                activity.hideColorMenu();
                // 颜色笔刷显示颜色素材列表，其他笔刷显示默认颜色列表
                if (brushItem instanceof ColorBrush) {
                    penTypeList.setVisibility(View.GONE);
                    colorListView.setVisibility(View.VISIBLE);
                    ColorBrush colorBrush = ((ColorBrush) brushItem);
                    // A ColorBrush with no material yet gets the first ColorItem, so colorList
                    // must not be empty when such a brush is first chosen.
                    if (colorBrush.getColorItem() == null) {
                        colorBrush.setColorItem(colorList.get(0));
                    }
                } else {
                    penTypeList.setVisibility(View.VISIBLE);
                    colorListView.setVisibility(View.GONE);
                }
                drawView.setBrush(brushItem);
                // Choosing a brush while erasing clears the eraser state but leaves currentBrush
                // untouched, since the new brush is already on drawView.
                if (eraserButton.isSelected()) {
                    eraserButton.setSelected(false);
                }
            }

            @Override
            public BrushItem getSelectedBrush() {
                return drawView.getBrush();
            }
        }));
    }


    /**
     * Applies a color from outside the preset list, flagged true where presets pass false. Like a
     * preset pick, it first ends erasing and restores the saved brush.
     */
    public void selectPickedColor(int i) {
        if (eraserButton.isSelected()) {
            eraserButton.setSelected(false);
            drawView.setBrush(currentBrush);
            brushAdapter.refreshCheckState();
        }
        penStyle.setColor(i, true);
        penTypeAdapter.refreshCheckState();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.hideColorMenu();
        // The preview appears only in size mode. A ColorBrush previews the material size and any
        // other brush previews the pen size.
        if (toggleLabel.getText().equals(activity.getString(ResourceIds3.penSize))) {
            penPreview.setPenSize(drawView.getBrush() instanceof ColorBrush ? penStyle.getMaterialSize() : penStyle.getPenSize());
            penPreview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Hides the preview shown by onStartTrackingTouch, under the same size-mode check.
        if (toggleLabel.getText().equals(activity.getString(ResourceIds3.penSize))) {
            penPreview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHistoryChanged(final int undoCount, final int redoCount) {
        // 可撤销/重做回调
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                undoButton.setAlpha(undoCount > 0 ? 1f : 0.4f);
                undoButton.setEnabled(undoCount > 0);
                redoButton.setAlpha(redoCount > 0 ? 1f : 0.4f);
                redoButton.setEnabled(redoCount > 0);
            }
        });
    }

    @Override
    public int getPanelHeight() {
        // Fixed 160 dp panel height, converted to pixels.
        return DensityUtil.dp2px(activity, 160f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.doodlePenPanel;
    }

    @Override
    public void onHide() {
        // Reverses onShow: the activity's bottom bar returns, the doodle layout hides and drawing
        // on the canvas stops.
        activity.findViewById(ResourceIds2.bottomBar).setVisibility(View.VISIBLE);
        panelView.setVisibility(View.GONE);
        drawView.setDrawEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Every click closes the activity's color menu before the button is handled.
        activity.hideColorMenu();
        int id = v.getId();
        if (id == ResourceIds2.closeButton) {
            activity.onBackPressed();
        } else if (id == ResourceIds2.undoButton) {
            // The canvas reloads whatever history the manager returns from undo or redo.
            drawView.loadHistory(DoodleManager.getInstance().undo());
        } else if (id == ResourceIds2.redoButton) {
            drawView.loadHistory(DoodleManager.getInstance().redo());
        } else if (id == ResourceIds2.doneButton) {
            // Done commits without a prompt: the history is cleared, the drawing is applied and
            // the panel closes.
            DoodleManager.getInstance().clear();
            drawView.applyDrawing();
            activity.closeCurrentPanel();
        } else if (id == ResourceIds2.toggleLabel) {
            // The popup is built once and reused. Each time it opens, it marks the mode currently
            // shown on toggleLabel.
            if (brushMenu == null) {
                brushMenu = new SelectPopup(activity, new SelectPopup.PopupListener() {
                    @Override
                    public void onToggle() {
                        // 在大小和透明度之间切换进度条
                        if (toggleLabel.getText().equals(activity.getString(ResourceIds3.penSize))) {
                            toggleLabel.setText(activity.getString(ResourceIds3.penOpacity));
                            // Switching mode reloads the seek bar from that mode's own style
                            // field, so size and opacity keep separate values, for example 20 and
                            // 100 at start.
                            sizeSeekBar.setProgress(penStyle.getOpacity());
                        } else {
                            toggleLabel.setText(activity.getString(ResourceIds3.penSize));
                            sizeSeekBar.setProgress(penStyle.getSizeProgress());
                        }
                    }
                });
            }
            brushMenu.setSelectedText(toggleLabel.getText().equals(activity.getString(ResourceIds3.penSize)) ? activity.getString(ResourceIds3.penSize) : activity.getString(ResourceIds3.penOpacity));
            brushMenu.show(v);
        } else if (id == ResourceIds2.eraserButton) {
            // Turning the eraser on saves the current brush and swaps in blankBrush. Turning it
            // off puts the saved brush back.
            if (!eraserButton.isSelected()) {
                currentBrush = drawView.getBrush();
                eraserButton.setSelected(true);
                drawView.setBrush(blankBrush);
            } else {
                eraserButton.setSelected(false);
                drawView.setBrush(currentBrush);
            }
            brushAdapter.refreshCheckState();
        }
    }

    @Override
    public boolean handleBack() {
        // An enabled undo or redo means the history has entries, so back is consumed to show the
        // discard dialog. Otherwise the history is cleared, the canvas reset and false is
        // returned.
        if (undoButton.isEnabled() || redoButton.isEnabled()) {
            showDiscardDialog();
            return true;
        }
        DoodleManager.getInstance().clear();
        drawView.loadHistory(null);
        return false;
    }

    @Override
    public void onShow() {
        // Hides the activity's bottom bar while the panel is up and turns drawing on.
        activity.findViewById(ResourceIds2.bottomBar).setVisibility(View.GONE);
        panelView.setVisibility(View.VISIBLE);
        drawView.setDrawEnabled(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The value label shows the raw progress in either mode.
        sizeValueLabel.setText(String.valueOf(progress));
        if (toggleLabel.getText().equals(activity.getString(ResourceIds3.penSize))) {
            penStyle.setSizeProgress(progress);
            penPreview.setPenSize(drawView.getBrush() instanceof ColorBrush ? penStyle.getMaterialSize() : penStyle.getPenSize());
        } else {
            penStyle.setOpacity(progress);
        }
    }
}
