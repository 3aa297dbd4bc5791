/*
 * Reads the stream line by line, dropping a leading byte order mark and blank lines. Each other
 * line goes to readCues, which pulls the rest of its cue from the same reader. append chains the
 * returned cues in reading order and closes open end times, and the tail goes back to parse().
 */
package app.subtitle.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import lyric.LyricLine;

/**
 * Parser of line-based subtitle formats (SRT, WebVTT, SAMI, CSV). Each non-blank line that is
 * not part of a cue is handed to readCues, which reads the rest of its cue from the reader and
 * returns it (or the last of several cues it linked), or null.
 */
public abstract class ReaderCueParser extends CueParser {

    /** Marks the reader this many characters ahead, enough for one line. */
    private static final int LINE_LIMIT = 8192;

    protected abstract LyricLine readCues(BufferedReader reader, String line) throws IOException;

    @Override
    protected LyricLine parseStream(InputStream in, String charset) throws IOException {
        // The reader is not closed here; parse() closes the underlying stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
        LyricLine last = null;
        String line;
        boolean first = true;
        while ((line = reader.readLine()) != null) {
            if (first) {
                // A byte order mark would hide the first cue number.
                if (!line.isEmpty() && line.charAt(0) == '\uFEFF') {
                    line = line.substring(1);
                }
                first = false;
            }
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            LyricLine cue = readCues(reader, line);
            if (cue != null) {
                last = append(last, cue);
            }
        }
        return last;
    }

    /**
     * Links the list that cue belongs to after last and returns the new last line. A line still
     * without end time ends where the next one starts.
     */
    private static LyricLine append(LyricLine last, LyricLine cue) {
        LyricLine head = cue.getFirst();
        // A head equal to last would link last to itself, so that case is left untouched.
        if (last != null && head != last) {
            last.setNext(head);
            head.setPrevious(last);
            // Example: last starts at 1000 with end 0 and the next head starts at 4000, so last
            // now ends at 4000.
            if (last.getEndTime() == 0) {
                last.setEndTime(head.getStartTime());
            }
        }
        return cue.getLast();
    }

    /**
     * Skips the block that line starts: reads up to the next blank line, or up to (not
     * including) the next time line ("-->"), so a cue that follows a header or a cue number
     * is not lost.
     */
    protected void skipCue(BufferedReader reader, String line) throws IOException {
        while (true) {
            // For reset to work, the time line must fit within LINE_LIMIT characters; a longer one
            // makes reset throw IOException.
            reader.mark(LINE_LIMIT);
            String next = reader.readLine();
            if (next == null || next.trim().isEmpty()) {
                return;
            }
            if (next.contains("-->")) {
                reader.reset();
                return;
            }
        }
    }
}
