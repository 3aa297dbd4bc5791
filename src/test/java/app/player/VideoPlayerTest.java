/*
 * Exercises the video player end to end under Robolectric. setUp writes two sample videos: VID_1
 * is 60_000 ms long and VID_2 is 90_000 ms. Tests hand these to the PlaybackManager singleton,
 * open VideoPlayActivity or the intent entry point, and check the overlay's bars, the gesture
 * readouts, the grid lengths and the online subtitle flow. PlaybackManager is shared process
 * state, so controller keeps the opened activity and tearDown runs it down and stops the
 * ResourceServer after every test. Controls are found by their child position in the overlay's
 * bars, so reordering those bars breaks these tests.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.activity.VideoCutActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.activity.VideoPlayIntentActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;
import com.prisario.gallery.module.video.subtitle.SubtitleView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.download.ServerUrls;
import app.gallery.album2.MediaDataManager;
import app.gallery.album2.MediaDatabase;
import app.gallery.util.UserPrefs;
import app.resources.R;
import resserver.ResourceServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private File video1;
    private File video2;
    /**
     * Set by play and by the intent test so tearDown can release the activity; it stays null in
     * tests that open none.
     */
    private ActivityController<? extends VideoPlayActivity> controller;

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
        video1 = GalleryTestSupport.sampleVideo("DCIM/Camera/VID_1.mp4", 60_000);
        video2 = GalleryTestSupport.sampleVideo("DCIM/Camera/VID_2.mp4", 90_000);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Walks the activity through the remaining lifecycle steps in their required order:
            // pause, then stop, then destroy.
            controller.pause().stop().destroy();
        }
        // Runs after every test, including those that never call serve.
        ResourceServer.stop();
    }

    /**
     * Hands the videos, as the gallery loaded them from the MediaStore, to the player as the
     * preview's play button does and opens the player.
     */
    private VideoPlayActivity play(File... files) throws InterruptedException {
        // refresh loads from the MediaStore in the background, so each file is awaited by path
        // before its entity is read into the list.
        MediaDataManager.getInstance().refresh();
        List<ImageEntity> list = new ArrayList<>();
        for (File file : files) {
            GalleryTestSupport.idleUntil(() -> MediaDatabase.getInstance().getImageByPath(file.getPath()) != null);
            list.add(MediaDatabase.getInstance().getImageByPath(file.getPath()));
        }
        // The whole list becomes the playlist, with the first entity as the current one.
        PlaybackManager.getInstance().playList(list, list.get(0), 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("auto_play", true);
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        // setup alone does not guarantee playback has begun, so the helper returns only once the
        // manager reports playing.
        GalleryTestSupport.idleUntil(() -> PlaybackManager.getInstance().isPlaying());
        return controller.get();
    }

    private static ViewGroup controlRow(VideoPlayActivity activity) {
        VideoOverlayView overlay = activity.findViewById(R.id.video_play_overlay);
        // Child 0 of the bottom bar is the seek bar and child 1 is the control row. Within the
        // row, the tests treat 0 as the time text, 1 as previous, 2 as play/pause and 3 as next.
        return (ViewGroup) overlay.getBottomBar().getChildAt(1);
    }

    private static TextView title(VideoPlayActivity activity) {
        VideoOverlayView overlay = activity.findViewById(R.id.video_play_overlay);
        // Child 1 of the top bar shows the current file name.
        return (TextView) overlay.getTopBar().getChildAt(1);
    }

    @Test
    public void playsPausesSeeksAndStepsThroughThePlaylist() throws Exception {
        VideoPlayActivity activity = play(video1, video2);
        assertEquals("VID_1.mp4", title(activity).getText().toString());
        assertTrue(PlaybackManager.getInstance().isPlaying());

        ViewGroup row = controlRow(activity);
        row.getChildAt(2).performClick();
        // Idling the main looper delivers the pause before isPlaying is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PlaybackManager.getInstance().isPlaying());

        VideoOverlayView overlay = activity.findViewById(R.id.video_play_overlay);
        SeekBar seekBar = (SeekBar) overlay.getBottomBar().getChildAt(0);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The start and stop tracking calls bracket setProgress the way a user drag would.
        // Progress counts milliseconds, so 30_000 lands at 0:30 of the 1:00 video, as the time
        // text then shows.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(30_000);
        listener.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30_000, PlaybackManager.getInstance().getPosition());
        assertEquals("0:30 / 1:00", ((TextView) row.getChildAt(0)).getText().toString());

        // Next loads VID_2 and plays it even though the previous video was paused.
        row.getChildAt(3).performClick();
        GalleryTestSupport.idleUntil(() -> PlaybackManager.getInstance().isPlaying());
        assertEquals("VID_2.mp4", title(activity).getText().toString());
        assertEquals(90_000, PlaybackManager.getInstance().getDuration());

        // Previous from the second entry returns to VID_1.
        row.getChildAt(1).performClick();
        GalleryTestSupport.idleUntil(() -> PlaybackManager.getInstance().isPlaying());
        assertEquals("VID_1.mp4", title(activity).getText().toString());
    }

    @Test
    public void opensAnOutsideVideoWithTheRestOfItsAlbumOnAColdStart() throws Exception {
        // another app hands over the MediaStore uri before the gallery has loaded anything
        Uri uri;
        // Looks up VID_2's MediaStore row by its _data path. The id from column 0 is then appended
        // to the video content uri, giving the uri another app would hand over.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{video2.getPath()}, null)) {
            cursor.moveToFirst();
            uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4");
        // Checks that the manifest routes ACTION_VIEW for a video/mp4 uri to
        // VideoPlayIntentActivity before that activity is built directly.
        assertEquals(VideoPlayIntentActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        controller = Robolectric.buildActivity(VideoPlayIntentActivity.class, intent).setup();
        GalleryTestSupport.idleUntil(() -> PlaybackManager.getInstance().isPlaying());

        // Only one uri was given, yet the playlist holds both videos of the album with VID_2
        // current; next then moves to VID_1, the other entry.
        assertEquals(video2.getAbsolutePath(), PlaybackManager.getInstance().getCurrentEntity().getPath());
        assertEquals(2, PlaybackManager.getInstance().getPlaylistSize());
        assertEquals("VID_2.mp4", title(controller.get()).getText().toString());
        controlRow(controller.get()).getChildAt(3).performClick();
        GalleryTestSupport.idleUntil(() -> PlaybackManager.getInstance().isPlaying());
        assertEquals("VID_1.mp4", title(controller.get()).getText().toString());
    }

    private static void doubleTap(View view, float x) {
        // Two down/up pairs at the same point, each 50 ms long and starting 150 ms apart, fall
        // within Android's double-tap timeout, so the surface's gesture detector sees one double
        // tap at half the view's height.
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time + 150, time + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time + 150, time + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String shownText(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A missing id fails as an assertion instead of a NullPointerException on getText.
        assertNotNull(view);
        return view.getText().toString();
    }

    @Test
    public void gestureOverlaysShowWhatTheGestureSets() throws Exception {
        VideoPlayActivity activity = play(video1);
        View surface = activity.findViewById(R.id.video_play_surface);
        // The surface must be laid out, so that fractions of its width give real x positions.
        assertTrue(surface.getWidth() > 0);

        // A double tap at 90% of the width seeks forward and labels the jump. Idling then applies
        // the seek, so the position reaches at least 10_000 ms.
        doubleTap(surface, surface.getWidth() * 0.9f);
        assertEquals("[+0:10]", shownText(activity, R.id.fast_forward_long_seek_text));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlaybackManager.getInstance().getPosition() >= 10_000);

        // At 10% of the width the same gesture rewinds instead.
        doubleTap(surface, surface.getWidth() * 0.1f);
        assertEquals("[-0:10]", shownText(activity, R.id.rewind_seek_text));

        // A horizontal drag over half the width scrubs half of the first three minutes.
        long time = SystemClock.uptimeMillis();
        float y = surface.getHeight() / 2f;
        int width = surface.getWidth();
        // All events share one down time, as a single gesture must. x moves from 0 to a quarter of
        // the width and back to a sixth, so the net drag is forward and the label shows a plus.
        surface.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, width / 4f, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_MOVE, width / 6f, y, 0));
        assertTrue(shownText(activity, R.id.drag_frame_time).contains("[+"));
        // The drag bar's range is 60_000, the length of VID_1.
        assertEquals(60_000, ((ProgressBar) activity.findViewById(R.id.drag_frame_progress)).getMax());
        surface.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, width / 6f, y, 0));

        VideoOverlayView overlay = activity.findViewById(R.id.video_play_overlay);
        ViewGroup top = overlay.getTopBar();
        // The last child of the top bar opens a popup menu; idling lets it show before
        // getLatestPopupWindow reads it.
        top.getChildAt(top.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GalleryTestSupport.click(menu, "Playback speed");
        // Choosing the 2.0 option updates both the speed readout, which keeps its leading space,
        // and the manager's speed.
        activity.findViewById(R.id.video_play_seek_speed_200).performClick();
        assertEquals(" 2.0", shownText(activity, R.id.video_play_seek_speed_text));
        assertEquals(2.0f, PlaybackManager.getInstance().getSpeed(), 0.001f);
    }

    @Test
    public void theVideosPageAndTheCutScreenShowTheLengthReadFromTheFile() throws Exception {
        // The preview's context is the main activity, which also holds the pages grid read below.
        PreviewLayout preview = GalleryTestSupport.previewFromGallery(video1);
        Activity main = (Activity) preview.getContext();
        RecyclerView grid = GalleryTestSupport.find(main.findViewById(R.id.main_pages), RecyclerView.class);
        List<String> lengths = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView length = grid.getChildAt(i).findViewById(R.id.item_duration);
            // counted only where a user sees it: it and each view holding it in the cell are shown
            View shown = length;
            // Climbs from the length text toward its cell and stops at the first view that is not
            // visible. Reaching the cell means every level was visible; ending on null means the
            // text was not inside the cell.
            while (shown != null && shown != grid.getChildAt(i) && shown.getVisibility() == View.VISIBLE) {
                shown = (View) shown.getParent();
            }
            if (shown == grid.getChildAt(i)) {
                lengths.add(length.getText().toString());
            }
        }
        // Sorting removes any dependence on grid order. 60_000 ms shows as 1:00 and 90_000 ms as
        // 1:30.
        java.util.Collections.sort(lengths);
        assertEquals(Arrays.asList("1:00", "1:30"), lengths);

        GalleryTestSupport.tap(preview, res.R.id.preview_edit_video_tv);
        Intent cut = shadowOf(main).getNextStartedActivity();
        // This loop also skips intents without a component before comparing class names.
        while (cut != null && (cut.getComponent() == null || !VideoCutActivity.class.getName().equals(cut.getComponent().getClassName()))) {
            cut = shadowOf(main).getNextStartedActivity();
        }
        VideoCutActivity trim = Robolectric.buildActivity(VideoCutActivity.class, cut).setup().get();
        // The expected text is built from the same string resource, so only its arguments are
        // checked: the range 0:00 to the full 1:00.
        assertEquals(trim.getString(R.string.video_cut_range, "0:00", "1:00"), shownText(trim, R.id.video_cut_range));
    }

    /**
     * Opens the top bar's overflow popup and picks Online subtitles, which shows the search
     * dialog.
     */
    private void openOnlineSubtitles(VideoPlayActivity activity) {
        VideoOverlayView overlay = activity.findViewById(R.id.video_play_overlay);
        ViewGroup top = overlay.getTopBar();
        top.getChildAt(top.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GalleryTestSupport.click(menu, "Online subtitles");
    }

    /**
     * Writes canned answers at subtitle/search and subtitle/download under the folder, starts the
     * ResourceServer on it, and points every ServerUrls base and backup at the returned address.
     * The download answer is one SRT cue from 1 s to 4 s.
     */
    private static String serve(File folder, String searchAnswer) throws Exception {
        new File(folder, "subtitle").mkdirs();
        Files.write(new File(folder, "subtitle/search").toPath(), searchAnswer.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "subtitle/download").toPath(),
                "1\n00:00:01,000 --> 00:00:04,000\nFrom the server\n".getBytes(StandardCharsets.UTF_8));
        String base = ResourceServer.start(folder);
        ServerUrls.baseUrl = ServerUrls.cdnBaseUrl = ServerUrls.ossBaseUrl = base;
        ServerUrls.cdnBackupUrl = ServerUrls.ossBackupUrl = base;
        return base;
    }

    @Test
    public void searchesAndDownloadsASubtitleIntoTheSubtitleFolder() throws Exception {
        File server = Files.createTempDirectory("subs").toFile();
        // The search answer holds one English result named VID_1.en.srt.
        serve(server, "[{\"id\":\"7\",\"name\":\"VID_1.en.srt\",\"title\":\"VID 1\",\"language\":\"English\",\"size\":120,\"format\":\"srt\"}]");
        VideoPlayActivity activity = play(video1);
        openOnlineSubtitles(activity);

        Dialog search = ShadowDialog.getLatestDialog();
        // The search field starts filled with the playing file's name.
        assertEquals("VID_1.mp4", ((EditText) search.findViewById(R.id.dialog_subtitle_download_name_edit)).getText().toString());
        search.findViewById(R.id.dialog_subtitle_confirm).performClick();
        // The result list arrives in a new dialog only after the search answer, so the wait checks
        // the latest dialog for the list view.
        GalleryTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_subtitle_list) != null);

        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView rows = list.findViewById(R.id.dialog_subtitle_list);
        // Measuring and laying the list out by hand at 400 x 800 creates the row views that
        // getChildAt needs.
        rows.measure(0, 0);
        rows.layout(0, 0, 400, 800);
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        list.findViewById(R.id.dialog_subtitle_confirm).performClick();

        // The file is saved under the video's name, VID_1.srt, not under the result's name
        // VID_1.en.srt.
        File saved = new File(UserPrefs.getSubtitleFolder(), "VID_1.srt");
        GalleryTestSupport.idleUntil(saved::isFile);
        assertTrue(saved.isFile());

        SubtitleView subtitle = activity.findViewById(R.id.video_play_subtitle);
        // Once the downloaded file is loaded as the timeline, a seek to 2_000 ms lands inside its
        // 1 s to 4 s cue.
        GalleryTestSupport.idleUntil(() -> subtitle.getTimeline() != null);
        PlaybackManager.getInstance().seekTo(2_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("From the server", subtitle.getText().toString());
    }

    @Test
    public void aSearchWithoutResultsSaysSo() throws Exception {
        // An empty JSON array makes the search find nothing.
        serve(Files.createTempDirectory("subs").toFile(), "[]");
        VideoPlayActivity activity = play(video1);
        openOnlineSubtitles(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_subtitle_confirm).performClick();
        // Waits for a toast containing No subtitles, then checks its full wording.
        GalleryTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("No subtitles"));
        assertEquals("No subtitles found", ShadowToast.getTextOfLatestToast());
    }
}
