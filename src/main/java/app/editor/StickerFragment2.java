/*
 * Places a photo chosen in the gallery as a sticker over the activity's current bitmap, lets the
 * user edit it, and writes the combined image back to the activity. initViews waits for layout to
 * size the StickerView to the bitmap's aspect ratio, then loads the photo with Glide into a
 * StickerItem. The crop, adjust, blend and mask buttons and the opacity seek bar all work on the
 * first sticker in the view. The three tool panels are created lazily and each hides toolbars
 * while shown. isPanelEnabled, which goBack consults, closes an open panel first, so back only
 * leaves the fragment when none is open. Save renders the stickers at the source bitmap's size on
 * a background thread and applies the result on the UI thread.
 */
package app.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerListener;
import com.prisario.photoeditor.view.sticker.StickerView;

import app.file.ImageNavigator;
import app.file.StickerUtil;
import listener.SeekBarListener;
import app.pages.BaseEventFragment;
import app.panel.AdjustPanel;
import editor.panel.FilterAdjustPanel;
import editor.panel.ToolPanelController;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.sticker.StickerElement;
import app.thread.ExecutorPools;

public class StickerFragment2 extends BaseEventFragment implements View.OnTouchListener, View.OnClickListener, SeekBarListener {
    private PhotoEditorActivity activity;
    private StickerView stickerView;
    private Bitmap sourceBitmap;
    private View topToolbar, bottomToolbar;
    private ImageView previewImage;
    private CustomSeekBar opacitySeekBar;
    private TextView opacityText;
    private AdjustPanel adjustTool;
    private FilterAdjustPanel maskTool;
    private ToolPanelController blendTool;

    /**
     * The ImageEntity is passed under the "photo" key, which initViews reads back.
     */
    public static StickerFragment2 newInstance(ImageEntity imageEntity) {
        StickerFragment2 stickerFragment = new StickerFragment2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("photo", imageEntity);
        stickerFragment.setArguments(bundle);
        return stickerFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_sticker_photo;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        view.setOnTouchListener(this);
        sourceBitmap = activity.getCurrentBitmap();
        final ImageEntity imageEntity = getArguments().getParcelable("photo");
        // Without a current bitmap or a photo there is nothing to edit, so the fragment leaves at
        // once.
        if (sourceBitmap == null || imageEntity == null) {
            goBack();
            return;
        }
        topToolbar = view.findViewById(ResourceIds2.sticker_top_bar);
        view.findViewById(ResourceIds2.btn_close).setOnClickListener(this);
        view.findViewById(ResourceIds2.btn_save).setOnClickListener(this);
        stickerView = view.findViewById(ResourceIds2.sticker_view);
        previewImage = view.findViewById(ResourceIds2.sticker_background_image);
        final FrameLayout container = view.findViewById(ResourceIds2.sticker_container);
        // Posted so the container has been measured before its size is read.
        stickerView.post(new Runnable() {
            @Override
            public void run() {
                float containerRatio = (float) container.getWidth() / container.getHeight();
                float bitmapRatio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
                // The sticker view is fitted inside the container at the bitmap's aspect ratio.
                // For example, a 1080x1500 container (0.72) with a 4000x3000 bitmap (1.33) takes
                // the else branch: width 1080, height 810.
                if (containerRatio > bitmapRatio) {
                    params.height = container.getHeight();
                    params.width = (int) (container.getHeight() * bitmapRatio);
                } else {
                    params.width = container.getWidth();
                    params.height = (int) (container.getWidth() / bitmapRatio);
                }
                stickerView.setLayoutParams(params);
                previewImage.setImageBitmap(sourceBitmap);
                loadSticker(imageEntity);
            }
        });
        stickerView.setStickerListener(new StickerListener() {
            @Override
            public void onStickerChanged(StickerElement stickerElement) {
                // Any open panel is closed before leaving, so goBack is not held up by
                // isPanelEnabled.
                if (adjustTool != null && adjustTool.isContainerShown()) {
                    setAdjustVisible(false);
                }
                if (blendTool != null && blendTool.isContainerShown()) {
                    setBlendVisible(false);
                }
                if (maskTool != null && maskTool.isContainerShown()) {
                    setMaskVisible(false);
                }
                goBack();
            }

            @Override
            public void onStickerTouch(MotionEvent motionEvent) {
                // While blend is open, a touch on the sticker only closes blend and does not reach
                // the mask check.
                if (blendTool != null && blendTool.isContainerShown()) {
                    blendTool.isColorPanelOpen();
                    setBlendVisible(false);
                    return;
                }
                if (maskTool != null && maskTool.isContainerShown()) {
                    setMaskVisible(false);
                }
            }
        });
        bottomToolbar = view.findViewById(ResourceIds2.sticker_bottom_bar);
        opacitySeekBar = view.findViewById(ResourceIds2.sticker_opacity_seekbar);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        opacityText = view.findViewById(ResourceIds2.sticker_opacity_text);
        view.findViewById(ResourceIds2.sticker_crop).setOnClickListener(this);
        view.findViewById(ResourceIds2.sticker_adjust).setOnClickListener(this);
        view.findViewById(ResourceIds2.sticker_blend).setOnClickListener(this);
        view.findViewById(ResourceIds2.sticker_mask).setOnClickListener(this);
    }

