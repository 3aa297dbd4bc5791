/*
 * Reads one numbered subtitle block: the passed-in cue-number line, a time line, then text lines
 * up to a blank line or end of input. The block becomes one LyricLine with no links to neighbours.
 */
package app.subtitle.parser;

import app.gallery.util.StringUtils;

import lyric.LyricLine;

import java.io.BufferedReader;
import java.io.IOException;

public class CueBlockParser extends ReaderCueParser {

    @Override
    protected LyricLine readCues(BufferedReader reader, String line) throws IOException {
        // -1 is the failure value, so a cue-number line that literally reads -1 is handled like a
        // non-number and skipped.
        int cueNumber = StringUtils.parseIntOrDefault(line, -1);
        if (cueNumber == -1) {
            skipCue(reader, line);
            return null;

        } else {
            String timeLine = reader.readLine();
            // End of input right after the number returns null without calling skipCue.
            if (timeLine == null) {
                return null;
            }

            timeLine = timeLine.trim();
            if (timeLine.length() < 24) {
                //非有效的时间行(24 >> 2(XX:XX.XXX --> XX:XX.XXX) * 12(XX:XX.XXX))
                skipCue(reader, timeLine);
                return null;
            }

            // Start is the first 12 characters and end the last 12. For "00:00:01,000 -->
            // 00:00:04,000" (29 characters) these are "00:00:01,000" and "00:00:04,000"; whatever
            // lies between is ignored.
            long start = parseSrtTimestamp(timeLine.substring(0, 12));
            long end = parseSrtTimestamp(timeLine.substring(timeLine.length() - 12));
            if (start == -1 || end == -1) {
                //非有效时间行
                skipCue(reader, timeLine);
                return null;
            }

            String text = null;
            while ((line = reader.readLine()) != null) {
                // Markup such as <i> is removed line by line and the lines are joined with
                // newlines. Text stays null if the block has no text lines.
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
}
