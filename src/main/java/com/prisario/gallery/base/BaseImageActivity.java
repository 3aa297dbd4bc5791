/*
 * Base screen for image lists that share a top bar, a bottom selection bar and a more menu.
 * onInitViews binds the optional views and their click listeners and builds the bar animations,
 * then hands over to the parent and to the subclass's initViews. Each action reads the current
 * selection from getSelectedItems2, which subclasses override. onClick runs the bar buttons, while
 * getSelectedItems and onMenuItemClick build and handle the more menu, and after a change the
 * subclass's refreshList reloads the list. Background loading goes through startLoad, with
 * getExtraData and onExtraDataChanged as the subclass hooks.
 */
package com.prisario.gallery.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;

import com.prisario.gallery.activity.DetailActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SettingActivity;
import com.prisario.gallery.entity.ImageEntity;

import app.gallery.album.AlbumHelper;
import app.gallery.album2.MediaDataManager;
import app.gallery.util.ImageActions;
import core.AnimationListenerAdapter;
import common.ToastUtil;
import common.TintColors;
import menu.ActionPopup;
import menu.MenuHelper;
import menu.MenuItem2;
import executor.Executors;
import resources.AnimResources;
import app.resources.DimenRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import skin.CustomTheme;
import theme.ThemeConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseImageActivity extends BaseGalleryActivity implements View.OnClickListener, MenuHelper.Listener {
    protected ViewFlipper viewFlipper;
    protected ImageView backButton;
    protected ImageView selectButton;
    protected TextView titleView;
    protected ViewGroup bottomLayout;
    protected ViewGroup topLayout;
    /**
     * Chooses between the remove-favorite and add-favorite menu entries, and its inverse is the
     * flag passed when marking favorites; nothing in this class sets it.
     */
    protected boolean hideMode;

    protected Animation showAnimation;
    protected Animation hideAnimation;

    /**
     * Loads the bottom-in animation. When it ends, the bottom layout gets a bottom padding of the
     * bottomBarHeight dimension, so the bar's room comes back only once the slide has finished.
     */
    private void initShowAnimation() {
        showAnimation = AnimationUtils.loadAnimation(this, AnimResources.bottomIn);
        showAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getBottomLayout() != null) {
                    getBottomLayout().setPadding(0, 0, 0, (int) getResources().getDimension(DimenRes.bottomBarHeight));
                }
            }
        });
    }

    /**
     * Loads the bottom-out animation. The padding is zeroed as soon as it starts, and the top
     * layout goes GONE only after it ends, so the top bar stays visible for the whole slide.
     */
    private void initHideAnimation() {
        hideAnimation = AnimationUtils.loadAnimation(this, AnimResources.bottomOut);
        hideAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (getBottomLayout() != null) {
                    getBottomLayout().setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (topLayout != null) {
                    topLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    protected abstract void initViews();

    protected abstract void refreshList();

    protected abstract void setSelectMode(boolean mode);

    /**
     * Callback for the rename dialog; the changed flag is not consulted, and the list is reloaded
     * either way.
     */
    private void refreshAfterSelect(boolean changed) {
        refreshList();
    }

    /**
     * Hands args to the base execute on the io executor. loadInBackground answers with
     * getExtraData, and onLoadFinished passes that result to onExtraDataChanged; both defaults do
     * nothing, so a subclass overrides the pair to load data of its own.
     */
    @Override
    protected void startLoad(Object args) {
        super.execute(Executors.io(), args);
    }

    @Override
    protected Object loadInBackground(Object args) {
        return getExtraData();
    }

    public View getBottomLayout() {
        return bottomLayout;
    }

    /**
     * The default selection is a fresh empty list, so without an override every selection button
     * only shows the no-selection toast.
     */
    protected List getSelectedItems2() {
        return new ArrayList();
    }

    @Override
    protected void onLoadFinished(Object loader, Object data) {
        onExtraDataChanged(data);
    }

    protected Object getExtraData() {
        return null;
    }

    protected void onExtraDataChanged(Object object) {
    }

    /**
     * Views are found by ID and may be missing from a layout, so each listener and use is
     * null-checked. The bar animations are built first, since the subclass initView may already
     * switch the edit mode (a screen that opens with everything selected).
     */
    @Override
    protected void onInitViews(View rootView, Bundle savedInstanceState) {
        viewFlipper = findViewById(ResourceIds2.viewFlipper);
        backButton = findViewById(ResourceIds2.backButton);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        selectButton = findViewById(ResourceIds2.selectButton);
        if (selectButton != null) {
            selectButton.setOnClickListener(this);
        }
        titleView = findViewById(ResourceIds2.titleView);
        // The selection bar buttons that onClick handles, where the layout has them.
        for (int id : new int[]{ResourceIds2.moveButton, ResourceIds2.exportButton, ResourceIds2.batchButton, ResourceIds2.copyButton, ResourceIds2.menuButton}) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        bottomLayout = findViewById(ResourceIds2.bottomLayout);
        topLayout = findViewById(ResourceIds2.topLayout);
        initShowAnimation();
        initHideAnimation();
        // Bound first, so that the subclass initView can already show titles and counts.
        super.onInitViews(rootView, savedInstanceState);
        initViews();
    }

    /**
     * Gates the copy-to-album and move-to-album entries of the more menu.
     */
    protected boolean isMoreMenuEnabled() {
        return true;
    }

    @Override
    public void applyTheme(ThemeConfig config) {
        super.applyTheme(config);
        // Expects the config to be a CustomTheme; any other ThemeConfig makes this cast throw
        // ClassCastException.
        CustomTheme theme = (CustomTheme) config;
        if (selectButton != null) {
            ImageViewCompat.setImageTintList(selectButton, TintColors.createStateList(theme.getPrimaryColor(), theme.getSecondaryColor()));
        }
    }

    /**
     * Builds the more-menu entries for the current selection rather than returning images. Copy
     * and move appear only when isMoreMenuEnabled is true, and collage only when
     * AlbumHelper.noneHidden is false. One favorite entry is picked by hideMode, wallpaper appears
     * only for a single image for which hasNonHiddenImage is false, rename or rename-copy is
     * picked by anyMissingDate, and detail always comes last. For example, one image with the more
     * menu on can yield up to seven entries.
     */
    @Override
    public List getSelectedItems() {
        List images = getSelectedItems2();
        List menuItems = new ArrayList();
        if (isMoreMenuEnabled()) {
            menuItems.add(MenuItem2.create(ResourceIds3.menuCopyToAlbum));
            menuItems.add(MenuItem2.create(ResourceIds3.menuMoveToAlbum));
        }
        if (!AlbumHelper.noneHidden(images)) {
            menuItems.add(MenuItem2.create(ResourceIds3.menuCollage));
        }
        menuItems.add(MenuItem2.create(hideMode ? ResourceIds3.menuRemoveFavorite : ResourceIds3.menuAddFavorite));
        // Exactly one image is required here, which is what lets onMenuItemClick read index 0 for
        // the wallpaper action.
        if (images.size() == 1 && !AlbumHelper.hasNonHiddenImage(images)) {
            menuItems.add(MenuItem2.create(ResourceIds3.menuSetWallpaper));
        }
        menuItems.add(MenuItem2.create(AlbumHelper.anyMissingDate(images) ? ResourceIds3.menuRenameCopy : ResourceIds3.menuRename));
        menuItems.add(MenuItem2.create(ResourceIds3.menuDetail));
        return menuItems;
    }

    /**
     * Dispatches on the entry id, re-reading the selection through getSelectedItems2. The settings
     * id is handled here even though getSelectedItems never adds it.
     */
    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        List images = getSelectedItems2();
        if (item.getId() == ResourceIds3.menuSettings) {
            SettingActivity.start(this);
        } else if (item.getId() == ResourceIds3.menuCopyToAlbum) {
            MoveToAlbumActivity.start(this, images, true);
        } else if (item.getId() == ResourceIds3.menuMoveToAlbum) {
            MoveToAlbumActivity.start(this, images, false);
        } else if (item.getId() == ResourceIds3.menuCollage) {
            ImageActions.showCollageDialog(this, images);
        } else if (item.getId() == ResourceIds3.menuAddFavorite || item.getId() == ResourceIds3.menuRemoveFavorite) {
            // With hideMode false the images are marked (true is passed); with hideMode true they
            // are unmarked. The list reloads only when the call returns true.
            if (ImageActions.markFavoritesAsync(this, images, !hideMode)) {
                refreshList();
            }
        } else if (item.getId() == ResourceIds3.menuSetWallpaper) {
            ImageActions.setWallpaper(this, (ImageEntity) images.get(0));
        } else if (item.getId() == ResourceIds3.menuRenameCopy || item.getId() == ResourceIds3.menuRename) {
            boolean isCopy = item.getId() == ResourceIds3.menuRenameCopy;
            // Both rename entries share this dialog and differ only in isCopy; the method
            // reference reloads the list when the dialog is done.
            showRenameDialog(images, isCopy, BaseImageActivity.this::refreshAfterSelect);
        } else if (item.getId() == ResourceIds3.menuDetail) {
            DetailActivity.start(this, images);
        }
    }

    /**
     * Hook for the batch button, called only with a non-empty selection; it does nothing by
     * default.
     */
    protected void onBatchAction() {
    }

    /**
     * Request codes 3 and 2 reload the list and refresh MediaDataManager, and 1 refreshes only
     * MediaDataManager, all three whatever the result code. Codes 6, 7 and 8 reload the list only
     * on RESULT_OK, and any other code does nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            refreshList();
            MediaDataManager.getInstance().refresh();
        } else if (requestCode == 2) {
            refreshList();
            MediaDataManager.getInstance().refresh();
        } else if (requestCode == 1) {
            MediaDataManager.getInstance().refresh();
        } else if (resultCode == RESULT_OK) {
            if (requestCode == 6 || requestCode == 7 || requestCode == 8) {
                refreshList();
            }
        }
    }

    /**
     * Every selection action checks the current selection first and shows the no-selection toast
     * when it is empty, so the dialogs and the popup never open for zero images.
     */
    @Override
    public void onClick(View v) {
        List<ImageEntity> images = getSelectedItems2();
        int id = v.getId();
        if (id == ResourceIds2.backButton) {
            onBackPressed();
        } else if (id == ResourceIds2.selectButton) {
            // The button's selected state is read as the current mode and the opposite is
            // requested; the subclass's setSelectMode decides what that does.
            setSelectMode(!v.isSelected());
        } else if (id == ResourceIds2.moveButton) {
            if (!images.isEmpty()) {
                showMoveDialog(images, new BaseActivity.Callback() {
                    @Override
                    public void onFinished() {
                        refreshList();
                    }
                });
            } else {
                ToastUtil.showToast(this, ResourceIds3.toastNoSelection);
            }
        } else if (id == ResourceIds2.exportButton) {
            if (!images.isEmpty()) {
                // Export and copy reload the list only when their callback reports success; a
                // failed run leaves the list as it was.
                ImageActions.exportImages(this, images, new ImageActions.ResultCallback() {
                    @Override
                    public void onFinished(boolean successful) {
                        if (successful) {
                            refreshList();
                        }
                    }
                });
            } else {
                ToastUtil.showToast(this, ResourceIds3.toastNoSelection);
            }
        } else if (id == ResourceIds2.batchButton) {
            if (!images.isEmpty()) {
                onBatchAction();
            } else {
                ToastUtil.showToast(this, ResourceIds3.toastNoSelection);
            }
        } else if (id == ResourceIds2.copyButton) {
            if (!images.isEmpty()) {
                ImageActions.showCopyDialog(this, images, new ImageActions.ResultCallback() {
                    @Override
                    public void onFinished(boolean successful) {
                        if (successful) {
                            refreshList();
                        }
                    }
                });
            } else {
                ToastUtil.showToast(this, ResourceIds3.toastNoSelection);
            }
        } else if (id == ResourceIds2.menuButton) {
            if (!images.isEmpty()) {
                new ActionPopup(this, this).show(v);
            } else {
                ToastUtil.showToast(this, ResourceIds3.toastNoSelection);
            }
        }
    }
}
