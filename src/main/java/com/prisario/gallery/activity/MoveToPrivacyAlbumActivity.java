/*
 * Lets the user choose an existing album, or name a new one, as the destination for moving a batch
 * of images into a privacy album. The batch travels through TempStore under "move_list" from
 * start() and is fetched in initViews. The background run() scans media and builds the album list,
 * which goes back to the UI thread into allGroups and the adapter. A toolbar search field filters
 * allGroups by name as the text changes. Either destination path calls
 * ImageSetManager.moveToPrivacyAlbum, and on success posts PrivacyChangeEvent, sets RESULT_OK and
 * finishes.
 */
package com.prisario.gallery.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import app.gallery.adapter.HeaderAdapter;

import app.gallery.album.AlbumHelper;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.view.search.SpannableEditText;

import common.KeyboardUtil;
import common.ToastUtil;

import app.dialogs.InputCallback;
import app.dialogs.TextInputDialog;

import app.base.BaseDialog;

import event.CancelLockEvent;
import event.EventBus;
import event.LockPrivateEvent;
import event.PrivacyChangeEvent;

import executor.Executors;

import app.file.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import imageset.ImageSetManager;

import resource.Drawables;
import resources.Ids;
import resources.Layouts;
import resources.Menus;
import app.resources.Strings;

import skin.Skin;
import skin.SkinManager;

import theme.AppSkin;

import app.gallery.util.MediaUtils;
import app.gallery.util.TempStore;

import eventbus.Subscribe;

public class MoveToPrivacyAlbumActivity extends BaseGalleryActivity implements Runnable {
    private ViewFlipper flipper;

    private SpannableEditText searchEdit;
    /**
     * Any keyboard action only hides the keyboard and consumes the event by returning true;
     * filtering has already happened in searchWatcher as the user typed.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            KeyboardUtil.hideKeyboard(searchEdit, MoveToPrivacyAlbumActivity.this);
            return true;
        }
    };

    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Matching uses the keys from searchEdit.getSearchKeys(), not the raw text s, and is a
            // case-insensitive substring test. The break adds an album once even when several keys
            // match: with keys "cat" and "ca", the album "Cats" appears once. Non-empty text that
            // yields no keys leaves the list empty.
            if (s.length() > 0) {
                // keep every album whose name contains at least one of the search keys
                List<GroupEntity> filterList = new ArrayList<>();
                List<SearchKeyEntity> key = searchEdit.getSearchKeys();
                for (GroupEntity e : allGroups) {
                    for (SearchKeyEntity k : key) {
                        if (e.getBucketName().toLowerCase().contains(k.getKey().toLowerCase())) {
                            filterList.add(e);
                            break;
                        }
                    }
                }
                adapter.setItems(filterList);
            } else {
                // Emptying the field, including the clear in onOptionsItemSelected, restores the
                // full album list.
                adapter.setItems(allGroups);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private GroupAdapter adapter;
    /**
     * The full, unfiltered album list; the adapter holds only a filtered copy, so search and the
     * new-album name checks always read from here.
     */
    private final List<GroupEntity> allGroups = new ArrayList<>();

    /**
     * Replaced in initViews by the list fetched from TempStore; both move paths read it.
     */
    private List<ImageEntity> moveList = new ArrayList<>();

    /**
     * The list is handed over through TempStore instead of intent extras. Request code 8 lets the
     * caller see RESULT_OK in onActivityResult after a successful move.
     */
    public static void start(BaseActivity activity, List<ImageEntity> moveList) {
        Intent intent = new Intent(activity, MoveToPrivacyAlbumActivity.class);
        TempStore.put("move_list", moveList);
        activity.startActivityForResult(intent, 8);
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_move_to_privacy_album;
    }

