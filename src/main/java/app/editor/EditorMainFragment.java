/*
 * Hosts the fit editor screen, where the current bitmap is shown in a FitView sized to a chosen
 * ratio and a row of five tabs switches between tool panels stacked in one host layout. initViews
 * wires the views and starts an asynchronous palette extraction whose colors feed the effect
 * panel. It defers the ratio, the bitmap and the adjust panel to a posted runnable so the
 * container has been measured first. Panels are created on first selection and reused after that,
 * and FitView value changes go to whichever of the adjust or effect panels is selected. Saving
 * renders the FitView off the UI thread at the preview size and hands the bitmap back to the
 * activity before leaving.
 */
package app.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.view.editor.fit.FitView;

import java.util.ArrayList;
import java.util.List;

import app.editor.background.BorderPanel;
import app.editor.background.EditCropFragment;
import app.editor.background.EditTabsPanel;
import app.editor.background.EffectTabsPanel;
import app.editor.background.StickerPanel;
import app.editor.background.TexturePanel;
import app.editor.background.ZoomFragment;
import app.download.listener.RequestManager;
import app.file.ImageLoader;
import app.file.SettingsPrefs;
import app.pages.BaseEventFragment;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.thread.ExecutorPools;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.CustomTarget;

public class EditorMainFragment extends BaseEventFragment
        implements View.OnTouchListener, View.OnClickListener, FitView.Listener {

    /**
     * Every tab panel is added to or raised in this one host, so the panel on top is the one seen.
     */
    private FrameLayout panelHost;
    /**
     * Supplies the measured bounds for applyRatio; the FitView is resized to fit inside this
     * container.
     */
    private FrameLayout panelContainer;
    private FrameLayout canvasArea;
    private FitView fitView;
    private EditTabsPanel adjustPanel;
    private EffectTabsPanel effectPanel;
    private StickerPanel stickerPanel;
    private EditCropFragment cropPanel;
    private ZoomFragment zoomPanel;
    private TexturePanel texturePanel;
    private BorderPanel borderPanel;

    /**
     * The tab currently highlighted. onValueChanged uses it to pick the panel that receives
     * FitView values, and onClick uses it to ignore taps on the tab already shown.
     */
    private View selectedTab;
    private LinearLayout stickerTab;
    private LinearLayout adjustTab;
    private LinearLayout effectTab;
    private LinearLayout textureTab;
    private LinearLayout borderTab;

    private PhotoEditorActivity editorActivity;
    private RatioEntity ratio;
    /**
     * Created in the posted setup with the activity's current path at index 0. Paths picked
     * through request 51 are inserted at the front, and ones already listed are skipped.
     */
    private ArrayList photoPaths;
    private Bitmap sourceBitmap;
    /**
     * Holds palette colors, not indices, in the fixed order vibrant, dark vibrant, light muted,
     * muted, dark muted, dominant, leaving out any swatch the palette lacked. It stays empty until
     * generation finishes.
     */
    private final List selectedIndices = new ArrayList();

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragmentFit;
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // Because onTouch returns true, every touch on the root is consumed and doesn't reach
        // views underneath.
        view.setOnTouchListener(this);
        this.sourceBitmap = this.editorActivity.getCurrentBitmap();
        // Generation runs asynchronously. Until the callback fires, getSelectedIndexArray returns
        // an empty array, which is why the effect panel is refreshed once the colors exist.
        Palette.from(this.sourceBitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                if (palette != null) {
                    // -1 is the default returned for a missing swatch, so each color below is kept
                    // only when it differs from that default.
                    int firstColor = palette.getVibrantColor(-1);
                    int secondColor = palette.getDarkVibrantColor(-1);
                    int thirdColor = palette.getLightMutedColor(-1);
                    int fourthColor = palette.getMutedColor(-1);
                    int fifthColor = palette.getDarkMutedColor(-1);
                    int sixthColor = palette.getDominantColor(-1);
                    // Clearing first makes a repeated generation replace the list rather than
                    // append to it.
                    EditorMainFragment.this.selectedIndices.clear();
                    if (firstColor != -1) {
                        EditorMainFragment.this.selectedIndices.add(Integer.valueOf(firstColor));
                    }
                    if (secondColor != -1) {
                        EditorMainFragment.this.selectedIndices.add(Integer.valueOf(secondColor));
                    }
                    if (thirdColor != -1) {
                        EditorMainFragment.this.selectedIndices.add(Integer.valueOf(thirdColor));
                    }
                    if (fourthColor != -1) {
                        EditorMainFragment.this.selectedIndices.add(Integer.valueOf(fourthColor));
                    }
                    if (fifthColor != -1) {
                        EditorMainFragment.this.selectedIndices.add(Integer.valueOf(fifthColor));
                    }
                    if (sixthColor != -1) {
                        EditorMainFragment.this.selectedIndices.add(Integer.valueOf(sixthColor));
                    }
                    // The effect panel may not exist yet, because it is created only when its tab
                    // is first chosen.
                    if (EditorMainFragment.this.effectPanel != null) {
                        EditorMainFragment.this.effectPanel.refreshCurrent();
                    }
                }
            }
        });
        this.canvasArea = (FrameLayout) view.findViewById(ResourceIds2.canvasArea);
        view.findViewById(ResourceIds2.closeButton).setOnClickListener(this);
        view.findViewById(ResourceIds2.saveButton).setOnClickListener(this);
        this.panelContainer = (FrameLayout) view.findViewById(ResourceIds2.fitViewContainer);
        this.fitView = (FitView) view.findViewById(ResourceIds2.fitView);
        this.fitView.setListener(this);
        this.panelHost = (FrameLayout) view.findViewById(ResourceIds2.panelHost);
        // Crop and zoom are built up front because the adjust, effect and texture panels receive
        // them and back handling queries both.
        this.cropPanel = new EditCropFragment((FrameLayout) view.findViewById(ResourceIds2.cropPanelLayout), this.canvasArea);
        this.zoomPanel = new ZoomFragment((FrameLayout) view.findViewById(ResourceIds2.zoomPanelLayout));
        this.stickerTab = (LinearLayout) view.findViewById(ResourceIds2.stickerTab);
        this.stickerTab.setOnClickListener(this);
        ((ImageView) this.stickerTab.findViewById(ResourceIds2.tabIcon)).setImageResource(ResourceIds.iconSticker);
        ((TextView) this.stickerTab.findViewById(ResourceIds2.tabText)).setText(ResourceIds3.sticker);
        this.adjustTab = (LinearLayout) view.findViewById(ResourceIds2.adjustTab);
        this.adjustTab.setOnClickListener(this);
        ((ImageView) this.adjustTab.findViewById(ResourceIds2.tabIcon)).setImageResource(ResourceIds.iconAdjust);
        ((TextView) this.adjustTab.findViewById(ResourceIds2.tabText)).setText(ResourceIds3.adjust);
        this.effectTab = (LinearLayout) view.findViewById(ResourceIds2.effectTab);
        this.effectTab.setOnClickListener(this);
        ((ImageView) this.effectTab.findViewById(ResourceIds2.tabIcon)).setImageResource(ResourceIds.iconEffect);
        ((TextView) this.effectTab.findViewById(ResourceIds2.tabText)).setText(ResourceIds3.effect);
        this.textureTab = (LinearLayout) view.findViewById(ResourceIds2.textureTab);
        this.textureTab.setOnClickListener(this);
        ((ImageView) this.textureTab.findViewById(ResourceIds2.tabIcon)).setImageResource(ResourceIds.iconTexture);
        ((TextView) this.textureTab.findViewById(ResourceIds2.tabText)).setText(ResourceIds3.texture);
        this.borderTab = (LinearLayout) view.findViewById(ResourceIds2.borderTab);
        this.borderTab.setOnClickListener(this);
        ((ImageView) this.borderTab.findViewById(ResourceIds2.tabIcon)).setImageResource(ResourceIds.iconBorder);
        ((TextView) this.borderTab.findViewById(ResourceIds2.tabText)).setText(ResourceIds3.border);
        // Adjust is the initial tab; passing null as the previous tab applies only the highlight.
        this.selectedTab = this.adjustTab;
        updateTabSelection(null, this.adjustTab);
        // Posted so it runs after layout, when panelContainer and fitView have real sizes;
        // applyRatio divides by those sizes and would see zero before layout.
        this.fitView.post(new Runnable() {
            @Override
            public void run() {
                EditorMainFragment.this.applyRatio(RatioEntity.getRatioEntity(EditorMainFragment.this.editorActivity, 6));
                EditorMainFragment.this.fitView.setBitmap(EditorMainFragment.this.sourceBitmap, true);
                EditorMainFragment.this.photoPaths = new ArrayList();
                EditorMainFragment.this.photoPaths.add(EditorMainFragment.this.editorActivity.getCurrentPath());
                // The bitmap at the path loads asynchronously and becomes the FitView background
                // when ready, while setBackgroundPath below runs at once without waiting for it.
                ImageLoader.loadBitmap(EditorMainFragment.this.editorActivity, (String) EditorMainFragment.this.photoPaths.get(0), new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        applyBitmap(resource, transition);
                    }

                    public void applyBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        EditorMainFragment.this.fitView.setBackgroundBitmap(bitmap);
                        EditorMainFragment.this.fitView.setBackgroundType(2);
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }
                });
                EditorMainFragment.this.fitView.setBackgroundPath((String) EditorMainFragment.this.photoPaths.get(0));
                // The adjust panel is created here rather than in onClick, because adjust starts
                // selected and its click branch returns early for the selected tab.
                EditorMainFragment.this.adjustPanel = new EditTabsPanel(EditorMainFragment.this.editorActivity, EditorMainFragment.this, EditorMainFragment.this.cropPanel, EditorMainFragment.this.fitView);
                EditorMainFragment.this.adjustPanel.addToLayout(EditorMainFragment.this.panelHost);
            }
        });
    }

    /**
     * Zoom gets the first chance to handle back, and crop is asked only if zoom declined. True
     * means one of them consumed it.
     */
    @Override
    public boolean isPanelEnabled() {
        if (this.zoomPanel.handleBack()) {
            return true;
        }
        return this.cropPanel.handleBack();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * FitView.Listener callback. The value goes to the adjust panel as a color or to the effect
     * panel as a color index, and it is dropped while any other tab is selected.
     */
    @Override
    public void onValueChanged(int value) {
        if (this.selectedTab == this.adjustTab) {
            this.adjustPanel.setColorAndRefresh(value);
        }
        if (this.selectedTab == this.effectTab) {
            this.effectPanel.setColorIndex(value);
        }
    }

    /**
     * LightingColorFilter(0, c) multiplies by zero and adds c, so the icon is painted flat: white
     * for the old tab and the selected color for the new one. Either argument may be null.
     */
    public void updateTabSelection(View previousTab, View newTab) {
        if (previousTab != null) {
            ((ImageView) previousTab.findViewById(ResourceIds2.tabIcon)).setColorFilter(new LightingColorFilter(0, -1));
            ((TextView) previousTab.findViewById(ResourceIds2.tabText)).setTextColor(-1);
        }
        if (newTab != null) {
            ((ImageView) newTab.findViewById(ResourceIds2.tabIcon))
                    .setColorFilter(new LightingColorFilter(0, ContextCompat.getColor(this.editorActivity, ColorIds.selectedColor)));
            ((TextView) newTab.findViewById(ResourceIds2.tabText))
                    .setTextColor(ContextCompat.getColor(this.editorActivity, ColorIds.selectedColor));
        }
        this.selectedTab = newTab;
    }

    public ArrayList getPhotoPathList() {
        return this.photoPaths;
    }

    public RatioEntity getRatio() {
        return this.ratio;
    }

    /**
     * Unboxes the palette colors into a new array in list order; the array is empty before palette
     * generation finishes.
     */
    public int[] getSelectedIndexArray() {
        int[] indices = new int[this.selectedIndices.size()];
        for (int i = 0; i < this.selectedIndices.size(); i++) {
            indices[i] = (Integer) this.selectedIndices.get(i);
        }
        return indices;
    }

    /**
     * Stores the ratio, then fits it inside panelContainer. If the target is wider than the
     * container, the width is filled and the height derived; otherwise the height is filled. For
     * example, a 1080x1440 container (0.75) with target 1.0 gives 1080x1080, and with target 0.5
     * it gives a width of 1440*0.5+0.5, cast to 720, and a height of 1440.
     */
    public void applyRatio(RatioEntity ratioEntity) {
        this.ratio = ratioEntity;
        float targetRatio = ratioEntity.getWidth() / ratioEntity.getHeight();
        float containerRatio = ((float) this.panelContainer.getWidth()) / ((float) this.panelContainer.getHeight());
        float currentRatio = ((float) this.fitView.getWidth()) / ((float) this.fitView.getHeight());
        // Layout params are changed only when the target differs from the FitView's current shape,
        // which avoids a relayout for an unchanged ratio.
        if (targetRatio != currentRatio) {
            int newWidth = targetRatio > containerRatio ? this.panelContainer.getWidth() : (int) ((((float) this.panelContainer.getHeight()) * targetRatio) + 0.5f);
            int newHeight = targetRatio > containerRatio ? (int) ((((float) this.panelContainer.getWidth()) / targetRatio) + 0.5f) : this.panelContainer.getHeight();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.fitView.getLayoutParams();
            layoutParams.width = newWidth;
            layoutParams.height = newHeight;
            this.fitView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both request codes clear the adjust panel's stickers and then apply the key_use_group
        // value when the result carries one. The result code is not checked on this path.
        if (requestCode == 34 || requestCode == 39) {
            EditTabsPanel panel = this.adjustPanel;
            if (panel != null) {
                panel.clearStickers();
                if (intent != null) {
                    String stringExtra = intent.getStringExtra("key_use_group");
                    if (stringExtra != null) {
                        this.adjustPanel.setStickerText(stringExtra);
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        // -1 is Activity.RESULT_OK. The picked path is passed to setText even when it was already
        // in the list.
        if (requestCode == 51) {
            if (-1 == resultCode && intent != null) {
                ImageEntity imageEntity = (ImageEntity) intent.getParcelableExtra("key_selected_photo");
                if (imageEntity != null) {
                    if (!this.photoPaths.contains(imageEntity.getPath())) {
                        this.photoPaths.add(0, imageEntity.getPath());
                    }
                    this.adjustPanel.setText(imageEntity.getPath());
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a PhotoEditorActivity. initViews reads the bitmap from
        // this field, and attach comes before view creation in the fragment lifecycle.
        this.editorActivity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        // Close and save return before the final guide-hiding step, and a tap on the tab already
        // selected returns early as well.
        int id = view.getId();
        if (id == ResourceIds2.closeButton) {
            goBack();
            return;
        } else if (id == ResourceIds2.saveButton) {
            // Loading stays visible until the UI-thread callback below hides it.
            this.fitView.setEditing(false);
            this.editorActivity.showLoading(true);
            ExecutorPools.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The output width is the preview size and the height keeps the FitView's
                    // aspect. For example, a preview size of 2048 on a 1024x768 view gives a scale
                    // of 2.0 and a 2048x1536 bitmap.
                    int previewSize = SettingsPrefs.getInstance().getPreviewSize();
                    float scale = ((float) previewSize) / ((float) EditorMainFragment.this.fitView.getWidth());
                    Bitmap bitmap = EditorMainFragment.this.fitView.createBitmap(
                            scale, previewSize, (int) (((float) EditorMainFragment.this.fitView.getHeight()) * scale));
                    // The activity calls and the navigation are moved back onto the UI thread.
                    EditorMainFragment.this.editorActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EditorMainFragment.this.editorActivity.showLoading(false);
                            EditorMainFragment.this.editorActivity.applyBitmap(bitmap);
                            EditorMainFragment.this.goBack();
                        }
                    });
                }
            });
            return;
        } else if (id == ResourceIds2.stickerTab) {
            View previousTab = this.selectedTab;
            LinearLayout tab = this.stickerTab;
            if (previousTab != tab) {
                updateTabSelection(previousTab, tab);
                // Each tab panel is created on its first selection and only raised afterwards, so
                // its state survives tab switches.
                if (this.stickerPanel == null) {
                    this.stickerPanel = new StickerPanel(this.editorActivity, this);
                    this.stickerPanel.addToLayout(this.panelHost);
                } else {
                    this.stickerPanel.bringToFront(this.panelHost);
                }
                this.fitView.setEditing(false);
                this.rootView.findViewById(ResourceIds2.tipView).setVisibility(8);
            } else {
                return;
            }
        } else if (id == ResourceIds2.adjustTab) {
            View previousTab = this.selectedTab;
            LinearLayout tab = this.adjustTab;
            if (previousTab != tab) {
                updateTabSelection(previousTab, tab);
                if (this.adjustPanel == null) {
                    this.adjustPanel = new EditTabsPanel(this.editorActivity, this, this.cropPanel, this.fitView);
                    this.adjustPanel.addToLayout(this.panelHost);
                } else {
                    this.adjustPanel.bringToFront(this.panelHost);
                }
                this.fitView.setEditing(false);
                this.rootView.findViewById(ResourceIds2.tipView).setVisibility(8);
            } else {
                return;
            }
        } else if (id == ResourceIds2.effectTab) {
            View previousTab = this.selectedTab;
            LinearLayout tab = this.effectTab;
            if (previousTab != tab) {
                updateTabSelection(previousTab, tab);
                // The effect panel uses show instead of bringToFront and leaves the tip view
                // visible, unlike the other tabs.
                if (this.effectPanel == null) {
                    this.effectPanel = new EffectTabsPanel(this.editorActivity, this, this.fitView, this.zoomPanel);
                    this.effectPanel.addToLayout(this.panelHost);
                } else {
                    this.effectPanel.show(this.panelHost);
                }
                this.fitView.setEditing(false);
            } else {
                return;
            }
        } else if (id == ResourceIds2.textureTab) {
            View previousTab = this.selectedTab;
            LinearLayout tab = this.textureTab;
            if (previousTab != tab) {
                updateTabSelection(previousTab, tab);
                if (this.texturePanel == null) {
                    this.texturePanel = new TexturePanel(this.editorActivity, this, this.fitView, this.zoomPanel);
                    this.texturePanel.addToLayout(this.panelHost);
                } else {
                    this.texturePanel.bringToFront(this.panelHost);
                }
                this.fitView.setEditing(false);
                this.rootView.findViewById(ResourceIds2.tipView).setVisibility(8);
            } else {
                return;
            }
        } else if (id != ResourceIds2.borderTab) {
            return;
        } else {
            if (this.selectedTab != this.borderTab) {
                updateTabSelection(this.selectedTab, this.borderTab);
                if (this.borderPanel == null) {
                    this.borderPanel = new BorderPanel(this.editorActivity, this.fitView);
                    this.borderPanel.addToLayout(this.panelHost);
                } else {
                    this.borderPanel.bringToFront(this.panelHost);
                }
                this.fitView.setEditing(false);
                this.rootView.findViewById(ResourceIds2.tipView).setVisibility(8);
            } else {
                return;
            }
        }
        // Reached only after an actual tab switch.
        this.rootView.findViewById(ResourceIds2.guideView).setVisibility(8);
    }

    @Override
    public void onDestroy() {
        // Cancels all pending RequestManager requests before the fragment is torn down.
        RequestManager.cancelAll();
        super.onDestroy();
    }
}
