/*
 * Lets the user pick a destination album for a batch of media items and then copies or moves them
 * there. A caller uses start, which parks the selection in TempStore; onInterceptCreate takes it
 * back and ends the screen when it is missing. initViews builds a searchable toolbar and an album
 * list, then submits this activity as a Runnable on the IO executor. The background run loads
 * albums, drops the album the whole selection shares, and posts the rest to the UI thread, where
 * they fill allGroups and the adapter. Tapping a row, or naming a new album from the header, hands
 * the selection to ImageActions, whose onFinished callback sets RESULT_OK and closes the screen.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.album.AlbumHelper;
import apptheme.AppTheme;
import common.CollectionUtils;
import common.FileUtils;
import common.KeyboardUtil;
import common.ToastUtil;
import app.base.BaseDialog;
import executor.Executors;
import app.gallery.util.Config;
import app.gallery.util.ImageActions;
import app.gallery.util.MediaUtils;
import helper.PrivacyUtil;
import app.gallery.util.TempStore;
import app.file.ImageLoader;
import app.dialogs.InputCallback;
import inputdialog.InputDialog;
import app.gallery.album2.MediaDatabase;
import permission.PermissionUtil;
import app.gallery.adapter.HeaderAdapter;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import resources.MenuRes;
import app.resources.StringRes;
import theme.Theme;
import theme.ThemeManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.search.SpannableEditText;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * As a Runnable, the activity itself is the album-loading task submitted in initViews; as a
 * ResultCallback, it is told through onFinished when a copy or move ends.
 */
