/*
 * Loads mirror background layouts from the mirror.xml asset and groups them by type for lookup.
 * getInstance creates one shared loader with the application context, and its constructor parses
 * the file into a static map. getLayouts then returns the list for TWO_D or THREE_D. Parsing walks
 * the XML with a pull parser, building one Background per layout element from its type attribute
 * and its child elements. If the asset cannot be opened, the error is printed and the map is left
 * unchanged; if parsing fails, the map becomes null and lookups return null.
 */
package photoeditor.mirror;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.mirror.Background;
import app.mirror.BackgroundType;

public class MirrorLayoutLoader {
    /**
     * Static, so every loader and every call of loadMirrorXml share one map, and a later call
     * replaces it.
     */
    private static HashMap<BackgroundType, List<Background>> layouts;
    private static MirrorLayoutLoader instance;

    private MirrorLayoutLoader(Context context) {
        loadMirrorXml(context);
    }

    public static MirrorLayoutLoader getInstance(Context context) {
        // Only the first call parses the asset; later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new MirrorLayoutLoader(context.getApplicationContext());
        }
        return instance;
    }

    public static void loadMirrorXml(Context context) {
        try {
            layouts = parseMirrorXml(context.getAssets().open("mirror.xml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static HashMap<BackgroundType, List<Background>> parseMirrorXml(InputStream inputStream) {
        List<Background> list = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "utf-8");
            Background layout = null;
            // Event codes are XmlPullParser constants: 1 is END_DOCUMENT and ends the loop, 2 is
            // START_TAG and reads fields, 3 is END_TAG and closes a layout.
            for (int xmlEventType = parser.getEventType(); xmlEventType != 1; xmlEventType = parser.next()) {
                if (xmlEventType != 2) {
                    if (xmlEventType == 3 && parser.getName().equals("layout")) {
                        // The layout is added on its closing tag, so every field from its nested
                        // elements has been set by then.
                        list.add(layout);
                    }
                } else {
                    String name = parser.getName();
                    if (name != null && name.equals("layout")) {
                        layout = new Background();
                        // A layout element needs a numeric type attribute, otherwise parseInt
                        // throws.
                        layout.setType(Integer.parseInt(parser.getAttributeValue((String) null, "type")));
                    }

                    // The null check skips field elements that appear before any layout element.
                    // nextText leaves the parser on the field's end tag, and the loop's next()
                    // then moves past it.
                    if (name != null && name.equals("name") && layout != null) {
                        layout.setName(parser.nextText().trim());
                    }

                    if (name != null && name.equals("number") && layout != null) {
                        layout.setNumber(Integer.parseInt(parser.nextText().trim()));
                    }

                    if (name != null && name.equals("orientation") && layout != null) {
                        layout.setOrientation(Integer.parseInt(parser.nextText().trim()));
                    }

                    if (name != null && name.equals("rotate") && layout != null) {
                        layout.setRotate(Float.parseFloat(parser.nextText().trim()));
                    }

                    if (name != null && name.equals("one") && layout != null) {
                        layout.setOne(Integer.parseInt(parser.nextText().trim()));
                    }

                    if (name != null && name.equals("two") && layout != null) {
                        layout.setTwo(Integer.parseInt(parser.nextText().trim()));
                    }

                    if (name != null && name.equals("three") && layout != null) {
                        layout.setThree(Integer.parseInt(parser.nextText().trim()));
                    }

                    if (name != null && name.equals("four") && layout != null) {
                        layout.setFour(Integer.parseInt(parser.nextText().trim()));
                    }

                    if (name != null && name.equals("thumbPath") && layout != null) {
                        layout.setThumbPath(parser.nextText().trim());
                    }

                    if (name != null && name.equals("overPath") && layout != null) {
                        layout.setOverPath(parser.nextText().trim());
                    }
                }
            }
            HashMap<BackgroundType, List<Background>> result = new HashMap<>();
            List<Background> twoDLayouts = new ArrayList<>();
            List<Background> threeDLayouts = new ArrayList<>();
            for (Background parsed : list) {
                // Type 0 goes to TWO_D and type 1 to THREE_D, and any other type is dropped. For
                // example, types 0, 1, 0, 2 give two TWO_D entries and one THREE_D entry.
                int k = parsed.getType();
                if (k == 0) {
                    twoDLayouts.add(parsed);
                } else if (k == 1) {
                    threeDLayouts.add(parsed);
                }
            }
            // After a successful parse both keys are present, even when a list is empty.
            result.put(BackgroundType.TWO_D, twoDLayouts);
            result.put(BackgroundType.THREE_D, threeDLayouts);
            return result;
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List getLayouts(BackgroundType backgroundType) {
        HashMap<BackgroundType, List<Background>> loaded = layouts;
        // Returns null when loading failed; otherwise the list for that type, which may be empty.
        return loaded == null ? null : (List) loaded.get(backgroundType);
    }
}
