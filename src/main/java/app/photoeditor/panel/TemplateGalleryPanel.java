/*
 * Shows an image grid with an album list and sends picked images to the template view, adding a
 * photo or replacing one depending on the adapter mode. loadData and loadGroupImages query the
 * image provider on the IO executor, store results in shared fields, then push them into the
 * adapters through runOnUiThread. Album 14 is shown from the full image list; other albums load
 * their own images. The album list opens and closes by animating its bottom margin, and
 * bucketTitle's selected state records whether it is open, which onClick uses to toggle it.
 */
package app.photoeditor.panel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.view.template.TemplateViewGroup;

import app.shop.GroupAdapter;
import app.shop.ImagePickAdapter;
import app.thread.ExecutorPools;
import app.settings.EditorLauncher;
import app.file.ImageNavigator;
import app.file.SettingsPrefs;
import app.file.FileValidator;
import app.resources.LayoutRes;
import app.resources.Strings;
import app.resources.ViewIds;

import panel.BasePanel;

import util.DensityUtil;
import app.util.DeviceUtil;
import app.util.SimpleAnimatorListener;
import common.ToastUtil;

import app.decoration.DividerDecoration;
import decoration.SpaceDecoration;

import app.picker.GalleryCallback;
import gallery.ImageFinder;

import java.util.ArrayList;
import java.util.List;

public class TemplateGalleryPanel extends BasePanel implements GalleryCallback, View.OnClickListener {
    private AppCompatTextView bucketTitle;
    private RecyclerView photoGrid;
    private RecyclerView bucketList;
    private GroupAdapter bucketAdapter;
    private ImagePickAdapter photoAdapter;
    private TextView hintView;
    /**
     * collapseAnimator opens the album list (margin from grid height to 0) and expandAnimator
     * closes it (0 to grid height); both share one BottomMarginUpdater.
     */
    private ValueAnimator collapseAnimator;
    private ValueAnimator expandAnimator;
    private FrameLayout.LayoutParams listLayoutParams;
    private List<GroupEntity> groups;
    /**
     * groupImages holds the selected album's images and allImages every image; both are written on
     * the IO thread and read in the UI-thread update.
     */
    private List<ImageEntity> groupImages;
    private List<ImageEntity> allImages;
    /**
     * Album whose images the grid shows; loadData keeps it only if the reloaded groups still
     * contain it by equals, else falls back to the first group.
     */
    private GroupEntity selectedGroup;
    private TemplateActivity activity;
    private TemplateViewGroup templateView;

    public TemplateGalleryPanel(TemplateActivity activity, TemplateViewGroup templateViewGroup) {
        super(activity);
        this.activity = activity;
        this.templateView = templateViewGroup;
        initViews();
    }

