/*
 * Builds a DOM tree of the whole stream and hands it to the subclass's readCues. XML and
 * configuration errors come back as IOException, so parse() deals with one exception type.
 */
package app.subtitle.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lyric.LyricLine;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parser of XML subtitle formats read as a whole document (TTML, DFXP); readCues returns the
 * last cue of the list it built.
 */
public abstract class DocumentCueParser extends CueParser {

    protected abstract LyricLine readCues(Document document);

    @Override
    protected LyricLine parseStream(InputStream in, String charset) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness, readCues sees element names with their prefixes as
            // written.
            factory.setNamespaceAware(false);
            // No outside document is fetched while parsing.
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Every external entity or DTD the document names resolves to empty text instead of
            // being read.
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            InputSource source = new InputSource(in);
            // The caller's charset is passed to the parser together with the bytes.
            source.setEncoding(charset);
            return readCues(builder.parse(source));
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
    }
}
