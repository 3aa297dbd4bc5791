/*
 * Drives the image-picking panel of the freestyle editor: a vertical group list over a grid of
 * images, both loaded on the IO executor and handed to the adapters on the UI thread. Grid taps
 * add an image to the canvas or replace the current one, depending on the adapter mode. addImage
 * caps the selection at nine and removeImage keeps at least one, and both return early while the
 * view is locked. The group list opens and closes by animating its bottom margin between the grid
 * height and zero, and the title's selected state records which way it is. images, groups,
 * currentGroup and filteredImages are written on the worker thread and read on the UI thread.
 */
package freestyle.panel;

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
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;

import app.shop.GroupAdapter;
import app.shop.ImagePickAdapter;

import app.resources.LayoutRes;
import app.resources.Strings;
import app.resources.ViewIds;

import app.file.ImageNavigator;
import app.file.SettingsPrefs;
import app.file.FileValidator;

import app.settings.EditorLauncher;

import app.thread.ExecutorPools;

import util.DensityUtil;
import app.util.DeviceUtil;
import app.util.SimpleAnimatorListener;
import common.ToastUtil;

import panel.BasePanel;

import editor.save.ImageFormats;
import media.PanelCallback;

import item.ImageAction;

import app.decoration.DividerDecoration;
import decoration.SpaceDecoration;

import java.util.ArrayList;
import java.util.List;

public class FreestylePanel extends BasePanel implements PanelCallback, View.OnClickListener {
    private RecyclerView gridView;
    private RecyclerView groupView;
    private GroupAdapter groupAdapter;
    private ImagePickAdapter imageAdapter;
    private List images;
    private List filteredImages;
    private List groups;
    private GroupEntity currentGroup;
    private TextView countView;
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    private AppCompatTextView titleView;
    private ValueAnimator hideAnimator, showAnimator;
    private FrameLayout.LayoutParams layoutParams;

    public FreestylePanel(FreestyleActivity editor, FreeStyleView view) {
        super(editor);
        this.activity = editor;
        this.freeStyleView = view;
        initViews();
    }


    public void initViews() {
        rootView.findViewById(ViewIds.move_next_v).setOnClickListener(this);
        rootView.findViewById(ViewIds.close_ad_v).setOnClickListener(this);
        titleView = rootView.findViewById(ViewIds.photo_text);
        //spanCount:选择图片网格列
        boolean isTablet = DeviceUtil.isTablet(activity);
        // Tablets get six grid columns and phones four; the 1dp gap is converted to pixels for
        // item spacing.
        int spanCount = isTablet ? 6 : 4;
        int space = DensityUtil.dp2px(activity, 1.0F);
        groupView = rootView.findViewById(ViewIds.dir_rv);
        // 布局样式设置, 设置线性布局,垂直模式
        LinearLayoutManager groupManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        // 应用布局样式到目标组件
        groupView.setLayoutManager(groupManager);
        // 添加分隔样式到目标组件
        groupView.addItemDecoration(new DividerDecoration(DensityUtil.dp2px(activity, 1f), 0x33cccccc, false));
        // 设置组适配器
        groupAdapter = new GroupAdapter(activity, new GroupAdapter.GroupCallbackListener() {
            @Override
            public int getSelectedPosition() {
                return images.size();
            }

            @Override
            public ImageEntity getCurrentImage() {
                return (ImageEntity)images.get(0);
            }

            @Override
            public void onGroupClick(int position, GroupEntity group) {
                // A group with bucket id -1 does not filter the grid; it hands off to
                // ImageNavigator.pickFromGooglePhotos and only closes the list.
                if (group.getBucketId()==-1){
                    ImageNavigator.pickFromGooglePhotos(activity);
                    collapseGroupList();
                } else {
                    selectGroup(group);
                }

            }
        });
        groupView.setAdapter(groupAdapter);
        // 图像网格布局初始化处理
        gridView = rootView.findViewById(ViewIds.image_list_rv);
        // 设置网格样式，竖直排序
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, spanCount, RecyclerView.VERTICAL, false);
        // 应用布局样式到目标组件
        gridView.setLayoutManager(gridLayoutManager);
        // 设置分隔样式
        gridView.addItemDecoration(new SpaceDecoration(space));
        // 设置适配器,并绑定元素点击事件
        imageAdapter = new ImagePickAdapter(activity, new ImagePickAdapter.ImagePickListener() {
            @Override
            public int countOf(ImageEntity imageEntity) {
                return countInSelection(imageEntity);
            }

            @Override
            public void onItemClick(int position, ImageEntity imageEntity) {

                // Grid position 0 opens the activity's image picker. Other cells add an image in
                // mode 0 and replace the current one in any other mode.
                if (position == 0) {
                    activity.openImagePicker();
                } else if (imageAdapter.getMode() == 0) {
                    addImage(imageEntity);
                } else {
                    replaceImage(imageEntity);
                }

            }

            @Override
            public void onExtraClick(int i, ImageEntity imageEntity) {
                removeImage(imageEntity);
            }

            @Override
            public void onItemLongClick(ImageEntity imageEntity) {

                // Long press goes straight to the activity's selection rather than through
                // removeImage, then hides the count hint.
                activity.removeSelectedImage(imageEntity);
                applyCountVisibility(false);
            }

        });
        gridView.setAdapter(imageAdapter);

