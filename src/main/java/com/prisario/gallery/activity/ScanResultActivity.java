/*
 * Shows grouped scan results that ScanActivity passes through TempStore under "group_entity", with
 * every image selected at the start. initData copies the stored list, or finishes when none is
 * found. setupAdapter shows that copy at once. getExtraData removes images whose path is empty or
 * whose file is gone, drops groups left empty, renames the rest in order and writes the list back
 * to TempStore. Selection changes update the title, the select-all button and hideMode. Back asks
 * for confirmation before leaving.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.adapter.GroupImageAdapter;

import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager2;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingItemDecoration;
import com.prisario.gallery.view.recyclerview.SectionHeaderDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import app.dialogs.ConfirmDialog;

import event.DataChangeEvent;

import eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import menu.MenuItem2;

import resources.Ids;
import resources.Layouts;
import app.resources.Strings;

import common.FileUtils;

import app.gallery.util.Config;
import app.gallery.util.TempStore;
import app.gallery.util.ViewUtils;

public class ScanResultActivity extends BasePreviewActivity implements SelectionManager2.SelectionObserverCallback {
    private GridLayoutManager layoutManager;
    private SlidingSelectLayout selectLayout;
    private GalleryRecyclerView recyclerView;
    private GroupImageAdapter adapter;
    private LottieAnimationView animationView;
    private View emptyView;

    private int scanType;
    private List<ImageGroupEntity> groups;

    private void setSelectButtonSelected(boolean selected) {
        selectButton.setSelected(selected);
    }

    /**
     * The first display uses the list copied in initData directly, without the file check that
     * getExtraData runs. Select-all is applied only after the data is set and only if it holds any
     * groups.
     */
    private void setupAdapter() {
        initLayoutManager();
        if (adapter == null) {
            adapter = new GroupImageAdapter(this);
            adapter.bindLayout(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectManager().addListener(this);
        }
        recyclerView.addItemDecoration(new SectionHeaderDecoration(this, adapter));
        onExtraDataChanged(groups);
        if (groups != null && !groups.isEmpty()) {
            adapter.toggleSelectAll(true);
        }
    }

    private void onBackClick(View v) {
        finish();
    }


    /**
     * The group list goes through TempStore instead of the Intent, which carries only the type.
     */
    public static void start(Context context, List groups, int type) {
        Intent intent = new Intent(context, ScanResultActivity.class);
        intent.putExtra("data_type", type);
        TempStore.put("group_entity", groups);
        context.startActivity(intent);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        int title;
        // Type 1 uses the check_speed_result title; every other type uses scan_result.
        if (scanType == 1) {
            title = Strings.check_speed_result;
        } else {
            title = Strings.scan_result;
        }
        toolbarLayout.setTitle(getString(title));
        selectLayout = findViewById(Ids.select_layout);
        recyclerView = findViewById(Ids.recycler_view);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2));
        // The grid stays hidden and the checking animation plays until onExtraDataChanged cancels
        // it.
        recyclerView.setVisibility(View.GONE);
        animationView = findViewById(Ids.anim_checking);
        animationView.setVisibility(View.VISIBLE);
        animationView.playAnimation();
        emptyView = findViewById(Ids.img_empty);
        TextView tvNoneData = emptyView.findViewById(Ids.tv_none_data);
        // Only type 0 replaces the empty-state text, and the empty view's extra content is always
        // hidden.
        if (scanType == 0) {
            tvNoneData.setText(getString(Strings.empty_no_media_message));
        }
        View emptyContent = emptyView.findViewById(Ids.empty_content);
        emptyContent.setVisibility(View.GONE);
        setupAdapter();
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_scan_result;
    }


    @Override
    protected boolean initData(Bundle savedInstanceState) {
        scanType = getIntent().getIntExtra("data_type", 0);
        // If nothing is stored under the key, finish is requested and true is returned without
        // calling super.initData.
        List<ImageGroupEntity> tempGroups =
                (List<ImageGroupEntity>) TempStore.fetch("group_entity", false);
        if (tempGroups == null) {
            finish();
            return true;
        }
        // The groups are copied into an ArrayList this activity owns, which getExtraData then
        // removes groups from.
        groups = new ArrayList<>(tempGroups);
        return super.initData(savedInstanceState);
    }

    @Override
    protected void setSelectMode(boolean enableSelect) {
        adapter.toggleSelectAll(enableSelect);
    }

    @Override
    protected List getSelectedItems2() {
        return new ArrayList(adapter.getSelectManager().getItems());
    }

    @Override
    protected boolean needsStatusTracking() {
        return true;
    }

    @Override
    protected void initViews() {
        topLayout.findViewById(Ids.action_back).setOnClickListener(this);
        topLayout.findViewById(Ids.action_cancel).setVisibility(View.GONE);
        topLayout.findViewById(Ids.action_close).setVisibility(View.GONE);
        topLayout.findViewById(Ids.action_select_all).setOnClickListener(this);
        topLayout.findViewById(Ids.action_sort).setOnClickListener(this);
        topLayout.findViewById(Ids.action_column).setOnClickListener(this);
    }

    private void initLayoutManager() {
        layoutManager = new GridLayoutManager(this, Config.imageColumns);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers fill the whole row and images take one cell, using the span count at the
                // time of the call.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * A refresh needs no extra work here.
     */
    @Override
    protected void refreshList() {
    }

    @Override
    protected Object getExtraData() {
        // Removes images in place from each group's own list. When an image at index j is removed,
        // j is decremented so the next image, now at j, is still checked. For example, with images
        // [a, b] and a missing, a is removed, j goes from 0 to -1 and then back to 0, which is b.
        // When a group becomes empty it is removed, i is decremented and the inner loop stops, so
        // the next group, shifted to i, is not skipped.
        try {
            for (int i = 0; i < groups.size(); i++) {
                for (int j = 0; j < groups.get(i).getImages().size(); j++) {
                    String path = ((ImageEntity) groups.get(i).getImages().get(j)).getPath();
                    if (TextUtils.isEmpty(FileUtils.getSafePath(path, true))
                            || !new File(path).exists()) {
                        groups.get(i).getImages().remove(j);
                        j--;
                        if (groups.get(i).getImages().size() <= 0) {
                            groups.remove(i);
                            i--;
                            break;
                        }
                    }
                }
            }

            // Groups are renamed in order from 1, so the numbering has no gaps after pruning;
            // three remaining groups get 1, 2 and 3.
            for (int i = 0; i < groups.size(); i++) {
                int cons = i + 1;
                groups.get(i).setName(getString(Strings.similar_photo, cons));
            }
        } catch (Exception ignored) {
        }

        // The pruned list is written back so a later fetch of the key sees the same groups.
        TempStore.put("group_entity", groups);
        return groups;
    }

    @Override
    protected void onExtraDataChanged(Object data) {
        List<ImageGroupEntity> items = (List<ImageGroupEntity>) data;
        adapter.setGroups(items);
        // The title shows the selection manager's count as it stands after the new groups are set.
        titleView.setText(getString(Strings.batch_selected, adapter.getSelectManager().getItems().size()));
        recyclerView.setEmptyView(emptyView);
        // Selection is reconciled with the data. An empty list that still has a selection is
        // unselected, and a non-empty list with no selection is fully selected; otherwise the
        // selection is left as it is.
        if (items.isEmpty() && adapter.getSelectManager().hasSelection()) {
            adapter.unselectAll();
        } else if (!items.isEmpty() && !adapter.getSelectManager().hasSelection()) {
            adapter.selectAll();
        }
        // Once data has been applied, the checking animation is stopped and hidden.
        animationView.cancelAnimation();
        animationView.setVisibility(View.GONE);
    }

    @Override
    protected void onBatchAction() {
        // ShareActivity receives the adapter's copyGroups() result together with the selection
        // manager.
        ShareActivity.start(this, adapter.copyGroups(), adapter.getSelectManager());
    }

    @Override
    public void onSelectedCountChange(int count) {
        titleView.setText(getString(Strings.batch_selected, count));
        // The select-all button is lit only when the selected count equals every item, for example
        // 3 of 3 but not 2 of 3.
        setSelectButtonSelected(count == adapter.countItems());
        hideMode = adapter.getSelectManager().isAllSelected();
    }

    @Override
    public void clearSelection() {
        adapter.refreshCheckState();
    }

    @Override
    public void switchEditMode(boolean enterEdit) {
        // The title and select-all button are reset before the mode switch. Flipper child 1 is the
        // edit view and child 0 the normal one.
        titleView.setText(getString(Strings.batch_selected, 0));
        selectButton.setSelected(false);
        if (enterEdit) {
            viewFlipper.setDisplayedChild(1);
            topLayout.clearAnimation();
            topLayout.setVisibility(View.VISIBLE);
            topLayout.startAnimation(showAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            topLayout.clearAnimation();
            topLayout.startAnimation(hideAnimation);
        }
    }

    @Override
    public List getSelectedItems() {
        List<ImageEntity> imageEntityList = adapter.getSelectManager().getItems();
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(Strings.edit_path));
        items.add(MenuItem2.create(Strings.edit_rename));
        if (!AlbumHelper.noneHidden(imageEntityList)) {
            items.add(MenuItem2.create(Strings.unhide));
        }
        items.add(MenuItem2.create(this.hideMode ? Strings.hide_keep : Strings.hide));
        // Set as cover is offered only when exactly one image is selected and
        // AlbumHelper.hasNonHiddenImage is false for it.
        if (imageEntityList.size() == 1 && !AlbumHelper.hasNonHiddenImage(imageEntityList)) {
            items.add(MenuItem2.create(Strings.set_as_cover));
        }
        items.add(MenuItem2.create(AlbumHelper.anyMissingDate(imageEntityList) ? Strings.edit_date : Strings.group_date_edit));
        items.add(MenuItem2.create(Strings.action_delete));
        return items;
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        // hideMode is captured from the current selection before the reload starts, with the
        // adapter and its manager null-checked first.
        if (adapter != null && adapter.getSelectManager() != null) {
            hideMode = adapter.getSelectManager().isAllSelected();
        }
        startLoad(null);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: an open preview first, then the fast-click filter, then a
        // confirmation dialog whose message depends on the scan type; confirming calls
        // onBackClick, which finishes.
        if (previewLayout != null && previewLayout.handleBack()) {
            return;
        }
        if (ViewUtils.isFastClick()) {
            return;
        }
        String text = getString(Strings.stop_quit);
        if (scanType == 1) {
            text = getString(Strings.stop_quit_check_video);
        } else if (scanType == 2) {
            text = getString(Strings.stop_quit_check_duplicate);
        }
        new ConfirmDialog(this, getString(Strings.quit_scan_confirm),
                text, this::onBackClick).show();
    }

    @Override
    public boolean isInteractive() {
        return false;
    }
}
