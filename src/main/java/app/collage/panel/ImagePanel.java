/*
 * Overlay panel that lists the image paths of one background group and previews the one the user
 * picks. A pick hands the path to ImageLoader with a BackgroundEditCommand bound to the parent
 * view, stores the path and remembers its index. show records the background params and, when the
 * background is a Bitmap, finds its path in this group. Back restores the params unless confirm
 * cleared applied; confirm passes groupPosition to the tab menu when an image is selected.
 */
package app.collage.panel;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.collage.CollageParentView;

import command.BackgroundEditCommand;

import app.file.ImageLoader;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.shop.PathAdapter;
import util.DensityUtil;

import handler.BackHandler;

import java.util.List;

import decoration.SpaceItemDecoration;

public class ImagePanel implements View.OnClickListener, BackHandler {
    private CollageActivity activity;
    private CollageParentView parentView;
    private CollageTabsPanel menu;
    private PathAdapter imageAdapter;

    private View rootView;

    private BgParams params;

    private boolean applied;

    /**
     * Paths built by ResourcePanel for this group; positions here are the indexes the adapter
     * reports.
     */
    private List imageList;

    /**
     * Position of this group in ResourcePanel's list, which counts the shop placeholder at 0, so
     * real groups start at 1.
     */
    private int groupPosition;

    /**
     * Index of the chosen path in imageList; -1 means none, and confirm then leaves the menu as it
     * is.
     */
    private int selectedIndex = -1;

    public ImagePanel(CollageActivity collageActivity, CollageParentView collageView,
                      CollageTabsPanel collageTabsPanel, int index, List images, String title) {

        activity = collageActivity;
        parentView = collageView;
        menu = collageTabsPanel;
        groupPosition = index;
        imageList = images;

        rootView = collageActivity.getLayoutInflater().inflate(LayoutRes.panel_collage_bg_image, null);
        // Consume touches so they don't reach the views underneath the panel.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        rootView.findViewById(ViewIds.cancel_tv).setOnClickListener(this);
        rootView.findViewById(ViewIds.confirm_tv).setOnClickListener(this);

        TextView titleTextView = rootView.findViewById(ViewIds.menu_title_tv);
        titleTextView.setText(title);

        RecyclerView imageRecyclerView = rootView.findViewById(ViewIds.rv_background_group_image_list);
        int spacing = DensityUtil.dpToPx(activity, 4.0f);
        imageRecyclerView.addItemDecoration(new SpaceItemDecoration(spacing, true, false));
        imageRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        imageAdapter = new PathAdapter(activity, imageList, new PathAdapter.PathSelectionListener() {
            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }

            @Override
            public void onItemSelected(int index, String path) {
                // Both the bitmap request and the stored path point at the same entry; show later
                // matches this stored path against imageList.
                ImageLoader.loadBitmap(activity, path, new BackgroundEditCommand(parentView));
                parentView.setBgImagePath(path);
                selectedIndex = index;
            }
        });
        imageRecyclerView.setAdapter(imageAdapter);
    }

    public void show(OverlayContainer overlayContainer) {
        overlayContainer.show(this, rootView);
        params = parentView.getBgParams();
        applied = true;

        if (parentView.getBgObject() instanceof Bitmap) {
            // indexOf returns -1 when the current image comes from another group, so no item in
            // this group shows as selected. A non-Bitmap background leaves selectedIndex
            // unchanged.
            selectedIndex = imageList.indexOf(parentView.getBgImagePath());
        }
    }

    @Override
    public void onBackPressed() {
        if (applied) {
            parentView.setBgParams(params);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ViewIds.confirm_tv) {
            // Clearing the flag before the back press below keeps the chosen image.
            applied = false;
            if (selectedIndex >= 0) {
                // Passes the group's index, not the image's, so the tab menu knows which group
                // holds the kept image.
                menu.selectColorItem(groupPosition);
            }
        } else if (viewId != ViewIds.cancel_tv) {
            return;
        }
        activity.onBackPressed();
    }
}
