/*
 * Inflates layouts and reads strings through the int constants held in LayoutIds, ViewIds,
 * StringIds, the update id classes, ResourceIds and ResourceIds3. Each constant must resolve to a
 * resource of the expected kind. A wrong constant shows up as a missing view, a view of another
 * class, or a text that differs or is empty. The plain Application config keeps the app's own
 * application class from running in these tests.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.prisario.music.view.square.CornerFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.download.listener.ResourceIds;
import app.gallery.res.LayoutIds;
import app.gallery.res.StringIds;
import app.gallery.res.ViewIds;
import app.update.UpdateLayoutIds;
import app.update.UpdateStringIds;
import app.update.UpdateViewIds;

/** The numeric ids that the code holds are the ids of the linked resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedResourcesTest {

    /**
     * The Robolectric application supplies the resources that every test reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bottomSheetFrameHoldsTheViewsItsFragmentCasts() {
        // Inflating with a null parent returns the layout's own root, which must be a FrameLayout.
        View frame = LayoutInflater.from(context).inflate(LayoutIds.galleryLayout, null);
        assertTrue(frame instanceof FrameLayout);
        // instanceof is false for null, so each check fails both when an id is missing and when it
        // names a view of another class.
        assertTrue(frame.findViewById(ViewIds.toolbarId) instanceof CoordinatorLayout);
        assertTrue(frame.findViewById(ViewIds.recyclerId) instanceof CornerFrameLayout);
        assertTrue(frame.findViewById(ViewIds.titleId) != null);
    }

    @Test
    public void updateDialogHoldsItsTextViews() {
        View dialog = LayoutInflater.from(context).inflate(UpdateLayoutIds.dialogLayout, null);
        for (int id : new int[]{UpdateViewIds.cancelButton, UpdateViewIds.confirmButton,
                UpdateViewIds.contentText, UpdateViewIds.titleText}) {
            // All four dialog ids must find a TextView in the same inflated tree.
            assertTrue(dialog.findViewById(id) instanceof TextView);
        }
    }

    @Test
    public void stringsResolveAtTheirIds() {
        // Two strings are matched by their exact text; the remaining ids only need to give a
        // nonempty text.
        assertEquals("The label could not be saved", context.getString(StringIds.appNameString));
        assertEquals("Cancel", context.getString(StringIds.cancelString));
        int[] ids = {StringIds.okString, StringIds.deleteString, UpdateStringIds.updateStatusUnknown,
                UpdateStringIds.updateDownloading, UpdateStringIds.updateDefault, UpdateStringIds.updateAvailable,
                UpdateStringIds.updateSettingsTip, UpdateStringIds.updateError, ResourceIds.themeDialog,
                ResourceIds.themeAlert, ResourceIds.themeSheet, ResourceIds3.resourceId2131821550,
                ResourceIds3.resourceId2131821555, ResourceIds3.resourceId2131821574,
                ResourceIds3.resourceId2131821602, ResourceIds3.resourceId2131821620,
                ResourceIds3.resourceId2131821636};
        for (int id : ids) {
            assertTrue(!context.getString(id).isEmpty());
        }
    }
}
