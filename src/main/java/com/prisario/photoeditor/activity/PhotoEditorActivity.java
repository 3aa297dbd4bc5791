/*
 * Runs a single-photo editing screen: readIntent checks the source file, initData decodes it into
 * currentBitmap, and initViews wires the tool buttons and the event bus. Every edit flows through
 * currentBitmap, and refreshPreview shows it with the chosen frame composed over a copy, so the
 * frame never enters the bitmap the tools work on. Only one tool fragment is open at a time,
 * tracked in currentTool; opening it hides the tool bar, and closing it draws any pending stickers
 * in and refreshes the preview. The sticker pack panel and the text panel share one StickerView
 * layer sized to the picture's fitted rectangle. The saving flag blocks back presses and a second
 * save until the save task's callback clears it.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.manager.IPhotoSaveListener;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerItem2;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.io.File;
import java.util.ArrayList;

import app.editor.AutoFixFragment;
import app.editor.BackgroundFragment;
import app.editor.BlurToolFragment;
import app.editor.CropToolFragment;
import app.editor.DoodleFragment;
import app.editor.DoodlePanelFragment;
import app.editor.EditorFragment;
import app.editor.EditorMainFragment;
import app.editor.FilterStrengthFragment;
import app.editor.FilterTabFragment;
import app.editor.FrameFragment;
import app.editor.PanelHost;
import app.editor.StickerFragment;
import app.editor.StickerFragment2;
import app.dialogs.InputCallback;
import app.dialogs.TextInputDialog2;
import app.event.StickerClickEvent;
import app.file.SettingsPrefs;
import app.frame.FrameUtils;
import app.pages.BaseEventFragment;
import app.resources.R;
import app.sticker.StickerElement;
import common.ToastUtil;
import editor.panel.StickerBottomBar;
import editor.save.ImageSaveTask;
import editor.save.SaveProgressListener;
import editor.save.SaveTaskManager;
import event.EventBus;
import eventbus.Subscribe;
import editor.save.ImageFormats;
import photoeditor.panel.StickerGroupPanel;
import photoeditor.panel.ToolPanel;

/**
 * Single-photo editor. Started through openActivity with its EditorParams; without them, or when
 * the picture cannot be decoded, the screen closes at once. Holds the bitmap being edited, the
 * chosen frame and the source path; each tool opens as a fragment over the preview, hands its
 * result back through applyBitmap and leaves with back. Save writes a new file through
 * ImageSaveTask and reports the path to the params' listener. Stickers tapped in the sticker
 * pack panel, and texts typed through the Text tool, land on a layer over the picture and are
 * drawn into it when their panel closes; the bar over the layer undoes and redoes sticker moves.
 */
public class PhotoEditorActivity extends BaseActivity implements View.OnClickListener {
    /** Longest side the picture is decoded at, so tools work on a bitmap that fits memory. */
    private static final int MAX_EDIT_SIZE = 2048;
    /** Request of the photo picker that chooses the photo the photo-sticker tool places. */
    private static final int REQUEST_STICKER_PHOTO = 52;
    /** Most stickers the pack panel puts on the picture at once. */
    private static final int MAX_STICKERS = 25;
    /** Request of the photo picker behind the custom sticker page's add cell. */
    private static final int REQUEST_CUSTOM_STICKER = 81;
    /** Requests of the shop opened from the sticker pack panel and from the text panel's font page. */
    private static final int REQUEST_SHOP_STICKER = 33;
    private static final int REQUEST_SHOP_FONT = 35;

    /**
     * Read once in readIntent and not null once it returns false; save reads the output folder,
     * the listeners and the source entity from it.
     */
    protected EditorParams params;
    /**
     * Path of the source file; decode reads from it and save takes its output format from it.
     */
    private String currentPath;
    /**
     * The bitmap every tool starts from; applyBitmap swaps in a new instance, while composeFrame
     * and applyStickers draw on copies and leave this one untouched.
     */
    private Bitmap currentBitmap;
    private FrameBean.Frame currentFrame;
    /**
     * Set from save until onSaveFinished; while it is set a second save is ignored and the back
     * key does nothing.
     */
    private boolean saving;

