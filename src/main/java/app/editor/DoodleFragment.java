/*
 * Lets the user paint over the activity's current bitmap and hands the painted result back to the
 * activity. initViews builds a PaintView on that bitmap, gives it a PaintGestureHandler backed by
 * a PaintHistory, and installs a default brush made from a pixelated copy of the image. The brush
 * list, eraser button and size seek bar then change brush, mode and stroke size on that same view.
 * PaintView reports undo/redo counts through updateUndoRedo, and those button states also decide
 * in isPanelEnabled whether leaving needs a confirmation. Save calls applyChanges, and the
 * SaveCallback passes the bitmap it receives to the activity and closes the fragment; onDestroy
 * recycles the cached brush bitmaps.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.DoodlePenPreviewView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import app.dialog.ConfirmCallback;
import app.doodle.Brush;
import app.doodle.DrawMode;
import app.doodle.PaintGestureHandler;
import app.doodle.PaintHistory;
import app.doodle.PaintMode;
import app.doodle.PaintView;
import app.doodle.SaveCallback;
import app.file.BrushFactory;
import app.file.FilterFactory;
import listener.SeekBarListener;
import app.pages.BaseEventFragment;
import app.paint.BrushRenderer;
import app.paint.PaintCanvas;
import app.paint.PaintInfo;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.thread.ExecutorPools;
import util.DensityUtil;
import app.util.DeviceUtil;
import decoration.SpaceItemDecoration;

import java.util.List;

public class DoodleFragment extends BaseEventFragment implements View.OnTouchListener, View.OnClickListener, PaintView.UndoListener, SeekBarListener {
    private PhotoEditorActivity activity;
    private PaintView paintView;
    private CustomSeekBar sizeSeekBar;
    /**
     * Brush for list position 0, built in initViews and rebuilt on demand in selectBrush if
     * onDestroy has cleared it.
     */
    private Brush defaultBrush;
    private TextView sizeText;
    private RecyclerView colorList;
    private ColorAdapter colorAdapter;
    /**
     * Brush for list position 1, built lazily on a background thread the first time that item is
     * chosen.
     */
    private Brush texturePenBrush;
    private ImageView eraserButton;
    /**
     * Adapter position of the chosen brush: 0 is the default brush, 1 the pattern brush, and 2 and
     * up map to colorAdapter.resIds[index - 2].
     */
    private int selectedIndex;
    private FrameLayout previewContainer;
    private DoodlePenPreviewView previewView;
    private View undoButton, redoButton;
    /**
     * No-op renderer that each brush factory installs before it builds a new brush.
     */
    private EmptyBrush emptyBrush;


    /**
     * Maps seek bar progress to a stroke size in view units: (20 + progress) / 2, times the paint
     * view's scale. At scale 1, progress 0 gives 10 and progress 30 gives 25.
     */
    public float scaleForProgress(int progress) {
        return (20 + progress) / 2.0f * paintView.getScale();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_doodle;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Returning true from onTouch consumes every touch on the root view, so it is not passed
        // on to anything behind the fragment.
        view.setOnTouchListener(this);
        // The layout is shared with the draw tool, whose tools stay hidden here.
        view.findViewById(ResourceIds2.doodle_pen_tools).setVisibility(View.GONE);
        Bitmap bitmap = activity.getCurrentBitmap();
        sizeText = view.findViewById(ResourceIds2.doodle_size_text);
        sizeSeekBar = view.findViewById(ResourceIds2.doodle_size_seekbar);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        eraserButton = view.findViewById(ResourceIds2.doodle_eraser);
        eraserButton.setOnClickListener(this);
        // 4dp spacing in pixels, used for the item decoration's gaps around each brush item.
        int left = DensityUtil.dpToPx(activity, 4.0f);
        colorList = view.findViewById(ResourceIds2.doodle_brush_list);
        colorList.addItemDecoration(new SpaceItemDecoration(left, true, false, left, left));
        colorList.setHasFixedSize(true);
        colorList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        colorList.setAdapter(colorAdapter = new ColorAdapter());
        view.findViewById(ResourceIds2.btn_close).setOnClickListener(this);
        view.findViewById(ResourceIds2.btn_save).setOnClickListener(this);
        undoButton = view.findViewById(ResourceIds2.doodle_undo);
        undoButton.setOnClickListener(this);
        // Undo and redo start dimmed and disabled; updateUndoRedo turns them on once PaintView
        // reports history.
        undoButton.setAlpha(0.4f);
        undoButton.setEnabled(false);
        redoButton = view.findViewById(ResourceIds2.doodle_redo);
        redoButton.setOnClickListener(this);
        redoButton.setAlpha(0.4f);
        redoButton.setEnabled(false);
        paintView = new PaintView(activity, bitmap, true, new SaveCallback() {
            @Override
            public void onSave(PaintCanvas paintCanvas, Bitmap bitmap, Runnable runnable) {
                activity.applyBitmap(bitmap);
                DoodleFragment.this.goBack();
            }

            @Override
            public void onPrepare(PaintCanvas paintCanvas) {
                // Before the canvas is used, its scale is taken from the seek bar's current
                // progress, so the output matches the chosen size.
                paintCanvas.setScale(scaleForProgress(sizeSeekBar.getProgress()));
            }
        }, null);
        paintView.setUndoListener(this);
        PaintHistory paste = new PaintHistory(paintView, null);
        PaintGestureHandler paintTouchHandler = new PaintGestureHandler(activity, paste);
        paintView.setGestureHandler(paintTouchHandler);
        // The field is set here because the create*Brush methods below reset the renderer to it.
        paintView.setRenderer(this.emptyBrush = new EmptyBrush());
        paintView.setDrawMode(DrawMode.HAND_WRITE);
        previewContainer = view.findViewById(ResourceIds2.doodle_container);
        previewContainer.addView(paintView);
        // The default brush is installed before any item is tapped, matching selectedIndex's
        // initial 0.
        defaultBrush = createScaledBrush(12);
        paintView.setBrush(defaultBrush);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The preview is created once, as an 80dp square centred in the container, and reused on
        // later drags.
        if (previewView == null) {
            previewView = new DoodlePenPreviewView(activity);
            int wh = DensityUtil.dpToPx(activity, 80.0f);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(wh, wh, Gravity.CENTER);
            previewView.setLayoutParams(lp);
        }
        // The preview is shown only while the thumb is being dragged; onStopTrackingTouch removes
        // it again.
        previewContainer.addView(previewView);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        previewContainer.removeView(previewView);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float scale = scaleForProgress(progress);
        // The preview gets the raw progress value, while the paint view gets the scaled stroke
        // size.
        previewView.setPenSize(progress);
        paintView.setStrokeSize(scale);
        sizeText.setText(String.valueOf(progress));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public boolean isPanelEnabled() {
        // Enabled undo or redo means the drawing has changes. In that case a confirm dialog is
        // shown, and true is returned to block leaving until the user confirms. Confirming sets
        // eventRegistered and calls goBack, after which this returns false. Without changes it
        // returns false at once.
        if (undoButton.isEnabled() || redoButton.isEnabled()) {
            if (!eventRegistered) {
                showDialog(new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        DoodleFragment.this.eventRegistered = true;
                        DoodleFragment.this.goBack();
                    }
                });
            }
            return !eventRegistered;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        Brush brush = this.defaultBrush;
        // Each cached brush bitmap is recycled only if it still exists and has not already been
        // recycled. The field is then cleared so selectBrush would rebuild it.
        if (brush != null && !brush.getBitmap().isRecycled()) {
            this.defaultBrush.getBitmap().recycle();
            this.defaultBrush = null;
        }
        Brush brush2 = this.texturePenBrush;
        if (brush2 != null && !brush2.getBitmap().isRecycled()) {
            this.texturePenBrush.getBitmap().recycle();
            this.texturePenBrush = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.doodle_eraser) {
            // Switching the eraser off goes back to the brush at selectedIndex. notifySelection
            // then redraws the checkmarks, which are hidden while the eraser is selected.
            if (eraserButton.isSelected()) {
                eraserButton.setSelected(false);
                selectBrush(selectedIndex);
            } else {
                eraserButton.setSelected(true);
                paintView.setMode(PaintMode.ERASER);
            }
            colorAdapter.notifySelection();
        } else if (id == ResourceIds2.btn_close) {
            goBack();
        } else if (id == ResourceIds2.btn_save) {
            // eventRegistered is set before applying, so isPanelEnabled will not ask for
            // confirmation when the save callback calls goBack.
            eventRegistered = true;
            paintView.applyChanges();
        } else if (id == ResourceIds2.doodle_undo) {
            paintView.undo();
        } else if (id == ResourceIds2.doodle_redo) {
            paintView.redo();
        }
    }

    private Brush createResourceBrush(int texId) {
        paintView.setRenderer(emptyBrush);
        // With zoom 2, scale is 0.5 and the matrix scales the texture by 2. The texture tiles with
        // REPEAT in both directions.
        float scale = 1f / paintView.getZoom();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), texId, options);
        Matrix matrix = new Matrix();
        matrix.setScale(1f / scale, 1f / scale);
        Brush brush = new Brush(bitmap, matrix, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        brush.setScale(scale);
        return brush;
    }

    private Brush createPatternBrush(int patternType) {
        paintView.setRenderer(emptyBrush);
        // The pattern cell size is 6 divided by zoom, truncated to an int; zoom 2 gives 3.
        return new Brush(BrushFactory.createPattern(paintView.getBitmap(), patternType, (int) (6f / paintView.getZoom())));
    }

    private Brush createScaledBrush(int brushSize) {
        paintView.setRenderer(emptyBrush);
        int width = paintView.getBitmap().getWidth();
        int height = paintView.getBitmap().getHeight();
        int brushWidth = DensityUtil.dpToPx(activity, brushSize);
        // The divisor is the number of brush-sized blocks across: screen width over brush width
        // when the image is wider than the screen, otherwise image width over brush width, both
        // with integer division. For example, with a 3000px image, a 1080px screen and a 36px
        // brush, the divisor is 30 and scale is 100.
        float scale = (float) width / ((width > DeviceUtil.getScreenWidth(activity)) ? DeviceUtil.getScreenWidth(activity) / brushWidth : width / brushWidth);
        Matrix matrix = new Matrix();
        matrix.setScale(1 / scale, 1 / scale);
        // The bitmap is downscaled by 1/scale without filtering, giving one pixel per block (30
        // pixels wide in the example).
        Bitmap bitmap = Bitmap.createBitmap(paintView.getBitmap(), 0, 0, width, height, matrix, false);
        // Copies narrower than 200px are enlarged without filtering to 200px wide, keeping the
        // blocks sharp. scale is divided by the same factor (100 / 6.67 ≈ 15) so the final matrix
        // still maps the brush back onto the full image size.
        if (bitmap.getWidth() < 200) {
            float overScale = 200f / bitmap.getWidth();
            matrix.setScale(overScale, overScale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            scale /= overScale;
        }
        matrix.setScale(scale, scale);
        Brush brush = new Brush(bitmap, matrix);
        brush.setScale(scale);
        return brush;
    }

    private void selectBrush(int index) {
        if (index == 0) {
            if (defaultBrush == null) {
                defaultBrush = createScaledBrush(12);
            }
            paintView.setMode(PaintMode.BRUSH);
            paintView.setBrush(defaultBrush);
        } else if (index == 1) {
            paintView.setMode(PaintMode.BRUSH);
            Brush brush = texturePenBrush;
            if (brush == null) {
                // The pattern brush is built on the IO executor and applied on the UI thread. The
                // early return means the brush changes only when that callback runs; mode is
                // already BRUSH.
                ExecutorPools.getIoExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        texturePenBrush = createPatternBrush(5);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                paintView.setBrush(texturePenBrush);
                            }
                        });
                    }
                });
                return;
            }
            paintView.setBrush(brush);
        } else {
            int resIndex = index - 2;
            paintView.setMode(PaintMode.BRUSH);
            // Resource brushes are not cached, so a new texture bitmap is decoded on every
            // selection.
            paintView.setBrush(createResourceBrush(colorAdapter.resIds[resIndex]));
        }
    }

    @Override
    public void updateUndoRedo(int undoNum, int redoNum) {
        // Buttons are fully opaque and enabled when their count is positive, and dimmed to 0.4 and
        // disabled otherwise.
        undoButton.setAlpha(undoNum > 0 ? 1f : 0.4f);
        undoButton.setEnabled(undoNum > 0);
        redoButton.setAlpha(redoNum > 0 ? 1f : 0.4f);
        redoButton.setEnabled(redoNum > 0);
    }

    class ColorAdapter extends RecyclerView.Adapter {
        private int[] colors;
        private int[] resIds;

        private void notifySelection() {
            // The "check" payload makes onBindViewHolder update only the selection mark, not the
            // background.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        public ColorAdapter() {
            this.colors = FilterFactory.getColorValues();
            this.resIds = FilterFactory.getColorResIds();
        }

        @Override
        public int getItemCount() {
            // The item count comes from colors; resIds is indexed from position 2, so it is read
            // two positions behind.
            return colors.length;
        }

        public void bindItem(ColorHolder paintHolder, int i) {
            paintHolder.bindColor(i);
        }

        public void bindItemPayload(ColorHolder paintHolder, int i, List<Object> list) {
            // With no payload, RecyclerView's default three-argument bind falls through to the
            // full onBindViewHolder(holder, i). Any payload only refreshes the checkmark.
            if (list.isEmpty()) {
                super.onBindViewHolder(paintHolder, i, list);
            } else {
                paintHolder.updateSelection(i);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItem((ColorHolder) viewHolder, i);
        }

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ColorHolder(LayoutInflater.from(activity).inflate(LayoutRes.item_doodle_brush, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
            bindItemPayload((ColorHolder) viewHolder, i, list);
        }
    }

    class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;

        public ColorHolder(View view) {
            super(view);
            iconView = view.findViewById(ResourceIds2.brush_item_image);
            view.setOnClickListener(this);
        }

        public void bindColor(int i) {
            // colors holds drawable resource ids, which are used as the item background.
            iconView.setBackgroundResource(colorAdapter.colors[i]);
            updateSelection(i);
        }

        public void updateSelection(int pos) {
            // The checkmark shows only on the selected position, and never while the eraser is on.
            if (selectedIndex == pos && !eraserButton.isSelected()) {
                iconView.setImageResource(DrawableIds.brush_selected);
            } else {
                iconView.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // Tapping the already-selected brush does nothing, unless the eraser is on, in which
            // case it leaves eraser mode.
            if (selectedIndex != pos || eraserButton.isSelected()) {
                eraserButton.setSelected(false);
                selectedIndex = pos;
                selectBrush(pos);
                colorAdapter.notifySelection();
            }
        }
    }

    private class EmptyBrush implements BrushRenderer {
        @Override
        public void render(Canvas canvas, PaintCanvas paintCanvas) {
        }

        @Override
        public void prepare(PaintInfo paintInfo, Paint paint) {
        }

        @Override
        public BrushRenderer copy() {
            // The renderer holds no state, so the same instance serves as its own copy.
            return this;
        }
    }
}
