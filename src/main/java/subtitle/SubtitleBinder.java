/*
 * bind clears the view at once, then runs load on the IO executor and posts the result together
 * with the entity. load finds a file through findSubtitle, picks a parser from the file name and a
 * charset from the entity's encoding number, and turns every failure into null.
 */
package subtitle;

import android.text.TextUtils;

import app.subtitle.parser.CueParser;
import app.thread.ExecutorPools;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.SubtitleView;

import event.EventPoster;

import java.io.File;
import java.io.IOException;

import lyric.LyricTimeline;

import tasks.ImageBinding;

/**
 * Loads the subtitle of a video for a SubtitleView: the file chosen for the video, or else a
 * subtitle file next to the video with the same base name. The file is parsed on the IO
 * executor and the result is posted as an {@link ImageBinding} (with a null source when there
 * is no readable subtitle).
 */
public final class SubtitleBinder {
    /** Charsets by ImageEntity subtitle encoding number; 0 is UTF-8. */
    public static final String[] ENCODINGS = {"UTF-8", "GBK", "UTF-16", "ISO-8859-1"};
    /**
     * Files are searched in this order next to the video, and the first one that exists wins.
     */
    private static final String[] EXTENSIONS = {".srt", ".vtt", ".smi", ".ttml", ".dfxp", ".srv3", ".csv"};

    private SubtitleBinder() {
    }

    public static void bind(ImageEntity entity, SubtitleView view) {
        // The old text goes at once; the new subtitle arrives with the posted binding.
        view.setSubtitle(entity, null);
        if (entity == null) {
            return;
        }
        ExecutorPools.getIoExecutor().execute(() ->
                EventPoster.getInstance().post(new ImageBinding(entity, load(entity))));
    }

    /** Reads entity's subtitle; null when there is none or it cannot be read. */
    public static LyricTimeline load(ImageEntity entity) {
        File file = findSubtitle(entity);
        if (file == null) {
            return null;
        }
        CueParser parser = CueParser.forFile(file.getName());
        if (parser == null) {
            return null;
        }
        int encoding = entity.getSubtitleEncoding();
        // An encoding number outside the table falls back to index 0, so 7 reads as UTF-8.
        String charset = ENCODINGS[encoding >= 0 && encoding < ENCODINGS.length ? encoding : 0];
        try {
            return parser.parse(file, charset);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static File findSubtitle(ImageEntity entity) {
        // If the chosen subtitle is no longer a file, the result is null and the sibling search is
        // not tried.
        if (entity.hasSubtitle()) {
            File chosen = new File(entity.getSubtitlePath());
            return chosen.isFile() ? chosen : null;
        }
        String path = entity.getPath();
        // Paths that contain :// are never searched for sibling files.
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // A dot counts only when it comes after the last slash: /v/clip.mp4 gives /v/clip, while
        // /v.d/clip keeps the whole path and gets each extension appended.
        String base = dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
        for (String extension : EXTENSIONS) {
            File candidate = new File(base + extension);
            if (candidate.isFile()) {
                return candidate;
            }
        }
        return null;
    }
}