    @Override
    protected boolean needsStatusTracking() {
        return true;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        toolbarHelper.setup(this, "");
        @SuppressLint("InflateParams") View headerView = getLayoutInflater().inflate(Layouts.toolbar_search_layout, null);
        // -1 is MATCH_PARENT for width and height, so the search header fills the toolbar.
        Toolbar.LayoutParams param = new Toolbar.LayoutParams(-1, -1);
        toolbarHelper.getToolbar().addView(headerView, param);
        flipper = headerView.findViewById(Ids.toolbar_flipper);
        TextView albumNameText = headerView.findViewById(Ids.toolbar_title);
        albumNameText.setText(Strings.move_to_album);
        searchEdit = headerView.findViewById(Ids.search_edit);
        searchEdit.setOnEditorActionListener(editorActionListener);
        searchEdit.addTextChangedListener(searchWatcher);
        AppSkin skin = (AppSkin) SkinManager.getInstance().getCurrentSkin();
        // On a light theme the hint is light grey; on a dark one it is translucent white.
        searchEdit.setHintTextColor(skin.isLightTheme() ? 0xFFCCCCCC : 0xCCFFFFFF);
        searchEdit.setTextColor(skin.getTextColor());
        searchEdit.setHint(Strings.search_album_hint);
        RecyclerView recyclerView = findViewById(Ids.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter = new GroupAdapter(this));
        // A null result means nothing was stored under "move_list", so the user is told and the
        // screen closes. Otherwise album loading runs on a background executor through run().
        moveList = (List<ImageEntity>) TempStore.fetch("move_list", true);
        if (moveList != null) {
            Executors.get().execute(this);
        } else {
            ToastUtil.showToast(this, Strings.no_items_to_move);
            finish();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        Skin skin = SkinManager.getInstance().getCurrentSkin();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(Menus.search_menu, menu);
        // flipper is null until initViews runs, and that case is treated like child 0, the title
        // view.
        int displayedChild = flipper == null ? 0 : flipper.getDisplayedChild();
        // while the search field is shown, the menu item shows a close icon instead of its own
        Drawable searchDrawable = displayedChild != 0 ? ResourcesCompat.getDrawable(getResources(), Drawables.ic_search_close, null) : null;
        // Falls back to the item's own search icon when the title is shown or the close drawable
        // cannot be loaded.
        if (displayedChild == 0 || searchDrawable == null) {
            searchDrawable = menu.findItem(Ids.menu_search).getIcon();
        }
        // Multiplies the icon's colours by the skin text colour (adding 1), so the icon follows
        // the current theme.
        searchDrawable.setColorFilter(new LightingColorFilter(skin.getTextColor(), 1));
        menu.findItem(Ids.menu_search).setIcon(searchDrawable);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == Ids.menu_search) {
            if (flipper != null) {
                // Child 1 is the search field. Closing it clears the text, so the watcher restores
                // the full list. invalidateOptionsMenu then makes onPrepareOptionsMenu swap the
                // icon.
                if (flipper.getDisplayedChild() == 1) {
                    searchEdit.setText("");
                    flipper.setDisplayedChild(0);
                    KeyboardUtil.hideKeyboard(searchEdit, MoveToPrivacyAlbumActivity.this);
                } else {
                    flipper.setDisplayedChild(1);
                    searchEdit.requestFocus();
                    KeyboardUtil.showKeyboard(searchEdit, MoveToPrivacyAlbumActivity.this);
                }
                invalidateOptionsMenu();
            }
            return true;
        }
        return true;
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent cancelLockEvent) {
        finish();
    }

