/*
 * Runs the main screen as four always-attached GroupContainerView tabs, each showing a delegate
 * page chosen from the settings and swapped in place. initViews builds and attaches the
 * containers, sets each delegate, adds the tabs and selects the first one, which sets currentPage
 * through showPage. currentPage is the shared state that the more menu, select mode, reload, the
 * selected list and back all act on. EventBus events for data changes, locking, the private view
 * mode and the private tab's visibility re-run the matching update, and onDestroy unregisters and
 * detaches every container.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.prisario.gallery.base.BasePreviewActivity;

import java.util.ArrayList;
import java.util.List;

import app.album.group.AlbumGroupPage2;
import app.album.group.GroupContainerView;
import app.album.group.GroupEditBase;
import app.album.group.GroupGridFragment;
import app.album.group.ImageGridPage;
import app.album.group.ImageListFragment;
import app.album.group.LockPage;
import app.album.group.PhotoGridPage;
import app.gallery.album2.MediaDatabase;
import app.gallery.util.AppSettings;
import app.gallery.util.Config;
import app.resources.R;
import app.update.UpdateController;
import common.ViewConfig;
import event.DataChangeEvent;
import event.EventBus;
import event.LockPrivateEvent;
import event.PrivacyTabChangeEvent;
import event.PrivacyViewModeEvent;
import eventbus.Subscribe;
import menu.ActionPopup;

/**
 * The gallery's main screen: a tab per page (photos, videos, albums and, unless hidden, the
 * private album). Each tab holds a GroupContainerView whose page is swapped when a setting changes
 * how that tab shows its items. While a page is in select mode its own header and footer replace
 * the top bar and the tabs.
 */
public class MainActivity extends BasePreviewActivity {
    /**
     * Tab positions; they are also indexes into pages, and showPage takes them as child indexes of
     * pageContainer, so the order of the adds in initViews must match.
     */
    private static final int TAB_PHOTOS = 0;
    private static final int TAB_VIDEOS = 1;
    private static final int TAB_ALBUMS = 2;
    private static final int TAB_PRIVACY = 3;

