/*
 * Shows every image in a sectioned grid and moves the chosen ones into a private album. The images
 * are fetched and grouped through an executor, then handed to the adapter on the UI thread.
 * Selection lives in the adapter's selection helper, whose callbacks refresh the title bar. On
 * confirm, a successful move shows a toast, may register the album, opens AlbumPrivacyActivity for
 * it, posts a PrivacyChangeEvent and finishes. Lock events show the lock screen or close the
 * activity.
 */
package com.prisario.gallery.activity;

import app.gallery.adapter.ImageGroupSelectAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import eventbus.Subscribe;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingItemDecoration;
import com.prisario.gallery.view.recyclerview.SectionHeaderDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import common.TintColors;
import common.ToastUtil;

import imageset.ImageSetManager;

import event.CancelLockEvent;
import event.EventBus;
import event.LockPrivateEvent;
import event.PrivacyChangeEvent;

import app.gallery.album.AlbumHelper;
import helper.SelectionManager;

import java.util.List;

import resources.Ids;
import resources.Layouts;
import app.resources.Strings;

import skin.SkinPackage;

import executor.Executors;

import theme.AppSkin;

import app.gallery.util.Config;

public class AddSelectPrivacyActivity extends BasePrivacyActivity implements SelectionManager.SelectionObserverCallback, Runnable {

    /**
     * The target private album from "key_album". It is passed to moveToPrivacy and shown in the
     * title when nothing is picked.
     */
    private String albumName;
    /**
     * From "key_new", default false. startForAlbum never sets this extra, so launches through it
     * read false and the album is never added.
     */
    private boolean newAlbum;

    private GalleryRecyclerView recyclerView;
    private SlidingSelectLayout selectLayout;
    private ImageGroupSelectAdapter imageAdapter;
    private GridLayoutManager gridLayoutManager;
    private View emptyView;

    private TextView titleView;
    private ImageView selectAllButton;
    private ImageView confirmButton;