    /**
     * A LockPrivateEvent brings up the lock screen over this activity, while a CancelLockEvent
     * closes it.
     */
    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        showLockScreen();
    }

    /**
     * Runs on the executor thread because the media scan and album building can be slow. The
     * result is posted to the UI thread because allGroups and the adapter are only touched there.
     */
    @Override
    public void run() {
        MediaUtils.scanMedia();
        List<GroupEntity> groups = AlbumHelper.buildAlbumsFromImages();
        runOnUiThread(() -> onGroupsLoaded(groups));
    }

    private void onGroupsLoaded(List<GroupEntity> groups) {
        setGroups(groups);
    }

    /**
     * Shows the whole list, so search text typed before loading finished is not reapplied until
     * the text changes again.
     */
    private void setGroups(List<GroupEntity> groups) {
        allGroups.clear();
        allGroups.addAll(groups);
        adapter.setItems(groups);
    }

    private void showNewAlbumDialog() {
        BaseDialog dialog = new TextInputDialog(this, 2, new InputCallback() {
            @Override
            public void onEditTextReady(EditText editText) {
                // The suggested name is built from allGroups and fully selected on focus, so
                // typing replaces it.
                editText.setText(AlbumHelper.generateNewAlbumName(MoveToPrivacyAlbumActivity.this, allGroups));
                editText.setSelectAllOnFocus(true);
                editText.setHint(Strings.album_name_hint);
                KeyboardUtil.showKeyboard(editText, MoveToPrivacyAlbumActivity.this);
            }

            @Override
            public void onPathConfirmed(Dialog dialog, String text) {
                // The name is trimmed before the checks. An empty name or one already in allGroups
                // shows a toast and leaves the dialog open. Only a valid name dismisses it and
                // attempts the move, and the album is registered with addPrivacyAlbum only after
                // the move succeeds. Example: with 3 items the toast uses items_moved with 3; with
                // 1 it uses item_moved.
                String newAlbumName = text.trim();
                if (TextUtils.isEmpty(newAlbumName)) {
                    ToastUtil.showToast(MoveToPrivacyAlbumActivity.this, Strings.album_name_hint);
                } else if (AlbumHelper.containsBucketName(newAlbumName, allGroups)) {
                    ToastUtil.showToast(MoveToPrivacyAlbumActivity.this, Strings.album_name_exists);
                } else {
                    dialog.dismiss();
                    if (ImageSetManager.getInstance().moveToPrivacyAlbum(moveList, newAlbumName)) {
                        ImageSetManager.getInstance().addPrivacyAlbum(newAlbumName);
                        boolean multi = moveList.size() > 1;
                        ToastUtil.showTextToast(MoveToPrivacyAlbumActivity.this, getString(multi ? Strings.items_moved : Strings.item_moved, moveList.size()));
                        EventBus.getDefault().post(new PrivacyChangeEvent());
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast(MoveToPrivacyAlbumActivity.this, Strings.move_failed);
                    }
                }
            }
        });
        // A failure while showing the dialog is printed instead of crashing the activity.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row 0 is the "new album" header; rows 1..n map to items at index row - 1. Example: with
     * albums A and B, row 2 shows B.
     */
    class GroupAdapter extends HeaderAdapter {
        private final List<GroupEntity> items = new ArrayList<>();
        private final BaseGalleryActivity activity;

        GroupAdapter(BaseGalleryActivity activity) {
            this.activity = activity;
        }

        public void setItems(List<GroupEntity> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getDataCount() {
            return items.size();
        }

        // one extra row for the "new album" header at position 0
        @Override
        public int getItemCount() {
            // Example: three albums give four rows.
            return items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public long getItemId(int position) {
            // Row positions double as stable ids.
            return position;
        }

        @Override
        public void bindDataItem(ContentHolder contentHolder, int dataPos, List payloads) {
            // dataPos 0 is the header, whose label is set once in its constructor, so only album
            // rows are bound here.
            if (dataPos > 0) {
                GroupViewHolder groupViewHolder = (GroupViewHolder) contentHolder;
                GroupEntity group = items.get(dataPos - 1);
                groupViewHolder.itemView.setAlpha(1F);
                groupViewHolder.nameText.setText(group.getBucketName());
                ImageLoader.loadThumbnail(activity, group, groupViewHolder.thumbnail);
                groupViewHolder.countText.setText(activity.getString(Strings.album_item_count, group.getCount()));
            }
        }

        @Override
        public ContentHolder createDataHolder(ViewGroup parent, int viewType) {
            // viewType 0 comes from getItemViewType for position 0 only.
            if (viewType == 0) {
                return new HeaderViewHolder(LayoutInflater.from(activity).inflate(Layouts.item_new_album, parent, false));
            }
            return new GroupViewHolder(LayoutInflater.from(activity).inflate(Layouts.item_album, parent, false));
        }

        class HeaderViewHolder extends ContentHolder implements View.OnClickListener {
            HeaderViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                TextView nameText = itemView.findViewById(Ids.album_name);
                nameText.setText(Strings.new_album);
            }

            @Override
            public void onClick(View v) {
                showNewAlbumDialog();
            }
        }

        class GroupViewHolder extends ContentHolder implements View.OnClickListener {
            private final ImageView thumbnail;
            private final TextView nameText;
            private final TextView countText;

            GroupViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(Ids.album_thumb);
                nameText = itemView.findViewById(Ids.album_name);
                countText = itemView.findViewById(Ids.album_count);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Subtracting 1 turns the row position into an index in the filtered items. The
                // album already exists, so unlike the new-album path nothing is registered with
                // addPrivacyAlbum. On failure the screen stays open so the user can try another
                // album.
                String albumName = items.get(getAdapterPosition() - 1).getBucketName();
                if (ImageSetManager.getInstance().moveToPrivacyAlbum(moveList, albumName)) {
                    boolean multi = moveList.size() > 1;
                    ToastUtil.showTextToast(MoveToPrivacyAlbumActivity.this, getString(multi ? Strings.items_moved : Strings.item_moved, moveList.size()));
                    EventBus.getDefault().post(new PrivacyChangeEvent());
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast(MoveToPrivacyAlbumActivity.this, Strings.move_failed);
                }
            }
        }
    }
}
