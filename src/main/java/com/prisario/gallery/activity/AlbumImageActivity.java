/*
 * Shows one album as a grid page and moves that page's select header and footer in and out of
 * fixed slots in the layout. readIntent fills group and groupType from either a normal in-app
 * intent or a shortcut intent, and finishes when no album can be read. initViews then builds one
 * of two page kinds from the album and the settings and attaches it to the page container. The
 * page calls back into switchView, finishIfNotExternal and getGroup, and the activity passes
 * reload, back and destroy on to it.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;

import app.album.group.AlbumGroupPage;
import app.album.group.GalleryGroupPage;
import app.album.group.ImageGroupView;
import app.gallery.album.AlbumHelper;
import app.gallery.util.AppSettings;
import app.gallery.util.Config;
import app.resources.R;
import app.shortcut.ShortcutUtil;

/**
 * One album's photos and videos in a grid. Opened from the album lists with the album as an
 * extra, or from a home screen shortcut that carries the album as JSON. In select mode the page's
 * select header takes the place of the top bar and its action footer shows at the bottom.
 */
public class AlbumImageActivity extends BasePreviewActivity {

    private static final String EXTRA_GROUP = "group_entity";
    private static final String EXTRA_GROUP_TYPE = "group_type";
    /** The key under which ShortcutUtil writes the album JSON into a shortcut intent. */
    private static final String EXTRA_SHORTCUT_DATA = "extra_data";

    /**
     * Never null once readIntent returns false, since every path that leaves it null calls
     * finish() and returns true.
     */
    private GroupEntity group;
    /**
     * Media type the page filters by: the shortcut album's data type, or the intent extra with
     * Config.albumType as its default.
     */
    private int groupType;
    /** Started from a shortcut rather than from inside the app. */
    private boolean external;
    private GalleryGroupPage page;
    private ViewGroup headerContainer;
    private ViewGroup pageContainer;
    private ViewGroup footerContainer;

    /** Opens the album with every media type. */
    public static void start(Activity activity, GroupEntity group) {
        startWithType(activity, group, Config.albumType);
    }

    /** Opens the album showing only the media type (Config.TYPE_ALL, TYPE_PHOTO or TYPE_VIDEO). */
    public static void startWithType(Activity activity, GroupEntity group, int type) {
        // A null album opens nothing, so the screen never starts without its extra.
        if (group == null) {
            return;
        }
        Intent intent = new Intent(activity, AlbumImageActivity.class);
        intent.putExtra(EXTRA_GROUP, group);
        intent.putExtra(EXTRA_GROUP_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected boolean readIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            // true always goes together with finish(); false is returned only with group set,
            // which initViews relies on when it calls group.getBucketName() without a check.
            return true;
        }
        if (ShortcutUtil.isShortcutIntent(intent)) {
            external = true;
            // If the JSON cannot be turned into an album, group stays null and the check below
            // closes the screen.
            group = ShortcutUtil.fromJson(intent.getStringExtra(EXTRA_SHORTCUT_DATA));
            // A shortcut remembers the media type it was made for in the album's data type.
            if (group != null) {
                groupType = group.getDataType();
            }
        } else {
            group = intent.getParcelableExtra(EXTRA_GROUP);
            // Callers that pass no type get Config.albumType, the same default that start()
            // passes.
            groupType = intent.getIntExtra(EXTRA_GROUP_TYPE, Config.albumType);
        }
        if (group == null) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_image;
    }

    @Override
    protected void initViews() {
        if (toolbar != null) {
            toolbar.setTitle(group.getBucketName());
        }
        headerContainer = findViewById(R.id.album_select_header);
        pageContainer = findViewById(R.id.album_page_container);
        footerContainer = findViewById(R.id.album_select_footer);
        // Private albums keep their own order in the image set; the others are shown in sections
        // while "Album groups" is on, else as one plain grid.
        if (AlbumHelper.isPrivacyAlbum(group) || !AppSettings.getInstance().isGroupEnabled()) {
            page = new AlbumGroupPage(this, groupType, group);
        } else {
            page = new ImageGroupView(this, groupType, group);
        }
        // The page is attached to its container once here and detached once in onDestroy.
        page.onAttach(pageContainer);
    }

    /**
     * Select mode on: the page's header replaces the top bar and its footer is shown; off: the
     * top bar comes back.
     */
    public void switchView(boolean editMode) {
        // Both slots are emptied first, so switching off, or a page with no header or footer,
        // leaves them empty and hidden.
        headerContainer.removeAllViews();
        footerContainer.removeAllViews();
        View header = editMode && page != null ? page.getHeaderView() : null;
        View footer = editMode && page != null ? page.getFooterView() : null;
        if (header != null) {
            // A View can have only one parent, and addView throws if it already has one, so a
            // header still held by an earlier container is removed from it first.
            detachFromParent(header);
            headerContainer.addView(header);
        }
        if (footer != null) {
            detachFromParent(footer);
            footerContainer.addView(footer);
        }
        // Visibility follows what was actually added: in edit mode with a null footer, the footer
        // slot stays hidden.
        headerContainer.setVisibility(header != null ? View.VISIBLE : View.GONE);
        footerContainer.setVisibility(footer != null ? View.VISIBLE : View.GONE);
        if (toolbar != null) {
            // The top bar hides only when a header took its place, so edit mode without a header
            // keeps the title visible.
            toolbar.setVisibility(header != null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The album became empty. Opened from inside the app the screen closes; opened from a
     * shortcut it stays, showing the empty view, so the user is not thrown out of the app.
     */
    public void finishIfNotExternal() {
        if (!external) {
            finish();
        }
    }

    public GroupEntity getGroup() {
        return group;
    }

    private static void detachFromParent(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    protected void refreshList() {
        if (page != null) {
            page.reload();
        }
    }

    @Override
    public void onBackPressed() {
        // An open full-screen preview takes the back press first, and the page is not asked.
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            previewLayout.handleBack();
            return;
        }
        // In select mode back only leaves select mode.
        if (page != null && page.isEmpty2()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (page != null) {
            // The page attached in initViews is detached here, before the base class's own
            // teardown.
            page.onDetach();
        }
        super.onDestroy();
    }
}
