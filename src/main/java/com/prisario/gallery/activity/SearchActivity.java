/*
 * Runs the gallery search screen. A search view in the toolbar collects search keys. Until a query
 * exists, a hint panel shows suggested album and photo groups and the search history; getExtraData
 * gathers these and onExtraDataChanged displays them. performSearch queries MediaDatabase for
 * images, bucket groups and label groups, works out further keys to suggest, and hands everything
 * to the UI thread through updateResults. One AlbumGroupAdapter holds the results and exposes
 * photo, album and group selectors. Each selector's listener updates the shared title and select
 * button and, through animateSearchMode, switches between the photo select bar and the album
 * action bar.
 */
package com.prisario.gallery.activity;

import app.gallery.adapter.AlbumGroupAdapter;
import app.gallery.adapter.HorizontalAlbumAdapter;
import app.gallery.adapter.SearchKeyAdapter;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.ConfirmDialog;
import app.dialogs.InputCallback;
import app.dialogs.TextInputDialog;

import app.gallery.album.AlbumHelper;
import app.gallery.album.ImageSelectionManager;
import app.gallery.album.ProgressHelper;
import app.gallery.album.SelectionManager;

import app.gallery.album2.MediaDatabase;

import app.gallery.util.Config;
import app.gallery.util.ImageActions;
import app.gallery.util.ViewUtils;

import app.resources.DimenRes;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.resources.ViewIds;

import app.base.BaseDialog;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.search.SearchView;

import event.AlbumDataEvent;
import event.ColumnsChangeEvent;
import event.DataChangeEvent;
import event.EventBus;
import event.EventFactory;
import event.GridColumnsEvent;
import event.ImageDataEvent;
import event.SaveSearchTextEvent;
import event.SDLogoChangeEvent;

import common.CollectionUtils;
import util.DensityUtil;
import common.KeyboardUtil;
import common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import menu.PopupMenuItem;

import eventbus.Subscribe;

/**
 * Registers itself as the listener for key chip taps, for search view events (submit, clear,
 * perform search) and for the progress helper.
 */
public class SearchActivity extends BasePreviewActivity implements SearchKeyAdapter.SearchKeyListener, SearchView.SearchViewListener, ProgressHelper.ProgressCallback {
    private ConstraintLayout keywordLayout;
    private GalleryRecyclerView albumRecycler;
    private HorizontalAlbumAdapter albumAdapter;
    private GalleryRecyclerView photoRecycler;
    private HorizontalAlbumAdapter photoAdapter;
    private GalleryRecyclerView imageRecycler;
    /**
     * Single adapter behind the result grid; its three selectors feed the three selection
     * listeners declared below.
     */
    private AlbumGroupAdapter searchAdapter;
    private FlexboxLayout historyLayout;
    private ProgressHelper progressHelper;
    private SearchView searchView;
    private GalleryRecyclerView keyRecycler;
    private SearchKeyAdapter keyAdapter;

    /**
     * searchHintView and resultsView are always toggled as a pair, so exactly one of the hint
     * panel and the results panel is visible.
     */
    private View searchHintView;
    private View resultsView;
    private Group albumGroup;
    private Group photoGroup;
    private Group historyGroup;
    private ViewGroup actionBar;
    private ViewGroup selectBar;
    private SlidingSelectLayout selectLayout;
    /**
     * True when the hint panel has album or photo suggestions; history alone does not count.
     * Starts true and is recomputed in onExtraDataChanged; onBackPressed reads it to decide
     * whether back returns to the hint panel.
     */
    private boolean hasSuggestions = true;

