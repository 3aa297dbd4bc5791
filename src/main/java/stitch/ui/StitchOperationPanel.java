/*
 * Tool bar panel for one photo of a stitch, with tabs for background colour and image, border,
 * mosaic, crop, rotate, vertical and horizontal flip, replace and delete. initViews sets up each
 * tab as a LinearLayout through TabStyler, with this panel as its click listener. onClick routes
 * by view id to the StitchActivity, to an ImageNavigator screen, or to an edit of the selected
 * StitchPhoto followed by stitchView.loadPhoto. A click with no selected photo only closes the
 * menu. onShow hides delete while only one photo remains and resets the scroll on each show after
 * the first, and the first layout plays a scroll hint once.
 */
package stitch.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import app.file.ImageNavigator;
import app.file.TabStyler;
import panel.BasePanel;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import util.DensityUtil;

import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.CustomHorizontalScrollView;
import com.prisario.photoeditor.view.stitch.StitchView;

public class StitchOperationPanel extends BasePanel implements View.OnClickListener {
    private StitchActivity activity;
    private StitchView stitchView;
    private CustomHorizontalScrollView scrollView;
    /**
     * False until onShow has run once, so the first show skips resetScroll.
     */
    private boolean firstShown;

    @Override
    public int getPanelHeight() {
        return DensityUtil.dp2px(activity, 72);
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.layout_stitch_operation;
    }


    @Override
    public boolean isScrollable() {
        return false;
    }

    public StitchOperationPanel(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;
        initViews();
    }

    @Override
    public void onClick(View v) {
        StitchPhoto currentPhoto = stitchView.getCurrentPhoto();
        // Every tool needs a target photo, so without a selection any click, close included, only
        // closes the menu.
        if (currentPhoto == null) {
            activity.closeMenu();
            return;
        }
        int id = v.getId();
        if (id == ResourceIds2.operation_close) {
            activity.closeMenu();
            return;
        }
        if (id == ResourceIds2.operation_bg_color) {
            // Colour and image backgrounds share showBackgroundMenu and differ only in the
            // argument, 0 or 1.
            activity.showBackgroundMenu(0);
            return;
        }
        if (id == ResourceIds2.operation_bg_image) {
            activity.showBackgroundMenu(1);
            return;
        }
        if (id == ResourceIds2.operation_border) {
            activity.showBorderMenu();
            return;
        }
        if (id == ResourceIds2.operation_mosaic) {
            // Passes the photo's real path and request code 0x42 to the mosaic screen; crop below
            // passes 0x41 instead.
            ImageNavigator.startMosaic(activity, currentPhoto.getRealPath(), 0x42);
            return;
        }
        if (id == ResourceIds2.operation_crop) {
            ImageNavigator.startCrop(activity, currentPhoto.getRealPath(), 0x41);
            return;
        }
        if (id == ResourceIds2.operation_rotate) {
            currentPhoto.rotate(activity);
            // Rotation reloads the photo with both flags true, while the two flips below pass
            // false for both.
            stitchView.loadPhoto(currentPhoto, true, true);
            return;
        }
        if (id == ResourceIds2.operation_flip_vertical) {
            currentPhoto.vFlip(activity);
            stitchView.loadPhoto(currentPhoto, false, false);
            return;
        }
        if (id == ResourceIds2.operation_flip_horizontal) {
            currentPhoto.hFlip(activity);
            stitchView.loadPhoto(currentPhoto, false, false);
            return;
        }
        if (id == ResourceIds2.operation_replace) {
            // Opens the picker for a result with code 0x32, limited to one photo, to choose the
            // replacement.
            PhotoSelectActivity.openForResult(activity, 0x32, new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6).setPhotoSelectListener(new PhotoSelectListener()));
            return;
        }
        if (id == ResourceIds2.operation_delete) {
            // the last remaining photo cannot be deleted
            if (stitchView.getPhotos().size() > 1) {
                stitchView.deletePhoto(currentPhoto);
                // The menu closes because the photo it was editing has been removed.
                activity.closeMenu();
            }
            return;
        }

    }


    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {
        // Delete is removed with GONE while one photo remains, which matches the size check in
        // onClick.
        rootView.findViewById(ResourceIds2.operation_delete).setVisibility(stitchView.getPhotos().size() > 1 ? View.VISIBLE : View.GONE);
        // every show after the first resets the tool bar scroll
        if (firstShown) {
            scrollView.resetScroll();
        }
        firstShown = true;
    }

    private void initViews() {
        rootView.findViewById(ResourceIds2.operation_close).setOnClickListener(this);
        scrollView = (CustomHorizontalScrollView) rootView.findViewById(ResourceIds2.operation_scroll_view);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.operation_bg_color), ResourceIds.ic_operation_bg_color, ResourceIds3.bg_color, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.operation_bg_image), ResourceIds.ic_operation_bg_image, ResourceIds3.bg_image, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.operation_border), ResourceIds.ic_operation_border, ResourceIds3.border, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.operation_mosaic), ResourceIds.ic_operation_mosaic, ResourceIds3.mosaic, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.operation_rotate), ResourceIds.ic_operation_rotate, ResourceIds3.rotate, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.operation_crop), ResourceIds.ic_operation_crop, ResourceIds3.crop, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.operation_flip_vertical), ResourceIds.ic_operation_flip_vertical, ResourceIds3.flip_vertical, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.operation_flip_horizontal), ResourceIds.ic_operation_flip_horizontal, ResourceIds3.flip_horizontal, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.operation_replace), ResourceIds.ic_operation_replace, ResourceIds3.replace, this);
        TabStyler.setupTab((LinearLayout) rootView.findViewById(ResourceIds2.operation_delete), ResourceIds.ic_operation_delete, ResourceIds3.delete, this);
        // The hint waits for the first layout pass, and the listener removes itself first so the
        // hint plays only once.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollView.prepareScrollHint();
                scrollView.startScrollHint(1000);
            }
        });
    }
}
