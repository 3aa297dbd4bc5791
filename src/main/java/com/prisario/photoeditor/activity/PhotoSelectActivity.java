/*
 * Lets the user pick photos from the device for the editors. The photos and the albums load on the
 * IO executor and are applied on the UI thread; loadGroup drops results for any album that is no
 * longer current. Every tap goes through pick, which checks the file, returns at once when the
 * limit is one and otherwise adds to the SelectionManager, whose onCountChanged callback refreshes
 * the done button, the grid and the strip. deliver hands the list to the params' listener when
 * there is one, or else sets it as the activity result and finishes.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.file.ImageNavigator;
import app.resources.R;
import app.settings.EditorLauncher;
import app.shop.GroupAdapter;
import app.shop.ImagePickAdapter;
import app.shop.PhotoSelectAdapter;
import app.shop.SelectionManager;
import app.thread.ExecutorPools;
import common.ToastUtil;
import touch.ItemTouchStateListener;

/**
 * Photo picker of the editors: a grid of the device's photos (camera cell first) with an album
 * switcher; tapped photos collect in a strip at the bottom, up to the limit of the params, and
 * the done button hands them to the params' listener, which returns them to the opener. With a
 * limit of one the tapped photo is returned at once.
 */
public class PhotoSelectActivity extends BActivity implements View.OnClickListener, SelectionManager.SelectionListener {
    /**
     * Only results carrying this request code are taken as camera captures in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 16;

    protected PhotoSelectParams params;

    /**
     * Ordered list of picked photos; pick adds without checking whether the photo is already
     * there, and countOf tells the grid how many times each photo appears.
     */
    private final SelectionManager selection = new SelectionManager();
    private ImagePickAdapter imageAdapter;
    private GroupAdapter groupAdapter;
    private PhotoSelectAdapter selectedAdapter;
    private RecyclerView groupList;
    private TextView titleText;
    private TextView doneButton;
    /**
     * The "all photos" list; loadImages replaces it wholesale rather than changing it in place.
     */
    private List<ImageEntity> allImages = new ArrayList<>();
    /**
     * The album most recently asked for; loadGroup compares against it to drop results that arrive
     * late.
     */
    private GroupEntity currentGroup;

    public static void openActivity(Activity activity, int requestCode, PhotoSelectParams params) {
        EditorIntents.start(activity, PhotoSelectActivity.class, requestCode, params);
    }

    /**
     * Same as openActivity.
     */
    public static void open(Activity activity, int requestCode, PhotoSelectParams params) {
        openActivity(activity, requestCode, params);
    }

    /**
     * Same as openActivity.
     */
    public static void openForResult(Activity activity, int requestCode, PhotoSelectParams params) {
        openActivity(activity, requestCode, params);
    }

    /**
     * Same as openActivity.
     */
    public static void start(Activity activity, int requestCode, PhotoSelectParams params) {
        openActivity(activity, requestCode, params);
    }

