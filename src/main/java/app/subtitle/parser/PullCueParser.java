/*
 * Feeds the stream to Android's XmlPullParser with the caller's charset and lets the subclass's
 * readCues walk the tags. Pull parser errors are turned into IOException for parse().
 */
package app.subtitle.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import lyric.LyricLine;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser of XML subtitle formats read as a stream of tags; readCues returns the last cue of the
 * list it built.
 */
public abstract class PullCueParser extends CueParser {

    protected abstract LyricLine readCues(XmlPullParser parser) throws IOException, XmlPullParserException;

    @Override
    protected LyricLine parseStream(InputStream in, String charset) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, charset);
            // The parser is handed over at START_DOCUMENT, and readCues moves it forward itself.
            return readCues(parser);
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }
}
