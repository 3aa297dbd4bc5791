/*
 * Loads color and gradient entries from colors.xml in the app assets and serves them grouped by
 * ConfigType. The first getInstance call parses the file with a pull parser into GradientConfig
 * objects. It then splits them into a COLOR list for type 0 and a GRADIENT_COLOR list for type 1,
 * held in a static map. If the asset cannot be opened the map keeps its earlier value; if parsing
 * fails it becomes null. Calling loadConfigs again replaces the map with a fresh parse.
 */
package gradient;

import android.content.Context;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ColorConfigLoader {
    private static ColorConfigLoader instance;
    /**
     * Raw map from ConfigType to a List of GradientConfig, shared by all callers.
     */
    private static HashMap colorMap;

    private ColorConfigLoader(Context applicationContext) {
        loadConfigs(applicationContext);
    }

    public static ColorConfigLoader getInstance(Context context) {
        if(instance == null) {
            // The application context is used only to open the asset and is not stored.
            instance = new ColorConfigLoader(context.getApplicationContext());
        }
        return instance;
    }

    public static void loadConfigs(Context applicationContext) {
        try {
            InputStream inputStream = applicationContext.getAssets().open("colors.xml");
            colorMap = parseConfigs(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static HashMap parseConfigs(InputStream inputStream) {
        List configs = new ArrayList();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            // Holds the entry opened by the latest config start tag until its end tag adds it to
            // the list.
            GradientConfig config = null;
            while(eventType!=XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if(name != null && name.equals("config")){
                            config = new GradientConfig();
                            config.setType(Integer.parseInt(parser.getAttributeValue(null, "type")));
                            // Each attribute below is parsed in its own try, so a missing or bad
                            // value leaves that field at 0 while the rest of the entry still
                            // loads.
                            try {
                                config.setGradientType(Integer.parseInt(parser.getAttributeValue(null, "gradientType")));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            try {
                                config.setOrientation(Integer.parseInt(parser.getAttributeValue(null, "orientation")));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            try {
                                // parseColor takes forms such as "#RRGGBB", e.g. "#FF0000" gives
                                // 0xFFFF0000. A missing attribute throws and is caught, leaving 0,
                                // which getColors treats as unset.
                                config.setColor0(Color.parseColor(parser.getAttributeValue(null, "c0")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                config.setColor1(Color.parseColor(parser.getAttributeValue(null, "c1")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                config.setColor2(Color.parseColor(parser.getAttributeValue(null, "c2")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                config.setColor3(Color.parseColor(parser.getAttributeValue(null, "c3")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                config.setColor4(Color.parseColor(parser.getAttributeValue(null, "c4")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Only config end tags add the entry, so any other element in the file is
                        // ignored.
                        if(parser.getName().equals("config")){
                            configs.add(config);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            HashMap colorMap = new HashMap();
            List colorConfigs = new ArrayList();
            List gradientConfigs = new ArrayList();
            for(int i = 0; i < configs.size(); i++){
                config = (GradientConfig) configs.get(i);
                // Types other than 0 and 1 are dropped; case 1 falls only into default, which does
                // nothing.
                switch (config.getType()) {
                    case 0:
                        colorConfigs.add(config);
                        break;
                    case 1:
                        gradientConfigs.add(config);
                    default:
                        break;
                }
            }
            // After a successful parse both keys are present, possibly with empty lists.
            colorMap.put(ConfigType.COLOR, colorConfigs);
            colorMap.put(ConfigType.GRADIENT_COLOR, gradientConfigs);
            return colorMap;
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        // Reached only when parsing throws, so loadConfigs then stores null.
        return null;
    }

    public List getAllConfigs() {
        List colorGradientConfigs = new ArrayList();
        // With nothing loaded this gives an empty list rather than null.
        if(colorMap == null)
            return colorGradientConfigs;
        // Plain colors come first, then gradients, each in file order.
        colorGradientConfigs.addAll((List) colorMap.get(ConfigType.COLOR));
        colorGradientConfigs.addAll((List) colorMap.get(ConfigType.GRADIENT_COLOR));
        return colorGradientConfigs;
    }

    public List getConfigsByType(ConfigType type) {
        // Unlike getAllConfigs, this returns null when nothing is loaded.
        if(colorMap == null)
            return null;
        return (List) colorMap.get(type);
    }
}
