/*
 * Turns one CSV subtitle line into a LyricLine. The first comma ends the start time and the second
 * ends the end time. The rest of the line, commas included, is the text.
 */
package app.subtitle.parser;

import lyric.LyricLine;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * 解析CSV类型的字幕Cue<br/>
 * <code>
 * 00:00:12.500,00:00:15.125,"Text |&lt;br&gt;Line3"
 * </code>
 */
public class CsvCueParser extends ReaderCueParser {

    @Override
    protected LyricLine readCues(BufferedReader reader, String line) throws IOException {
        int commaIndex = line.indexOf(',');
        int commaIndex2 = line.indexOf(',', commaIndex + 1);
        // A line missing either comma, or whose second comma is its last character, has no text.
        // It returns null without skipCue; only unparseable timestamps call skipCue.
        if (commaIndex == -1 || commaIndex2 == -1 || commaIndex2 >= line.length() - 1) {
            return null;
        }
        long start = parseCsvTimestamp(line.substring(0, commaIndex).trim());
        long end = parseCsvTimestamp(line.substring(commaIndex + 1, commaIndex2).trim());
        if (start == -1 || end == -1) {
            //非有效时间行
            skipCue(reader, line);
            return null;
        }
        // The text is only trimmed, so surrounding quotes and any markup stay in it.
        String text = line.substring(commaIndex2 + 1).trim();
        //去除解析出现的异常|符号
        if (text.endsWith("|")) text = text.substring(0, text.length() - 1);
        LyricLine lyricLine = new LyricLine();
        lyricLine.setStartTime(start);
        lyricLine.setEndTime(end);
        lyricLine.setText(text);
        return lyricLine;
    }

}
