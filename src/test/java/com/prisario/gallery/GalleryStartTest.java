package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.gallery.album2.MediaDataManager;
import app.gallery.album2.MediaDatabase;
import com.prisario.gallery.base.BaseActivity;
import app.resources.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryStartTest {

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
    }

    @Test
    public void secondLaunchOverARunningAppEndsTheSplash() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class);
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.setup();
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
    }

    private static int itemCount(ViewGroup root) {
        RecyclerView list = GalleryTestSupport.find(root, RecyclerView.class);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
