package com.prisario.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.resources.R;

/**
 * The README's start command (not part of the test run): starts the app as its users do, under
 * Robolectric, over sample photos in two folders, prints what the main screen shows and saves a
 * screenshot to target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    @Test
    public void start() throws Exception {
        GalleryTestSupport.samplePng("DCIM/Camera/IMG_1.png", 400, 300, Color.RED);
        GalleryTestSupport.samplePng("DCIM/Camera/IMG_2.png", 400, 300, Color.rgb(0, 150, 0));
        GalleryTestSupport.samplePng("DCIM/Camera/IMG_3.png", 300, 400, Color.BLUE);
        GalleryTestSupport.samplePng("Pictures/Trips/TRIP_1.png", 300, 300, Color.rgb(255, 160, 0));
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        GalleryTestSupport.awaitMediaLoad();
        GalleryTestSupport.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        GalleryTestSupport.idleUntil(() -> false);

        TabLayout tabs = main.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.selectTab(tabs.getTabAt(i));
            GalleryTestSupport.idleUntil(() -> false);
            RecyclerView list = GalleryTestSupport.find(main.findViewById(R.id.main_pages), RecyclerView.class);
            int items = list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            System.out.println("tab " + tabs.getTabAt(i).getText() + ": " + items + " items");
        }
        tabs.selectTab(tabs.getTabAt(0));
        GalleryTestSupport.idleUntil(() -> false);
        System.out.println("gallery items: " + main.getItemCount());

        View root = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/start-screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
