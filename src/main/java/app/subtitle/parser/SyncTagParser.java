/*
 * Parses text in which <SYNC markers split the subtitle. readCues cuts each line at every <SYNC
 * and collects the text between markers in the buffer field. Each completed segment goes to
 * parseCue, which reads Start and End from the tag and cleans the text. The buffer outlives a
 * call, so a segment running past the end of one line is finished by a later call. last starts
 * null on each call, though, so only cues completed within one call are linked.
 */
package app.subtitle.parser;

import android.text.TextUtils;

import lyric.LyricLine;

import java.io.BufferedReader;
import java.util.regex.Pattern;

/**
 * SYNC Time Text定时字幕文本间会嵌入 SYNC标记，将字幕分散至数个<SYNC />节点
 */
public class SyncTagParser extends ReaderCueParser {
    private static final Pattern TAG_PATTERN = Pattern.compile("(<.*?>)|([\\n])|(&nbsp;)");
    private StringBuilder buffer = new StringBuilder();

    private static LyricLine parseCue(LyricLine last, String input) {
        long start;
        long end;
        // input is what follows "<SYNC". For example, " Start=1000><P Class=X>Hello&nbsp;world"
        // splits at the first '>' into tag "Start=1000" and text "<P Class=X>Hello&nbsp;world",
        // which cleans to "Hello world".
        int tagIndex = input.indexOf(">");
        if (tagIndex == -1) {
            return null;
        }
        String tag = input.substring(0, tagIndex).trim();
        String text = input.substring(tagIndex + 1).trim();
        int startIndex = tag.indexOf("Start=");
        if (startIndex == -1) {
            return null;
        }
        int endIndex = tag.indexOf("End=");
        String value;
        // Without End=, the rest of the tag must be just the number, so "Start=1000 Foo=1" makes
        // parseLong throw NumberFormatException. An end of 0 marks the end as open. With End=
        // present, Start= must come before it for the substrings to work.
        if (endIndex == -1) {
            value = tag.substring(startIndex + 6).trim();
            start = Long.parseLong(value);
            end = 0;
        } else {
            value = tag.substring(startIndex + 6, endIndex).trim();
            start = Long.parseLong(value);
            value = tag.substring(endIndex + 4).trim();
            end = Long.parseLong(value);
        }
        text = TAG_PATTERN.matcher(text).replaceAll(" ").trim();
        // A cue whose text cleans to nothing returns before linking. It neither joins the chain
        // nor closes the previous cue, so an open previous end is later filled by the next
        // non-empty cue's start.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        LyricLine lyricLine = new LyricLine();
        lyricLine.setStartTime(start);
        lyricLine.setEndTime(end);
        lyricLine.setText(text);
        if (last != null) {
            last.setNext(lyricLine);
            // Closes an open end: a cue at Start=1000 with no End followed by one at Start=4000
            // gets end 4000.
            if (last.getEndTime() == 0) last.setEndTime(lyricLine.getStartTime());
            lyricLine.setPrevious(last);
        }
        return lyricLine;
    }

    @Override
    protected LyricLine readCues(BufferedReader reader, String line) {
        LyricLine last = null;
        int start = 0;
        int length = line.length();
        while (start < length) {
            int index = line.indexOf("<SYNC", start);
            if (index >= 0) {
                buffer.append(line, start, index);
                if (buffer.length() != 0) {
                    LyricLine lyricLine = parseCue(last, buffer.toString());
                    if (lyricLine != null) {
                        last = lyricLine;
                    }
                    buffer = new StringBuilder();
                }
                // Skips the five characters of "<SYNC" so the next segment starts at its
                // attributes.
                start = index + 5;
            } else {
                // With no further <SYNC on this line, text up to the last </BODY> is flushed as a
                // final cue. Without </BODY>, the remainder stays in buffer for the next line.
                index = line.lastIndexOf("</BODY>");
                if (index == -1) {
                    buffer.append(line.substring(start));
                } else {
                    buffer.append(line, start, index);
                    if (buffer.length() != 0) {
                        LyricLine lyricLine = parseCue(last, buffer.toString());
                        if (lyricLine != null) {
                            last = lyricLine;
                        }
                        buffer = new StringBuilder();
                    }
                }
                break;
            }
        }
        return last;
    }
}