    /**
     * Listener for the adapter's group selector. In group mode rename stays disabled whatever the
     * count, and open is enabled only for zero or one selected group.
     */
    private final SelectionManager.SelectionListener groupSelectListener = new SelectionManager.SelectionListener() {

        @Override
        public void onSelectionCountChanged(int selectCount) {
            // All three selectors share titleView and selectButton, so this listener writes to
            // them only while group select mode is active.
            if (searchAdapter.getGroupSelectorPublic().isSelectMode()) {

                titleView.setText(getString(StringIds.selected_count, selectCount));
                selectButton.setSelected(selectCount == searchAdapter.getGroupCount());
                // A disabled control is also dimmed to 0.3 alpha; enabled controls are restored to
                // full alpha.
                actionBar.findViewById(ViewIds.album_select_rename).setEnabled(false);
                actionBar.findViewById(ViewIds.album_select_rename).setAlpha(0.3f);

                // Open acts on one item: a count of 2 disables it, while 1 or 0 enables it. With
                // 0, a tap shows the select_none toast in onClick.
                if (selectCount > 1) {
                    actionBar.findViewById(ViewIds.album_select_open).setEnabled(false);
                    actionBar.findViewById(ViewIds.album_select_open).setAlpha(0.3f);
                } else {
                    actionBar.findViewById(ViewIds.album_select_open).setEnabled(true);
                    actionBar.findViewById(ViewIds.album_select_open).setAlpha(1f);
                }
            }
        }

        @Override
        public void onSelectModeChanged(boolean selectEnable) {
            animateSearchMode(selectEnable);
        }
    };
    /**
     * Listener attached to the adapter's album selector, despite its name. It dims rename and open
     * for multi-selection and blocks rename for a fixed album.
     */
    private final SelectionManager.SelectionListener photoSelectListener = new SelectionManager.SelectionListener() {

        @Override
        public void onSelectionCountChanged(int selectCount) {
            if (searchAdapter.getAlbumSelectorPublic().isSelectMode()) {

                titleView.setText(getString(StringIds.selected_count, selectCount));
                // The count > 0 guard keeps the button from showing "all selected" when the album
                // list is empty and nothing is selected.
                selectButton.setSelected(selectCount > 0 && selectCount == searchAdapter.getAlbumCount());

                if (selectCount > 1) {
                    actionBar.findViewById(ViewIds.album_select_rename).setEnabled(false);
                    actionBar.findViewById(ViewIds.album_select_rename).setAlpha(0.3f);
                    actionBar.findViewById(ViewIds.album_select_open).setEnabled(false);
                    actionBar.findViewById(ViewIds.album_select_open).setAlpha(0.3f);
                } else {
                    // Rename is blocked only when exactly one album is selected and
                    // AlbumHelper.isFixedAlbum reports it. With zero selected, rename stays
                    // enabled and onClick answers with the select_none toast.
                    boolean hideEnable = (selectCount == 1 && AlbumHelper.isFixedAlbum((GroupEntity) searchAdapter.getAlbumSelectorPublic().getSelected().get(0)));
                    if (hideEnable) {
                        actionBar.findViewById(ViewIds.album_select_rename).setEnabled(false);
                        actionBar.findViewById(ViewIds.album_select_rename).setAlpha(0.3f);
                    } else {
                        actionBar.findViewById(ViewIds.album_select_rename).setEnabled(true);
                        actionBar.findViewById(ViewIds.album_select_rename).setAlpha(1f);
                    }
                    actionBar.findViewById(ViewIds.album_select_open).setEnabled(true);
                    actionBar.findViewById(ViewIds.album_select_open).setAlpha(1f);
                }
            }
        }

        @Override
        public void onSelectModeChanged(boolean selectEnable) {
            animateSearchMode(selectEnable);
        }
    };
    /**
     * Listener for the photo selector. Besides updating the count, it copies the selector's hide
     * mode into the inherited hideMode field on every count change.
     */
    private final ImageSelectionManager.SelectionObserverCallback imageSelectListener = new ImageSelectionManager.SelectionObserverCallback() {

        @Override
        public void onSelectionCountChanged(int selectCount) {
            titleView.setText(getString(StringIds.selected_count, selectCount));
            selectButton.setSelected(selectCount > 0 && selectCount == searchAdapter.getPhotoCount());
            hideMode = searchAdapter.getPhotoSelectorPublic().isHideMode();
        }

        @Override
        public void onSelectionCleared() {
            // Clearing a photo selection can touch any cell, so the whole adapter is redrawn
            // rather than single items.
            searchAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSelectModeChanged(boolean selectEnable) {
            animateSearchMode(selectEnable);
        }
    };

    /**
     * Shared by all three listeners whenever a select mode starts or ends. While selecting, key
     * chip highlighting is turned off, the flipper shows child 1 and the top layout animates in;
     * leaving select mode shows child 0 and plays the hide animation. The count display is reset
     * to 0 in both directions.
     */
    private void animateSearchMode(boolean selectEnable) {
        if (keyAdapter != null) {
            keyAdapter.setHighlightEnabled(!selectEnable);
        }
        if (selectEnable) {
            viewFlipper.setDisplayedChild(1);
            // clearAnimation stops a running show or hide animation so the new one starts cleanly.
            topLayout.clearAnimation();
            // Only the photo selector decides the bar. Album and group select modes both use
            // actionBar, while photo mode uses selectBar.
            if (searchAdapter.getPhotoSelectorPublic().isSelectMode()) {
                selectBar.setVisibility(View.VISIBLE);
                actionBar.setVisibility(View.GONE);
            } else {
                actionBar.setVisibility(View.VISIBLE);
                selectBar.setVisibility(View.GONE);
            }
            topLayout.setVisibility(View.VISIBLE);
            topLayout.startAnimation(showAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            topLayout.clearAnimation();
            topLayout.startAnimation(hideAnimation);
        }
        resetSelectionCount();
        // The keyboard is hidden only when entering select mode, so that it does not cover the
        // selection bars.
        if (selectEnable) {
            ViewUtils.hideKeyboard(this);
        }
    }

    // Posts the fetched images that are not already listed in the search results.
    private void postUnfilteredImages(List fetchedImages) {
        // Membership is tested with contains, so item equality decides what counts as already
        // listed. Example: fetched [a, b, c] with [a] already listed posts [b, c]. An empty list
        // is still posted.
        List unfiltered = new ArrayList();
        List existing = searchAdapter.getPhotoList();
        for (Object item : fetchedImages) {
            if (!existing.contains(item)) {
                unfiltered.add(item);
            }
        }
        EventBus.getInstance().post(EventFactory.create(unfiltered));
    }

    /**
     * Must run after findViews, because it uses the recyclers found there. The selectors are
     * reached through searchAdapter, so listeners are attached only after the adapter is built and
     * bound to the sliding select layout. setupLayoutManagers comes last because its span lookup
     * reads searchAdapter.
     */
    private void initAdapters() {
        startLoad(null);
        searchView.setListener(this);

        albumAdapter = new HorizontalAlbumAdapter(this);
        albumAdapter.setHasStableIds(false);
        albumRecycler.setHasFixedSize(false);
        // Both horizontal suggestion rows use a 2 dp gap converted to pixels for the current
        // density.
        albumRecycler.addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dp2px(this, 2)));
        albumRecycler.setAdapter(albumAdapter);

        photoAdapter = new HorizontalAlbumAdapter(this);
        photoAdapter.setHasStableIds(false);
        photoRecycler.setHasFixedSize(false);
        photoRecycler.addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dp2px(this, 2)));
        photoRecycler.setAdapter(photoAdapter);

        keyAdapter = new SearchKeyAdapter(this, this);
        keyRecycler.setAdapter(keyAdapter);

        searchAdapter = new AlbumGroupAdapter(this, new GroupEntity(9, null));
        searchAdapter.bind(selectLayout, imageRecycler);
        imageRecycler.setAdapter(searchAdapter);

        searchAdapter.getPhotoSelectorPublic().setListener(imageSelectListener);
        searchAdapter.getAlbumSelectorPublic().setSelectionListener(photoSelectListener);
        searchAdapter.getGroupSelectorPublic().setSelectionListener(groupSelectListener);

        setupLayoutManagers();
    }

    /**
     * Rebuilt on column events and configuration changes. The grid span count is imageColumns
     * times albumColumns, so both column counts divide it evenly. Example: 4 image columns and 3
     * album columns give 12 spans; a header takes all 12, an album or group cell takes 12 / 3 = 4
     * (three per row) and an image takes 12 / 4 = 3 (four per row).
     */
    private void setupLayoutManagers() {
        LinearLayoutManager albumLayout = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        albumRecycler.setLayoutManager(albumLayout);
        LinearLayoutManager photoLayout = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        photoRecycler.setLayoutManager(photoLayout);
        keyRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, Config.imageColumns * Config.albumColumns);
        imageRecycler.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (searchAdapter.isHeaderPosition(position)) {
                    return gridLayoutManager.getSpanCount();
                }
                if (searchAdapter.isAlbumItem(position) || searchAdapter.isGroupItem(position)) {
                    return gridLayoutManager.getSpanCount() / Config.albumColumns;
                }
                return gridLayoutManager.getSpanCount() / Config.imageColumns;
            }
        });
        // A new layout manager changes span sizes, so every cell is rebound.
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * The search view is built in code and added to the toolbar at full width (-1 is
     * MATCH_PARENT), with the configured height and a 16 dp end margin. The history clear button
     * is routed to onClick, and the result grid gets an empty view that appears when it has no
     * items.
     */
    private void findViews() {
        searchView = new SearchView(this);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(-1, (int) getResources().getDimension(DimenRes.search_view_height));
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMarginEnd(DensityUtil.dp2px(this, 16));
        toolbar.addCustomView(searchView, params);
        searchHintView = findViewById(ViewIds.search_hint_layout);
        resultsView = findViewById(ViewIds.search_result_layout);
        keywordLayout = findViewById(ViewIds.search_hint_content);
        albumGroup = findViewById(ViewIds.album_group);
        photoGroup = findViewById(ViewIds.photo_group);
        historyGroup = findViewById(ViewIds.history_group);
        findViewById(ViewIds.history_clear).setOnClickListener(this);
        albumRecycler = findViewById(ViewIds.album_recycler);
        photoRecycler = findViewById(ViewIds.photo_recycler);
        historyLayout = findViewById(ViewIds.history_flexbox);
        keyRecycler = findViewById(ViewIds.search_key_recycler);
        selectLayout = findViewById(ViewIds.sliding_select_layout);
        imageRecycler = findViewById(ViewIds.search_result_recycler);

        View emptyView = findViewById(ViewIds.empty_view);
        ViewUtils.setupEmptyView(emptyView, new GroupEntity(9, getString(StringIds.search_title)));
        imageRecycler.setEmptyView(emptyView);
        imageRecycler.addItemDecoration(new GridSpacingItemDecoration(2));
    }

    private void restoreSearchKeys(List keys) {
        searchView.setSearchKeys(keys);
    }

    /**
     * Persists an empty history, clears the chips and hides the history group. Used as the confirm
     * action of the clear history dialog.
     */
    private void clearSearchHistory(View view) {
        List historyList = new ArrayList();
        AlbumHelper.saveSearchHistory(historyList);
        showHistoryItems(historyList);
        historyGroup.setVisibility(View.GONE);
    }

    /**
     * Removes the old chips first so repeated calls never duplicate them. Chips follow list order,
     * and onSearchSubmit puts the newest keyword at index 0. Each chip is inflated without a
     * parent, added to the flexbox, and given a listener that holds its own keyword.
     */
    private void showHistoryItems(List searchHistory) {
        historyLayout.removeAllViews();
        for (int i = 0; i < searchHistory.size(); i++) {
            String item = (String) searchHistory.get(i);
            View tag = getLayoutInflater().inflate(LayoutRes.item_search_history, null);
            ((TextView) tag.findViewById(ViewIds.history_text)).setText(item);
            tag.setOnClickListener(new HistoryClickListener((String) searchHistory.get(i)));
            historyLayout.addView(tag);
        }
    }

    /**
     * Puts the title back to a count of 0 and clears the "all selected" state. Used each time a
     * select mode starts or ends.
     */
    private void resetSelectionCount() {
        titleView.setText(getString(StringIds.selected_count, 0));
        selectButton.setSelected(false);
    }

    /**
     * Callback for the copy dialog; refreshList runs only when the dialog reports a change, and it
     * ends every active select mode.
     */
    private void refreshIfChanged(boolean changed) {
        if (changed) {
            refreshList();
        }
    }

    /**
     * Matches on the keyword string rather than entity equality, and stops at the first hit.
     * Example: items "beach" and "dog" with target "dog" returns true.
     */
    private static boolean hasSameKeyword(List items, SearchKeyEntity target) {
        boolean exists = false;
        for (Object element : items) {
            SearchKeyEntity item = (SearchKeyEntity) element;
            if (item.getKeyword().equals(target.getKeyword())) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Applies the results and then finishes the progress indicator, so progress stays visible
     * until the UI has the data.
     */
    private void updateResults(List data, List albums, List weekData, List searchKeys) {
        applyResults(data, albums, weekData, searchKeys);
        progressHelper.finish();
    }

    /**
     * Always switches to the results panel. The suggestion key row is hidden when there are no
     * keys to suggest (null or empty).
     */
    private void applyResults(List data, List albums, List weekData, List searchKeys) {
        searchHintView.setVisibility(View.GONE);
        resultsView.setVisibility(View.VISIBLE);
        if (searchKeys == null || searchKeys.isEmpty()) {
            keyRecycler.setVisibility(View.GONE);
        } else {
            keyRecycler.setVisibility(View.VISIBLE);
            keyAdapter.setKeys(searchKeys);
        }
        searchAdapter.setData(data, albums, weekData);
    }

    /**
     * A key already in the query is ignored (contains uses equals). Otherwise the text typed so
     * far goes to history first, then the key joins the query; empty input is skipped inside
     * onSearchSubmit.
     */
    @Override
    public void onKeyClick(SearchKeyEntity searchKey) {
        ViewUtils.hideKeyboard(this);
        if (searchView.getSearchKeys().contains(searchKey)) {
            return;
        }
        onSearchSubmit(searchView.getInputText());
        searchView.addSearchKey(searchKey);
    }

    /**
     * findViews must run before initAdapters. Keys saved under "search_key_list" are restored
     * through post, so restoration runs after the current initialization pass rather than inside
     * it.
     */
    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        findViews();
        initAdapters();
        if (savedInstanceState != null) {
            List keys = savedInstanceState.getParcelableArrayList("search_key_list");
            if (keys != null && !keys.isEmpty()) {
                searchView.post(() -> restoreSearchKeys(keys));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_search;
    }

    @Override
    public void onImageEntityUpdated(ImageEntity entity) {
        // Does nothing until the views and adapter exist.
        if (searchAdapter == null || imageRecycler == null) return;
        int position = searchAdapter.getPhotoPosition(entity);
        // previewPosition is set even when the photo is not found (a negative position); scrolling
        // happens only for a real position.
        previewPosition = position;
        if (position >= 0) {
            imageRecycler.scrollToPosition(position);
        }
    }

    /**
     * Creates the helper on first use and reuses it afterwards; start is called on each request.
     */
    @Override
    public void showProgress() {
        if (progressHelper == null) {
            progressHelper = new ProgressHelper(this);
        }
        progressHelper.start();
    }

    /**
     * Receives the SearchState built by getExtraData. Each section hides when its list is empty.
     * The hint panel is shown only when there are suggestions and the query has no keys. Example:
     * no albums, no photos and history ["cat"] gives hasSuggestions false, so the results panel
     * shows even without keys.
     */
    @Override
    protected void onExtraDataChanged(Object state) {
        SearchState searchState = (SearchState) state;
        hasSuggestions = !searchState.albums.isEmpty() || !searchState.photos.isEmpty();

        if (searchState.albums.isEmpty()) {
            albumGroup.setVisibility(View.GONE);
        } else {
            albumGroup.setVisibility(View.VISIBLE);
            albumAdapter.setGroups(searchState.albums);
        }

        if (searchState.photos.isEmpty()) {
            photoGroup.setVisibility(View.GONE);
        } else {
            photoGroup.setVisibility(View.VISIBLE);
            photoAdapter.setGroups(searchState.photos);
        }

        if (searchState.searchHistory.isEmpty()) {
            historyGroup.setVisibility(View.GONE);
        } else {
            historyGroup.setVisibility(View.VISIBLE);
            showHistoryItems(searchState.searchHistory);
        }

        boolean showHint = hasSuggestions && searchView.getSearchKeys().isEmpty();
        if (showHint) {
            searchHintView.setVisibility(View.VISIBLE);
            resultsView.setVisibility(View.GONE);
        } else {
            searchHintView.setVisibility(View.GONE);
            resultsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gathers the suggestion groups and the saved history into a SearchState; onExtraDataChanged
     * casts the returned object back to that type.
     */
    @Override
    protected Object getExtraData() {
        SearchState state = new SearchState();
        state.albums = MediaDatabase.getInstance().getAlbumGroups(this);
        state.photos = MediaDatabase.getInstance().getPhotoGroups(this);
        state.searchHistory = AlbumHelper.getSearchHistory();
        return state;
    }

    /**
     * Hands ShareActivity the full photo list together with the photo selector, which holds the
     * current selection.
     */
    @Override
    protected void onBatchAction() {
        ShareActivity.start(this, searchAdapter.getPhotoList(), searchAdapter.getPhotoSelectorPublic());
    }

    /**
     * All three selectors are checked separately, so every active select mode is cleared, not just
     * the first one found.
     */
    @Override
    protected void refreshList() {
        if (searchAdapter.getPhotoSelectorPublic().isSelectMode()) {
            searchAdapter.clearPhotoSelection();
        }
        if (searchAdapter.getAlbumSelectorPublic().isSelectMode()) {
            searchAdapter.clearAlbumSelection();
        }
        if (searchAdapter.getGroupSelectorPublic().isSelectMode()) {
            searchAdapter.clearGroupSelection();
        }
    }

    /**
     * Uses else-if, so at most one of the photo and album selections is cleared and group
     * selection is left as is. The photo results are then dropped and the hint panel returns.
     */
    @Override
    public void onSearchCleared() {
        if (searchAdapter.getPhotoSelectorPublic().isSelectMode()) {
            searchAdapter.clearPhotoSelection();
        } else if (searchAdapter.getAlbumSelectorPublic().isSelectMode()) {
            searchAdapter.clearAlbumSelection();
        }
        searchAdapter.clearPhotos();
        searchHintView.setVisibility(View.VISIBLE);
        resultsView.setVisibility(View.GONE);
    }

    /**
     * Moves the keyword to the front of the history, and empty input is ignored. A new keyword
     * also makes the history group visible and refreshes its layout against keywordLayout.
     * Example: history [b, a] with "a" becomes [a, b], and "c" gives [c, b, a]; this method does
     * not trim the list.
     */
    @Override
    public void onSearchSubmit(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        List historyList = AlbumHelper.getSearchHistory();
        if (!historyList.contains(keyword)) {
            historyGroup.setVisibility(View.VISIBLE);
            historyGroup.updatePreLayout(keywordLayout);
        } else {
            if (!historyList.contains(keyword)) return;
            // keyword is a String, so this resolves to remove(Object) and drops the earlier copy,
            // not an index.
            historyList.remove(keyword);
        }
        historyList.add(0, keyword);
        AlbumHelper.saveSearchHistory(historyList);
        showHistoryItems(historyList);
    }

    @Override
    protected void setSelectMode(boolean enable) {
        // Selects or deselects every item through the adapter.
        searchAdapter.setAllSelected(enable);
    }

    @Override
    public View getBottomLayout() {
        return findViewById(ViewIds.sliding_select_layout);
    }

    /**
     * Each query reads the current search keys. Images, sorted bucket groups and label groups are
     * fetched; the label groups become the adapter's third list. Keys found in the images are
     * offered as suggestions once those already in the query are removed by keyword. Only
     * updateResults is sent to the UI thread.
     */
    @Override
    public void performSearch() {
        List searchKeys = searchView.getSearchKeys();
        List searchImages = MediaDatabase.getInstance().searchImages(searchKeys);
        List searchGroups = MediaDatabase.getInstance().getBucketGroupsBySearch(searchKeys);
        AlbumHelper.sortGroups(searchGroups);
        List weekGroups = MediaDatabase.getInstance().getLabelGroups(searchKeys);
        List uniqueKeys = AlbumHelper.collectSearchKeys(searchImages);
        // Suggest only keys that are not already part of the query.
        CollectionUtils.removeIf(uniqueKeys, searchKey -> hasSameKeyword(searchKeys, (SearchKeyEntity) searchKey));

        // While the preview is open, images the adapter does not yet list are posted on the event
        // bus. The comparison uses the adapter's list from before updateResults replaces it.
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            postUnfilteredImages(searchImages);
        }

        runOnUiThread(() -> updateResults(searchImages, searchGroups, weekGroups, uniqueKeys));
    }

    /**
     * Sets up both selection bars. On the photo bar, edit and collage are hidden and share,
     * delete, copy and more go to onClick. On the album bar, open is shown, more is hidden and the
     * other actions go to onClick.
     */
    @Override
    protected void initViews() {
        selectBar = findViewById(ViewIds.photo_select_bar);
        selectBar.findViewById(ViewIds.photo_select_share).setOnClickListener(this);
        selectBar.findViewById(ViewIds.photo_select_edit).setVisibility(View.GONE);
        selectBar.findViewById(ViewIds.photo_select_collage).setVisibility(View.GONE);
        selectBar.findViewById(ViewIds.photo_select_delete).setOnClickListener(this);
        selectBar.findViewById(ViewIds.photo_select_copy).setOnClickListener(this);
        selectBar.findViewById(ViewIds.photo_select_more).setOnClickListener(this);
        actionBar = findViewById(ViewIds.album_select_bar);
        actionBar.findViewById(ViewIds.album_select_delete).setOnClickListener(this);
        actionBar.findViewById(ViewIds.album_select_copy).setOnClickListener(this);
        actionBar.findViewById(ViewIds.album_select_rename).setOnClickListener(this);
        actionBar.findViewById(ViewIds.album_select_open).setOnClickListener(this);
        actionBar.findViewById(ViewIds.album_select_open).setVisibility(View.VISIBLE);
        actionBar.findViewById(ViewIds.album_select_more).setVisibility(View.GONE);
    }

    /**
     * The field is prefilled with the bucket name, selected on focus, and the keyboard is raised.
     * A name that is blank after trimming gets a toast and the dialog stays open. Otherwise the
     * dialog closes whether or not addToGroupAsync starts work; only when it returns true is the
     * album selection cleared and progress shown.
     */
    public void showRenameDialog(GroupEntity album) {
        BaseDialog dialog = new TextInputDialog(this, 1, new InputCallback() {
            @Override
            public void onEditTextReady(EditText editText) {
                editText.setText(album.getBucketName());
                editText.setSelectAllOnFocus(true);
                KeyboardUtil.showKeyboard(editText, SearchActivity.this);
            }

            @Override
            public void onPathConfirmed(Dialog d, String inputText) {
                if (TextUtils.isEmpty(inputText.trim())) {
                    ToastUtil.show(SearchActivity.this, StringIds.name_empty);
                } else {
                    if (ImageActions.addToGroupAsync(album, inputText)) {
                        searchAdapter.clearAlbumSelection();
                        showProgress();
                    }
                    d.dismiss();
                }
            }
        });
        // An exception from show is printed and swallowed, so the activity keeps running without
        // the dialog.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected List getSelectedItems2() {
        // Returns a new list, so callers can change it without touching the selector's own list.
        return new ArrayList(searchAdapter.getPhotoSelectorPublic().getItems());
    }

    @Override
    protected boolean needsStatusTracking() {
        return true;
    }

    /**
     * Builds the overflow menu for the photo selection, in order: copy, move, rotate when no video
     * is selected, hide or unhide by hide mode, set as only for a single non-GIF, favorite or
     * unfavorite, then details. Example: two photos, no video, normal mode, one not a favorite
     * gives copy, move, rotate, hide, favorite, details.
     */
    @Override
    public List getSelectedItems() {
        List<ImageEntity> selectedImages = searchAdapter.getPhotoSelectorPublic().getItems();
        List menuItems = new ArrayList();
        menuItems.add(PopupMenuItem.create(StringIds.copy_to));
        menuItems.add(PopupMenuItem.create(StringIds.move_to));
        if (!AlbumHelper.containsVideo(selectedImages)) {
            menuItems.add(PopupMenuItem.create(StringIds.rotate));
        }
        menuItems.add(PopupMenuItem.create(searchAdapter.getPhotoSelectorPublic().isHideMode() ? StringIds.unhide : StringIds.hide));
        if (selectedImages.size() == 1 && !AlbumHelper.containsGif(selectedImages)) {
            menuItems.add(PopupMenuItem.create(StringIds.set_as));
        }
        menuItems.add(PopupMenuItem.create(AlbumHelper.isAllFavorite(selectedImages) ? StringIds.unfavorite : StringIds.favorite));
        menuItems.add(PopupMenuItem.create(StringIds.details));
        return menuItems;
    }

    /**
     * Column count changes, from either event type, rebuild the grid's layout managers and span
     * sizes.
     */
    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        setupLayoutManagers();
    }

    /**
     * Each data change event reloads the suggestions. Progress is shown only when a query with
     * keys is active.
     */
    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        startLoad(null);
        if (!searchView.getSearchKeys().isEmpty()) {
            showProgress();
        }
    }

    @Subscribe
    public void onSDLogoChange(SDLogoChangeEvent event) {
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The event can arrive before the search view exists; once it does, the current input is
     * recorded in history.
     */
    @Subscribe
    public void onSaveSearchText(SaveSearchTextEvent event) {
        if (searchView == null) return;
        onSearchSubmit(searchView.getInputText());
    }

    @Subscribe
    public void onColumnsChange(GridColumnsEvent event) {
        setupLayoutManagers();
    }

    @Subscribe
    public void onDataChange(ImageDataEvent event) {
        startLoad(null);
        if (!searchView.getSearchKeys().isEmpty()) {
            showProgress();
        }
    }

    @Subscribe
    public void onDataChange(AlbumDataEvent event) {
        startLoad(null);
        if (!searchView.getSearchKeys().isEmpty()) {
            showProgress();
        }
    }

    /**
     * Back is handled in priority order: the preview, then an active photo, album or group
     * selection, then a return from results to the hint panel (clearing the typed text and photo
     * results) when suggestions exist. Only when none applies does the activity close.
     */
    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.handleBack()) return;
        if (searchAdapter.getPhotoSelectorPublic().isSelectMode()) {
            searchAdapter.clearPhotoSelection();
        } else if (searchAdapter.getAlbumSelectorPublic().isSelectMode()) {
            searchAdapter.clearAlbumSelection();
        } else if (searchAdapter.getGroupSelectorPublic().isSelectMode()) {
            searchAdapter.clearGroupSelection();
        } else if (hasSuggestions && searchHintView.getVisibility() != View.VISIBLE) {
            searchView.setInputText("");
            searchAdapter.clearPhotos();
            searchHintView.setVisibility(View.VISIBLE);
            resultsView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Fast repeated taps are dropped before super.onClick, so neither this class nor the base
        // class acts on them.
        if (ViewUtils.isFastClick()) return;
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == ViewIds.history_clear) {
            ConfirmDialog dialog = new ConfirmDialog(this, getString(StringIds.clear_history),
                    getString(StringIds.clear_history_message), clickedView -> clearSearchHistory(clickedView));
            dialog.show();
        } else if (viewId == ViewIds.album_select_delete) {
            List selected = searchAdapter.getSelectedItems();
            if (!selected.isEmpty()) {
                // Deletion confirms over the selected groups together with all their images, then
                // refreshList ends the select modes.
                runWithConfirm(selected, MediaDatabase.getInstance().getImagesInGroups(selected), this::refreshList);
            } else {
                ToastUtil.show(this, StringIds.select_none);
            }
        } else if (viewId == ViewIds.album_select_copy) {
            List selected = searchAdapter.getSelectedItems();
            if (!selected.isEmpty()) {
                ImageActions.showCopyDialog(this,
                        MediaDatabase.getInstance().getImagesInGroups(selected),
                        changed -> refreshIfChanged(changed));
            } else {
                ToastUtil.show(this, StringIds.select_none);
            }
        } else if (viewId == ViewIds.album_select_rename) {
            if (!searchAdapter.getAlbumSelectorPublic().getSelected().isEmpty()) {
                // Rename reads from the album selector and uses its first entry; the group
                // selector never enables rename.
                showRenameDialog((GroupEntity) searchAdapter.getAlbumSelectorPublic().getSelected().get(0));
            } else {
                ToastUtil.show(this, StringIds.select_none);
            }
        } else if (viewId == ViewIds.album_select_open) {
            List selected = searchAdapter.getSelectedItems();
            if (!selected.isEmpty()) {
                // Open uses the first selected item, which the listeners above allow only when at
                // most one item is selected.
                DetailAlbumActivity.launchAlbum(this, (GroupEntity) selected.get(0), true);
            } else {
                ToastUtil.show(this, StringIds.select_none);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the grid after a configuration change so its span counts use the current column
        // settings.
        setupLayoutManagers();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The cast requires getSearchKeys to return an ArrayList, and the key must match the one
        // initView reads back.
        outState.putParcelableArrayList("search_key_list", (ArrayList<SearchKeyEntity>) searchView.getSearchKeys());
        super.onSaveInstanceState(outState);
    }

    /**
     * A history chip adds its keyword to the query as a key with id 0, then records it so it moves
     * to the front of the history. onSearchSubmit gets the chip's keyword directly, not the search
     * field's text.
     */
    class HistoryClickListener implements View.OnClickListener {
        String keyword;

        HistoryClickListener(String kw) {
            keyword = kw;
        }

        @Override
        public void onClick(View v) {
            searchView.addSearchKey(new SearchKeyEntity(0, keyword));
            onSearchSubmit(keyword);
        }

    }

    /**
     * Passed from getExtraData to onExtraDataChanged; getExtraData sets all three lists.
     */
    static class SearchState {
        List albums;
        List photos;
        List searchHistory;
    }
}
