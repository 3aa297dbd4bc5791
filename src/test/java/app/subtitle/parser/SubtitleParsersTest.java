/*
 * Checks that the player finds a subtitle file beside each video by the video's base name, and
 * that it shows the right line for six formats. subtitles builds one text per format, each timing
 * First from 1 s and Second from 3 s to 5 s. The first test writes each format next to its own
 * video, plays them all as one playlist, and steps through with playNext, seeking to 4 s and 1.5 s
 * each time. The second test covers a WebVTT cue without hours that carries cue settings. Entities
 * are built by hand with only a path and media type.
 */
package app.subtitle.parser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.prisario.gallery.GalleryTestSupport;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.SubtitleView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.player.PlaybackManager;
import app.resources.R;

@RunWith(RobolectricTestRunner.class)
public class SubtitleParsersTest {

    /** One subtitle per format; each holds "Second" from 3 s to 5 s after a first line. */
    private static Map<String, String> subtitles() {
        // LinkedHashMap keeps insertion order, so every call yields the formats in the same order
        // the playlist is built and walked.
        Map<String, String> files = new LinkedHashMap<>();
        files.put("srt", "1\n00:00:01,000 --> 00:00:02,500\nFirst\n\n2\n00:00:03,000 --> 00:00:05,000\nSecond\n");
        // The bold tag around Second must not reach the view, since the test compares plain text.
        files.put("vtt", "WEBVTT\n\n00:00:01.000 --> 00:00:02.500\nFirst\n\n00:00:03.000 --> 00:00:05.000\n<b>Second</b>\n");
        files.put("csv", "00:00:01.000,00:00:02.500,First\n00:00:03.000,00:00:05.000,Second\n");
        files.put("ttml", "<?xml version=\"1.0\"?><tt><body><div>"
                + "<p begin=\"00:00:01.000\" end=\"00:00:02.500\">First</p>"
                + "<p begin=\"3s\" dur=\"2s\">Second</p></div></body></tt>");
        // The first SYNC has only a start, so 1_500 ms falls between it and the next SYNC at 3000.
        files.put("smi", "<SAMI>\n<BODY>\n<SYNC Start=1000><P>First\n<SYNC Start=3000 End=5000><P>Second\n</BODY>\n</SAMI>\n");
        files.put("srv3", "<?xml version=\"1.0\" encoding=\"utf-8\"?><transcript>"
                + "<text start=\"1\" dur=\"1.5\">First</text><text start=\"3\" dur=\"2\">Second</text></transcript>");
        return files;
    }

    @Test
    public void showsTheLineOfEachSubtitleFormatNextToTheVideo() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
        List<ImageEntity> videos = new ArrayList<>();
        for (Map.Entry<String, String> subtitle : subtitles().entrySet()) {
            File video = GalleryTestSupport.sampleVideo("Movies/VID_" + subtitle.getKey() + ".mp4", 60_000);
            // The subtitle is named like its video, with the format as its extension; for example,
            // VID_srt.mp4 gets VID_srt.srt beside it.
            Files.write(new File(video.getParentFile(), "VID_" + subtitle.getKey() + "." + subtitle.getKey()).toPath(),
                    subtitle.getValue().getBytes(StandardCharsets.UTF_8));
            ImageEntity entity = new ImageEntity();
            entity.setPath(video.getAbsolutePath());
            entity.setMediaType(ImageEntity.MEDIA_TYPE_VIDEO);
            videos.add(entity);
        }
        PlaybackManager.getInstance().playList(videos, videos.get(0), 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        SubtitleView subtitleView = controller.get().findViewById(R.id.video_play_subtitle);
        try {
            for (String format : subtitles().keySet()) {
                // Each round waits for the new entry to play and its subtitle to load, because the
                // previous round ended with playNext.
                GalleryTestSupport.idleUntil(() -> PlaybackManager.getInstance().isPlaying() && subtitleView.getTimeline() != null);
                assertEquals("VID_" + format + "." + format, subtitleView.getTimeline().getName());
                // 4_000 ms lies inside Second in every format and 1_500 ms inside First, so
                // seeking back also checks that the view follows a backward jump.
                PlaybackManager.getInstance().seekTo(4_000);
                shadowOf(Looper.getMainLooper()).idle();
                // The format is passed as the assertion message, so a failure names the format
                // that failed.
                assertEquals(format, "Second", subtitleView.getText().toString());
                PlaybackManager.getInstance().seekTo(1_500);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(format, "First", subtitleView.getText().toString());
                PlaybackManager.getInstance().playNext();
            }
        } finally {
            // The activity is destroyed even when one format fails partway through the loop.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void showsAWebVttCueWithoutHoursAndWithCueSettings() throws Exception {
        GalleryTestSupport.installSampleGallery();
        GalleryTestSupport.grantStorage();
        File video = GalleryTestSupport.sampleVideo("Movies/VID_short.mp4", 60_000);
        // The second cue gives 00:03.000 with no hours field and adds align and line settings
        // after its end time; it must still cover 3 s to 5 s.
        Files.write(new File(video.getParentFile(), "VID_short.vtt").toPath(), ("WEBVTT\n\n00:00:01.000 --> 00:00:02.500\nFirst\n\n"
                + "00:03.000 --> 00:05.000 align:start line:0\nSecond\n").getBytes(StandardCharsets.UTF_8));
        ImageEntity entity = new ImageEntity();
        entity.setPath(video.getAbsolutePath());
        entity.setMediaType(ImageEntity.MEDIA_TYPE_VIDEO);
        PlaybackManager.getInstance().playList(Collections.singletonList(entity), entity, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        SubtitleView subtitleView = controller.get().findViewById(R.id.video_play_subtitle);
        try {
            GalleryTestSupport.idleUntil(() -> PlaybackManager.getInstance().isPlaying() && subtitleView.getTimeline() != null);
            PlaybackManager.getInstance().seekTo(4_000);
            shadowOf(Looper.getMainLooper()).idle();
            // 4_000 ms falls within the second cue only if both of its times were read in spite of
            // the short form and the settings.
            assertEquals("Second", subtitleView.getText().toString());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
