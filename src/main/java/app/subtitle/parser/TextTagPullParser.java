/*
 * Walks an XML pull stream to its end and turns each text element with valid start and dur
 * attributes into a LyricLine ending at start + dur. Each line is linked to the previous kept one.
 * It returns the last line, or null if none was kept.
 */
package app.subtitle.parser;

import java.io.IOException;

import lyric.LyricLine;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <tt><br>
 * &lt;text start="..." dur="..."&gt;Text&lt;/text&gt;<br>
 * </tt>
 */
public class TextTagPullParser extends PullCueParser {
    @Override
    protected LyricLine readCues(XmlPullParser parser) throws IOException, XmlPullParserException {
        LyricLine last = null;
        String text;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                // The element name is matched case-sensitively, while the attribute names start
                // and dur are matched ignoring case. If an attribute repeats, the later one wins.
                if ("text".equals(parser.getName())) {
                    long start = -1;
                    long dur = -1;
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String name = parser.getAttributeName(i);
                        if ("start".equalsIgnoreCase(name)) {
                            start = parseTimestamp(parser.getAttributeValue(i));
                        } else if ("dur".equalsIgnoreCase(name)) {
                            dur = parseTimestamp(parser.getAttributeValue(i));
                        }
                    }
                    // tags without valid timing are skipped
                    if (start != -1 && dur != -1) {
                        // nextText leaves the parser on the element's end tag, which the
                        // parser.next() below moves past. For an element with child tags,
                        // XmlPullParser.nextText throws XmlPullParserException.
                        text = parser.nextText();
                        if (text != null) {
                            LyricLine lyricLine = new LyricLine();
                            lyricLine.setStartTime(start);
                            // For example, start 1000 and dur 2500 give end 3500, in whatever unit
                            // parseTimestamp returns.
                            lyricLine.setEndTime(start + dur);
                            lyricLine.setText(text.trim());
                            if (last != null) {
                                last.setNext(lyricLine);
                                lyricLine.setPrevious(last);
                            }
                            last = lyricLine;
                        }
                    }
                }
            }
            eventType = parser.next();
        }
        return last;
    }
}
