/*
 * Checks how LyricTimeline finds the line playing at a given time and the wait before the next
 * line starts, using small chains of lines built by hand. Each test passes a file name and the
 * head of a chain to the timeline, then makes lookups that go both forwards and backwards through
 * the chain.
 */
package lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LyricTimelineTest {

    private static LyricLine chain(long[][] spans) {
        LyricLine first = null;
        LyricLine previous = null;
        for (long[] span : spans) {
            LyricLine line = new LyricLine();
            line.setStartTime(span[0]);
            line.setEndTime(span[1]);
            line.setText("line " + span[0] + "\n");
            if (previous == null) {
                first = line;
            } else {
                // The links are set in both directions so the timeline can step back to an earlier
                // line as well as forward.
                previous.setNext(line);
                line.setPrevious(previous);
            }
            previous = line;
        }
        return first;
    }

    @Test
    public void findsLinesForwardAndBackward() {
        LyricTimeline timeline = new LyricTimeline("a.srt", chain(new long[][]{{0, 100}, {200, 300}, {400, 500}}));
        // The queries run 450, 250 and 50, so each lookup lies before the one before it. The times
        // 350 and 150 fall in the gaps between lines and must give null.
        assertEquals("line 400", timeline.findLine(450).getText());
        assertEquals("line 200", timeline.findLine(250).getText());
        assertNull(timeline.findLine(350));
        assertEquals("line 0", timeline.findLine(50).getText());
        assertNull(timeline.findLine(150));
    }

    @Test
    public void leadTimeIsCappedAndMinusOnePastTheEnd() {
        LyricTimeline timeline = new LyricTimeline("a.srt", chain(new long[][]{{0, 100}, {200, 300}}));
        // At 190 the next start is 10 ms away, which is below the cap. At 50 it is 150 ms away,
        // yet 20 comes back, which is the cap. At 400 no line follows, so the result is -1.
        assertEquals(20, timeline.getLeadTime(50));
        assertEquals(10, timeline.getLeadTime(190));
        assertEquals(-1, timeline.getLeadTime(400));
    }
}
