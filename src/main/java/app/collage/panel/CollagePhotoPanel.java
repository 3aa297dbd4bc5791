/*
 * Shows the device's photos so the user can add, insert or replace photos in a CollageView. Images
 * and albums come from EditorLauncher's provider on an IO executor and return to the UI thread
 * through runOnUiThread. The group whose bucket id is 14 shows the full image list, while any
 * other group loads its own list. Taps on grid cells go to addPhoto, replacePhoto or insertPhoto,
 * depending on the adapter mode and which control was hit, and each of these does nothing while
 * the collage view reports busy. The album list slides over the grid by animating its bottom
 * margin, and onShow and onHide switch the collage view's pick mode.
 */
package app.collage.panel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gallery.ImageFinder;
import app.common.PanelLifecycle;
import app.decoration.DividerDecoration;
import decoration.SpaceDecoration;
import app.file.ImageNavigator;
import app.file.SettingsPrefs;
import app.file.FileValidator;
import panel.BasePanel;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.settings.EditorLauncher;
import app.shop.GroupAdapter;
import app.shop.ImagePickAdapter;
import app.thread.ExecutorPools;
import app.util.AnimatorAdapter;
import util.DensityUtil;
import app.util.DeviceUtil;
import common.ToastUtil;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.view.collage.CollageView;

import java.util.ArrayList;
import java.util.List;

public class CollagePhotoPanel extends BasePanel implements PanelLifecycle, View.OnClickListener {

    private CollageActivity activity;
    private CollageView collageView;

    private AppCompatTextView titleText;
    private RecyclerView photoGrid;
    private RecyclerView albumList;

    private ImagePickAdapter photoAdapter;
    private GroupAdapter albumAdapter;

    /**
     * Album whose photos fill the grid. It is written on the IO thread in loadData and on the UI
     * thread in selectGroup.
     */
    private GroupEntity currentGroup;
    /**
     * Every image from the provider. This is also the list shown for bucket id 14 and the list
     * searched by selectPhotoByName.
     */
    private List<ImageEntity> allImages;
    /**
     * Images of currentGroup, loaded only when its bucket id is not 14.
     */
    private List<ImageEntity> otherImages;
    private List<GroupEntity> groups;

    private TextView emptyView;

    private FrameLayout.LayoutParams listLayoutParams;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    public CollagePhotoPanel(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        initViews();
    }