    private void initRecyclerView() {
        albumName = getIntent().getStringExtra("key_album");
        newAlbum = getIntent().getBooleanExtra("key_new", false);

        // The column count comes from Config.imageColumns; header rows override it through the
        // span lookup below.
        gridLayoutManager = new GridLayoutManager(this, Config.imageColumns);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2));
        // The adapter is built only once; later calls reuse it along with its listener.
        if (imageAdapter == null) {
            imageAdapter = new ImageGroupSelectAdapter(this, null);
            imageAdapter.setSelectLayout(selectLayout, recyclerView);
            recyclerView.setAdapter(imageAdapter);
            // The selection helper reports to this activity, which keeps the title bar in step
            // with the count.
            imageAdapter.getSelectionHelper().setListener(this);
        }
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Section headers span the whole row
                return imageAdapter.isHeader(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        // Header decoration is added after the span lookup and reads header positions from the
        // adapter.
        recyclerView.addItemDecoration(new SectionHeaderDecoration(this, imageAdapter));
        // Hands this activity's run() to the executor; run() posts the grouped list back with
        // runOnUiThread before the adapter is touched.
        Executors.get().execute(this);
    }

    private void onImagesLoaded(List items) {
        showImages(items);
    }

    private void showImages(List items) {
        // The empty view is attached only once data arrives, so it is not shown while loading.
        recyclerView.setEmptyView(emptyView);
        imageAdapter.setData(items);
        // Select mode is entered after setData, so the loaded items are pickable right away.
        imageAdapter.enterSelectMode();
    }

    @Override
    public void onImageEntityUpdated(ImageEntity imageEntity) {
        if (imageAdapter != null && recyclerView != null) {
            // previewPosition takes the found position even when it is negative; the grid only
            // scrolls when the image is present (position 0 or higher).
            int position = imageAdapter.getImagePosition(imageEntity);
            previewPosition = position;
            if (position >= 0) {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        showLockScreen();
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    public static void startForAlbum(BaseActivity activity, String name) {
        Intent intent = new Intent(activity, AddSelectPrivacyActivity.class);
        intent.putExtra("key_album", name);
        activity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void run() {
        // Builds the sorted, sectioned list that the adapter shows with header rows.
        List objects = AlbumHelper.groupImagesBySortMode(ImageSetManager.getInstance().getImages(true));
        runOnUiThread(() -> onImagesLoaded(objects));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == Ids.select_all) {
            // The button's current selected flag decides the direction: a lit button passes false
            // and deselects all; an unlit one selects all.
            imageAdapter.selectAllImages(!v.isSelected());
        } else if (v.getId() == Ids.confirm) {
            if (imageAdapter.getSelectionHelper().getItems().isEmpty()) {
                ToastUtil.showText(this, getString(Strings.select_one));
                return;
            }
            // moveToPrivacy returns whether the move succeeded. On false, only the cannot-move
            // toast shows and the activity stays open.
            if (ImageSetManager.getInstance().moveToPrivacy(imageAdapter.getSelectionHelper().getItems(), albumName)) {
                // A count of 1 uses the singular text; for example, 3 images use the plural text
                // with 3 filled in.
                ToastUtil.showText(this, getString(imageAdapter.getSelectionHelper().getItems().size() > 1 ? Strings.image_privatized_format_p : Strings.image_privatized_format, imageAdapter.getSelectionHelper().getItems().size()));
                if (newAlbum) {
                    ImageSetManager.getInstance().addPrivacyAlbum(albumName);
                }
                // A bucket holding just the album name is enough to open the album screen.
                GroupEntity bucket = new GroupEntity();
                bucket.setBucketName(albumName);
                AlbumPrivacyActivity.start(this, bucket);
                // Posted after the album screen is started and before this activity finishes.
                EventBus.getInstance().post(new PrivacyChangeEvent());
                finish();
            } else {
                ToastUtil.showRes(this, Strings.image_cannot_move);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_select_list;
    }

    @Override
    protected void initView(View parent, Bundle savedInstanceState) {
        super.initView(parent, savedInstanceState);

        View actionBar = getLayoutInflater().inflate(Layouts.layout_select_title_bar, null);
        selectAllButton = actionBar.findViewById(Ids.select_all);
        selectAllButton.setOnClickListener(this);
        confirmButton = actionBar.findViewById(Ids.confirm);
        confirmButton.setOnClickListener(this);
        titleView = actionBar.findViewById(Ids.title);
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        toolbar.addCustomView(actionBar, layoutParams);

        selectLayout = findViewById(Ids.sliding_select_layout);
        recyclerView = findViewById(Ids.recycler_view);
        emptyView = findViewById(Ids.empty_view);
        initRecyclerView();
    }

    @Override
    protected boolean needsStatusTracking() {
        return true;
    }

    @Override
    public void onSkinChanged(SkinPackage skinPackage) {
        super.onSkinChanged(skinPackage);
        AppSkin skin = (AppSkin) skinPackage;
        ImageViewCompat.setImageTintList(selectAllButton, TintColors.createStateList(skin.getNormalColor(), skin.getSelectedColor()));
    }

    @Override
    public void onSelectCountChanged(int count) {
        // At zero, the title goes back to the album name and both buttons hide; otherwise it shows
        // the count.
        if (count == 0) {
            titleView.setText(getString(Strings.selection_album_add_privacy, albumName));
            selectAllButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(Strings.selected_photo, count));
            selectAllButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        }
        // Lit only when every item the adapter counts is picked. For example, 20 items with 20
        // picked lights it, and 19 does not.
        selectAllButton.setSelected(count == imageAdapter.countItems());
    }

    @Override
    public void onSelectionChanged() {
        // The adapter redraws its check marks from the helper's current set.
        imageAdapter.notifyCheckChanged();
    }

    @Override
    public void onSelectModeChanged(boolean isSelect) {
        titleView.setText(getString(Strings.selection_album_add_privacy, albumName));
        selectAllButton.setSelected(false);
    }

    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // refreshList leaves select mode on the adapter before the base class runs its own
        // teardown.
        refreshList();
        super.onDestroy();
    }

    @Override
    public void refreshList() {
        imageAdapter.exitSelectMode();
    }
}