        // The group list's own layout params are kept here, and BottomMarginUpdater changes them
        // on every frame of both animators.
        layoutParams = (FrameLayout.LayoutParams) groupView.getLayoutParams();
        final BottomMarginUpdater heightUpdater = new BottomMarginUpdater();
        // 展开分组列表的动画
        hideAnimator = ValueAnimator.ofInt();
        // 持续时间
        hideAnimator.setDuration(100);
        // 添加动画变更事件
        hideAnimator.addUpdateListener(heightUpdater);
        // 设置动画监听事件
        hideAnimator.addListener(new SimpleAnimatorListener() {
            // 开始动画时修改元素为可显示
            @Override
            public void onAnimationStart(Animator animator) {
                // The list is made visible before its margin starts to change, and the count hint
                // stays hidden while the list is open.
                groupView.setVisibility(View.VISIBLE);
                applyCountVisibility(false);
            }
        });

        // 收起分组列表的动画
        showAnimator = ValueAnimator.ofInt();
        // 持续时间
        showAnimator.setDuration(100);
        // 添加动画变更事件
        showAnimator.addUpdateListener(heightUpdater);
        // 设置动画监听事件
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The list is hidden only after the margin reaches its end value; the count hint
                // may then return.
                groupView.setVisibility(View.GONE);
                applyCountVisibility(true);
            }
        });
        countView = rootView.findViewById(ViewIds.photo_text_num);
        applyCountVisibility(true);
        loadData();

    }

    private class BottomMarginUpdater implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // Writes the current animated value as the bottom margin and sets the params again so
            // the layout updates each frame.
            layoutParams.bottomMargin = (Integer) animator.getAnimatedValue();
            groupView.setLayoutParams(layoutParams);
        }
    }

    public void addImage(ImageEntity entity) {
        if (freeStyleView.isLocked()) {
            return;
        }

        // The limit counts the activity's current selection. A tenth add shows the max-count toast
        // with 9 filled in, and a file that fails FileValidator is skipped with no message.
        if (activity.getSelectedImages().size() >= 9) {
            ToastUtil.showToastMessage(activity, String.format(activity.getString(Strings.select_max_count), 9));
        } else if (FileValidator.isValid(activity, entity.getPath())) {
            freeStyleView.addItem(new ImageAction(activity, entity));
            imageAdapter.refresh();
        }
    }

    public void removeImage(ImageEntity entity) {
        if (freeStyleView.isLocked()) {
            return;
        }
        // Removal is refused while only one image remains, so the canvas cannot be emptied through
        // this path.
        if (activity.getSelectedImages().size() == 1) {
            ToastUtil.showToast(activity, Strings.keep_one_photo);
        } else {
            freeStyleView.removeItem( new ImageAction(activity, entity));
            imageAdapter.refresh();
        }
    }

    private int countInSelection(ImageEntity entity) {
        // Counts matches by equals, and addImage does not reject repeats, so an image added three
        // times reports 3 to the adapter through countOf.
        int count = 0;
        for (ImageEntity v : (ArrayList<ImageEntity>) activity.getSelectedImages()) {
            if (v.equals(entity)) count++;
        }
        return count;
    }

    private void applyCountVisibility(boolean v) {
        // 如果未开启图片选择提示界面
        if (!SettingsPrefs.getInstance().isShowLongPressPhotoTips()) {
            // 设置提示界面为GONE
            countView.setVisibility(View.GONE);
        } else {
            // 设置提示界面显示或影藏
            countView.setVisibility(v ? View.VISIBLE : View.GONE);
        }
    }

    public void toggleImage(ImageEntity entity) {
        if (imageAdapter.getMode() == 0) {
            addImage(entity);
        } else {
            replaceImage(entity);
        }
    }

    public void selectImageByPath(String path) {
        // The lookup searches the full images list, not the filtered one, so the path is found
        // whichever group is showing; an unknown path shows a toast.
        ImageEntity known = ImageUtil.findByPath(images, path);
        if (known != null) {
            if (imageAdapter.getMode() == 0) {
                addImage(known);
            } else {
                replaceImage(known);
            }
        } else {
            ToastUtil.showToast(activity, Strings.image_not_found);
        }
    }

    //替换图片
    public void replaceImage(ImageEntity imageEntity) {
        if (freeStyleView.isLocked()) {
            return;
        }
        // Replacing skips the count limit that addImage applies; only the lock check and the file
        // check apply.
        if (FileValidator.isValid(activity, imageEntity.getPath())) {
            freeStyleView.replaceItem( new ImageAction(activity, imageEntity));
            imageAdapter.refresh();
        }
    }

    //加载图片列表
    @Override
    public void loadData() {
        // The provider queries run off the UI thread; the posted runnable then reads whatever
        // values the fields hold.
        ExecutorPools.getIoExecutor().execute(() -> {
            images = EditorLauncher.getProvider().getImages();//获取手机中所有图片集合
            groups = EditorLauncher.getProvider().getGroups();
            // A remembered group is kept only if the reload still contains it; otherwise the first
            // group is chosen. With no groups at all, the grid gets null and the title is empty.
            if (currentGroup != null && !groups.contains(currentGroup)) currentGroup = null;
            if (currentGroup == null && groups.size() > 0) currentGroup = (GroupEntity) groups.get(0);
            // For bucket id 14 the full images list is shown, so no per-group query is made.
            if (currentGroup != null && currentGroup.getBucketId() != 14) {
                filteredImages = EditorLauncher.getProvider().getImagesIn(currentGroup);
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(currentGroup == null ? "" : currentGroup.getBucketName());
                    groupAdapter.setGroups(groups);
                    imageAdapter.setItems(currentGroup == null ? null : (currentGroup.getBucketId() == 14 ? images : filteredImages));

                }
            });
        });
    }

    /**
     * Reloads only the current group's images. Callers must set currentGroup first, as selectGroup
     * does, because the UI step reads it without a null check.
     */
    private void loadImagesAsync() {
        ExecutorPools.getIoExecutor().execute(() -> {
            if (currentGroup != null && currentGroup.getBucketId() != 14) {
                filteredImages = EditorLauncher.getProvider().getImagesIn(currentGroup);
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(currentGroup.getBucketName());
                    imageAdapter.setItems(currentGroup.getBucketId() == 14 ? images : filteredImages);
                }
            });
        });

    }

    public void selectPosition(int pos) {
        // Sets the adapter mode that later taps use: 0 adds, any other value replaces.
        imageAdapter.setMode(pos);
    }

    @Override
    public void refresh() {
        imageAdapter.refresh();
    }

    public void selectGroup(GroupEntity entity) {
        // The list closes on every pick. The reload and the scroll to the top happen only when a
        // different group object is chosen.
        collapseGroupList();
        if (currentGroup == entity) return;
        currentGroup = entity;
        loadImagesAsync();
        gridView.scrollToPosition(0);
    }

    private void collapseGroupList() {
        // The margin runs from 0 up to the current grid height, then the end listener hides the
        // list; deselecting the title marks the list closed.
        showAnimator.setIntValues(0, gridView.getHeight());
        showAnimator.start();
        titleView.setSelected(false);
    }

    private void expandGroupList() {
        // A running collapse is cancelled first so the two animators do not both set the margin;
        // the margin then runs from the grid height down to 0.
        showAnimator.cancel();
        hideAnimator.setIntValues(gridView.getHeight(), 0);
        hideAnimator.start();
        titleView.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.move_next_v) {
            // The title's selected state decides which way the toggle goes.
            if (titleView.isSelected()) {
                collapseGroupList();
            } else {
                expandGroupList();
            }
        } else if (id == ViewIds.close_ad_v) {
            activity.closeImagePanel();
        }
    }

    @Override
    public int getPanelHeight() {
        // Takes 40% of the screen height, truncated to int; for example, 800px on a 2000px screen.
        return (int) (DeviceUtil.getScreenHeight(activity) * 0.4F);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.freestyle_photo_panel;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public void onShow() {
    }

}
