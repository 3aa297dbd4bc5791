package com.prisario.photoeditor.view.sticker;

import android.content.Context;

import com.prisario.photoeditor.entity.DefaultSticker;
import com.prisario.photoeditor.entity.ResourceBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.download.ServerUrls;
import app.file.EditorPaths;

/**
 * Where the sticker pictures come from: the built-in sets in assets/sticker/&lt;group&gt;/ and the
 * groups downloaded from the shop into ServerUrls.stickerUrl.
 */
public abstract class StickerViewHelper {
    static final String ASSET_DIR = "sticker";

    /** A shop group counts as downloaded when its folder holds at least one file. */
    public static boolean isDownloaded(ResourceBean.GroupBean group) {
        if (group == null || group.getGroup_name() == null) {
            return false;
        }
        String[] files = new File(ServerUrls.stickerUrl + group.getGroup_name()).list();
        return files != null && files.length > 0;
    }

    /** The built-in stickers: for each asset group a title row followed by its pictures, by name. */
    public static List<DefaultSticker> getDefaultStickers(Context context) {
        List<DefaultSticker> result = new ArrayList<>();
        try {
            String[] groups = context.getAssets().list(ASSET_DIR);
            if (groups == null) {
                return result;
            }
            // A group is a folder; some asset managers list the files below it as "group/file".
            java.util.Set<String> names = new java.util.TreeSet<>();
            for (String entry : groups) {
                names.add(entry.contains("/") ? entry.substring(0, entry.indexOf('/')) : entry);
            }
            for (String group : names) {
                String[] files = context.getAssets().list(ASSET_DIR + "/" + group);
                if (files == null || files.length == 0) {
                    continue;
                }
                Arrays.sort(files);
                result.add(DefaultSticker.title(group));
                for (String file : files) {
                    result.add(DefaultSticker.image(group, EditorPaths.assetPrefix + ASSET_DIR + "/" + group + "/" + file));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
