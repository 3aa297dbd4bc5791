/*
 * Lets the user pick a set of images and hands them to one of four editor screens (collage,
 * freestyle, stitch or multi-fit). The static launchers put any preselected images into TempStore
 * and start this activity for result with request code 2 and a "type" extra. initView reads
 * collageType and the stored lists, so initData has to run first. It then builds a two-page pager
 * (all images, albums), a group panel grid and a horizontal strip of selected images, and all
 * three image views share one ImageListSource. Worker Runnables load albums and images and post
 * the results back with runOnUiThread. CollageListener sets the static collageSaved flag, which
 * onActivityResult uses to close this screen.
 */
package com.prisario.gallery.activity;

import app.gallery.adapter.CollageItemAdapter;
import app.gallery.adapter.CollageSelectAdapter;
import app.gallery.adapter.CollageSelectAdapter2;
import app.gallery.adapter.ListPagerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingItemDecoration;
import com.prisario.gallery.view.recyclerview.ItemDragCallback;
import com.prisario.gallery.view.viewpager.ImagePreviewController;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;
import com.prisario.photoeditor.manager.IPhotoSaveListener;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.StitchParams;

import compat.DrawableLoader;
import app.gallery.album.AlbumHelper;
import app.gallery.album.ImageListSource;
import app.gallery.album2.MediaDatabase;
import skin.GalleryTheme;
import app.gallery.thread.TaskExecutor;
import app.gallery.util.Config;
import app.gallery.util.ImageActions;
import app.gallery.util.MediaUtils;
import app.gallery.util.TempStore;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.settings.EditorLauncher;
import theme.ThemeManager;

