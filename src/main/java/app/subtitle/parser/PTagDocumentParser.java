/*
 * Builds a doubly linked chain of LyricLines from every p element of a parsed document, in
 * document order. It returns the last one, so earlier cues are reached through previous links.
 */
package app.subtitle.parser;

import lyric.LyricLine;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <tt><br>
 * &lt;p begin="00:00:05.133" dur="00:00:04.432" end="00:00:09.565" xml:id="p0"&gt;Text&lt;/p&gt;<br>
 * </tt>
 */
public class PTagDocumentParser extends DocumentCueParser {
    @Override
    protected LyricLine readCues(Document document) {
        LyricLine last = null;
        NodeList nodes = document.getElementsByTagName("p");
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            long start = -1;
            long end = -1;
            NamedNodeMap attrs = node.getAttributes();
            // begin sets the start. end takes precedence over dur when both exist; for attribute
            // nodes getNodeValue and getTextContent give the same value.
            Node namedItem = attrs.getNamedItem("begin");
            if (namedItem != null) {
                start = parseTimestamp(namedItem.getNodeValue());
            }
            namedItem = attrs.getNamedItem("end");
            if (namedItem != null) {
                //结束时间
                end = parseTimestamp(namedItem.getTextContent());
            } else {
                //持续时间
                namedItem = attrs.getNamedItem("dur");
                if (namedItem != null) {
                    end = parseTimestamp(namedItem.getTextContent());
                    // dur is relative to begin: in the sample above, begin 00:00:05.133 plus dur
                    // 00:00:04.432 is the same instant as end 00:00:09.565. If begin is missing,
                    // start stays -1 and the check below drops the element whatever dur holds.
                    end += start;
                }
            }

            // Skipped elements do not break the chain; the next kept element links to the last
            // kept one.
            if (start == -1 || end == -1) {
                continue;
            }
            String text = node.getTextContent();
            if (text != null) {
                LyricLine lyricLine = new LyricLine();
                lyricLine.setStartTime(start);
                lyricLine.setEndTime(end);
                lyricLine.setText(text.trim());
                if (last != null) {
                    last.setNext(lyricLine);
                    lyricLine.setPrevious(last);
                }
                last = lyricLine;
            }
        }
        // Null when no p element had both a start and an end.
        return last;
    }


}