    private ImageView previewView;
    private View loadingView;
    private View toolBar;
    /**
     * The single open tool fragment, or null; showTool refuses to open another while it is set.
     */
    private Fragment currentTool;
    private StickerView stickerView;
    /**
     * The two panels and the bar are built the first time each is needed and reused after that.
     */
    private StickerGroupPanel stickerPanel;
    private StickerBottomBar stickerBar;
    private ToolPanel textPanel;

    /**
     * Launching through EditorIntents lets readIntent recover the same EditorParams type.
     */
    public static void openActivity(Activity activity, int requestCode, EditorParams params) {
        EditorIntents.start(activity, PhotoEditorActivity.class, requestCode, params);
    }

    @Override
    protected boolean readIntent(Bundle savedInstanceState) {
        params = EditorIntents.read(this, EditorParams.class);
        ImageEntity entity = params == null ? null : params.getImageEntity();
        // A missing entity, a null path or a file that cannot be read ends the screen before
        // anything is decoded; true is returned only together with finish().
        if (entity == null || entity.getPath() == null || !new File(entity.getPath()).canRead()) {
            finish();
            return true;
        }
        currentPath = entity.getPath();
        return false;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // BitmapFactory returns null when the file cannot be decoded, which ends the screen with a
        // toast.
        currentBitmap = decode(currentPath);
        if (currentBitmap == null) {
            ToastUtil.showToast(this, R.string.photo_editor_load_failed);
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_editor;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        previewView = rootView.findViewById(R.id.editor_preview);
        loadingView = rootView.findViewById(R.id.editor_loading);
        toolBar = rootView.findViewById(R.id.editor_tool_bar);
        // Every id here, plus the loading cover, routes to onClick, so a new tool needs both an
        // entry in this list and a branch there.
        int[] buttons = {R.id.editor_back, R.id.editor_save, R.id.editor_tool_crop, R.id.editor_tool_filter,
                R.id.editor_tool_adjust, R.id.editor_tool_autofix, R.id.editor_tool_blur, R.id.editor_tool_draw,
                R.id.editor_tool_mosaic, R.id.editor_tool_frame, R.id.editor_tool_poster, R.id.editor_tool_fit, R.id.editor_tool_sticker,
                R.id.editor_tool_sticker_packs, R.id.editor_tool_photo, R.id.editor_tool_background, R.id.editor_tool_text};
        for (int id : buttons) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        // Swallows touches so taps on the loading cover do not reach the tools underneath.
        loadingView.setOnClickListener(this);
        stickerView = rootView.findViewById(R.id.editor_sticker_view);
        // Registering is what lets onStickerClick receive taps from the pack panel; onDestroy
        // unregisters before the activity goes.
        EventBus.getInstance().register(this);
        // Shows the decoded picture right away, with no frame chosen yet.
        refreshPreview();
    }

    /** The editor keeps its own dark bars instead of the gallery theme's colours. */
    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Decodes the picture with a sample size that keeps its longest side near MAX_EDIT_SIZE.
     */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving again would still leave the longest side at or above
        // the limit. Example: 5000×3000 gives 5000/2=2500 ≥ 2048, so sample becomes 2; 5000/4=1250
        // stops the loop, decoding at 2500×1500. A 4000-wide photo gives 4000/2=2000 < 2048, so it
        // decodes at full size; the longest side can thus reach just under twice MAX_EDIT_SIZE.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_EDIT_SIZE) {
            sample *= 2;
        }
        // Fresh options turn off inJustDecodeBounds; inMutable asks for a bitmap that can be drawn
        // on directly.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public FrameBean.Frame getCurrentFrame() {
        return currentFrame;
    }

    /**
     * The frame is drawn over the picture in the preview and in the saved file; null removes it.
     */
    public void setCurrentFrame(FrameBean.Frame frame) {
        // Compared by reference, so an equal but different frame object still triggers a refresh.
        if (frame != currentFrame) {
            currentFrame = frame;
            refreshPreview();
        }
    }

    /**
     * Makes bitmap the picture being edited; later tools start from it. Null is ignored.
     */
    public void applyBitmap(Bitmap bitmap) {
        // Skipping the same instance avoids a needless preview refresh.
        if (bitmap == null || bitmap == currentBitmap) {
            return;
        }
        currentBitmap = bitmap;
        refreshPreview();
    }

    /**
     * Covers the screen with a progress view while a tool renders; taps are swallowed meanwhile.
     */
    public void showLoading(boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Takes over a crop step: the crop tool goes on from the piece cut so far.
     */
    public void setPanelHost(PanelHost panelHost) {
        // Calls straight back into the host; the activity keeps no reference to it.
        panelHost.continueWithResult();
    }

    public void onBottomPanelShown() {
        // The tool bar stays hidden while a tool or panel uses the bottom of the screen.
        toolBar.setVisibility(View.GONE);
    }

    public void onBottomPanelHidden() {
        toolBar.setVisibility(View.VISIBLE);
        // Any tool or panel closing draws the sticker layer into the picture; applyStickers
        // returns at once when the layer is hidden.
        applyStickers();
    }

    /**
     * Opens the sticker pack panel with the sticker layer laid exactly over the shown picture.
     */
    private void showStickerPanel() {
        // The layer is sized first so the bar and the panel attach to a view that already matches
        // the picture.
        showStickerLayer();
        if (stickerBar == null) {
            stickerBar = new StickerBottomBar(this, getWindow().getDecorView(), stickerView);
        }
        stickerBar.setPanelsVisible(true);
        if (stickerPanel == null) {
            stickerPanel = new StickerGroupPanel(this);
            // The first open and later opens call showPanel differently; the panel object is kept
            // between them.
            stickerPanel.showPanel(true, true);
        } else {
            stickerPanel.showPanel(true, false);
        }
    }

    /**
     * Asks for a text, puts it on the sticker layer as a text sticker and opens the text panel
     * (pattern, font, colour and options pages) on it.
     */
    private void showTextInput() {
        new TextInputDialog2(this, false, new InputCallback() {
            @Override
            public void onEditTextReady(EditText editText) {
                editText.setHint(R.string.editor_text_hint);
            }

            @Override
            public void onPathConfirmed(Dialog dialog, String text) {
                dialog.dismiss();
                // Empty or null text cancels without showing the layer or the panel.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                showStickerLayer();
                stickerView.addSticker(new StickerItem2(PhotoEditorActivity.this, text));
                if (textPanel == null) {
                    textPanel = new ToolPanel(PhotoEditorActivity.this, stickerView);
                    textPanel.showPanel(true, true);
                } else {
                    // A reused panel refreshes its pages before being shown again over the new
                    // text sticker.
                    textPanel.refreshAllPages();
                    textPanel.showPanel(true, false);
                }
                textPanel.selectSecondTab();
            }
        }).show();
    }

    /** Shows the sticker layer laid exactly over the shown picture. */
    private void showStickerLayer() {
        final View canvas = findViewById(R.id.editor_canvas);
        // Math.max keeps the ratio finite when the canvas has no height yet. Example: a 1080×1500
        // canvas (0.72) with a 2000×1000 picture (2.0) takes the else branch, giving a 1080×540
        // layer that matches the picture as fitted inside the canvas.
        float canvasRatio = (float) canvas.getWidth() / Math.max(1, canvas.getHeight());
        // currentBitmap is never null here, since initData ends the screen when decoding fails.
        float bitmapRatio = (float) currentBitmap.getWidth() / currentBitmap.getHeight();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
        if (canvasRatio > bitmapRatio) {
            layoutParams.height = canvas.getHeight();
            layoutParams.width = Math.round(canvas.getHeight() * bitmapRatio);
        } else {
            layoutParams.width = canvas.getWidth();
            layoutParams.height = Math.round(canvas.getWidth() / bitmapRatio);
        }
        stickerView.setLayoutParams(layoutParams);
        stickerView.setVisibility(View.VISIBLE);
    }

    /**
     * A sticker tapped in the pack panel goes on the sticker layer once its picture is loaded.
     */
    @Subscribe
    public void onStickerClick(final StickerClickEvent event) {
        // Taps are dropped unless the pack panel exists and the layer is showing, so events
        // arriving while a tool is open or after the layer was baked in are ignored.
        if (stickerPanel == null || stickerView.getVisibility() != View.VISIBLE || event.getPath() == null) {
            return;
        }
        // The count only covers stickers already added; images still loading are not counted.
        if (stickerView.getStickerCount() >= MAX_STICKERS) {
            ToastUtil.showToast(this, R.string.editor_sticker_limit);
            return;
        }
        // Glide loads the image tied to this activity's lifecycle and delivers it on the main
        // thread, where the sticker is added to the layer.
        Glide.with(this).asBitmap().load(event.getPath()).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                stickerView.addSticker(new StickerItem(PhotoEditorActivity.this, resource, event.getPath(), 1));
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * Draws the stickers of the sticker layer into the picture at its full size and empties the
     * layer; nothing happens while the layer is hidden or empty.
     */
    private void applyStickers() {
        if (stickerView == null || stickerView.getVisibility() != View.VISIBLE) {
            return;
        }
        stickerView.setCurrentSticker(null);
        // The width check avoids dividing by zero when the layer has not been laid out; in that
        // case the stickers are left on the now hidden layer.
        if (stickerView.getStickerCount() > 0 && stickerView.getWidth() > 0) {
            // The scale maps layer pixels to picture pixels: a 1080-wide layer over a 2160-wide
            // picture gives 2.0, so the rendered layer comes out at the picture's full size and
            // can be drawn at 0,0.
            Bitmap layer = stickerView.createBitmap((float) currentBitmap.getWidth() / stickerView.getWidth(),
                    currentBitmap.getWidth(), currentBitmap.getHeight());
            // Drawing onto a mutable copy leaves the previous currentBitmap unchanged; applyBitmap
            // then makes the copy current.
            Bitmap result = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(result).drawBitmap(layer, 0, 0, null);
            // Iterating over a copy of the list lets removeSticker change the original without
            // breaking the loop.
            for (StickerElement sticker : new ArrayList<>(stickerView.getStickers())) {
                stickerView.removeSticker(sticker);
            }
            applyBitmap(result);
        }
        // The layer is hidden whether or not anything was drawn, which ends both the pack panel
        // and the text panel's sticker session.
        stickerView.setVisibility(View.GONE);
        if (stickerBar != null) {
            stickerBar.setPanelsVisible(false);
        }
    }

    public void onToolPanelActionClicked() {
        // The tool panel's action button follows the same path as the save button.
        save();
    }

    private void refreshPreview() {
        if (previewView != null) {
            // The preview shows the frame on a copy; currentBitmap itself stays frameless, so
            // tools never edit the frame.
            previewView.setImageBitmap(composeFrame(currentBitmap));
        }
    }

    /**
     * The picture with the current frame drawn over it at full size; the picture itself when no
     * frame is chosen or the frame cannot be loaded.
     */
    private Bitmap composeFrame(Bitmap bitmap) {
        if (currentFrame == null) {
            return bitmap;
        }
        // The frame is loaded again on every call, and a frame that fails to load leaves the
        // picture bare rather than failing.
        Drawable frame = FrameUtils.loadFrameDrawable(this, currentFrame);
        if (frame == null) {
            return bitmap;
        }
        // Drawing on a copy means choosing another frame replaces the old one instead of stacking
        // on it.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // The frame is stretched to the picture's size whatever its own aspect.
        frame.setBounds(0, 0, result.getWidth(), result.getHeight());
        frame.draw(canvas);
        return result;
    }

    private void showTool(Fragment fragment) {
        showTool(fragment, R.id.editor_fragment_container);
    }

    /** The poster tool goes in R.id.fragment_container, where its template list looks it up. */
    private void showTool(Fragment fragment, int containerId) {
        // A second tap while a tool is open is ignored, keeping currentTool the only tool
        // fragment.
        if (currentTool != null) {
            return;
        }
        currentTool = fragment;
        onBottomPanelShown();
        // commitNowAllowingStateLoss runs the transaction at once instead of queuing it, and is
        // allowed even after the activity's state has been saved.
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment)
                .commitNowAllowingStateLoss();
    }

    private void closeTool() {
        // Only called with a tool open; onBackPressed checks currentTool first.
        Fragment tool = currentTool;
        currentTool = null;
        getSupportFragmentManager().beginTransaction().remove(tool).commitNowAllowingStateLoss();
        // The tool bar returns and stickers are drawn in before the preview shows the picture the
        // tool left behind.
        onBottomPanelHidden();
        refreshPreview();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.editor_back) {
            // The back button follows the same path as the system back key, including its panel
            // and saving checks.
            onBackPressed();
        } else if (id == R.id.editor_save) {
            save();
        } else if (id == R.id.editor_tool_crop) {
            showTool(new CropToolFragment());
        } else if (id == R.id.editor_tool_filter) {
            FilterTabFragment filterTab = new FilterTabFragment();
            Bundle args = new Bundle();
            // Opens on the effect list page; the curve page is the second tab.
            args.putInt("key_filter_type", 0);
            filterTab.setArguments(args);
            showTool(filterTab);
        } else if (id == R.id.editor_tool_adjust) {
            showTool(new FilterStrengthFragment());
        } else if (id == R.id.editor_tool_autofix) {
            showTool(new AutoFixFragment());
        } else if (id == R.id.editor_tool_blur) {
            showTool(new BlurToolFragment());
        } else if (id == R.id.editor_tool_draw) {
            showTool(new DoodlePanelFragment());
        } else if (id == R.id.editor_tool_mosaic) {
            showTool(new DoodleFragment());
        } else if (id == R.id.editor_tool_frame) {
            showTool(new FrameFragment());
        } else if (id == R.id.editor_tool_poster) {
            showTool(new EditorFragment(), R.id.fragment_container);
        } else if (id == R.id.editor_tool_fit) {
            showTool(new EditorMainFragment());
        } else if (id == R.id.editor_tool_sticker) {
            showTool(StickerFragment.newInstance(null));
        } else if (id == R.id.editor_tool_sticker_packs) {
            // The pack panel and the text input are not fragments, so showTool's guard does not
            // cover them and the check is made here.
            if (currentTool == null) {
                showStickerPanel();
            }
        } else if (id == R.id.editor_tool_photo) {
            // The photo to place is chosen first; the tool opens with it in onActivityResult.
            PhotoSelectActivity.open(this, REQUEST_STICKER_PHOTO, new PhotoSelectParams().setMaxPhotoCount(1)
                    .setPhotoSelectListener(new PhotoSelectListener()));
        } else if (id == R.id.editor_tool_text) {
            if (currentTool == null) {
                showTextInput();
            }
        } else if (id == R.id.editor_tool_background) {
            showTool(new BackgroundFragment());
        }
    }

    /**
     * A picked photo opens the photo-sticker tool; a group or font used in the shop goes to the
     * sticker pack panel or the text panel that opened it; other results of pickers the tools
     * opened through this activity go to the open tool.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_STICKER_PHOTO) {
            // A cancelled picker or a missing extra leaves photo null, and no tool opens.
            ImageEntity photo = resultCode == RESULT_OK && data != null
                    ? (ImageEntity) data.getParcelableExtra(PhotoSelectListener.KEY_SELECTED_PHOTO) : null;
            if (photo != null) {
                showTool(StickerFragment2.newInstance(photo));
            }
        } else if (requestCode == REQUEST_CUSTOM_STICKER) {
            ImageEntity photo = resultCode == RESULT_OK && data != null
                    ? (ImageEntity) data.getParcelableExtra(PhotoSelectListener.KEY_SELECTED_PHOTO) : null;
            if (photo != null) {
                addCustomSticker(photo.getPath());
            }
        } else if (requestCode == REQUEST_SHOP_STICKER && resultCode == RESULT_OK && data != null && stickerPanel != null) {
            String group = data.getStringExtra("key_use_group");
            if (group != null) {
                stickerPanel.reloadAndSelect(group);
            }
        } else if (requestCode == REQUEST_SHOP_FONT && resultCode == RESULT_OK && data != null && textPanel != null) {
            // The font comes back as a parcelable extra and is handed to the text panel.
            textPanel.applyFont((com.prisario.photoeditor.entity.FontEntity) data.getParcelableExtra("key_use_font"));
        } else if (currentTool != null) {
            currentTool.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Copies the picked photo into the CustomSticker folder under a timestamp name, the way the
     * custom sticker page lists them, and shows it there.
     */
    private void addCustomSticker(final String path) {
        // The name is the current time in milliseconds with no extension; a second add in the same
        // millisecond finds the file already there, Files.copy throws, and the failure toast
        // shows.
        final File target = new File(app.file.EditorPaths.resolvePath("CustomSticker"), String.valueOf(System.currentTimeMillis()));
        // Copying runs on the IO executor; the result goes back to the UI thread for the toast or
        // the panel refresh.
        app.thread.ExecutorPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean copied;
                try {
                    // The result of mkdirs is not checked; a folder that cannot be made surfaces
                    // as the copy's IOException.
                    target.getParentFile().mkdirs();
                    java.nio.file.Files.copy(new File(path).toPath(), target.toPath());
                    copied = true;
                } catch (java.io.IOException e) {
                    copied = false;
                }
                final boolean done = copied;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!done) {
                            ToastUtil.showToast(PhotoEditorActivity.this, R.string.custom_sticker_add_failed);
                        } else if (stickerPanel != null) {
                            stickerPanel.refreshCustomItem();
                        }
                    }
                });
            }
        });
    }

    /**
     * A tool gets the back press first (it may close one of its own panels); otherwise the tool
     * closes. Without a tool the editor closes, returning RESULT_OK when a save has run.
     */
    @Override
    public void onBackPressed() {
        // Back does nothing while a save runs, so the screen cannot close under the save task.
        if (saving) {
            return;
        }
        // Order of precedence: the pack panel, then the text panel, then the open tool, and only
        // then the activity itself.
        if (stickerPanel != null && stickerPanel.isShowing()) {
            stickerPanel.hide(true);
            return;
        }
        if (textPanel != null && textPanel.isShowing()) {
            textPanel.hide(true);
            return;
        }
        if (currentTool != null) {
            // A BaseEventFragment whose panel is enabled keeps the back press, and the tool stays
            // open.
            if (currentTool instanceof BaseEventFragment && ((BaseEventFragment) currentTool).isPanelEnabled()) {
                return;
            }
            closeTool();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Writes the edited picture (with its frame) as a new file in the output folder, or over the
     * source in save mode 1, in the source's format.
     */
    private void save() {
        if (saving) {
            return;
        }
        // Closing the sticker pack or text panel draws its stickers into the picture first.
        if (stickerPanel != null && stickerPanel.isShowing()) {
            // Hiding the panels leads to onBottomPanelHidden, which draws the stickers into
            // currentBitmap before the frame is composed below.
            stickerPanel.hide(false);
        }
        if (textPanel != null && textPanel.isShowing()) {
            textPanel.hide(false);
        }
        saving = true;
        showLoading(true);
        // output is a framed copy, or currentBitmap itself when there is no frame.
        final Bitmap output = composeFrame(currentBitmap);
        // An offscreen ImageView is measured and laid out at the bitmap's exact pixel size, with
        // FIT_XY filling it, so the save task gets a view of the picture without attaching it to a
        // window.
        ImageView renderView = new ImageView(this);
        renderView.setScaleType(ImageView.ScaleType.FIT_XY);
        renderView.setImageBitmap(output);
        renderView.measure(View.MeasureSpec.makeMeasureSpec(output.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(output.getHeight(), View.MeasureSpec.EXACTLY));
        renderView.layout(0, 0, output.getWidth(), output.getHeight());
        // The save mode read from the settings goes with the output folder, the source format and
        // the source entity.
        ImageSaveTask task = new ImageSaveTask(renderView, output.getWidth(), output.getHeight(), 1.0f,
                params.getOutputDir(), ImageFormats.getFormat(currentPath), params.getImageEntity(),
                SettingsPrefs.getInstance().getEditPhotoSaveMode());
        final IPhotoSaveListener saveListener = params.getPhotoSaveListener();
        task.setSaveListener(saveListener);
        // The finish callback is moved onto the UI thread before it touches the views and the
        // saving flag.
        task.setup(this, params.getGoShareDelegate(), new Runnable() {
            @Override
            public void run() {
                runOnUiThread(PhotoEditorActivity.this::onSaveFinished);
            }
        });
        task.setListener(new SaveProgressListener() {
            @Override
            public void onProgress(int progress) {
                // The loading cover stays up until progress reaches 100.
                showLoading(progress < 100);
            }

            @Override
            public void onComplete() {
                showLoading(false);
            }
        });
        SaveTaskManager.getInstance().execute(task);
    }

    private void onSaveFinished() {
        // saving is cleared whatever the outcome, so a failed save can be tried again.
        saving = false;
        showLoading(false);
        java.util.List results = SaveTaskManager.getInstance().getResults();
        // With no result the editor stays open; with one, the last entry of the shared result list
        // is taken as this save's path and returned to the opener.
        if (results != null && !results.isEmpty()) {
            ToastUtil.showToast(this, R.string.photo_editor_saved);
            Intent data = new Intent();
            data.putExtra("key_saved_path", (String) results.get(results.size() - 1));
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