import util.DensityUtil;
import app.util.DeviceUtil;
import common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CollageSelectActivity extends BaseActivity implements View.OnClickListener, ImageListSource.SelectionListener {

    /**
     * Static because CollageListener is a static nested class and holds no activity reference.
     * initView resets it, onPhotosSaved sets it, and onActivityResult reads it for request code 2.
     */
    private static boolean collageSaved;
    private GalleryRecyclerView allImageGrid;
    private AppCompatImageView backButton;
    private CollageSelectAdapter2 allImageAdapter, groupImageAdapter;
    private GalleryRecyclerView groupImageGrid;
    private View groupPanel;
    private CollageSelectAdapter albumAdapter;
    private RecyclerView selectedStrip;
    private CollageItemAdapter selectedAdapter;
    private TextView countText, nextButton;
    /**
     * The code also tests for 5, where a tap opens the image in the editor instead of selecting it
     * and the bottom bar is hidden.
     */
    private int collageType; // 1:Collage 2:Freestyle 3:Stitch 4:MultiFit
    private ImageListSource selectionManager;
    private TextView titleText;
    /**
     * allImages may arrive through TempStore under "all_images_data"; if it is null or empty,
     * groupLoader fills it from MediaDatabase. selectedImages only seeds the first selection in
     * initSelection.
     */
    private List<ImageEntity> allImages, selectedImages;
    private GroupEntity currentGroup;
    private ImagePreviewController previewController;
    /**
     * Reads currentGroup on a worker thread, so setGroup must assign the group before it queues
     * this task. The list is loaded using Config.sortMode and handed to showGroupImages on the UI
     * thread.
     */
    private final Runnable imageLoader = new Runnable() {
        private void onImagesLoaded(List<ImageEntity> list) {
            showGroupImages(list);
        }

        @Override
        public void run() {
            List<ImageEntity> result = AlbumHelper.loadGroupImages(currentGroup, Config.sortMode);
            runOnUiThread(() -> onImagesLoaded(result));
        }
    };
    /**
     * Always reloads the album groups, but queries every image from MediaDatabase only when no
     * image list was passed in. showLoadedData repeats the emptiness check on the UI thread.
     */
    private final Runnable groupLoader = new Runnable() {
        private void onDataLoaded(CollageLoadResult result) {
            showLoadedData(result);
        }

        @Override
        public void run() {
            CollageLoadResult result = new CollageLoadResult();
            result.groups = AlbumHelper.loadGroups(CollageSelectActivity.this);
            if (allImages == null || allImages.isEmpty()) result.images = MediaDatabase.getInstance().queryAllImages();
            runOnUiThread(() -> onDataLoaded(result));
        }
    };

    /**
     * Package-private so that CollageListener.onPhotosSaved can set the flag.
     */
    static void setCollageSaved(boolean saved) {
        CollageSelectActivity.collageSaved = saved;
    }

    /**
     * Called by the drag callback on the selected strip; both positions are indices into the
     * shared selection list.
     */
    private void onItemMoved(int fromPosition, int toPosition) {
        selectionManager.move(fromPosition, toPosition);
    }

    /**
     * When Config.reverseOrder is set the grid starts at the last item (120 items scroll to index
     * 119); otherwise it starts at index 0.
     */
    private void scrollGroupImagesToEdge() {
        groupImageGrid.scrollToPosition(Config.reverseOrder ? groupImageAdapter.getItemCount() - 1 : 0);
    }

    /**
     * Makes the grid visible only once the loaded list has been positioned.
     */
    private void scrollAllImagesToEdge() {
        allImageGrid.scrollToPosition(Config.reverseOrder ? allImageAdapter.getItemCount() - 1 : 0);
        allImageGrid.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the UI thread after imageLoader finishes. The group panel opens over the pager and
     * the title switches to the bucket name.
     */
    private void showGroupImages(List<ImageEntity> images) {
        groupImageAdapter.setItems(images);
        if (groupPanel.getVisibility() != View.VISIBLE) groupPanel.setVisibility(View.VISIBLE);
        // Posted rather than called directly, so the scroll runs on a later UI pass, after
        // setItems.
        groupImageGrid.post(this::scrollGroupImagesToEdge);
        updateTitle(currentGroup.getBucketName());
    }

    /**
     * A list that came from TempStore is never replaced here. Only a still-empty allImages takes
     * the database result.
     */
    private void showLoadedData(CollageLoadResult result) {
        if (result == null) return;
        albumAdapter.setGroups(result.groups);
        if (result.images != null && (allImages == null || allImages.isEmpty())) {
            allImages = result.images;
            allImageAdapter.setItems((allImages));
            allImageGrid.post(this::scrollAllImagesToEdge);
        }
    }

    /**
     * All four launchers differ only in the "type" extra. The TempStore key matches the one
     * initData reads, and request code 2 matches the check in onActivityResult.
     */
    public static void launchForFreestyle(Activity activity, List<ImageEntity> selectedImages) {
        TempStore.put("selected_images_data", selectedImages);
        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra("type", 2);
        activity.startActivityForResult(intent, 2);
    }

    public static void launchForCollage(Activity activity, List<ImageEntity> selectedImages) {
        TempStore.put("selected_images_data", selectedImages);
        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra("type", 1);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Opens the picker in stitch mode (type 3) with the images already chosen.
     */
    public static void openStitch(Activity activity, List<ImageEntity> selectedImages) {
        TempStore.put("selected_images_data", selectedImages);
        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra("type", 3);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Opens the picker in multi-fit mode (type 4) with the images already chosen.
     */
    public static void openMultiFit(Activity activity, List<ImageEntity> selectedImages) {
        TempStore.put("selected_images_data", selectedImages);
        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra("type", 4);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // Cleared here so a save flagged in an earlier session does not make onActivityResult
        // close this screen right away.
        collageSaved = false;
        selectionManager = new ImageListSource();
        selectionManager.setListener(this);

        // Setup toolbar
        CustomToolbarLayout toolbar = findViewById(IdRes.toolbar_layout);
        toolbar.setup(this, "");
        View centerView = getLayoutInflater().inflate(LayoutRes.layout_toolbar_title, null);
        Toolbar.LayoutParams centerParams = new Toolbar.LayoutParams(-1, -1);
        centerParams.gravity = 80;
        toolbar.addCustomView(centerView, centerParams);

        titleText = centerView.findViewById(IdRes.title_text);
        titleText.setText(StringRes.collage_select_title);

        backButton = centerView.findViewById(IdRes.toolbar_action_button);
        backButton.setOnClickListener(this);
        // Type 5 turns the action button into an edit icon and hides the bottom bar.
        if (collageType == 5) {
            backButton.setImageResource(DrawableRes.ic_edit_action);
            findViewById(IdRes.collage_bottom_bar).setVisibility(View.GONE);
        }

        // Grid columns
        int columnCount = DeviceUtil.isLandscape(this) ? 6 : 4;

        // All images tab
        allImageGrid = new GalleryRecyclerView(this);
        GridLayoutManager allGridLayout = new GridLayoutManager(this, columnCount, RecyclerView.VERTICAL, false);
        allImageGrid.setLayoutManager(allGridLayout);
        allImageGrid.addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dpToPx(this, 1.0f)));
        // Both grid adapters share selectionManager, so an image checked in one grid shows as
        // checked in the other after updateChecks.
        allImageAdapter = new CollageSelectAdapter2(this, selectionManager);
        allImageGrid.setAdapter(allImageAdapter);

        // Album list tab
        GalleryRecyclerView albumGrid = new GalleryRecyclerView(this);
        albumGrid.setFastScrollEnabled(false);
        LinearLayoutManager albumLayout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        albumGrid.setLayoutManager(albumLayout);
        albumAdapter = new CollageSelectAdapter(this);
        albumGrid.setAdapter(albumAdapter);

        // Tab view pager
        ViewPager tabPager = findViewById(IdRes.view_pager);
        // Page 0 is all images and page 1 is albums. The views list and the titles list must stay
        // in the same order.
        List<View> tabViews = new ArrayList<>();
        tabViews.add(allImageGrid);
        tabViews.add(albumGrid);
        List<String> tabTitles = new ArrayList<>();
        tabTitles.add(getString(StringRes.tab_all_images));
        tabTitles.add(getString(StringRes.tab_albums));
        tabPager.setAdapter(new ListPagerAdapter(tabViews, tabTitles));

        PagerSlidingTabStrip tabStrip = findViewById(IdRes.tab_strip);
        // The cast requires the current theme to be a GalleryTheme; any other theme throws
        // ClassCastException here.
        GalleryTheme theme = (GalleryTheme) ThemeManager.getInstance().getCurrentTheme();
        tabStrip.setTextColors(theme.getAccentColor(), theme.getTabTextColor());
        tabStrip.setIndicatorColor(theme.getAccentColor());
        tabStrip.setViewPager(tabPager);

        // Group image panel
        groupPanel = findViewById(IdRes.group_panel);
        groupImageGrid = findViewById(IdRes.group_image_list);
        GridLayoutManager groupGridLayout = new GridLayoutManager(this, columnCount, RecyclerView.VERTICAL, false);
        groupImageGrid.setLayoutManager(groupGridLayout);
        groupImageGrid.addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dpToPx(this, 1.0f)));
        groupImageAdapter = new CollageSelectAdapter2(this, selectionManager);
        groupImageGrid.setAdapter(groupImageAdapter);

        // Selected images strip
        selectedStrip = findViewById(IdRes.selected_image_list);
        selectedStrip.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedAdapter = new CollageItemAdapter(this, selectionManager);
        selectedStrip.setAdapter(selectedAdapter);

        // ItemTouch for drag reorder
        ItemDragCallback dragCallback = new ItemDragCallback(this::onItemMoved);
        new ItemTouchHelper(dragCallback).attachToRecyclerView(selectedStrip);

        // Count text
        countText = findViewById(IdRes.selected_count);
        // The limit is 18 for type 1 and 9 for every other type, so a freestyle picker starts at 0
        // of 9.
        countText.setText(String.format(getString(StringRes.selected_count_format), 0, collageType == 1 ? 18 : 9));

        // Next button
        nextButton = findViewById(IdRes.next_button);
        nextButton.setOnClickListener(this);

        // Clear button
        findViewById(IdRes.clear_button).setOnClickListener(this);

        previewController = new ImagePreviewController(this);
        // Runs last because it fills allImageAdapter and starts groupLoader, whose result writes
        // into albumAdapter and allImageAdapter.
        initSelection();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_collage_select;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Defaults to type 1 (limit 18) when the extra is missing.
        collageType = getIntent().getIntExtra("type", 1);
        allImages = (List<ImageEntity>) TempStore.fetch("all_images_data", false);
        selectedImages = (List<ImageEntity>) TempStore.fetch("selected_images_data", false);
        return super.initData(savedInstanceState);
    }

    /**
     * Handles a tap on a grid image. Type 5 opens the editor, unsupported files are rejected with
     * a toast, and type 4 removes an image that is already selected. Otherwise the image is added
     * while below the limit. With type 1 and 18 already chosen, the toast shows 18 and nothing
     * changes.
     */
    public void onImageSelected(ImageEntity image) {
        if (collageType == 5) {
            ImageActions.editImage(this, image);
            return;
        }
        if (MediaUtils.isUnsupported(image.getPath())) {
            ToastUtil.show(this, StringRes.image_not_supported);
            return;
        }
        if (collageType == 4 && selectionManager.contains(image)) {
            // remove takes an index, so the image is first located in the selected list.
            int index = selectionManager.getSelectedImages().indexOf(image);
            selectionManager.remove(index);
        } else if (selectionManager.getSelectedImages().size() < (collageType == 1 ? 18 : 9)) {
            selectionManager.add(image);
        } else {
            ToastUtil.showText(this, String.format(getString(StringRes.max_selection_format), collageType == 1 ? 18 : 9));
            return;
        }
        // Reached only after an add or a removal; it scrolls the strip toward its end.
        selectedStrip.smoothScrollToPosition(selectedAdapter.getItemCount());
    }

    /**
     * Restores the preselected images in order. Each unsupported image is skipped with its own
     * toast, and at the limit one toast is shown and the rest are dropped. Twelve preselected
     * images for stitch (limit 9) keep the first nine.
     */
    public void initSelection() {
        int maxCount = collageType == 1 ? 18 : 9;
        // Restore previously selected images
        if (selectedImages != null) {
            for (ImageEntity image : selectedImages) {
                if (MediaUtils.isUnsupported(image.getPath())) {
                    ToastUtil.show(this, StringRes.image_not_supported);
                } else if (selectionManager.getSelectedImages().size() < maxCount) {
                    selectionManager.add(image);
                } else {
                    ToastUtil.showText(this, String.format(getString(StringRes.max_selection_format), maxCount));
                    break;
                }
            }
        }
        if (allImages != null) {
            allImageAdapter.setItems(allImages);
        }
        TaskExecutor.getInstance().execute(groupLoader);
    }

    /**
     * The action button becomes visible so the image being previewed can be added through the
     * toolbar_action_button branch of onClick.
     */
    public void showPreview(List<ImageEntity> images, int position) {
        previewController.show(images, position);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Ignores selectedCount and reads the size from selectionManager. An empty selection gets the
     * disabled Next background. Otherwise the enabled background is tinted by multiplying it with
     * the theme colour. Every adapter is then refreshed so all three views agree.
     */
    @Override
    public void onSelectionChanged(int selectedCount) {
        countText.setText(String.format(getString(StringRes.selected_count_format), selectionManager.getSelectedImages().size(), collageType == 1 ? 18 : 9));
        Drawable bg;
        if (selectionManager.getSelectedImages().size() == 0) {
            bg = DrawableLoader.getDrawable(this, DrawableRes.bg_next_disabled);
        } else {
            bg = DrawableLoader.getDrawable(this, DrawableRes.bg_next_enabled);
            bg.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getCurrentTheme().getThemeColor(), 1));
        }
        nextButton.setBackground(bg);
        allImageAdapter.updateChecks();
        groupImageAdapter.updateChecks();
        selectedAdapter.notifyDataSetChanged();
    }

    public void updateTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * Null groups are ignored. The group must be stored before imageLoader runs, since the task
     * reads the field.
     */
    public void setGroup(GroupEntity group) {
        if (group == null) return;
        currentGroup = group;
        TaskExecutor.getInstance().execute(imageLoader);
    }

    /**
     * Closes the picker when the editor for request 2 returns after a save was flagged, or when
     * request 3 returns with result code -1 (Activity.RESULT_OK).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((collageSaved && requestCode == 2) || (requestCode == 3 && resultCode == -1)) {
            finish();
        }
    }

    /**
     * Back closes one layer at a time: the preview first, then the group panel, then the activity.
     * The title is restored to match whichever view remains.
     */
    @Override
    public void onBackPressed() {
        if (previewController.isShowing()) {
            previewController.dismiss();
            backButton.setVisibility(View.INVISIBLE);
            updateTitle(groupPanel.isShown() ? currentGroup.getBucketName() : getString(StringRes.collage_select_title));
            return;
        }
        if (groupPanel.isShown()) {
            groupPanel.setVisibility(View.GONE);
            updateTitle(getString(StringRes.collage_select_title));
            return;
        }
        super.onBackPressed();
    }

    /**
     * Clear only acts on a non-empty selection. Next keeps only entries that are images and pass
     * MediaUtils.isAvailable, then opens the editor for the current type with output in
     * AlbumHelper.collagesPath and a new CollageListener. Types other than 1 to 4 open nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.clear_button) {
            if (selectionManager.getSelectedImages().size() > 0) {
                selectionManager.clear();
            }
        } else if (id == IdRes.next_button) {
            if (selectionManager.getSelectedImages().size() > 0) {
                ArrayList<ImageEntity> validImages = new ArrayList<>();
                for (ImageEntity image : selectionManager.getSelectedImages()) {
                    if (image.isImage() && MediaUtils.isAvailable(image)) {
                        validImages.add(image);
                    }
                }
                if (collageType == 1) {
                    EditorLauncher.openCollage(this, 2, new com.prisario.photoeditor.manager.params.CollageParams().setPhotos(validImages).setOutputDir(AlbumHelper.collagesPath).setPhotoSaveListener(new CollageListener()));
                } else if (collageType == 2) {
                    EditorLauncher.openFreestyle(this, 2, new FreestyleParams().setPhotos(validImages).setOutputDir(AlbumHelper.collagesPath).setPhotoSaveListener(new CollageListener()));
                } else if (collageType == 3) {
                    EditorLauncher.openStitch(this, 2, new StitchParams().setPhotos(validImages).setOutputDir(AlbumHelper.collagesPath).setPhotoSaveListener(new CollageListener()));
                } else if (collageType == 4) {
                    EditorLauncher.openMultiFit(this, 2, new MultiFitParams().setPhotos(validImages).setOutputDir(AlbumHelper.collagesPath).setPhotoSaveListener(new CollageListener()));
                }
            }
        } else if (id == IdRes.toolbar_action_button) {
            // At the limit the toast appears here and onImageSelected is not called.
            if (selectionManager.getSelectedImages().size() >= (collageType == 1 ? 18 : 9)) {
                ToastUtil.showText(this, String.format(getString(StringRes.max_selection_format), collageType == 1 ? 18 : 9));
                return;
            }
            onImageSelected(previewController.getCurrentImage());
        }
    }

    /**
     * Carries no fields. The parcel constructor and writeToParcel read and write nothing, so any
     * recreated instance behaves the same. Its only effect is setting the static collageSaved
     * flag.
     */
    public static class CollageListener implements IPhotoSaveListener {

        public static final Creator<CollageListener> CREATOR = new Creator<CollageListener>() {
            public CollageListener createFromParcel(Parcel parcel) {
                return new CollageListener(parcel);
            }

            public CollageListener[] newArray(int size) {
                return new CollageListener[size];
            }
        };

        public CollageListener() {
        }

        protected CollageListener(Parcel in) {
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        public void onPhotosSaved(List photos) {
            setCollageSaved(true);
        }
    }

    /**
     * groups is always set by groupLoader; images stays null when a list was already present.
     */
    static class CollageLoadResult {
        List<GroupEntity> groups;
        List<ImageEntity> images;
    }
}
