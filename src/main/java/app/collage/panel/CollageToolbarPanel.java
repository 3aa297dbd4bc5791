/*
 * Action toolbar for the selected collage item, and the panel cannot be cancelled. A click either
 * opens another panel or screen through the activity, or changes the selected item in place and
 * redraws the collage. onShow shows the swap and delete actions only when the collage holds more
 * than one photo. The horizontal row scrolls to its end once on first layout and then scrolls back
 * after 1000ms. Each later show after the first resets the scroll position.
 */
package app.collage.panel;

import android.view.View;
import android.view.ViewTreeObserver;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.CustomHorizontalScrollView;
import com.prisario.photoeditor.view.collage.CollageView;

import app.file.ImageNavigator;
import app.file.TabStyler;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import util.DensityUtil;
import panel.BasePanel;
import model.CollageItem;

public class CollageToolbarPanel extends BasePanel implements View.OnClickListener {
    private CollageView collageView;
    private CollageActivity activity;
    private CustomHorizontalScrollView scrollView;
    /**
     * False until the first onShow, so that the first show keeps the scroll set by the
     * first-layout listener instead of resetting it.
     */
    private boolean initialized;

    public CollageToolbarPanel(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        initViews();
    }

    @Override
    public int getPanelHeight() {
        // Fixed 72dp toolbar height, converted to pixels.
        return DensityUtil.dpToPx(activity, 72.0f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.collageToolbarPanel;
    }

    @Override
    public void onHide() {

    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void onClick(View v) {
        CollageItem collageItConfig = collageView.getSelectedItem();
        // Every action needs a selected item; if the selection is gone, the menu is hidden and the
        // click is dropped.
        if (collageItConfig == null) {
            activity.hideEditMenu();
            return;
        }
        int i = v.getId();
        if (i == ResourceIds2.close) {
            activity.hideEditMenu();
        } else if (i == ResourceIds2.swap) {
            // Swap mode is started on the collage, and the panel is hidden so that the user can
            // tap the photo to swap with.
            collageView.startSwap();
            activity.hidePanel();
        } else if (i == ResourceIds2.rotate) {
            activity.showRotatePanel();
        } else if (i == ResourceIds2.filter) {
            // Filter and adjust open the same filter panel, filter with argument 0 and adjust with
            // 1.
            activity.showFilterPanel(0);
        } else if (i == ResourceIds2.adjust) {
            activity.showFilterPanel(1);
        } else if (i == ResourceIds2.frame) {
            activity.showFramePanel();
        } else if (i == ResourceIds2.mosaic) {
            // Mosaic and crop work on a photo's real path with their own request codes, 66 and 65.
            // If the selected item is not a photo, the menu is hidden instead.
            if (collageView.getSelectedPhoto() != null) {
                ImageNavigator.startMosaic(activity, collageView.getSelectedPhoto().getRealPath(), 66);
            } else {
                activity.hideEditMenu();
            }
        } else if (i == ResourceIds2.zoomOut) {
            // Zoom and move actions change the item in place, then invalidate the collage so that
            // it is redrawn.
            collageItConfig.zoomOut();
            collageView.invalidate();
        } else if (i == ResourceIds2.zoomIn) {
            collageItConfig.zoomIn();
            collageView.invalidate();
        } else if (i == ResourceIds2.moveLeft) {
            collageItConfig.moveLeft();
            collageView.invalidate();
        } else if (i == ResourceIds2.moveRight) {
            collageItConfig.moveRight();
            collageView.invalidate();
        } else if (i == ResourceIds2.moveUp) {
            collageItConfig.moveUp();
            collageView.invalidate();
        } else if (i == ResourceIds2.moveDown) {
            collageItConfig.moveDown();
            collageView.invalidate();
        } else if (i == ResourceIds2.crop) {
            if (collageView.getSelectedPhoto() != null) {
                ImageNavigator.startCrop(activity, collageView.getSelectedPhoto().getRealPath(), 65);
            } else {
                activity.hideEditMenu();
            }
        } else if (i == ResourceIds2.replace) {
            // Asks the activity to pick a single photo to replace the selected one.
            activity.selectPhoto(1);
        } else if (i == ResourceIds2.delete) {
            // Deleting is ignored when only one photo is left, so a collage never becomes empty
            // this way; the menu stays open in that case.
            if (collageView.getPhotos().size() > 1) {
                collageView.deleteSelected();
                activity.hideEditMenu();
            }
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onShow() {
        // Swap and delete are hidden when there is one photo, which matches the delete guard in
        // onClick.
        rootView.findViewById(ResourceIds2.swap).setVisibility(collageView.getPhotos().size() > 1 ? View.VISIBLE : View.GONE);
        rootView.findViewById(ResourceIds2.delete).setVisibility(collageView.getPhotos().size() > 1 ? View.VISIBLE : View.GONE);
        // Skips the reset on the first show, so that the first-layout scroll can play.
        if (initialized) {
            scrollView.resetScroll();
        }
        initialized = true;
    }

    public void initViews() {
        rootView.findViewById(ResourceIds2.close).setOnClickListener(this);
        scrollView = rootView.findViewById(ResourceIds2.scrollView);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.swap), ResourceIds.iconSwap, ResourceIds3.textSwap, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.rotate), ResourceIds.iconRotate, ResourceIds3.textRotate, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.filter), ResourceIds.iconFilter, ResourceIds3.textFilter, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.adjust), ResourceIds.iconAdjust, ResourceIds3.textAdjust, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.frame), ResourceIds.iconFrame, ResourceIds3.textFrame, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.mosaic), ResourceIds.iconMosaic, ResourceIds3.textMosaic, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.zoomOut), ResourceIds.iconZoomOut, ResourceIds3.textZoomOut, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.zoomIn), ResourceIds.iconZoomIn, ResourceIds3.textZoomIn, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.moveLeft), ResourceIds.iconMoveLeft, ResourceIds3.textMoveLeft, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.moveRight), ResourceIds.iconMoveRight, ResourceIds3.textMoveRight, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.moveUp), ResourceIds.iconMoveUp, ResourceIds3.textMoveUp, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.moveDown), ResourceIds.iconMoveDown, ResourceIds3.textMoveDown, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.crop), ResourceIds.iconCrop, ResourceIds3.textCrop, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.replace), ResourceIds.iconReplace, ResourceIds3.textReplace, this);
        TabStyler.setupTab(rootView.findViewById(ResourceIds2.delete), ResourceIds.iconDelete, ResourceIds3.textDelete, this);

        // One-shot listener: it removes itself on the first global layout, so the scroll to the
        // end and the delayed 1000ms scroll back happen only once, after the row has its real
        // width.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollView.scrollToEnd();
                scrollView.scrollBackDelayed(1000);
            }
        });
    }
}