    @Override
    public int getPanelHeight() {
        // Forty percent of the screen height: a 2000 px screen gives 800 px, and the cast drops
        // any fraction.
        return (int) (DeviceUtil.getScreenHeight(activity) * 0.4f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.collage_photo_panel;
    }

    @Override
    public void onShow() {
        // Pick mode is set before the redraw so the collage view draws its pick state while the
        // panel is open; onHide reverses both steps.
        collageView.setPickMode(true);
        collageView.invalidate();
    }

    public void initViews() {
        rootView.findViewById(ResourceIds2.album_toggle).setOnClickListener(this);
        rootView.findViewById(ResourceIds2.photo_panel_action).setOnClickListener(this);

        titleText = (AppCompatTextView) rootView.findViewById(ResourceIds2.album_title);

        // Wide screens get 6 grid columns, all others 4.
        int columnCount = DeviceUtil.isWideScreen(activity) ? 6 : 4;
        int space = DensityUtil.dpToPx(activity, 1.0f);

        albumList = (RecyclerView) rootView.findViewById(ResourceIds2.album_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        albumList.setLayoutManager(llm);
        albumList.addItemDecoration(new DividerDecoration(DensityUtil.dpToPx(activity, 1f), 0x33cccccc, false));
        albumAdapter = new GroupAdapter(activity, new GroupAdapter.GroupCallbackListener() {
            @Override
            public int getSelectedPosition() {
                return allImages.size();
            }

            @Override
            public ImageEntity getCurrentImage() {
                return allImages.get(0);
            }

            @Override
            public void onGroupClick(int position, GroupEntity group) {
                // Bucket id -1 hands off to ImageNavigator.pickFromGooglePhotos and closes the
                // album list without selecting a group.
                if (group.getBucketId() == -1) {
                    ImageNavigator.pickFromGooglePhotos(activity);
                    hideAlbums();
                } else {
                    selectGroup(group);
                }
            }
        });
        albumList.setAdapter(albumAdapter);

        photoGrid = (RecyclerView) rootView.findViewById(ResourceIds2.photo_recycler);
        GridLayoutManager glm = new GridLayoutManager(activity, columnCount, RecyclerView.VERTICAL, false);
        photoGrid.setLayoutManager(glm);
        photoGrid.addItemDecoration(new SpaceDecoration(space));
        photoAdapter = new ImagePickAdapter(activity, new ImagePickAdapter.ImagePickListener() {
            @Override
            public int countOf(ImageEntity image) {
                return countSelected(image);
            }

            @Override
            public void onItemClick(int position, ImageEntity image) {
                // Grid position 0 is the camera cell, so it never reaches addPhoto or
                // replacePhoto. Mode 0 adds the tapped image, and any other mode replaces.
                if (position == 0) {
                    activity.openCamera();
                } else if (photoAdapter.getMode() == 0) {
                    addPhoto(image);
                } else {
                    replacePhoto(image);
                }
            }

            @Override
            public void onExtraClick(int position, ImageEntity image) {
                // The extra control on a cell inserts rather than adds, so it goes through
                // insertPhoto's minimum-count check.
                insertPhoto(image);
            }

            @Override
            public void onItemLongClick(ImageEntity image) {
                // A long press removes the image from the selection through the activity and hides
                // the long-press tip.
                activity.onImageRemoved(image);
                updateEmptyView(false);
            }
        });
        photoGrid.setAdapter(photoAdapter);

        // Both animators change this same params object and reassign it, so the album list's other
        // layout values are kept.
        listLayoutParams = (FrameLayout.LayoutParams) albumList.getLayoutParams();
        MarginUpdater updater = new MarginUpdater();
        // Created with no values. showAlbums and hideAlbums set the start and end from the grid
        // height just before each start, since that height is only known after layout.
        showAnimator = ValueAnimator.ofInt(new int[0]);
        showAnimator.setDuration(100L);
        showAnimator.addUpdateListener(updater);
        showAnimator.addListener(new AnimatorAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The list becomes visible as the animation starts, so it can be seen while
                // sliding in.
                albumList.setVisibility(View.VISIBLE);
                updateEmptyView(false);
            }
        });
        hideAnimator = ValueAnimator.ofInt(new int[0]);
        hideAnimator.setDuration(100L);
        hideAnimator.addUpdateListener(updater);
        hideAnimator.addListener(new AnimatorAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The list goes GONE only after the slide ends, so it stays visible while moving
                // out; the tip comes back at that point.
                albumList.setVisibility(View.GONE);
                updateEmptyView(true);
            }
        });

        emptyView = (TextView) rootView.findViewById(ResourceIds2.photo_tip);
        // The tip starts visible because the album list starts closed.
        updateEmptyView(true);

        // Loading starts last, once both adapters exist for updateUi to fill.
        loadData();
    }

    public void selectPhotoByName(String name) {
        // Searches allImages by path. When nothing matches, a not-found toast is shown and the
        // collage is left unchanged.
        ImageEntity image = ImageFinder.findByPath(allImages, name);
        if (image != null) {
            if (photoAdapter.getMode() == 0) {
                addPhoto(image);
            } else {
                replacePhoto(image);
            }
        } else {
            ToastUtil.showRes(activity, ResourceIds3.photo_not_found);
        }
    }

    public void insertPhoto(ImageEntity image) {
        if (!collageView.isBusy()) {
            // With exactly one selected image, insert is refused with the minimum-photos toast.
            if (activity.getSelectedImages().size() == 1) {
                ToastUtil.showText(activity, activity.getString(ResourceIds3.collage_min_photos));
            } else if (FileValidator.isValid(activity, image.getPath())) {
                collageView.insertPhoto(new CollagePhoto(activity, image));
                photoAdapter.refresh();
            }
        }
    }

    public void selectPhoto(ImageEntity image) {
        if (photoAdapter.getMode() == 0) {
            addPhoto(image);
        } else {
            replacePhoto(image);
        }
    }

    public void replacePhoto(ImageEntity image) {
        if (!collageView.isBusy()) {
            if (collageView.getSelectedPhoto() == null) {
                ToastUtil.showRes(activity, ResourceIds3.select_photo_first);
            }
            if (FileValidator.isValid(activity, image.getPath())) {
                collageView.replacePhoto(new CollagePhoto(activity, image));
                photoAdapter.refresh();
            }
        }
    }

    public void addPhoto(ImageEntity image) {
        if (!collageView.isBusy()) {
            // At 18 selected images, adding is refused and 18 is formatted into the toast; with 17
            // selected, the add still goes ahead.
            if (activity.getSelectedImages().size() >= 18) {
                ToastUtil.showText(activity, String.format(activity.getString(ResourceIds3.collage_max_photos), Integer.valueOf(18)));
            } else if (FileValidator.isValid(activity, image.getPath())) {
                collageView.addPhoto(new CollagePhoto(activity, image));
                // After the collage view takes the new photo, refresh redraws the grid so each
                // cell's countOf value is current.
                photoAdapter.refresh();
            }
        }
    }

    public void scrollPhotoTo(int position) {
        // Forwards its argument to photoAdapter.setMode. Mode 0 makes taps add photos, and any
        // other value makes them replace.
        photoAdapter.setMode(position);
    }

    @Override
    public void loadData() {
        // Provider calls run on the IO executor, and only updateUi touches views, after it is
        // posted with runOnUiThread.
        ExecutorPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                allImages = (List<ImageEntity>) EditorLauncher.getProvider().getImages();
                groups = (List<GroupEntity>) EditorLauncher.getProvider().getGroups();
                // A remembered album is kept only if the new group list still contains it.
                // Otherwise the first group is chosen, and with no groups currentGroup stays null.
                if (currentGroup != null && !groups.contains(currentGroup)) {
                    currentGroup = null;
                }
                if (currentGroup == null && groups.size() > 0) {
                    currentGroup = groups.get(0);
                }
                // Bucket 14 reuses allImages, so only other buckets need a separate query.
                if (currentGroup != null && currentGroup.getBucketId() != 14) {
                    otherImages = EditorLauncher.getProvider().getImagesIn(currentGroup);
                }
                activity.runOnUiThread(() -> updateUi());
            }

            private void updateUi() {
                titleText.setText((currentGroup == null) ? "" : currentGroup.getBucketName());
                albumAdapter.setGroups(groups);
                // With no group the grid gets null; bucket 14 shows allImages, and any other group
                // shows its own list.
                photoAdapter.setItems(
                        (currentGroup == null)
                                ? null
                                : ((currentGroup.getBucketId() == 14) ? allImages : otherImages));
            }
        });
    }

    public void selectGroup(GroupEntity group) {
        hideAlbums();
        // Reselecting the same group object only closes the list and skips the reload and the
        // scroll.
        if (currentGroup == group) {
            return;
        }
        currentGroup = group;
        loadBucketImagesAsync();
        // The scroll reset runs at once, while the new items arrive later from the IO thread.
        photoGrid.scrollToPosition(0);
    }

    private void loadBucketImages() {
        if (currentGroup != null && currentGroup.getBucketId() != 14) {
            otherImages = EditorLauncher.getProvider().getImagesIn(currentGroup);
        }
        activity.runOnUiThread(() -> updateAlbumContent());
    }

    private void loadBucketImagesAsync() {
        ExecutorPools.getIoExecutor().execute(() -> loadBucketImages());
    }

    private void updateAlbumContent() {
        // Reached only through loadBucketImages, which selectGroup starts after setting
        // currentGroup.
        titleText.setText(currentGroup.getBucketName());
        boolean isCameraAlbum = currentGroup.getBucketId() == 14;
        photoAdapter.setItems(isCameraAlbum ? allImages : otherImages);
    }

    @Override
    public void onHide() {
        collageView.setPickMode(false);
        collageView.invalidate();
        photoAdapter.refresh();
        // In mode 0 the collage view is told that picking has ended; other modes skip that call.
        if (photoAdapter.getMode() == 0) {
            collageView.onPhotoPickFinished();
        }
    }

    private void updateEmptyView(boolean visible) {
        // When the long-press tip is turned off in settings, the tip stays hidden whatever is
        // requested.
        if (!SettingsPrefs.getInstance().isShowLongPressPhotoTips()) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Counts equal entries in the activity's selection, so an image chosen twice gives 2. The
     * adapter reads this through countOf.
     */
    private int countSelected(ImageEntity image) {
        int count = 0;
        for (ImageEntity imageEntity : (ArrayList<ImageEntity>) activity.getSelectedImages()) {
            if (imageEntity.equals(image)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds2.album_toggle) {
            // The title's selected state is the open flag for the album list: showAlbums sets it
            // and hideAlbums clears it.
            if (titleText.isSelected()) {
                hideAlbums();
            } else {
                showAlbums();
            }
        } else if (id == ResourceIds2.photo_panel_action) {
            activity.onPhotoPanelActionClick();
        }
    }

    private class MarginUpdater implements ValueAnimator.AnimatorUpdateListener {
        private MarginUpdater() {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each frame moves the list's bottom margin. With a grid 600 px high, showing runs the
            // margin from 600 to 0 over 100 ms, so the list rises from the bottom, and hiding runs
            // it from 0 to 600.
            listLayoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
            albumList.setLayoutParams(listLayoutParams);
        }
    }

    private void hideAlbums() {
        hideAnimator.setIntValues(0, photoGrid.getHeight());
        hideAnimator.start();
        titleText.setSelected(false);
    }

    private void showAlbums() {
        // Stops a hide that is still running so the two animators don't both drive the margin.
        hideAnimator.cancel();
        showAnimator.setIntValues(photoGrid.getHeight(), 0);
        showAnimator.start();
        titleText.setSelected(true);
    }
}
