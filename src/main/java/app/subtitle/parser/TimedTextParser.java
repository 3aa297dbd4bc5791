package app.subtitle.parser;

import lyric.LyricLine;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * 已经Split拆分的字幕Cue块<br/>
 * <code>
 * 00:00:00.000 --> 00:00:02.864 <br/>
 * Wherever you are, we will find you.
 * </code>
 */
public class TimedTextParser extends ReaderCueParser {

    @Override
    protected LyricLine readCues(BufferedReader reader, String timeLine) throws IOException {
        // A line without the arrow between two timestamps cannot be a time line.
        int arrow = timeLine.indexOf("-->");
        if (arrow < 0) {
            //非有效的时间行
            skipCue(reader, timeLine);
            return null;
        }
        long start = parseVttTimestamp(timeLine.substring(0, arrow));
        // The end timestamp is the first token after the arrow; cue settings may follow it.
        long end = parseVttTimestamp(timeLine.substring(arrow + 3).trim().split("\\s+")[0]);
        if (start == -1 || end == -1) {
            //非有效时间行
            skipCue(reader, timeLine);
            return null;
        }

        String text = null;
        String line;
        while ((line = reader.readLine()) != null) {
            // Tag removal happens before the blank check, so a tag-only line ends the cue.
            line = line.trim().replaceAll("\\<.*?\\>", "");
            if (line.isEmpty()) {
                //读取到空行结束
                break;
            } else {
                if (text != null) {
                    text += "\n" + line;
                } else {
                    text = line;
                }
            }
        }

        LyricLine lyricLine = new LyricLine();
        lyricLine.setStartTime(start);
        lyricLine.setEndTime(end);
        lyricLine.setText(text);

        return lyricLine;
    }

}
