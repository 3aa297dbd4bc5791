/*
 * Runs the app's first launch end to end under Robolectric and reports what it shows. Two extra
 * PNGs join the sample gallery, and the welcome screen is driven until it starts the main screen,
 * which is then built from that very intent. Each tab is selected in turn and its list's item
 * count printed, then the first tab is selected again. Finally the window's view tree is painted
 * into a PNG by the recursive draw, which reads each view's window position, plain colour
 * background and text.
 */
package com.prisario.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.WelcomeActivity;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.R;

/**
 * The README's start command (not part of the test run): starts the app as its users do, under
 * Robolectric, over sample photos in three folders, prints what the main screen shows and saves a
 * screenshot to target/start-screenshot.png (each shown view's bounds, colour and text, drawn with
 * Java2D, since the JVM has no Android renderer).
 */
@RunWith(RobolectricTestRunner.class)
public class StartCommand {

    @Test
    public void start() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.samplePng("Pictures/Trips/TRIP_1.png", 300, 300, Color.rgb(255, 160, 0));
        GalleryTestSupport.samplePng("Pictures/Trips/TRIP_2.png", 400, 300, Color.rgb(0, 150, 0));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        GalleryTestSupport.allowPermissionRequest(welcome);
        GalleryTestSupport.awaitMediaLoad();
        // Peeks rather than takes, so the intent is still there to be taken and checked below.
        GalleryTestSupport.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the welcome screen opened " + next + ", not the main screen");
        }
        System.out.println("welcome screen opened " + next.getComponent().getShortClassName());
        // Building the main screen from the welcome screen's own intent keeps whatever that intent
        // carries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        // The condition never holds, so how long this idles is decided by idleUntil alone, not by
        // any screen state.
        GalleryTestSupport.idleUntil(() -> false);

        TabLayout tabs = main.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.selectTab(tabs.getTabAt(i));
            GalleryTestSupport.idleUntil(() -> false);
            RecyclerView list = GalleryTestSupport.find(main.findViewById(R.id.main_pages), RecyclerView.class);
            // A page with no list yet, or a list without an adapter, counts as zero items instead
            // of failing.
            int items = list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            System.out.println("tab " + tabs.getTabAt(i).getText() + ": " + items + " items");
        }
        tabs.selectTab(tabs.getTabAt(0));
        GalleryTestSupport.idleUntil(() -> false);
        System.out.println("gallery items: " + main.getItemCount());

        View root = main.getWindow().getDecorView();
        // The image takes the decor view's laid-out size; TYPE_INT_RGB has no alpha, so the white
        // fill below is the backdrop that translucent colours blend onto.
        BufferedImage shot = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = shot.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, shot.getWidth(), shot.getHeight());
        draw(g, root);
        File out = new File("target/start-screenshot.png");
        ImageIO.write(shot, "png", out);
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /**
     * Paints one view and then its children in child order, so children land on top of their
     * parent; an invisible or zero-sized view returns early, which also skips its whole subtree.
     */
    private static void draw(Graphics2D g, View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        int[] at = new int[2];
        // Window coordinates rather than parent-relative ones, so nested views are placed
        // correctly without summing offsets.
        view.getLocationInWindow(at);
        // Only plain colour backgrounds are reproduced; any other drawable leaves just the
        // outline.
        if (view.getBackground() instanceof ColorDrawable) {
            // Android colour ints and java.awt.Color with hasalpha both pack ARGB the same way, so
            // 0x80FF0000 becomes half-transparent red.
            g.setColor(new java.awt.Color(((ColorDrawable) view.getBackground()).getColor(), true));
            g.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
        }
        g.setColor(java.awt.Color.LIGHT_GRAY);
        // Width and height minus one keep the outline inside the view: a 100-wide view at x 0
        // spans pixels 0 to 99.
        g.drawRect(at[0], at[1], view.getWidth() - 1, view.getHeight() - 1);
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            g.setColor(new java.awt.Color(((TextView) view).getCurrentTextColor(), true));
            g.drawString(((TextView) view).getText().toString(), at[0] + 4, at[1] + view.getHeight() / 2 + 5);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                draw(g, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
