/*
 * Shows the details of one album group passed in through intent extras, and closes on a downward
 * fling. launchAlbum packs the group and a path flag into the intent, and initView reads them back
 * and fills the text views through showAlbumInfo. initView also builds a gesture detector, which
 * dispatchTouchEvent feeds every touch before normal dispatch. Opening and finish both use the
 * same enter and exit animation pair.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.CustomToolbarLayout;

import app.util.DeviceUtil;
import common.TimeUtils;

import java.io.File;

import app.resources.AnimRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import theme.ThemeManager;

public class DetailAlbumActivity extends BaseActivity {
    public GestureDetector gestureDetector;

    /**
     * A null group (for example, a missing extra) returns before any view is touched, so the
     * layout keeps its default text.
     */
    private void showAlbumInfo(GroupEntity group, boolean hasPath) {
        if (group == null)
            return;
        String size = Formatter.formatFileSize(this, group.getSize());
        ((TextView) findViewById(ResourceIds2.album_name)).setText(group.getBucketName());
        ((TextView) findViewById(ResourceIds2.album_date)).setText(TimeUtils.format(group.getLastModify(), "yyyy-MM-dd HH:mm:ss"));
        ((TextView) findViewById(ResourceIds2.album_size)).setText(size);
        ((TextView) findViewById(ResourceIds2.album_count)).setText(getString(ResourceIds3.album_item_count, group.getCount()));
        // With the path shown, the text is the parent directory of the group's path, so /a/b/c.jpg
        // shows /a/b; without it, both the path label and its value are removed from the layout.
        if (hasPath) {
            File file = new File(group.getPath());
            ((TextView) findViewById(ResourceIds2.album_path)).setText(file.getParentFile().getAbsolutePath());
        } else {
            findViewById(ResourceIds2.album_path_title).setVisibility(View.GONE);
            findViewById(ResourceIds2.album_path).setVisibility(View.GONE);
        }
        // A group whose id equals 17 also has its info block and that block's title hidden.
        if (group.getId() == 17) {
            findViewById(ResourceIds2.album_info_layout).setVisibility(View.GONE);
            findViewById(ResourceIds2.album_info_title).setVisibility(View.GONE);
        }
    }

    /**
     * initView reads back these same two keys, with getParcelableExtra and getBooleanExtra, so the
     * strings here and there must stay identical.
     */
    public static void launchAlbum(BaseActivity activity, GroupEntity groupEntity, boolean hasPath) {
        Intent intent = new Intent(activity, DetailAlbumActivity.class);
        intent.putExtra("preview_detail", groupEntity);
        intent.putExtra("hasPath_detail", hasPath);
        activity.startActivity(intent);
    }

    @Override
    protected void initView(View view, Bundle savedInstance) {
        ((CustomToolbarLayout) findViewById(ResourceIds2.toolbar)).setup(this, ResourceIds3.album_details);
        overridePendingTransition(AnimRes.anim_enter, AnimRes.anim_exit);
        // If the flag extra is absent, it defaults to true, so the path row is shown.
        showAlbumInfo(getIntent().getParcelableExtra("preview_detail"),
                getIntent().getBooleanExtra("hasPath_detail", true));
        // A fling closes the screen when its raw Y travel, end minus start and rounded, is at
        // least 20% of the screen height: on a 2000 px screen a drag from y=300 to y=750 gives 450
        // ≥ 400 and finishes; any upward fling is negative and never closes.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v1, float v2) {
                // Close when swiped down by at least a fifth of the screen height
                if (Math.round(motionEvent2.getRawY() - motionEvent.getRawY()) >= DeviceUtil.getScreenHeight(DetailAlbumActivity.this) * 0.2)
                    finish();
                // Returning false leaves the fling unconsumed, so it has no effect beyond the
                // possible finish.
                return false;
            }
        });
        setTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_detail_album;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the view hierarchy does, and its result is ignored,
        // so child views still receive each touch normally.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Calling this after super.finish makes the transition apply to the closing screen.
        overridePendingTransition(AnimRes.anim_enter, AnimRes.anim_exit);
    }

}