    /**
     * Counts how often this image appears in the activity's selection by equals, e.g. an image
     * picked twice gives 2; the grid adapter reads it through countOf. The cast needs
     * getSelectedImages to return an ArrayList.
     */
    private int countOccurrences(ImageEntity imageEntity) {
        int count = 0;
        ArrayList<ImageEntity> multiSelection = (ArrayList<ImageEntity>) this.activity.getSelectedImages();
        for (ImageEntity item : multiSelection) {
            if (item.equals(imageEntity)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Closes the album list: the margin animates from 0 to the grid's current height, e.g. 0 to
     * 600 px over 100 ms for a 600 px grid, the list goes GONE when the animation ends, and the
     * title is deselected to record the closed state.
     */
    private void expandBucketList() {
        this.expandAnimator.setIntValues(new int[]{0, this.photoGrid.getHeight()});
        this.expandAnimator.start();
        this.bucketTitle.setSelected(false);
    }

    private void loadGroupImages() {
        ExecutorPools.getIoExecutor().execute(new Runnable() {
            // Runs on the UI thread after the query; album 14 takes allImages, any other album
            // takes the groupImages just loaded.
            private void updateViews() {
                bucketTitle.setText(selectedGroup.getBucketName());
                photoAdapter.setItems(selectedGroup.getBucketId() == 14 ? allImages : groupImages);
            }

            @Override
            public void run() {
                // Album 14 needs no query because its images come from allImages.
                if (selectedGroup != null && selectedGroup.getBucketId() != 14) {
                    groupImages = EditorLauncher.getProvider().getImagesIn(selectedGroup);
                }
                activity.runOnUiThread(() -> updateViews());
            }
        });
    }

    /**
     * Opens the album list: the margin animates from grid height down to 0, the list is made
     * visible when the animation starts, and the title is selected.
     */
    private void collapseBucketList() {
        this.collapseAnimator.setIntValues(new int[]{this.photoGrid.getHeight(), 0});
        this.collapseAnimator.start();
        this.bucketTitle.setSelected(true);
    }

    private void setHintVisible(boolean hintVisible) {
        // The hint appears only when the long-press tip setting is on and hintVisible is true; 8
        // is View.GONE and 0 is View.VISIBLE.
        boolean showTipsFlag = SettingsPrefs.getInstance().isShowLongPressPhotoTips();
        if (!showTipsFlag) {
            this.hintView.setVisibility(8);
        } else {
            this.hintView.setVisibility(hintVisible ? 0 : 8);
        }
    }

    public void addPhoto(ImageEntity imageEntity) {
        // Files that fail FileValidator are ignored; on success the adapter is refreshed after the
        // template changes.
        if (FileValidator.isValid(this.activity, imageEntity.getFilePath())) {
            this.templateView.addPhoto(new TemplatePhoto(this.activity, imageEntity));
            this.photoAdapter.refresh();
        }
    }

    public void initViews() {
        this.rootView.findViewById(ViewIds.select_bucket).setOnClickListener(this);
        this.rootView.findViewById(ViewIds.back).setOnClickListener(this);
        this.bucketTitle = this.rootView.findViewById(ViewIds.bucket_name);
        // Six columns in landscape and four otherwise, with 1 dp spacing between cells.
        int columnCount = DeviceUtil.isLandscape(this.activity) ? 6 : 4;
        int spacing = DensityUtil.dp2px(this.activity, 1.0f);
        this.bucketList = this.rootView.findViewById(ViewIds.bucket_list);
        // Orientation 1 is vertical.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity, 1, false);
        this.bucketList.setLayoutManager(linearLayoutManager);
        this.bucketList.addItemDecoration(new DividerDecoration(DensityUtil.dp2px(this.activity, 1.0f), 869059788, false));
        this.bucketAdapter = new GroupAdapter(this.activity, new GroupAdapter.GroupCallbackListener() {
            @Override
            public int getSelectedPosition() {
                // Returns the number of all images, not a list position, and needs loadData to
                // have set allImages.
                return allImages.size();
            }

            @Override
            public ImageEntity getCurrentImage() {
                // Needs allImages loaded and non-empty; otherwise get(0) throws.
                return allImages.get(0);
            }

            @Override
            public void onGroupClick(int index, GroupEntity group) {
                // Album id -1 launches the picker from ImageNavigator and closes the list instead
                // of selecting an album.
                if (group.getBucketId() == -1) {
                    ImageNavigator.pickFromGooglePhotos(activity);
                    expandBucketList();
                } else {
                    selectGroup(group);
                }
            }
        });
        this.bucketList.setAdapter(this.bucketAdapter);
        this.photoGrid = this.rootView.findViewById(ViewIds.photo_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activity, columnCount, 1, false);
        this.photoGrid.setLayoutManager(gridLayoutManager);
        this.photoGrid.addItemDecoration(new SpaceDecoration(spacing));
        this.photoAdapter = new ImagePickAdapter(this.activity, new ImagePickAdapter.ImagePickListener() {
            @Override
            public int countOf(ImageEntity imageEntity) {
                return countOccurrences(imageEntity);
            }

            @Override
            public void onItemClick(int position, ImageEntity imageEntity) {
                // Position 0 is the camera entry; other taps add the image in mode 2 and replace
                // in any other mode.
                if (position == 0) {
                    activity.openCamera();
                } else if (photoAdapter.getMode() == 2) {
                    addPhoto(imageEntity);
                } else {
                    replacePhoto(imageEntity);
                }
            }

            @Override
            public void onExtraClick(int position, ImageEntity imageEntity) {
            }

            @Override
            public void onItemLongClick(ImageEntity imageEntity) {
                // A long press previews the image and hides the hint; it shows again the next time
                // setHintVisible(true) runs with the setting on.
                activity.previewImage(imageEntity);
                setHintVisible(false);
            }
        });
        this.photoGrid.setAdapter(this.photoAdapter);
        // Keeps the album list's layout params so BottomMarginUpdater can change their bottom
        // margin each frame.
        this.listLayoutParams = (FrameLayout.LayoutParams) this.bucketList.getLayoutParams();
        BottomMarginUpdater bottomMarginUpdater = new BottomMarginUpdater();
        this.collapseAnimator = ValueAnimator.ofInt();
        this.collapseAnimator.setDuration(100);
        this.collapseAnimator.addUpdateListener(bottomMarginUpdater);
        this.collapseAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Made visible at the start so the list is seen while its margin shrinks.
                bucketList.setVisibility(View.VISIBLE);
                setHintVisible(false);
            }
        });
        this.expandAnimator = ValueAnimator.ofInt();
        this.expandAnimator.setDuration(100);
        this.expandAnimator.addUpdateListener(bottomMarginUpdater);
        this.expandAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Hidden only at the end so the list stays visible while its margin grows.
                bucketList.setVisibility(View.GONE);
                setHintVisible(true);
            }
        });
        // hintView must be found before setHintVisible runs and before any animator starts,
        // because both use it.
        this.hintView = this.rootView.findViewById(ViewIds.long_press_tip);
        setHintVisible(true);
        // Runs last so the adapters and title exist when its UI update arrives.
        loadData();
    }

    public void onImageSelected(ImageEntity imageEntity) {
        if (this.photoAdapter.getMode() == 2) {
            addPhoto(imageEntity);
        } else {
            replacePhoto(imageEntity);
        }
    }

    public void selectImageByName(String path) {
        // Looks the path up in allImages, so it depends on loadData having run; an unknown path
        // shows a toast instead.
        ImageEntity imageEntity = ImageFinder.findByPath(allImages, path);
        if (imageEntity != null) {
            if (this.photoAdapter.getMode() == 2) {
                addPhoto(imageEntity);
            } else {
                replacePhoto(imageEntity);
            }
        } else {
            ToastUtil.show(this.activity, Strings.image_not_found);
        }
    }

    public void replacePhoto(ImageEntity imageEntity) {
        if (FileValidator.isValid(this.activity, imageEntity.getFilePath())) {
            this.templateView.replacePhoto(new TemplatePhoto(this.activity, imageEntity));
            this.photoAdapter.refresh();
        }
    }

    /**
     * Sets the adapter mode that decides add (2) or replace for later picks.
     */
    public void setPhotoPosition(int i) {
        this.photoAdapter.setMode(i);
    }

    public void selectGroup(GroupEntity group) {
        expandBucketList();
        // Reference comparison: the same album object only closes the list, while a different one
        // reloads images and scrolls the grid back to the top.
        if (this.selectedGroup != group) {
            this.selectedGroup = group;
            loadGroupImages();
            this.photoGrid.scrollToPosition(0);
        }
    }

    @Override
    public int getPanelHeight() {
        // 40% of screen height, e.g. a 2000 px screen gives 800.
        return (int) (((float) DeviceUtil.getScreenHeight(this.activity)) * 0.4f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.template_gallery_panel;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void loadData() {
        ExecutorPools.getIoExecutor().execute(new Runnable() {
            private void updateViews() {
                bucketTitle.setText(selectedGroup == null ? "" : selectedGroup.getBucketName());
                bucketAdapter.setGroups(groups);
                // With no album selected, the grid is given null items.
                photoAdapter.setItems(selectedGroup == null ? null : (selectedGroup.getBucketId() == 14 ? allImages : groupImages));
            }

            @Override
            public void run() {
                // Runs on the IO executor; allImages and groups are replaced on every load.
                allImages = EditorLauncher.getProvider().getImages();
                groups = EditorLauncher.getProvider().getGroups();
                if (selectedGroup != null && !groups.contains(selectedGroup)) {
                    selectedGroup = null;
                }
                if (selectedGroup == null && groups.size() > 0) {
                    selectedGroup = groups.get(0);
                }
                // bucket 14 is shown from the full image list, other buckets load their own images
                if (selectedGroup != null && selectedGroup.getBucketId() != 14) {
                    groupImages = EditorLauncher.getProvider().getImagesIn(selectedGroup);
                }
                activity.runOnUiThread(() -> updateViews());
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ViewIds.select_bucket) {
            // A selected title means the list is open, so the tap closes it; otherwise it opens.
            if (bucketTitle.isSelected()) {
                expandBucketList();
            } else {
                collapseBucketList();
            }
        } else if (viewId == ViewIds.back) {
            activity.onBackPressed();
        }
    }

    @Override
    public void refresh() {
        this.photoAdapter.refresh();
        // In add mode the template layout is also recomputed.
        if (this.photoAdapter.getMode() == 2) {
            this.templateView.updateLayout();
        }
    }

    /**
     * Shared by both animators: each frame writes the animated int into the bottom margin and
     * reapplies the params, which requests a new layout.
     */
    private class BottomMarginUpdater implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            listLayoutParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
            bucketList.setLayoutParams(listLayoutParams);
        }
    }
}
