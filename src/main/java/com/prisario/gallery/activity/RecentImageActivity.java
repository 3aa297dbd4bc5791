/*
 * Shows recent images as a grouped, selectable grid and runs the batch and menu actions on them.
 * initView finds the views and calls setupAdapter, which builds the grid and adapter and then
 * calls startLoad(null). getExtraData reads image groups from MediaDatabase for Config.groupType,
 * and onExtraDataChanged gives them to the adapter and stops the refresh spinner. The activity
 * listens to the adapter's SelectionManager2, so selection changes update the title, the
 * select-all button and hideMode, which later picks the hide menu label. Event-bus subscriptions
 * reload the data or reapply the column count.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.adapter.ImageGroupSelectAdapter;

import app.gallery.album.AlbumGuard;
import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingItemDecoration;
import com.prisario.gallery.view.recyclerview.SectionHeaderDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.gallery.album2.MediaDatabase;

import app.dialogs.GridColumnDialog;
import app.dialogs.InfoDialog;

import event.AlbumDataEvent;
import event.DataChangeEvent;
import event.DateViewEvent;
import event.GridColumnsEvent;

import eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import menu.MenuItem2;
import menu.MenuPopup;

import resources.Ids;
import resources.Layouts;
import resources.Menus;
import app.resources.Strings;

import skin.Skin;
import skin.SkinManager;

import common.ToastUtil;

import app.gallery.util.Config;
import app.gallery.util.ViewUtils;

public class RecentImageActivity extends BasePreviewActivity implements SelectionManager2.SelectionObserverCallback {
    private GridLayoutManager layoutManager; // Switches span count + section header handling.
    private AutoRefreshLayout refreshLayout;
    private SlidingSelectLayout selectLayout;
    private GalleryRecyclerView recyclerView; // The actual image grid list.
    private ImageGroupSelectAdapter adapter; // Adapter for grouped selectable images.
    private View emptyView;

    /**
     * Shows a zero selected count and clears the select-all button, so every switch into or out of
     * edit mode starts from an empty selection.
     */
    private void resetSelection() {
        titleView.setText(getString(Strings.batch_selected, 0));
        selectButton.setSelected(false);
    }

    private void setSelectButtonSelected(boolean selected) {
        selectButton.setSelected(selected);
    }

    /**
     * The layout manager is rebuilt on every call, but the adapter is created only when none
     * exists yet. Because of that guard, the adapter's select layout, its attachment to the grid
     * and this activity's selection listener are each set up once.
     */
    private void setupAdapter() {
        initLayoutManager();
        if (adapter == null) {
            adapter = new ImageGroupSelectAdapter(this, null);
            adapter.setSelectLayout(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectionHelper().addListener(this);
        }
        // The decoration takes the adapter, so it must come after the adapter is created above.
        recyclerView.addItemDecoration(new SectionHeaderDecoration(this, adapter));
        // The first load starts only once the adapter exists, because onExtraDataChanged calls
        // adapter.setData and would fail on a null adapter.
        startLoad(null);
    }

    /**
     * Private; callers reach this only through open, so the guard runs first.
     */
    private static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, RecentImageActivity.class));
    }

    /**
     * Opening goes through AlbumGuard, so the activity starts only when runGuarded runs the
     * lambda.
     */
    public static void open(BaseActivity activity) {
        AlbumGuard.runGuarded(activity, () -> start(activity));
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        toolbarLayout.setTitle(getString(Strings.recently));
        refreshLayout = findViewById(Ids.refresh_layout);
        refreshLayout.setEnabled(true);
        selectLayout = findViewById(Ids.select_layout);
        recyclerView = findViewById(Ids.recycler_view);
        // The refresh layout is given the grid it wraps before any data is loaded.
        refreshLayout.setRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2));
        // The grid starts hidden; onExtraDataChanged attaches emptyView to it once data arrives.
        recyclerView.setVisibility(View.GONE);
        emptyView = findViewById(Ids.img_empty);
        // Must run last: initLayoutManager dereferences recyclerView and the adapter needs
        // selectLayout, both found above.
        setupAdapter();
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_recent_images;
    }

    @Override
    protected void setSelectMode(boolean enableSelect) {
        // Entering or leaving select mode becomes selecting or clearing every image in the
        // adapter.
        adapter.selectAllImages(enableSelect);
    }

    @Override
    protected List getSelectedItems2() {
        // Returns a new list, so a caller that changes it does not change the selection manager's
        // own list; the elements themselves are shared.
        return new ArrayList(adapter.getSelectionHelper().getItems());
    }

    @Override
    protected void initViews() {
        // Back, select-all, sort and column get click handlers in the top bar; cancel and close
        // are hidden on this screen.
        topLayout.findViewById(Ids.action_back).setOnClickListener(this);
        topLayout.findViewById(Ids.action_cancel).setVisibility(View.GONE);
        topLayout.findViewById(Ids.action_close).setVisibility(View.GONE);
        topLayout.findViewById(Ids.action_select_all).setOnClickListener(this);
        topLayout.findViewById(Ids.action_sort).setOnClickListener(this);
        topLayout.findViewById(Ids.action_column).setOnClickListener(this);
    }

    private void initLayoutManager() {
        // The column count is taken from Config.imageColumns when the grid is built;
        // onColumnsChange updates it later.
        layoutManager = new GridLayoutManager(this, Config.imageColumns);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header fills the whole row and an image takes one cell. With 4 columns, a
                // header returns 4 and an image returns 1. The span count is read at call time, so
                // it follows later setSpanCount changes.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    protected Object getExtraData() {
        // Groups are read fresh from the MediaDatabase singleton using the current
        // Config.groupType, so a change of grouping shows on the next load.
        return MediaDatabase.getInstance().getImageGroupsByType(Config.groupType);
    }

    @Override
    protected void onExtraDataChanged(Object data) {
        // The loaded data is cast unchecked to a List of groups for the adapter.
        List items = (List) data;
        adapter.setData(items);
        recyclerView.setEmptyView(emptyView);
        // refreshLayout is null-checked before the spinner is stopped.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onBatchAction() {
        // ShareActivity receives every image in the adapter together with the selection manager,
        // not just the selected items.
        ShareActivity.start(this, adapter.getAllImages(), adapter.getSelectionHelper());
    }

    /**
     * A refresh leaves select mode only when something is selected; with no selection it does
     * nothing.
     */
    @Override
    protected void refreshList() {
        SelectionManager2 selectManager = adapter.getSelectionHelper();
        if (selectManager.hasSelection()) {
            adapter.exitSelectMode();
        }
    }

    @Override
    public void onSelectedCountChange(int count) {
        titleView.setText(getString(Strings.batch_selected, count));
        // The select-all button is lit only when every item is selected; with 5 of 5 it is
        // selected, with 4 of 5 it is not.
        setSelectButtonSelected(count == adapter.countItems());
        // hideMode decides whether getSelectedItems offers hide_keep or hide.
        hideMode = adapter.getSelectionHelper().isAllSelected();
    }

    @Override
    public void clearSelection() {
        adapter.notifyCheckChanged();
    }

    @Override
    public void switchEditMode(boolean enterEdit) {
        // Pull-to-refresh is turned off while editing and turned back on when editing ends.
        refreshLayout.setRefreshEnabled(!enterEdit);
        if (enterEdit) {
            // Flipper child 1 is the edit-mode view and child 0 the normal one. Any running
            // animation on the top bar is cleared before the next one starts, and the bar is made
            // visible before its show animation.
            viewFlipper.setDisplayedChild(1);
            topLayout.clearAnimation();
            topLayout.setVisibility(View.VISIBLE);
            topLayout.startAnimation(showAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            topLayout.clearAnimation();
            topLayout.startAnimation(hideAnimation);
        }
        // Runs after either transition, so the title and button never keep a count from the
        // previous mode.
        resetSelection();
    }

    @Override
    public List getSelectedItems() {
        // Builds the menu for the current selection. Unhide appears only when
        // AlbumHelper.noneHidden is false for the selected items. The date entry is edit_date when
        // anyMissingDate is true and group_date_edit otherwise.
        List imageEntityList = adapter.getSelectionHelper().getItems();
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(Strings.edit_path));
        items.add(MenuItem2.create(Strings.edit_rename));
        if (!AlbumHelper.noneHidden(imageEntityList)) {
            items.add(MenuItem2.create(Strings.unhide));
        }
        items.add(MenuItem2.create(hideMode ? Strings.hide_keep : Strings.hide));
        items.add(MenuItem2.create(AlbumHelper.anyMissingDate(imageEntityList) ? Strings.edit_date : Strings.group_date_edit));
        items.add(MenuItem2.create(Strings.action_delete));
        return items;
    }


    @Subscribe
    public void onColumnsChange(GridColumnsEvent event) {
        // The column event can arrive before initLayoutManager has run, so it is ignored until a
        // layout manager exists. The new count is read from Config.imageColumns, not from the
        // event.
        if (layoutManager != null) {
            layoutManager.setSpanCount(Config.imageColumns);
            adapter.notifyCheckChanged();
        }
    }


    /**
     * Data, date-view and album events each trigger a full reload; the two onDataChange overloads
     * differ only in event type.
     */
    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        startLoad(null);
    }

    @Subscribe
    public void onDateViewChange(DateViewEvent event) {
        startLoad(null);
    }

    @Override
    public List getPlaceholderList() {
        // Overflow menu entries. Grid column and information are dialog items, and each has its
        // own branch in onMenuItemClick.
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(Strings.image_select));
        items.add(MenuItem2.createDialogItem(Strings.grid_column));
        items.add(MenuItem2.createDialogItem(Strings.information));
        items.add(MenuItem2.create(Strings.unhide));
        items.add(MenuItem2.create(Strings.action_start_slideshow));
        items.add(MenuItem2.create(Strings.grid_date_edit));
        return items;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View viewClicked) {
        // Select mode and slideshow act only when the adapter has images; with none they skip
        // their return and reach the empty toast. Any id without its own branch, such as unhide or
        // grid_date_edit, goes to the superclass.
        if (item.getId() == Strings.image_select) {
            if (adapter.getAllImages().size() != 0) {
                adapter.enterSelectMode();
                return;
            }
        } else if (item.getId() == Strings.grid_column) {
            new GridColumnDialog(this, 1).show();
            return;
        } else if (item.getId() == Strings.information) {
            new InfoDialog(this).show();
            return;
        } else if (item.getId() == Strings.action_start_slideshow) {
            if (adapter.getAllImages().size() != 0) {
                updatePreviewAlbum(adapter.getAllImages(), null);
                return;
            }
        } else {
            super.onMenuItemClick(item, viewClicked);
            return;
        }
        // Reached only when select mode or slideshow was chosen with no images.
        ToastUtil.show(this, Strings.empty_hint);
    }

    @Override
    protected boolean needsStatusTracking() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: an open preview first, then any selection (which ends
        // select mode), and only then the normal back action.
        if (previewLayout != null && previewLayout.handleBack()) {
            return;
        }
        SelectionManager2 selectManager = adapter.getSelectionHelper();
        if (selectManager.hasSelection()) {
            adapter.exitSelectMode();
            return;
        }
        super.onBackPressed();
    }


    @Subscribe
    public void onDataChange(AlbumDataEvent event) {
        startLoad(null);
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat clicks are dropped before the superclass dispatches them.
        if (ViewUtils.isFastClick()) {
            return;
        }
        super.onClick(view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared before inflating, so rebuilding it never duplicates items.
        menu.clear();
        getMenuInflater().inflate(Menus.recent_image, menu);

        //color filter for icon
        Skin skin = SkinManager.getInstance().getCurrentSkin();
        Drawable menu_camera = menu.findItem(Ids.menu_camera).getIcon();
        // The camera and more icons are tinted by multiplying their colour channels by the current
        // skin's primary colour.
        menu_camera.setColorFilter(new LightingColorFilter(skin.getPrimaryColor(),1));
        menu.findItem(Ids.menu_camera).setIcon(menu_camera);
        Drawable menu_info = menu.findItem(Ids.menu_more).getIcon();
        menu_info.setColorFilter(new LightingColorFilter(skin.getPrimaryColor(),1));
        menu.findItem(Ids.menu_more).setIcon(menu_info);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Camera starts a permission request. More opens a MenuPopup anchored to the toolbar's
        // more view, and is skipped if that view is not found. Both paths return true.
        if (item.getItemId() == Ids.menu_camera){
            requestCameraPermission();
        }else if (item.getItemId() == Ids.menu_more){
            View anchor = toolbarLayout.getContentView().findViewById(Ids.menu_more);
            if (anchor != null) {
                new MenuPopup(this,this).show(anchor);
            }
        }
        return true;
    }
}
