/*
 * Runs the trash screen as a load-and-refresh loop. initView builds a grid of Config.imageColumns
 * columns with a TrashSelectAdapter attached to the sliding-select layout, and registers this
 * screen as an observer of the adapter's selection manager. loadInBackground fetches the list from
 * ImageSetManager, and onLoadFinished hands it to the adapter, then asks ImageActions to purge old
 * items and reloads when that succeeds. The selection callbacks drive the header, footer, title
 * and select-all icon. Every restore or delete ends in onActionDone, which leaves select mode and
 * reloads.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.List;

import app.dialogs.ConfirmDialog;
import app.gallery.adapter.TrashSelectAdapter;
import app.gallery.album.SelectionManager2;
import app.gallery.util.Config;
import app.gallery.util.ImageActions;
import app.resources.R;
import common.ToastUtil;
import imageset.ImageSetManager;

/**
 * The trash: deleted photos and videos that are kept for Config.trashDays days. A long press
 * starts select mode, whose footer restores the checked items or deletes them for good; a tap
 * opens them in the trash preview.
 */
public class TrashActivity extends BaseGalleryActivity implements View.OnClickListener, SelectionManager2.SelectionObserverCallback {

    private TrashSelectAdapter adapter;
    private GalleryRecyclerView recyclerView;
    private View selectHeader;
    private View selectFooter;
    private TextView selectTitle;
    private ImageView selectAllView;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TrashActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trash;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        super.initView(view, bundle);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.screens_trash_title));
        }
        TextView tipView = findViewById(R.id.trash_tip);
        // A retention of zero or less has no day count to show, so the tip line is hidden instead.
        if (Config.trashDays > 0) {
            tipView.setText(getString(R.string.screens_trash_tip, Config.trashDays));
        } else {
            tipView.setVisibility(View.GONE);
        }
        selectHeader = findViewById(R.id.trash_select_header);
        selectFooter = findViewById(R.id.trash_select_footer);
        selectTitle = findViewById(R.id.trash_select_title);
        selectAllView = findViewById(R.id.trash_select_all);
        findViewById(R.id.trash_select_back).setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        findViewById(R.id.trash_restore).setOnClickListener(this);
        findViewById(R.id.trash_delete).setOnClickListener(this);

        SlidingSelectLayout selectLayout = findViewById(R.id.trash_select_layout);
        recyclerView = findViewById(R.id.trash_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, Config.imageColumns));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2));
        adapter = new TrashSelectAdapter(this);
        adapter.attach(selectLayout, recyclerView);
        recyclerView.setAdapter(adapter);
        // Registering last means the callbacks, which write to selectTitle and selectAllView, only
        // come once those views are found.
        adapter.getSelectionManager().addListener(this);
    }

    @Override
    protected Object loadInBackground(Object args) {
        return ImageSetManager.getInstance().getImages();
    }

    @Override
    protected void onLoadFinished(Object args, Object data) {
        // The loaded list is shown at once, before the purge below reports back.
        adapter.setItems((List) data);
        // Items kept past Config.trashDays go for good; the list loads again without them.
        ImageActions.refreshOldImages(this, (List) data, success -> {
            if (success) {
                startLoad(null);
            }
        });
        recyclerView.setEmptyView(findViewById(R.id.trash_empty));
        // A reload can change the total while select mode stays on, so the title and select-all
        // icon are matched to the new list.
        if (adapter.getSelectionManager().isSelectMode()) {
            onSelectCountChanged(adapter.getSelectionManager().getSelectedCount());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The trash preview may have restored or deleted items meanwhile.
        startLoad(null);
    }

    @Override
    public void onSelectCountChanged(int count) {
        selectTitle.setText(getString(R.string.screens_selected_count, count));
        int total = adapter.getItems().size();
        // The icon is on only when every item is checked: 12 of 12 turns it on, 11 of 12 leaves it
        // off, and an empty list with 0 checked stays off because of the total > 0 guard.
        selectAllView.setSelected(total > 0 && count == total);
    }

    @Override
    public void onSelectionRefresh() {
        // The selection changed as a whole, so the cells redraw their checks before the count is
        // recomputed.
        adapter.refreshChecks();
        onSelectCountChanged(adapter.getSelectionManager().getSelectedCount());
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        selectHeader.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // Header and footer replace the toolbar while select mode is on, and the toolbar returns
        // when it ends.
        selectFooter.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        if (toolbar != null) {
            toolbar.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        }
        if (selectMode) {
            onSelectCountChanged(adapter.getSelectionManager().getSelectedCount());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.trash_select_back) {
            adapter.exitSelectMode();
        } else if (id == R.id.trash_select_all) {
            // The icon's selected state, kept by onSelectCountChanged, says whether everything is
            // checked, so a click flips it: all checked clears everything, and anything less
            // checks everything.
            adapter.setSelectAll(!v.isSelected());
        } else if (id == R.id.trash_restore) {
            List<ImageEntity> selected = selectedOrToast();
            if (selected != null) {
                // Restore goes through ImageActions' storage check and confirmation, and
                // onActionDone gets its outcome.
                ImageActions.checkStorageAndConfirm(this, selected, this::onActionDone);
            }
        } else if (id == R.id.trash_delete) {
            List<ImageEntity> selected = selectedOrToast();
            if (selected != null) {
                String message = getString(R.string.screens_delete_forever_message, selected.size());
                // Deleting for good asks first, with the item count in the message; only the
                // dialog's confirm action starts the delete.
                new ConfirmDialog(this, message, view -> ImageActions.delete(this, selected, this::onActionDone)).show();
            }
        }
    }

    /**
     * Returns the checked items, or null after a toast when nothing is checked, so neither footer
     * action opens a dialog for an empty selection.
     */
    private List<ImageEntity> selectedOrToast() {
        List<ImageEntity> selected = adapter.getSelectionManager().getItems();
        if (selected.isEmpty()) {
            ToastUtil.show(this, R.string.no_selection_tip);
            return null;
        }
        return selected;
    }

    private void onActionDone(boolean success) {
        // On failure the selection stays as it is, so the same items can be tried again.
        if (success) {
            adapter.exitSelectMode();
            startLoad(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode, and only outside it does it close the screen; the null
        // check covers a back press before initView has made the adapter.
        if (adapter != null && adapter.getSelectionManager().isSelectMode()) {
            adapter.exitSelectMode();
            return;
        }
        super.onBackPressed();
    }
}
