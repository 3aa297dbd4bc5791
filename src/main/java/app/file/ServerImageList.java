/*
 * Builds the list of downloadable server images from the bundled server_images.xml asset, turning
 * each listed name into a ServerImage with download, save, unzip and thumbnail locations. The list
 * is a static field shared by all callers: the constructor and load fill it, and getImages,
 * countImagesBefore and groupIndexOf read it. Entries carry a group index, each group led by a
 * line header, and a leading group -1 repeats the first two images of every group.
 */
package app.file;

import android.content.Context;

import app.download.ServerUrls;
import com.prisario.photoeditor.entity.ServerImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServerImageList {

    private static ServerImageList instance;
    /**
     * Raw list of ServerImage; stays null if opening the asset fails before any successful load,
     * and becomes null when parsing fails.
     */
    private static List images;

    private ServerImageList(Context context) {
        load(context);
    }

    /**
     * parentPath and groupFolder are joined directly, so the separator between them comes from
     * parentPath: with "p/", "1" and "a" the download is baseUrl + "p/1/a/a.zip" and the thumbnail
     * baseUrl + "p/1/a/thumb". Save and unzip paths sit under imageUrl + "1/" with names FileUtil
     * derives from the download path.
     */
    private static ServerImage buildServerImage(String parentPath, String groupFolder, String fileName) {
        ServerImage image = new ServerImage();
        image.setFolder(groupFolder);
        image.setDownloadPath(ServerUrls.baseUrl + parentPath + groupFolder + "/" + fileName + "/" + fileName + ".zip");
        String imageUrl = ServerUrls.imageUrl;
        image.setSavePath(imageUrl + groupFolder + "/" + FileUtil.getFileName(image.getDownloadPath(), true));
        image.setUnzipPath(imageUrl + groupFolder + "/" + FileUtil.getFileName(image.getDownloadPath(), false));
        image.setThumb(ServerUrls.baseUrl + parentPath + groupFolder + "/" + fileName + "/thumb");
        return image;
    }

    /**
     * The first call parses the asset; later calls return the same instance and ignore context.
     */
    public static ServerImageList getInstance(Context context) {
        if (instance == null) {
            instance = new ServerImageList(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Static, so it can reload the shared list without a new instance; an unreadable asset is only
     * logged and the previous list stays in place.
     */
    public static void load(Context context) {
        try {
            images = parseXml(context.getAssets().open("server_images.xml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the XML events: each group tag sets the folder and parentPath used by the imageFolder
     * tags that follow it, and each imageFolder tag adds a header plus one entry per
     * comma-separated name.
     */
    private static List parseXml(InputStream input) {
        List result = new ArrayList();
        List regularImages = new ArrayList();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(input, "utf-8");
            int eventType = parser.getEventType();
            String groupFolder = "";
            String parentPath = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag != null && tag.equals("group")) {
                        groupFolder = parser.getAttributeValue(null, "folder");
                        parentPath = parser.getAttributeValue(null, "parentPath");
                    }
                    if (tag != null && tag.equals("imageFolder")) {
                        ServerImage groupHeader = new ServerImage();
                        groupHeader.setLine(true);
                        // The folder attribute is parsed as an integer and becomes the group index
                        // used for ordering and lookup.
                        groupHeader.setGroupIndex(Integer.parseInt(groupFolder));
                        result.add(groupHeader);
                        // nextText reads the element's text and moves to its end tag; only the
                        // whole text is trimmed, so spaces around individual names stay in them.
                        String[] items = parser.nextText().trim().split(",");
                        for (int i = 0; i < items.length; i++) {
                            // the first two images of every group are also listed in the leading group
                            if (i < 2) {
                                ServerImage extra = buildServerImage(parentPath, groupFolder, items[i]);
                                extra.setGroupIndex(-1);
                                regularImages.add(extra);
                            }
                            ServerImage image = buildServerImage(parentPath, groupFolder, items[i]);
                            image.setGroupIndex(Integer.parseInt(groupFolder));
                            result.add(image);
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            // A parse error discards everything read so far and returns null, which load then
            // stores as the list.
            return null;
        }
        // Example: group "0" with text "a,b,c" ends as header(-1), a(-1), b(-1), header(0), a(0),
        // b(0), c(0).
        result.addAll(0, regularImages);
        ServerImage headerPlaceholder = new ServerImage();
        headerPlaceholder.setLine(true);
        headerPlaceholder.setGroupIndex(-1);
        result.add(0, headerPlaceholder);
        return result;
    }

    /**
     * Counts entries, headers included, with a group index below groupIndex, which is where that
     * group starts when groups appear in ascending order; in the example above
     * countImagesBefore(0) is 3.
     */
    public int countImagesBefore(int groupIndex) {
        int count = 0;
        for (Object image : images) {
            if (((ServerImage) image).getGroupIndex() < groupIndex) {
                count++;
            }
        }
        return count;
    }

    /**
     * Tries groups -1 through 2 and keeps the last whose start is at or before position; in the
     * example list position 4 passes -1 (start 0) and 0 (start 3) and stops at 1 (start 7), giving
     * 0. Positions at or past group 2's start all map to 2.
     */
    public int groupIndexOf(int position) {
        int currentGroup = -1;
        for (int groupIndex = -1; groupIndex <= 2; groupIndex++) {
            if (position < countImagesBefore(groupIndex)) {
                break;
            }
            currentGroup = groupIndex;
        }
        return currentGroup;
    }

    public List getImages() {
        return images;
    }
}
