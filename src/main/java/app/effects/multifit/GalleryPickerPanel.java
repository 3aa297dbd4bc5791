/*
 * Bottom panel for choosing up to nine device photos, grouped by bucket, into the activity's
 * selection. loadData reads all images and buckets on the IO executor. It keeps the chosen bucket
 * or falls back to the first one, fetches that bucket's images, then posts to the UI thread to
 * fill both adapters. Tapping the title opens or closes the bucket list by animating its bottom
 * margin between the grid height and 0 over 100 ms. Photo taps toggle selection, with at most nine
 * images and at least one kept. The list and bucket fields are written on the IO thread and read
 * on the UI thread.
 */
package app.effects.multifit;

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
import com.prisario.photoeditor.activity.MultiFitActivity;

import app.file.FileValidator;
import app.file.ImageNavigator;
import app.file.SettingsPrefs;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.settings.EditorLauncher;
import app.shop.GroupAdapter;
import app.shop.ImagePickAdapter;
import app.thread.ExecutorPools;

import app.decoration.DividerDecoration;
import decoration.SpaceDecoration;

import gallery.ImageFinder;
import gallery.ImagePickCallback;

import panel.BasePanel;

import util.DensityUtil;
import app.util.DeviceUtil;
import app.util.SimpleAnimatorListener;
import common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class GalleryPickerPanel extends BasePanel implements ImagePickCallback, View.OnClickListener {
    private MultiFitActivity activity;

    private AppCompatTextView titleText;
    private TextView countView;
    private RecyclerView photoGrid;
    private RecyclerView bucketList;

    private GroupAdapter bucketAdapter;
    private ImagePickAdapter photoAdapter;

    private List buckets;
    private List allImages;
    /**
     * allImages holds every device image and bucketImages the images of selectedBucket; both are
     * replaced wholesale on each load.
     */
    private List bucketImages;

    private GroupEntity selectedBucket;

    /**
     * Both animate bucketList's bottom margin; their values are set at each start because the grid
     * height is known only after layout.
     */
    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;

    private FrameLayout.LayoutParams bucketListParams;

    public GalleryPickerPanel(MultiFitActivity activity) {
        super(activity);
        this.activity = activity;
        initViews();
    }


    /**
     * Counts entries equal to entity, so 0 means unselected and an image present twice counts 2.
     */
    private int countInSelection(ImageEntity entity) {
        int n = 0;
        for (ImageEntity image2 : (ArrayList<ImageEntity>) activity.getSelectedImages()) {
            if (image2.equals(entity)) {
                n++;
            }
        }
        return n;
    }

    private void collapseBucketList() {
        // The bottom margin grows from 0 to the grid height; the end listener then hides the list
        // and restores the tip.
        collapseAnimator.setIntValues(0, this.photoGrid.getHeight());
        collapseAnimator.start();
        this.titleText.setSelected(false);
    }

    /**
     * Runs on the UI thread after a bucket load.
     */
    private void showBucket() {
        titleText.setText(this.selectedBucket.getBucketName());
        // bucket 14 shows the full image list
        photoAdapter.setItems((this.selectedBucket.getBucketId() == 14) ? this.allImages : bucketImages);
    }

    private void loadBucketImages() {
        // The id-14 bucket reuses allImages, so no query is made for it; the UI post happens
        // either way.
        if (selectedBucket != null && selectedBucket.getBucketId() != 14) {
            bucketImages = EditorLauncher.getProvider().getImagesIn(selectedBucket);
        }
        activity.runOnUiThread(() -> GalleryPickerPanel.this.showBucket());
    }

    private void loadBucketAsync() {
        ExecutorPools.getIoExecutor().execute(() -> GalleryPickerPanel.this.loadBucketImages());
    }

    private void expandBucketList() {
        this.expandAnimator.setIntValues(this.photoGrid.getHeight(), 0);
        this.expandAnimator.start();
        this.titleText.setSelected(true);
    }



    /**
     * The long-press tip shows only while the preference allows it, so visible can hide it but never
     * force it on.
     */
    private void updateCountVisibility(boolean visible) {
        if (!SettingsPrefs.getInstance().isShowLongPressPhotoTips()) {
            this.countView.setVisibility(View.GONE);
        } else {
            this.countView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Acts as a toggle: an already selected image is removed. Example: with nine selected, tapping
     * a tenth shows the limit toast, while tapping one of the nine deselects it. Only a path that
     * passes FileValidator is added.
     */
    public void selectImage(ImageEntity imageEntity) {
        if (this.activity.getSelectedImages().contains(imageEntity)) {
            deselectImage(imageEntity);
        } else if (this.activity.getSelectedImages().size() >= 9) {
            ToastUtil.showText(this.activity, String.format(this.activity.getString(ResourceIds3.maxPhotoCountTip), 9));
        } else if (FileValidator.isValid(this.activity, imageEntity.getPath())) {
            this.activity.addImage(imageEntity);
            this.photoAdapter.refresh();
        }
    }

    public void deselectImage(ImageEntity imageEntity) {
        // The last remaining image cannot be removed, so the selection never drops to zero through
        // this method.
        if (activity.getSelectedImages().size() == 1) {
            ToastUtil.showRes(activity, ResourceIds3.keepOnePhotoTip);
            return;
        }
        if (FileValidator.isValid(activity, imageEntity.getPath())) {
            activity.removeImage(imageEntity);
            this.photoAdapter.refresh();
        }
    }

    public void initViews() {
        (rootView.findViewById(ResourceIds2.layoutBucketTitle)).setOnClickListener(this);
        (rootView.findViewById(ResourceIds2.btnConfirm)).setOnClickListener(this);
        titleText = rootView.findViewById(ResourceIds2.tvBucketName);


        // Tablets get six grid columns, other devices four.
        int spanCount = DeviceUtil.isTablet(activity) ? 6 : 4;
        int spaceDp = DensityUtil.dp2px(activity, 1.0f);

        this.bucketList = rootView.findViewById(ResourceIds2.rvBuckets);
        // Orientation 1 is RecyclerView's vertical constant.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this.activity, 1, false);
        this.bucketList.setLayoutManager(layoutManager1);
        this.bucketList.addItemDecoration(new DividerDecoration(DensityUtil.dp2px(this.activity, 1.0f), 869059788, false));
        this.bucketAdapter = new GroupAdapter(this.activity, new GroupAdapter.GroupCallbackListener() {
            @Override
            public int getSelectedPosition() {
                return allImages.size();
            }

            @Override
            public ImageEntity getCurrentImage() {
                return (ImageEntity) allImages.get(0);
            }

            @Override
            public void onGroupClick(int i, GroupEntity group) {
                // Bucket id -1 is not a folder: it hands off to
                // ImageNavigator.pickFromGooglePhotos and closes the list without changing
                // selectedBucket.
                if (group.getBucketId() == -1) {
                    ImageNavigator.pickFromGooglePhotos(activity);
                    collapseBucketList();
                    return;
                }
                selectBucket(group);
            }
        });
        this.bucketList.setAdapter(this.bucketAdapter);
        this.photoGrid = rootView.findViewById(ResourceIds2.rvPhotos);
        GridLayoutManager layoutManager2 = new GridLayoutManager(this.activity, spanCount, 1, false);
        this.photoGrid.setLayoutManager(layoutManager2);
        this.photoGrid.addItemDecoration(new SpaceDecoration(spaceDp));
        this.photoAdapter = new ImagePickAdapter(this.activity, false, new ImagePickAdapter.ImagePickListener() {
            @Override
            public int countOf(ImageEntity image) {
                return countInSelection(image);
            }

            @Override
            public void onItemClick(int i, ImageEntity imageEntity) {
                // Grid position 0 takes a photo instead of selecting one.
                if (i == 0) {
                    activity.takePhoto();
                    return;
                }
                GalleryPickerPanel.this.selectImage(imageEntity);
            }

            @Override
            public void onExtraClick(int i, ImageEntity imageEntity) {
                deselectImage(imageEntity);
            }

            @Override
            public void onItemLongClick(ImageEntity imageEntity) {
                activity.previewImage(imageEntity);
                // The tip is hidden once the user has long-pressed to preview.
                updateCountVisibility(false);
            }
        });
        this.photoGrid.setAdapter(this.photoAdapter);
        this.bucketListParams = (FrameLayout.LayoutParams) bucketList.getLayoutParams();
        MarginUpdateListener marginListener = new MarginUpdateListener();
        // Created empty; expand and collapse set their start and end values each time they run.
        this.expandAnimator = ValueAnimator.ofInt(new int[0]);
        this.expandAnimator.setDuration(100);
        this.expandAnimator.addUpdateListener(marginListener);
        this.expandAnimator.addListener(new SimpleAnimatorListener() {
            public void onAnimationStart(Animator animator) {
                GalleryPickerPanel.this.bucketList.setVisibility(View.VISIBLE);
                updateCountVisibility(false);
            }
        });
        this.collapseAnimator = ValueAnimator.ofInt(new int[0]);
        this.collapseAnimator.setDuration(100);
        this.collapseAnimator.addUpdateListener(marginListener);
        this.collapseAnimator.addListener(new SimpleAnimatorListener() {
            public void onAnimationEnd(Animator animator) {
                bucketList.setVisibility(View.GONE);
                updateCountVisibility(true);
            }
        });
        // countView is assigned before the first updateCountVisibility call, which would otherwise
        // dereference a null field.
        this.countView = rootView.findViewById(ResourceIds2.tvLongPressTip);
        updateCountVisibility(true);
        // loadData runs last, after both adapters exist, since its UI step fills them.
        loadData();
    }

    public void onImageClicked(ImageEntity image) {
        selectImage(image);
    }

    public void selectImageByPath(String path) {
        // Looks only in allImages, not in the current bucket.
        ImageEntity image = ImageFinder.findByPath(this.allImages, path);
        if (image != null) {
            selectImage(image);
        } else {
            ToastUtil.showRes(activity, ResourceIds3.photoNotFound);
        }
    }

    public void selectBucket(GroupEntity group) {
        // The list always closes; a reload and a scroll to the top happen only when a different
        // bucket object is chosen.
        collapseBucketList();
        if (this.selectedBucket != group) {
            this.selectedBucket = group;
            loadBucketAsync();
            this.photoGrid.scrollToPosition(0);
        }
    }

    @Override
    public int getPanelHeight() {
        // Example: a 2000 px tall screen gives an 800 px panel.
        return (int) (((float) DeviceUtil.getScreenHeight(this.activity)) * 0.4f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.panelPhotoPicker;
    }

    @Override
    public void onHide() {

    }

    @Override
    public void loadData() {
        ExecutorPools.getIoExecutor().execute(new Runnable() {
            private void showLoadedData() {
                // With no bucket the title is empty and the grid gets a null list.
                titleText.setText(selectedBucket == null ? "" : selectedBucket.getBucketName());
                bucketAdapter.setGroups(buckets);
                photoAdapter.setItems(
                        selectedBucket == null ? null :
                                (selectedBucket.getBucketId() == 14 ? allImages : bucketImages));
            }

            public void run() {
                // Runs on the IO executor; everything that touches views goes to showLoadedData on
                // the UI thread.
                allImages = EditorLauncher.getProvider().getImages();
                buckets = EditorLauncher.getProvider().getGroups();

                // A bucket no longer in the fresh list is dropped, then the first bucket becomes
                // the default; with no buckets selectedBucket stays null.
                if (selectedBucket != null && !buckets.contains(selectedBucket)) {
                    selectedBucket = null;
                }
                if (selectedBucket == null && buckets.size() > 0) {
                    selectedBucket = (GroupEntity) buckets.get(0);
                }
                if (selectedBucket != null && selectedBucket.getBucketId() != 14) {
                    bucketImages = EditorLauncher.getProvider().getImagesIn(selectedBucket);
                }
                activity.runOnUiThread(() -> showLoadedData());
            }
        });
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds2.layoutBucketTitle) {
            // The title's selected state records whether the bucket list is open.
            if (this.titleText.isSelected()) {
                collapseBucketList();
            } else {
                expandBucketList();
            }
        } else if (id == ResourceIds2.btnConfirm) {
            activity.confirmSelection();
        }
    }

    @Override
    public void refresh() {
        this.photoAdapter.refresh();
    }


    /**
     * Shared by both animators: each frame writes the value to the bottom margin and reassigns the
     * params so the list is laid out again.
     */
    private class MarginUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private MarginUpdateListener() {
        }

        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            GalleryPickerPanel.this.bucketListParams.bottomMargin = ((Integer) valueAnimator.getAnimatedValue()).intValue();
            GalleryPickerPanel.this.bucketList.setLayoutParams(GalleryPickerPanel.this.bucketListParams);
        }
    }
}