public class MoveToAlbumActivity extends BaseGalleryActivity implements Runnable, ImageActions.ResultCallback {
    private ViewFlipper viewFlipper;
    private GroupAdapter adapter;
    private SpannableEditText searchEditText;
    /**
     * Holds ImageEntity items as a raw list; it is replaced in onInterceptCreate by the list
     * stored in TempStore, and getSelectedMediaType casts every element to ImageEntity.
     */
    private List selectedImages = new ArrayList();
    /**
     * Unfiltered album list, filled only in updateGroups on the UI thread; the search watcher
     * filters from it and restores it when the query is emptied.
     */
    private final List<GroupEntity> allGroups = new ArrayList<>();
    /**
     * Result of AlbumHelper.noneHidden over the selection, recomputed on each load and passed to
     * PrivacyUtil.isPrivateAlbum when rows are bound and clicked.
     */
    private boolean hasPrivateAlbum;
    private boolean isCopy;

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
            // Returning true consumes every editor action, so pressing the keyboard's action key
            // only hides the keyboard.
            KeyboardUtil.hide(searchEditText, MoveToAlbumActivity.this);
            return true;
        }
    };
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An album is kept when its lowercased name contains any search key's lowercased
            // keyword; the break adds each album at most once, so keys "cam" and "ca" both match
            // "Camera" but it appears once. Keys come from searchEditText, not from s.
            if (s.length() > 0) {
                List<GroupEntity> filterGroups = new ArrayList<>();
                List<SearchKeyEntity> searchKeyEntities = searchEditText.getSearchKeys();
                for (GroupEntity groupEntity : allGroups) {
                    for (SearchKeyEntity item : searchKeyEntities) {
                        if (groupEntity.getBucketName().toLowerCase().contains(item.getKeyword().toLowerCase())) {
                            filterGroups.add(groupEntity);
                            break;
                        }
                    }
                }
                // replaceItems copies into the adapter's own list, so allGroups keeps every album
                // for the next query.
                adapter.replaceItems(filterGroups);
            } else {
                adapter.replaceItems(allGroups);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The selection travels through TempStore under "move_or_copy_list" rather than in the Intent;
     * request code 8 is what the caller's onActivityResult receives.
     */
    public static void start(BaseActivity activity, List selectedImages, boolean isCopy) {
        Intent starter = new Intent(activity, MoveToAlbumActivity.class);
        starter.putExtra("is_copy", isCopy);
        TempStore.put("move_or_copy_list", selectedImages);
        activity.startActivityForResult(starter, 8);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activityMoveToAlbum;
    }

    @Override
    protected boolean onInterceptCreate(Bundle savedInstanceState) {
        isCopy = getIntent().getBooleanExtra("is_copy", false);
        // When nothing is stored under the key, a load-failed toast is shown and the screen ends,
        // returning true instead of continuing to the base implementation.
        selectedImages = (List) TempStore.fetch("move_or_copy_list", true);
        if (selectedImages == null) {
            ToastUtil.show(this, StringRes.dataLoadFailed);
            AndroidUtil.end(this);
            return true;
        } else {
            return super.onInterceptCreate(savedInstanceState);
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        toolbarHelper.setup(this, "");
        View inflate = this.getLayoutInflater().inflate(LayoutRes.toolbarSearch, null);
        // Both -1 values are MATCH_PARENT, so the inflated search layout fills the toolbar.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(-1, -1);
        toolbarHelper.getToolbar().addView(inflate, params);
        // Child 1 of this flipper is the search mode; onOptionsItemSelected and
        // onPrepareOptionsMenu both read the displayed child to switch modes and icons.
        viewFlipper = inflate.findViewById(IdRes.searchFlipper);
        ((TextView) inflate.findViewById(IdRes.toolbarTitle)).setText(getString(isCopy ? StringRes.copyTo : StringRes.moveTo));
        searchEditText = inflate.findViewById(IdRes.searchEdit);
        searchEditText.setOnEditorActionListener(editorActionListener);
        searchEditText.addTextChangedListener(textWatcher);
        AppTheme theme = (AppTheme) ThemeManager.getInstance().getTheme();
        // ARGB hint colours: opaque light grey on dark themes, white at about 80% alpha (0xCC of
        // 0xFF) otherwise.
        searchEditText.setHintTextColor(theme.isDark() ? 0xFFCCCCCC : 0xCCFFFFFF);
        searchEditText.setTextColor(theme.getTextColor());
        searchEditText.setHint(StringRes.searchHint);
        RecyclerView recyclerView = (RecyclerView) this.findViewById(IdRes.recyclerView);
        adapter = new GroupAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Inflated against the RecyclerView without attaching so it gets proper layout params; the
        // adapter holds it as a header, which is why row clicks subtract one from the position.
        View headerView = this.getLayoutInflater().inflate(LayoutRes.createAlbumHeader, recyclerView, false);
        headerView.setOnClickListener(this::onCreateAlbumClick);
        adapter.setHasStableIds(false);
        adapter.setHeaderView(headerView);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
        // Until run posts its result, the list shows only the header.
        Executors.io().execute(this);
    }

    @Override
    public void onFinished(boolean isUndo) {
        // Reached when ImageActions reports completion, whatever isUndo is; the caller sees
        // RESULT_OK on request code 8.
        setResult(Activity.RESULT_OK);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2003 is the request code used by row clicks to ask for manage-storage access; once
        // all-files access is granted on API 30 or later, every row is rebound so isPrivateAlbum
        // is checked again.
        if (requestCode == 2003 && Build.VERSION.SDK_INT >= 30 && PermissionUtil.hasAllFilesAccess()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == IdRes.menuSearch) {
            if (viewFlipper != null) {
                // Leaving search clears the query, which through the watcher restores allGroups,
                // then shows the title and hides the keyboard; entering search focuses the field
                // and shows the keyboard.
                if (viewFlipper.getDisplayedChild() == 1) {
                    searchEditText.setText("");
                    viewFlipper.setDisplayedChild(0);
                    KeyboardUtil.hide(searchEditText, this);
                } else {
                    viewFlipper.setDisplayedChild(1);
                    searchEditText.requestFocus();
                    KeyboardUtil.show(searchEditText, this);
                }
                // Makes onPrepareOptionsMenu run again so the search icon matches the new mode.
                invalidateOptionsMenu();
            }
        }
        // Returns true for every item, so none reaches the base implementation.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each preparation so its icon follows the flipper state.
        menu.clear();
        Theme theme = ThemeManager.getInstance().getTheme();
        getMenuInflater().inflate(MenuRes.moveToAlbumMenu, menu);
        // A null flipper, before initViews, counts as child 0; the close icon is used only in
        // search mode and the menu's own icon is the fallback when that drawable cannot be loaded.
        int menuIcon = viewFlipper == null ? 0 : viewFlipper.getDisplayedChild();
        Drawable searchIcon = menuIcon == 0 ? null : ResourcesCompat.getDrawable(getResources(), DrawableRes.searchClose, null);
        if (menuIcon == 0 || searchIcon == null) {
            searchIcon = menu.findItem(IdRes.menuSearch).getIcon();
        }
        // Tints the chosen icon with the theme's text colour.
        searchIcon.setColorFilter(new LightingColorFilter(theme.getTextColor(), 1));
        menu.findItem(IdRes.menuSearch).setIcon(searchIcon);
        return true;
    }

    @Override
    public void run() {
        List<GroupEntity> groups = AlbumHelper.getPhotoAlbums(this);
        // Despite the name, this is the bucket id shared by the whole selection, or 0 when there
        // is none.
        int bucketHash = this.getSelectedMediaType();
        if (bucketHash != 0) {
            // both folder hashes refer to the same album, so compare against one of them
            if (bucketHash == MediaDatabase.secondFolderHash) {
                bucketHash = MediaDatabase.firstFolderHash;
            }
            int finalBucketHash = bucketHash;
            // Removes the album every selected item already lives in, so it is not offered as a
            // destination.
            CollectionUtils.removeIf(groups, groupEntity -> isSameBucket(finalBucketHash, (GroupEntity) groupEntity));
        }
        // The adapter and allGroups are only touched on the UI thread.
        this.runOnUiThread(() -> onGroupsLoaded(groups));
    }

    private int getSelectedMediaType() {
        // Examples: one item in bucket 5 gives 5; items in 5, 5, 5 give 5; items in 5 and 7 give
        // 0; null or empty gives 0, and 0 makes run keep every album.
        if (selectedImages != null && selectedImages.size() == 1) {
            return ((ImageEntity) selectedImages.get(0)).getBucketId();
        } else if (selectedImages == null || selectedImages.isEmpty()) {
            return 0;
        } else {
            int selectedBucketId = ((ImageEntity) selectedImages.get(0)).getBucketId();
            for (Object selectedImage : selectedImages) {
                if (selectedBucketId != ((ImageEntity) selectedImage).getBucketId()) {
                    return 0;
                }
            }
            return selectedBucketId;
        }
    }

    private void showCreateAlbumDialog() {
        BaseDialog inputDialog = new InputDialog(this, new InputCallback() {
            @Override
            public void onEditTextReady(EditText editText) {
                editText.setText(MediaUtils.getDefaultAlbumName(MoveToAlbumActivity.this));
                editText.setSelectAllOnFocus(true);
                KeyboardUtil.show(editText, MoveToAlbumActivity.this);
            }

            @Override
            public void onPathConfirmed(Dialog dialog, String inputValue) {
                // The dialog is dismissed before the name check, so a taken name needs the header
                // tapped again.
                dialog.dismiss();
                // A taken name shows a toast and leaves the selection untouched.
                if (AlbumHelper.isNameTaken(inputValue)) {
                    ToastUtil.show(MoveToAlbumActivity.this, StringRes.albumExists);
                    return;
                }
                dialog.dismiss();
                // The target exists only as an in-memory entity holding the typed path and the
                // bucket name derived from it; ImageActions receives it as the destination.
                GroupEntity groupEntity = new GroupEntity();
                groupEntity.setAlbumPath(inputValue);
                groupEntity.setBucketName(MediaUtils.getBucketName(inputValue));
                if (isCopy) {
                    ImageActions.copyToAlbum(MoveToAlbumActivity.this, selectedImages, groupEntity, MoveToAlbumActivity.this);
                } else {
                    ImageActions.moveToAlbum(MoveToAlbumActivity.this, selectedImages, groupEntity, MoveToAlbumActivity.this);
                }
            }
        });
        // A failure to show the dialog is printed and the screen stays open.
        try {
            inputDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCreateAlbumClick(View view) {
        showCreateAlbumDialog();
    }

    private static boolean isSameBucket(int bucketId, GroupEntity groupEntity) {
        return bucketId == groupEntity.getBucketId();
    }

    private void onGroupsLoaded(List<GroupEntity> groups) {
        MediaUtils.clearCache();
        updateGroups(groups);
    }

    private void updateGroups(List<GroupEntity> groups) {
        allGroups.clear();
        allGroups.addAll(groups);
        // Computed after each load, before rows are bound, because binding reads it.
        hasPrivateAlbum = AlbumHelper.noneHidden(selectedImages);
        adapter.replaceItems(groups);
    }

    class GroupAdapter extends HeaderAdapter {
        /**
         * Separate from allGroups so filtering changes only what is displayed.
         */
        final List items = new ArrayList();

        @Override
        protected int getDataCount() {
            return items.size();
        }

        @Override
        public void bindDataItem(ContentHolder contentHolder, int position, List payloads) {
            if (contentHolder instanceof GroupViewHolder) {
                GroupViewHolder groupViewHolder = (GroupViewHolder) contentHolder;
                GroupEntity item = (GroupEntity) items.get(position);

                // Rows judged private by PrivacyUtil are drawn at 30% opacity; the same check
                // blocks the click in onClick.
                boolean isHidden = PrivacyUtil.isPrivateAlbum(
                        MoveToAlbumActivity.this,
                        item.getAlbumPath(),
                        hasPrivateAlbum);
                groupViewHolder.itemView.setAlpha(isHidden ? 0.3f : 1.0f);

                // Pin icon and pin colour are shown or hidden together from isPin.
                groupViewHolder.pinIcon.setVisibility(item.isPin() ? View.VISIBLE : View.GONE);
                groupViewHolder.colorImageView.setVisibility(item.isPin() ? View.VISIBLE : View.GONE);
                groupViewHolder.nameText.setText(item.getBucketName());
                ImageLoader.display(MoveToAlbumActivity.this, item, groupViewHolder.thumbnailView);

                // The hidden icon needs all three: the config flag, a non-default album, and a
                // hidden path.
                boolean isHiddenFile = Config.showPrivateIcon
                        && !AlbumHelper.isDefaultAlbum(item)
                        && FileUtils.isHiddenFile(item.getPath());
                groupViewHolder.hiddenIcon.setVisibility(isHiddenFile ? View.VISIBLE : View.GONE);
                groupViewHolder.countText.setText(getString(
                        StringRes.photoCount,
                        item.getCount()));
            }
        }

        @Override
        public ContentHolder createDataHolder(ViewGroup parent, int viewType) {
            return new GroupViewHolder(getLayoutInflater().inflate(LayoutRes.albumItem,
                    parent, false));
        }

        /**
         * Copies the given list's elements and redraws every row, so later filtering never alters
         * allGroups.
         */
        public void replaceItems(List groups) {
            items.clear();
            items.addAll(groups);
            this.notifyDataSetChanged();
        }

        class GroupViewHolder extends ContentHolder implements View.OnClickListener {
            ImageView thumbnailView;
            ImageView pinIcon;
            ColorImageView colorImageView;
            ImageView hiddenIcon;
            public TextView nameText;
            public TextView countText;

            GroupViewHolder(View itemView) {
                super(itemView);
                thumbnailView = (ImageView) itemView.findViewById(IdRes.albumThumbnail);
                pinIcon = itemView.findViewById(IdRes.albumPin);
                colorImageView = itemView.findViewById(IdRes.albumPinColor);
                hiddenIcon = itemView.findViewById(IdRes.albumHidden);
                nameText = (TextView) itemView.findViewById(IdRes.albumName);
                countText = (TextView) itemView.findViewById(IdRes.albumCount);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // the first adapter position is taken by the create-album header
                int position = this.getAdapterPosition() - 1;
                // Indexes the current, possibly filtered, items, so it matches the row shown.
                GroupEntity groupEntity = (GroupEntity) items.get(position);
                if (PrivacyUtil.isPrivateAlbum(
                        MoveToAlbumActivity.this,
                        groupEntity.getAlbumPath(),
                        hasPrivateAlbum)) {
                    // On API 30 or later, tapping a private album asks for manage-storage access
                    // with request code 2003; on older versions nothing happens. Either way no
                    // copy or move starts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        PermissionUtil.requestManageStorage(
                                MoveToAlbumActivity.this,
                                2003);
                    }
                    return;
                }
                // Same branch as the create-album dialog; ImageActions calls onFinished when done.
                if (isCopy) {
                    ImageActions.copyToAlbum(MoveToAlbumActivity.this, selectedImages, groupEntity, MoveToAlbumActivity.this);
                } else {
                    ImageActions.moveToAlbum(MoveToAlbumActivity.this, selectedImages, groupEntity, MoveToAlbumActivity.this);
                }
            }
        }
    }
}
