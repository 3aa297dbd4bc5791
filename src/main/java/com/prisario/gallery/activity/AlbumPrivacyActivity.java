/*
 * Shows one album of the private album with a select mode built from fixed header and footer views
 * in the layout. readIntent takes the album from the intent. initViews picks a date-sectioned or
 * plain page by the image group mode, attaches it, and wires the select views' clicks to onClick.
 * The page reports its state through toggleSelectionMode and updateSelectionCount. The restore
 * button hands the checked items to ImageActions.exportImages and reloads the page when that
 * succeeds.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.album.group.BucketPage;
import app.album.group.GroupImagePage;
import app.album.group.GroupPage;
import app.gallery.util.AppSettings;
import app.gallery.util.ImageActions;
import app.resources.R;
import common.ToastUtil;

/**
 * One album of the private (locked) album: its images in a grid, with a select mode whose footer
 * restores the checked images to where they came from. Leaving and coming back asks for the lock
 * again (see BasePrivacyActivity); the page closes the screen once the album is empty.
 */
public class AlbumPrivacyActivity extends BasePrivacyActivity {

    private static final String EXTRA_GROUP = "group_entity";
    /** Image group mode that splits the album into date sections. */
    private static final int GROUP_MODE_DATE = 2;

    /**
     * Set by readIntent; the rest of the screen only runs with it non-null, because a null album
     * finishes the screen.
     */
    private GroupEntity group;
    private GroupPage page;
    private View selectHeader;
    private View selectFooter;
    private TextView selectTitle;
    private ImageView selectAllView;

    public static void start(Activity activity, GroupEntity group) {
        // A null album does not start the screen.
        if (group == null) {
            return;
        }
        Intent intent = new Intent(activity, AlbumPrivacyActivity.class);
        intent.putExtra(EXTRA_GROUP, group);
        activity.startActivity(intent);
    }

    @Override
    protected boolean readIntent(Bundle savedInstanceState) {
        group = getIntent() == null ? null : getIntent().getParcelableExtra(EXTRA_GROUP);
        if (group == null) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_privacy;
    }

    @Override
    protected void initViews() {
        if (toolbar != null) {
            toolbar.setTitle(group.getBucketName());
        }
        selectHeader = findViewById(R.id.privacy_select_header);
        selectFooter = findViewById(R.id.privacy_select_footer);
        selectTitle = findViewById(R.id.privacy_select_title);
        selectAllView = findViewById(R.id.privacy_select_all);
        findViewById(R.id.privacy_select_back).setOnClickListener(this);
        // The select-all view and the header's back and restore buttons all go to onClick, which
        // tells them apart by id.
        selectAllView.setOnClickListener(this);
        findViewById(R.id.privacy_restore).setOnClickListener(this);
        if (AppSettings.getInstance().getImageGroupMode() == GROUP_MODE_DATE) {
            page = new GroupImagePage(this, group);
        } else {
            page = new BucketPage(this, group);
        }
        page.onAttach(findViewById(R.id.privacy_page_container));
    }

    /** The page's selection count changed: the header shows it and whether all are checked. */
    public void updateSelectionCount(int count) {
        selectTitle.setText(getString(R.string.screens_selected_count, count));
        // A null list counts as 0. Example: count 3 with a list of 3 marks select-all as on; a
        // total of 0 always leaves it off.
        int total = page.getSelectedItems() == null ? 0 : page.getSelectedItems().size();
        selectAllView.setSelected(total > 0 && count == total);
    }

    /** Select mode on shows the select header and footer in place of the top bar. */
    public void toggleSelectionMode(boolean selectMode) {
        selectHeader.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        selectFooter.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        if (toolbar != null) {
            toolbar.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        }
        if (selectMode) {
            // Entering select mode sets the header text right away from the selection manager,
            // rather than waiting for the page's next count change.
            updateSelectionCount(page.getSelectionManager().getSelectedCount());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.privacy_select_back) {
            // The header's back arrow makes the same page call as the select-mode branch of
            // onBackPressed; its result is not needed here.
            page.isEmpty2();
        } else if (id == R.id.privacy_select_all) {
            // The view's selected state, set in updateSelectionCount, tells whether all are
            // checked now, so a tap asks for the opposite.
            page.setSelectAllMode(!v.isSelected());
        } else if (id == R.id.privacy_restore) {
            restoreSelected();
        } else {
            super.onClick(v);
        }
    }

    private void restoreSelected() {
        List<ImageEntity> selected = page.getSelectionManager().getItems();
        // Nothing checked gives a toast instead of an export with an empty list.
        if (selected.isEmpty()) {
            ToastUtil.show(this, R.string.no_selection_tip);
            return;
        }
        // Moves them out of the private album, back to where they came from.
        ImageActions.exportImages(this, selected, success -> onRestored(success));
    }

    private void onRestored(boolean success) {
        if (success) {
            // Runs only after a successful export; on failure nothing is reloaded. onGroupChanged
            // runs before the reload.
            page.onGroupChanged();
            page.reload();
        }
    }

    @Override
    protected void refreshList() {
        if (page != null) {
            page.reload();
        }
    }

    @Override
    public void onBackPressed() {
        // handleBack() reports whether it used the press; only when it did not is the page asked.
        if (previewLayout != null && previewLayout.handleBack()) {
            return;
        }
        if (page != null && page.isEmpty2()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (page != null) {
            page.onDetach();
        }
        super.onDestroy();
    }
}