    @Override
    protected boolean readIntent(Bundle savedInstanceState) {
        // Without params the screen closes, and true is returned only together with finish().
        params = EditorIntents.read(this, PhotoSelectParams.class);
        if (params == null) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_select;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        titleText = rootView.findViewById(R.id.photo_select_title);
        titleText.setOnClickListener(this);
        doneButton = rootView.findViewById(R.id.photo_select_done);
        doneButton.setOnClickListener(this);
        rootView.findViewById(R.id.photo_select_back).setOnClickListener(this);
        selection.setListener(this);

        RecyclerView imageGrid = rootView.findViewById(R.id.photo_select_grid);
        imageGrid.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));
        // The adapter is told whether more than one photo may be picked.
        imageAdapter = new ImagePickAdapter(this, params.getMaxPhotoCount() > 1, new ImagePickAdapter.ImagePickListener() {
            @Override
            public void onItemClick(int position, ImageEntity entity) {
                // A null entity stands for the camera cell.
                if (entity == null) {
                    ImageNavigator.openCamera(PhotoSelectActivity.this);
                } else {
                    pick(entity);
                }
            }

            @Override
            public void onItemLongClick(ImageEntity entity) {
                // A long press removes the last occurrence of the photo, so a photo picked twice
                // needs two long presses to leave the list.
                int index = selection.getEntities().lastIndexOf(entity);
                if (index >= 0) {
                    selection.removeAt(index);
                }
            }

            @Override
            public void onExtraClick(int position, ImageEntity entity) {
                // The extra control on a cell picks the photo just as a tap does.
                pick(entity);
            }

            @Override
            public int countOf(ImageEntity item) {
                return selection.countOf(item);
            }
        });
        imageGrid.setAdapter(imageAdapter);

        groupList = rootView.findViewById(R.id.photo_select_groups);
        groupList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        groupAdapter = new GroupAdapter(this, new GroupAdapter.GroupCallbackListener() {
            @Override
            public int getSelectedPosition() {
                return allImages.size();
            }

            @Override
            public ImageEntity getCurrentImage() {
                // The first photo of the full list, or null before loading or when there are no
                // photos.
                return allImages.isEmpty() ? null : allImages.get(0);
            }

            @Override
            public void onGroupClick(int position, GroupEntity group) {
                // The album list closes as soon as an album is chosen, before its photos load.
                groupList.setVisibility(View.GONE);
                loadGroup(group);
            }
        });
        groupList.setAdapter(groupAdapter);

        RecyclerView selectedList = rootView.findViewById(R.id.photo_select_selected);
        selectedList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedAdapter = new PhotoSelectAdapter(this, selection);
        selectedList.setAdapter(selectedAdapter);
        // Dragging in the strip reorders the selection, which sets the order the photos are
        // returned in.
        new ItemTouchHelper(new ReorderCallback()).attachToRecyclerView(selectedList);
        // A single pick returns at once, so the strip and done button only show for several.
        rootView.findViewById(R.id.photo_select_bottom).setVisibility(params.getMaxPhotoCount() > 1 ? View.VISIBLE : View.GONE);
        // Sets the done label and disables the button before anything is picked.
        onCountChanged(0);
        loadImages();
    }

    /** Loads every photo and the album list on the IO executor. */
    private void loadImages() {
        ExecutorPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Both lists come back untyped and are cast on the UI thread.
                final List images = EditorLauncher.getProvider().getImages();
                final List groups = EditorLauncher.getProvider().getGroups();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Results that arrive after the screen has started finishing are dropped.
                        if (isFinishing()) {
                            return;
                        }
                        allImages = new ArrayList<>((List<ImageEntity>) images);
                        groupAdapter.setGroups((List<GroupEntity>) groups);
                        imageAdapter.setItems(allImages);
                        titleText.setText(R.string.photo_select_all);
                    }
                });
            }
        });
    }

    private void loadGroup(final GroupEntity group) {
        currentGroup = group;
        ExecutorPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List images = EditorLauncher.getProvider().getImagesIn(group);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: tapping album A and then B quickly; if A's load finishes last
                        // it sees currentGroup == B and is discarded, so the grid and the title
                        // always show B.
                        if (!isFinishing() && currentGroup == group) {
                            imageAdapter.setItems(images);
                            titleText.setText(group.getBucketName());
                        }
                    }
                });
            }
        });
    }

    /** Adds a photo; with a limit of one it is returned at once. */
    private void pick(ImageEntity image) {
        // A null entity or a file that no longer exists shows a toast and picks nothing.
        if (image == null || !new File(image.getPath()).exists()) {
            ToastUtil.show(this, R.string.photo_select_unavailable);
            return;
        }
        // With a limit of exactly one the photo is delivered at once and the selection is never
        // touched.
        if (params.getMaxPhotoCount() == 1) {
            List<ImageEntity> picked = new ArrayList<>();
            picked.add(image);
            deliver(picked);
            return;
        }
        // Example: with a limit of 9 and 9 already picked, a tenth tap shows the limit toast with
        // 9 and adds nothing.
        if (selection.getEntities().size() >= params.getMaxPhotoCount()) {
            ToastUtil.show(this, getString(R.string.photo_select_limit, params.getMaxPhotoCount()));
            return;
        }
        selection.add(image);
    }

    private void deliver(List<ImageEntity> photos) {
        // With a listener, what happens next is up to it; without one the photos go back as a
        // parcelable list extra and the screen closes.
        if (params.getPhotoSelectListener() != null) {
            params.getPhotoSelectListener().onPhotosSelected(this, photos);
        } else {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("key_selected_photos", new ArrayList<>(photos));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCountChanged(int count) {
        // The label is filled with the picked count and the limit, such as 3 and 9.
        doneButton.setText(getString(R.string.photo_select_done, count, params.getMaxPhotoCount()));
        doneButton.setEnabled(count > 0);
        // The grid is refreshed so the per-photo counts from countOf stay current.
        imageAdapter.refresh();
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.photo_select_back) {
            onBackPressed();
        } else if (id == R.id.photo_select_title) {
            // Tapping the title toggles the album list open and closed.
            groupList.setVisibility(groupList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.photo_select_done) {
            // The done button is disabled at zero, and this check covers the same case.
            if (!selection.getEntities().isEmpty()) {
                deliver(new ArrayList<ImageEntity>(selection.getEntities()));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open album list before it leaves the screen.
        if (groupList.getVisibility() == View.VISIBLE) {
            groupList.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // The captured photo goes through pick like a tap, so the file check, the limit and
            // the single-pick return all apply to it.
            ImageEntity image = ImageNavigator.copyPendingImage();
            if (image != null && new File(image.getPath()).exists()) {
                pick(image);
            }
        }
    }

    /** Drags in the picked strip change the order the photos are returned in. */
    private class ReorderCallback extends ItemTouchHelper.SimpleCallback {
        ReorderCallback() {
            // Drags only left and right, matching the horizontal strip; swipes are off.
            super(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            // The selection moves first and the adapter is told after, keeping the two in step;
            // dragging the first photo over the second swaps positions 0 and 1.
            selection.move(from.getAdapterPosition(), to.getAdapterPosition());
            selectedAdapter.notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Holders that implement ItemTouchStateListener are told when a drag picks them up,
            // and clearView tells them when it is released.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ItemTouchStateListener) {
                ((ItemTouchStateListener) viewHolder).onSelected();
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof ItemTouchStateListener) {
                ((ItemTouchStateListener) viewHolder).onDeselected();
            }
        }
    }
}
