/*
 * Turns a subtitle file into a LyricTimeline. forFile picks a parser subclass by extension, and
 * parse opens the file and hands the stream to that subclass's parseStream. The linked cues are
 * wrapped with the file's name and path. Subclasses turn time text into milliseconds with the
 * shared helpers, which all end in parseClock or in parseTimestamp's unit handling.
 */
package app.subtitle.parser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import lyric.LyricLine;
import lyric.LyricTimeline;

/**
 * Base of the subtitle parsers: reads a file into a linked list of LyricLine cues and wraps it in
 * a LyricTimeline, and parses the time formats the subtitle formats use. Every time parser
 * returns -1 for text it cannot read.
 */
public abstract class CueParser {

    /**
     * Reads the cues of the file with the given charset; null when the file holds no cue.
     */
    public LyricTimeline parse(File file, String charset) throws IOException {
        LyricLine line;
        // The stream is closed even when parseStream throws, and its IOException reaches the
        // caller.
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            line = parseStream(in, charset);
        }
        if (line == null) {
            return null;
        }
        // parseStream may return any cue of the list, so the timeline is built from the line
        // getFirst() gives rather than from line itself.
        return new LyricTimeline(file.getName(), file.getPath(), line.getFirst());
    }

    /**
     * Reads all cues of the stream and returns any line of the resulting list, or null.
     */
    protected abstract LyricLine parseStream(InputStream in, String charset) throws IOException;

    /**
     * The parser for a subtitle file, chosen by its extension; null for formats not supported.
     */
    public static CueParser forFile(String path) {
        int dot = path.lastIndexOf('.');
        // Locale.ROOT keeps lowercasing independent of the device language, so "SRT" maps to "srt"
        // everywhere. Only the text after the last dot counts: "clip.en.vtt" gives "vtt", and a
        // path with no dot falls to default and gets null.
        String ext = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "srt":
                return new CueBlockParser();
            case "vtt":
                return new TimedTextParser();
            case "smi":
            case "sami":
                return new SyncTagParser();
            case "ttml":
            case "dfxp":
            case "xml":
                return new PTagDocumentParser();
            case "srv1":
            case "srv3":
                return new TextTagPullParser();
            case "csv":
                return new CsvCueParser();
            default:
                return null;
        }
    }

    /** "HH:MM:SS,mmm" as SRT writes it; a dot is accepted for the comma. */
    protected static long parseSrtTimestamp(String text) {
        // Example: "00:01:02,500" becomes "00:01:02.500", which gives 62500 ms.
        return parseClock(text.replace(',', '.'));
    }

    /** "HH:MM:SS.mmm" or "MM:SS.mmm" as WebVTT writes it. */
    protected static long parseVttTimestamp(String text) {
        // A comma is not accepted here: "00:00:01,000" fails to parse and gives -1.
        return parseClock(text.trim());
    }

    /** "HH:MM:SS.mmm" in a CSV column. */
    protected static long parseCsvTimestamp(String text) {
        return parseClock(text.replace(',', '.'));
    }

    /**
     * An XML time value: a clock "HH:MM:SS.mmm", or an offset with a unit ("5.2s", "300ms",
     * "2m", "1h"), or plain seconds ("12.5").
     */
    protected static long parseTimestamp(String text) {
        if (text == null) {
            return -1;
        }
        String value = text.trim();
        if (value.indexOf(':') >= 0) {
            return parseClock(value);
        }
        // Without a unit the value is in seconds, hence a factor of 1000.
        double factor = 1000;
        // "ms" is tested before "s" because "300ms" also ends in s; testing "s" first would leave
        // "300m", which does not parse.
        if (value.endsWith("ms")) {
            factor = 1;
            value = value.substring(0, value.length() - 2);
        } else if (value.endsWith("s")) {
            value = value.substring(0, value.length() - 1);
        } else if (value.endsWith("m")) {
            factor = 60_000;
            value = value.substring(0, value.length() - 1);
        } else if (value.endsWith("h")) {
            factor = 3_600_000;
            value = value.substring(0, value.length() - 1);
        }
        try {
            double number = Double.parseDouble(value);
            // Examples: "5.2s" gives 5200, "2m" gives 120000 and "12.5" gives 12500; a negative
            // number gives -1.
            return number < 0 ? -1 : Math.round(number * factor);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Parses [HH:]MM:SS[.fraction]; the fraction is read as a decimal part of the second. */
    private static long parseClock(String text) {
        String[] parts = text.trim().split(":");
        // "1:02:03:04" has four parts and is refused, and a lone number has only one.
        if (parts.length < 2 || parts.length > 3) {
            return -1;
        }
        try {
            long hours = parts.length == 3 ? Long.parseLong(parts[0].trim()) : 0;
            long minutes = Long.parseLong(parts[parts.length - 2].trim());
            double seconds = Double.parseDouble(parts[parts.length - 1].trim());
            // Minutes and seconds must stay below 60; hours have no upper bound.
            if (hours < 0 || minutes < 0 || minutes >= 60 || seconds < 0 || seconds >= 60) {
                return -1;
            }
            // Example: "1:02:03.25" gives 3720 * 1000 + 3250 = 3723250 ms.
            return (hours * 3600 + minutes * 60) * 1000 + Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
