/*
 * Overlay panel that previews colors from an array resource on the collage background and then
 * keeps or reverts them. show records the background params and sets applied, and picking a swatch
 * applies that color at once. onBackPressed puts the recorded params back unless confirm has
 * cleared applied first. Both buttons end in the activity's back handling, so cancel reverts and
 * confirm keeps the color.
 */
package app.collage.panel;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;

import app.resources.ArrayRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.shop.ColorListAdapter;
import util.DensityUtil;

import handler.BackHandler;

import decoration.SpaceItemDecoration;

public class ColorPanel implements View.OnClickListener, BackHandler {
    private CollageActivity activity;
    private CollageParentView parentView;
    private CollageTabsPanel menu;
    private View rootView;

    private ColorListAdapter colorAdapter;
    private int[] colors;

    private BgParams params;
    private CenterLayoutManager layoutManager;

    private RecyclerView recyclerView;
    /**
     * True from show until confirm; while it is true, onBackPressed restores the params recorded
     * in show.
     */
    private boolean applied;
    /**
     * Index into colors of the last swatch picked or matched; -1 means none. Confirm only moves
     * the tab menu on when this is 0 or more.
     */
    private int selectedIndex = -1;

    public ColorPanel(CollageActivity collageActivity, CollageParentView collageView,
                      CollageTabsPanel collageTabsPanel) {

        activity = collageActivity;
        parentView = collageView;
        menu = collageTabsPanel;

        rootView = collageActivity.getLayoutInflater().inflate(LayoutRes.panel_collage_bg_color, null);

        // Consume touches so they don't reach the views underneath the panel.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        rootView.findViewById(ViewIds.cancel_tv).setOnClickListener(this);
        rootView.findViewById(ViewIds.confirm_tv).setOnClickListener(this);


        recyclerView = rootView.findViewById(ViewIds.color_list);
        // Swatch positions in the adapter line up with this array, so an index from onColorPicked
        // indexes colors.
        colors = activity.getResources().getIntArray(ArrayRes.collage_colors);

        final int space = DensityUtil.dpToPx(activity, 16f);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, space, space));

        layoutManager = new CenterLayoutManager(collageActivity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        colorAdapter = new ColorListAdapter(collageActivity, colors, new ColorListAdapter.ColorSelectionListener() {
            @Override
            public void onColorPicked(int index, int color) {
                // The picked color is applied straight away as a preview; cancel or back undoes it
                // through the recorded params.
                parentView.setBgColor(color, false);
                selectedIndex = index;
                colorAdapter.refreshCheckState();
            }

            @Override
            public int getSelectedColor() {
                // A color taken from an image does not count as a swatch selection, so no swatch
                // is checked in that case.
                if (parentView.getBgObject() instanceof Integer && !parentView.isColorFromImage()) {
                    return (int) parentView.getBgObject();
                }
                return -1;
            }
        });

        recyclerView.setAdapter(colorAdapter);
    }

    public void show(OverlayContainer overlayContainer) {
        overlayContainer.show(this, rootView);
        params = parentView.getBgParams();
        applied = true;
        // Every index is compared and the last match wins. For example, colors [A, B, A] with a
        // current A gives 2. With no match, selectedIndex keeps its earlier value, which is -1 on
        // first show.
        if (parentView.getBgObject() instanceof Integer && !parentView.isColorFromImage()) {
            for (int idx = 0; idx < colors.length; idx++) {
                if ((int) parentView.getBgObject() == colors[idx]) {
                    selectedIndex = idx;
                }
            }
        }
        colorAdapter.refreshCheckState();
        // The scroll is posted so it runs after show returns, once the panel has been handed to
        // the host.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (selectedIndex != -1) {
                    layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), selectedIndex);
                }
            }
        });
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
            // Clearing the flag before the back press below keeps the newly chosen color in place.
            applied = false;
            if (selectedIndex >= 0) {
                menu.showStrokeItems();
            }
        } else if (viewId != ViewIds.cancel_tv) {
            return;
        }
        // Both buttons close the panel; only confirm keeps the chosen color.
        activity.onBackPressed();
    }
}