    private void loadSticker(final ImageEntity imageEntity) {
        activity.showLoading(true);
        // The photo is loaded as a bitmap with a 640x640 target size and no disk cache. The
        // loading indicator stays on until the load succeeds or fails.
        com.bumptech.glide.Glide.with(this).asBitmap().load(imageEntity.getPath())
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).override(640, 640)
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                onBitmapReady(resource, transition);
            }

            public void onBitmapReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                StickerItem stickerItem = new StickerItem(activity, bitmap, imageEntity.getPath(), 0);
                stickerView.addSticker(stickerItem);
                activity.showLoading(false);
            }

            @Override
            public void onLoadFailed(Drawable drawable) {
                activity.showLoading(false);
                StickerFragment2.this.goBack();
            }

            @Override
            public void onLoadCleared(Drawable drawable) {
            }
        });
    }

    @Override
    public void goBack() {
        // If a panel was open, isPanelEnabled has just closed it, and that consumes this back
        // action.
        if (isPanelEnabled()) {
            return;
        }
        super.goBack();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public boolean isPanelEnabled() {
        // Checked in order adjust, blend, mask; the first one shown is handled and true is
        // returned. Closing adjust also re-enables sticker editing. An open blend colour panel
        // returns true without closing blend. false means no panel is open.
        AdjustPanel adjustPanel = adjustTool;
        if (adjustPanel == null || !adjustPanel.isContainerShown()) {
            ToolPanelController toolPanelController = blendTool;
            if (toolPanelController == null || !toolPanelController.isContainerShown()) {
                FilterAdjustPanel filterAdjustPanel = maskTool;
                if (filterAdjustPanel == null || !filterAdjustPanel.isContainerShown()) {
                    return false;
                }
                setMaskVisible(false);
                return true;
            } else if (blendTool.isColorPanelOpen()) {
                return true;
            } else {
                setBlendVisible(false);
                return true;
            }
        }
        toggleStickerEdit(true);
        setAdjustVisible(false);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 97 matches the crop launch in onClick, and -1 is Activity.RESULT_OK. The
        // cropped file path from the "CROP_PATH" extra replaces the current sticker's image.
        if (requestCode == 97 && -1 == resultCode && data != null && stickerView.getCurrentSticker() != null) {
            StickerItem stickerItem = stickerView.getCurrentSticker();
            stickerItem.setPath(data.getStringExtra("CROP_PATH"));
            stickerView.replaceItem(activity, stickerItem);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.btn_close) {
            AdjustPanel adjustPanel = adjustTool;
            // While adjust is open, close dismisses the panel with editing disabled instead of
            // leaving the fragment.
            if (adjustPanel == null || !adjustPanel.isContainerShown()) {
                goBack();
                return;
            }
            toggleStickerEdit(false);
            setAdjustVisible(false);
        } else if (id != ResourceIds2.btn_save) {
            if (id == ResourceIds2.sticker_crop) {
                // Crop always works on the first sticker in the view.
                StickerItem stickerItem = (StickerItem) stickerView.getStickers().get(0);
                if (stickerItem != null) {
                    ImageNavigator.startCropFromFragment(this, stickerItem.getPath(), 97);
                }
            } else if (id == ResourceIds2.sticker_adjust) {
                setAdjustVisible(true);
            } else if (id == ResourceIds2.sticker_blend) {
                setBlendVisible(true);
            } else if (id == ResourceIds2.sticker_mask) {
                setMaskVisible(true);
            }
        } else if (adjustTool == null || !adjustTool.isContainerShown()) {
            // Saving is allowed only while adjust is closed. The current sticker is deselected
            // before rendering.
            stickerView.setCurrentSticker(null);
            activity.showLoading(true);
            ExecutorPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The scale factor is source width over on-screen width; a 4000px bitmap shown
                    // 1080px wide renders at about 3.7x, at the source's full size.
                    final Bitmap bitmap = stickerView.createBitmap((float) sourceBitmap.getWidth() / stickerView.getWidth(), sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            activity.applyBitmap(bitmap);
                            StickerFragment2.this.goBack();
                        }
                    });
                }
            });
        } else {
            // Save while adjust is open acts as confirm: editing is re-enabled and the panel is
            // closed.
            toggleStickerEdit(true);
            setAdjustVisible(false);
        }
    }

    private void toggleStickerEdit(boolean isParameterEnabled) {
        StickerItem stickerItem = stickerView.getCurrentSticker();
        if (stickerItem != null) {
            if (isParameterEnabled) {
                stickerItem.enableEdit();
            } else {
                stickerItem.disableEdit();
            }
            stickerView.invalidate();
        }
    }

    private void setAdjustVisible(boolean forceVisible) {
        // The view is editable only while adjust is shown. Showing it selects the first sticker
        // and hides only the bottom bar.
        stickerView.setEditable(forceVisible);
        if (forceVisible) {
            stickerView.setCurrentSticker((StickerElement) stickerView.getStickers().get(0));
            bottomToolbar.setVisibility(View.GONE);
        } else {
            bottomToolbar.setVisibility(View.VISIBLE);
        }
        if (adjustTool == null) {
            adjustTool = new AdjustPanel(activity, getRootView(), stickerView);
        }
        adjustTool.setPanelVisible(forceVisible);
    }

    private void setBlendVisible(boolean visible) {
        // Blend and mask hide both toolbars while shown and target the first sticker. Each panel
        // is built on first use over the root view.
        if (visible) {
            stickerView.setCurrentSticker((StickerElement) stickerView.getStickers().get(0));
            topToolbar.setVisibility(View.GONE);
            bottomToolbar.setVisibility(View.GONE);
        } else {
            topToolbar.setVisibility(View.VISIBLE);
            bottomToolbar.setVisibility(View.VISIBLE);
        }
        if (blendTool == null) {
            blendTool = new ToolPanelController(activity, getRootView(), stickerView);
        }
        blendTool.setPanelVisible(visible);
    }

    private void setMaskVisible(boolean visible) {
        if (visible) {
            stickerView.setCurrentSticker((StickerElement) stickerView.getStickers().get(0));
            topToolbar.setVisibility(View.GONE);
            bottomToolbar.setVisibility(View.GONE);
        } else {
            topToolbar.setVisibility(View.VISIBLE);
            bottomToolbar.setVisibility(View.VISIBLE);
        }
        if (maskTool == null) {
            maskTool = new FilterAdjustPanel(activity, getRootView(), stickerView);
        }
        maskTool.setPanelVisible(visible);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Runs only when at least one sticker exists. Progress 0–100 is mapped to alpha 0–255 on
        // the first sticker; 50 gives 127.
        if (!StickerUtil.isEmpty(stickerView.getStickers())) {
            opacityText.setText(String.valueOf(progress));
            ((StickerElement) stickerView.getStickers().get(0)).setAlpha((int) ((((float) progress) * 255) / 100.0f));
            stickerView.invalidate();
        }
    }
}