    private TabLayout tabLayout;
    private ViewGroup pageContainer;
    private ViewGroup headerContainer;
    private ViewGroup footerContainer;
    private final List<GroupContainerView> pages = new ArrayList<>();
    /**
     * Null until the first tab is selected at the end of initViews; set only by showPage.
     */
    private GroupContainerView currentPage;
    /**
     * Decides whether the private tab shows its content or the LockPage; set by updateViewAsMode
     * and cleared by LockPrivateEvent.
     */
    private boolean privacyUnlocked;
    /**
     * Set by markNeedRefresh and consumed once in onResume.
     */
    private boolean needRefresh;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks Play for an update on a fresh start of the main screen, not on a recreation.
        UpdateController.getInstance().checkUpdateOnOpen(this, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        tabLayout = findViewById(R.id.main_tabs);
        pageContainer = findViewById(R.id.main_pages);
        headerContainer = findViewById(R.id.main_select_header);
        footerContainer = findViewById(R.id.main_select_footer);
        // The current page's own menu (sort, columns, view as, ...) opens from the top bar.
        findViewById(R.id.main_more).setOnClickListener(v -> new ActionPopup(this, currentPage::getExtraItems, currentPage::onItemClick).show(v));
        // Added in TAB_ order: photos and videos get their media type, while albums and private
        // take none because their delegates below are built without one.
        pages.add(new GroupContainerView(this, Config.TYPE_PHOTO));
        pages.add(new GroupContainerView(this, Config.videoGroupType));
        pages.add(new GroupContainerView(this));
        pages.add(new GroupContainerView(this));
        // Every tab stays attached; switching tabs only shows one of them.
        for (GroupContainerView page : pages) {
            page.onAttach(pageContainer);
        }
        // Each tab's first delegate follows the current settings; the private tab starts as
        // LockPage, because privacyUnlocked is false on a new screen.
        updateImagesPage();
        updateVideosPage();
        pages.get(TAB_ALBUMS).setDelegate(new AlbumGroupPage2(this));
        showPrivacyPage();
        int[] titles = {R.string.main_tab_photos, R.string.main_tab_videos, R.string.main_tab_albums, R.string.main_tab_privacy};
        for (int title : titles) {
            // Tabs are added unselected and before the listener exists, so no showPage runs while
            // they are built.
            tabLayout.addTab(tabLayout.newTab().setText(title), false);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // This has to follow the loop above, because it reads the private tab by position.
        updatePrivacyTab();
        // This first selection fires onTabSelected, which runs showPage(0) and sets currentPage.
        tabLayout.selectTab(tabLayout.getTabAt(TAB_PHOTOS));
        // Registered last, so no event handler runs before the tabs and pages exist.
        EventBus.getInstance().register(this);
    }

    private void showPage(int position) {
        // Leaving the old page's select mode first clears its header and footer out of the shared
        // slots before currentPage changes.
        setPreviewMode(false);
        for (int i = 0; i < pageContainer.getChildCount(); i++) {
            // Example: position 1 makes child 1 visible and children 0, 2 and 3 gone; the hidden
            // pages stay attached.
            pageContainer.getChildAt(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
        currentPage = pages.get(position);
    }

    /** Rebuilds the photos tab: the timeline when the setting is on, else the plain grid. */
    public void updateImagesPage() {
        setTypePage(TAB_PHOTOS, Config.TYPE_PHOTO, AppSettings.getInstance().isPhotoTimeline());
    }

    /** Rebuilds the videos tab: the timeline when the setting is on, else the plain grid. */
    public void updateVideosPage() {
        setTypePage(TAB_VIDEOS, Config.videoGroupType, AppSettings.getInstance().isVideoTimeline());
    }

    private void setTypePage(int tab, int mediaType, boolean timeline) {
        // Each call replaces the delegate with a new page. Example: a timeline setting of true on
        // the videos tab gives PhotoGridPage with Config.videoGroupType.
        pages.get(tab).setDelegate(timeline ? new PhotoGridPage(this, mediaType) : new GroupGridFragment(this, mediaType));
    }

    /**
     * Called once the private album has been opened with the password (or a new one was set):
     * the private tab shows its items, as a grid or a list after the view-as setting.
     */
    public void updateViewAsMode() {
        privacyUnlocked = true;
        showPrivacyPage();
    }

    private void showPrivacyPage() {
        GroupEditBase page;
        // Locked wins over the view-as setting; when unlocked, viewModeSwitched gives the list and
        // any other value the grid.
        if (!privacyUnlocked) {
            page = new LockPage(this);
        } else if (AppSettings.getInstance().getPrivacyViewAs() == ViewConfig.viewModeSwitched) {
            page = new ImageListFragment(this);
        } else {
            page = new ImageGridPage(this);
        }
        pages.get(TAB_PRIVACY).setDelegate(page);
    }

    /** Opens the private tab as a tap on it does; the albums page's Privacy item calls it. */
    public void showPrivacyTab() {
        tabLayout.selectTab(tabLayout.getTabAt(TAB_PRIVACY));
    }

    private void updatePrivacyTab() {
        TabLayout.Tab tab = tabLayout.getTabAt(TAB_PRIVACY);
        boolean hidden = !Config.showPrivacyTab;
        // Only the tab's view is hidden; the tab stays in the TabLayout, so TAB_ positions and
        // page indexes do not shift.
        tab.view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (hidden && tab.isSelected()) {
            // A hidden tab must not stay selected, so the view falls back to photos.
            tabLayout.selectTab(tabLayout.getTabAt(TAB_PHOTOS));
        }
    }

    /**
     * Select mode of the current page: its header takes the place of the top bar and its footer
     * the place of the tabs.
     */
    public void setPreviewMode(boolean enabled) {
        headerContainer.removeAllViews();
        footerContainer.removeAllViews();
        // Off, or no current page, leaves both slots empty and hidden, which brings the normal
        // bars back below.
        View header = enabled && currentPage != null ? currentPage.getHeaderView() : null;
        View footer = enabled && currentPage != null ? currentPage.getFooterView() : null;
        if (header != null) {
            // A View can have only one parent, so the header is taken out of any earlier container
            // before addView.
            detachFromParent(header);
            headerContainer.addView(header);
        }
        if (footer != null) {
            detachFromParent(footer);
            footerContainer.addView(footer);
        }
        headerContainer.setVisibility(header != null ? View.VISIBLE : View.GONE);
        footerContainer.setVisibility(footer != null ? View.VISIBLE : View.GONE);
        // The top bar hides only when a header was added, but the tabs hide whenever select mode
        // is on, even with no footer.
        toolbar.setVisibility(header != null ? View.GONE : View.VISIBLE);
        tabLayout.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    private static void detachFromParent(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Reloads the pages when the screen comes back, e.g. after a shortcut was added. */
    public void markNeedRefresh() {
        needRefresh = true;
    }

    /** Number of items in the gallery that can be added to the private album. */
    public int getItemCount() {
        return MediaDatabase.getInstance().getAllPhotos().size();
    }

    @Override
    protected List getSelectedItems2() {
        // A new empty list when no tab is selected yet, so callers never get null.
        return currentPage != null ? currentPage.getSelectedImages() : new ArrayList();
    }

    @Override
    protected void refreshList() {
        if (currentPage != null) {
            currentPage.reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            // The flag is cleared before reloading, so the reload runs once per markNeedRefresh.
            needRefresh = false;
            refreshList();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        refreshList();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        if (privacyUnlocked) {
            // Only an unlocked tab is rebuilt; a tab already showing LockPage keeps its page.
            privacyUnlocked = false;
            showPrivacyPage();
        }
    }

    @Subscribe
    public void onPrivacyViewMode(PrivacyViewModeEvent event) {
        // Rebuilt even while locked, in which case it makes a new LockPage again.
        showPrivacyPage();
    }

    @Subscribe
    public void onPrivacyTabChange(PrivacyTabChangeEvent event) {
        updatePrivacyTab();
    }

    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            previewLayout.handleBack();
            return;
        }
        // A visible footer slot is taken as select mode; the page is told its group changed before
        // the bars come back.
        if (footerContainer.getVisibility() == View.VISIBLE && currentPage != null && currentPage.isEditable()) {
            currentPage.onGroupChanged();
            setPreviewMode(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no event can reach containers that are being detached.
        EventBus.getInstance().unregister(this);
        for (GroupContainerView page : pages) {
            page.onDetach();
        }
        super.onDestroy();
    }
}
