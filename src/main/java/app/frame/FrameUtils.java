/*
 * Loads photo frames described by the bundled frame.json and turns each one into a drawable or a
 * pixel size. A frame whose name lacks "zip" is built in: a numeric name picks a drawable
 * resource, and any other name is opened from assets. Downloaded frames are read from
 * "<unzipPath>/frame", which depends on loadFrameBean having filled the download, save and unzip
 * paths first. Helpers also group frames by type and find a frame's type index.
 */
package app.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.FrameBean.Frame;
import com.prisario.photoeditor.entity.FrameBean.Type;

import app.download.ServerUrls;

import app.file.FileUtil;

import app.resources.DrawableIds;

import common.IoUtils;

import java.io.IOException;
import java.util.ArrayList;

public abstract class FrameUtils {

    /**
     * Returns null for a null frame or an image that is missing or cannot be decoded.
     */
    public static Drawable loadFrameDrawable(Context context, Frame frame) {
        Bitmap bitmap = null;
        if (frame == null) {
            return null;
        }

        if (isBuiltinFrame(frame)) {  // 自带
            try {
                // A name such as "3" returns the frame_classic_black resource at once. A name like
                // "lace.png" throws here and falls through to the assets lookup below.
                int resId = getFrameResId(Integer.parseInt(frame.getFrame()));
                return ContextCompat.getDrawable(context, resId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                bitmap = BitmapFactory.decodeStream(context.getAssets().open(frame.getFrame()));
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {  // 下载的
            // The file is read from the folder given by unzipPath, as set by loadFrameBean.
            bitmap = BitmapFactory.decodeFile(frame.getUnzipPath().concat("/frame"));
        }

        // 图片缺失或无法解码
        if (bitmap == null) {
            return null;
        }

        // 根据是否有nine-patch区域决定是否使用九宫格
        byte[] chunk = bitmap.getNinePatchChunk();
        // A bitmap carrying nine-patch data is stretched by its patches with zero padding; any
        // other bitmap is drawn as a plain BitmapDrawable.
        if (NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
        }

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Returns {width, height} in pixels, or {0, 0} when the frame is null or no image can be
     * decoded.
     */
    public static int[] getFrameSize(Context context, Frame frame) {
        int[] ints = new int[2];
        if (frame == null) {
            return ints;
        }
        Bitmap bitmap = null;
        if (isBuiltinFrame(frame)) { // 自带
            try {
                int resId = getFrameResId(Integer.parseInt(frame.getFrame()));
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                // Assets are tried only when the numeric resource path gave no bitmap, which
                // covers both a non-numeric name and a resource that decodeResource cannot turn
                // into a bitmap.
                if (bitmap == null)
                    bitmap = BitmapFactory.decodeStream(context.getAssets().open(frame.getFrame()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {  // 下载的
            bitmap = BitmapFactory.decodeFile(frame.getUnzipPath().concat("/frame"));
        }
        if (bitmap != null) {
            ints[0] = bitmap.getWidth();
            ints[1] = bitmap.getHeight();
        }
        return ints;
    }

    /**
     * The test is a substring check, so any name containing "zip" anywhere counts as downloaded.
     */
    public static boolean isBuiltinFrame(Frame frame) {
        return !frame.getFrame().contains("zip");
    }

    /**
     * Numbers 1 to 8 map to specific drawables, and every other number, such as 0 or 9, maps to
     * frame_black_tree.
     */
    private static int getFrameResId(int i) {
        switch (i) {
            case 1:
                return DrawableIds.frame_gray;
            case 2:
                return DrawableIds.frame_simple_black;
            case 3:
                return DrawableIds.frame_classic_black;
            case 4:
                return DrawableIds.frame_instant_film;
            case 5:
                return DrawableIds.frame_vintage_yellow;
            case 6:
                return DrawableIds.frame_lace_white;
            case 7:
                return DrawableIds.frame_scratch_white;
            case 8:
                return DrawableIds.frame_isolate_black;
            default:
                return DrawableIds.frame_black_tree;
        }
    }

    /**
     * Returns null if frame.json cannot be opened or read.
     */
    public static FrameBean loadFrameBean(Context context) {
        FrameBean frameBean = null;
        try {
            String json = IoUtils.readToString(context.getResources().getAssets().open("frame.json"));
            frameBean = new Gson().fromJson(json, FrameBean.class);
            for (Frame frame : frameBean.getFrames()) {
                if (!isBuiltinFrame(frame)) {
                    // Only downloaded frames get paths: the download URL is the main CDN base plus
                    // the frame name, and the save and unzip paths both sit under
                    // ServerUrls.frameUrl. The save and unzip paths differ only in the flag passed
                    // to getFileName.
                    frame.setDownloadPath(ServerUrls.cdnBaseUrl + frame.getFrame());
                    frame.setSavePath(ServerUrls.frameUrl + FileUtil.getFileName(frame.getDownloadPath(), true));
                    frame.setUnzipPath(ServerUrls.frameUrl + FileUtil.getFileName(frame.getDownloadPath(), false));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return frameBean;
    }

    /**
     * The result keeps the frames' original order and holds only those whose type string equals
     * the given type.
     */
    public static ArrayList<Frame> filterFramesByType(FrameBean frameBean, String type) {
        ArrayList arrayList = new ArrayList();
        for (Frame frame : frameBean.getFrames()) {
            if (frame.getType().equals(type)) {
                arrayList.add(frame);
            }
        }
        return arrayList;
    }

    /**
     * Returns the position in getTypes() of the first type whose string matches the frame's type,
     * or -1 for a null frame or when no type matches.
     */
    public static int indexOfType(FrameBean frameBean, Frame frame) {
        if (frame == null) {
            return -1;
        }
        for (Type type : frameBean.getTypes()) {
            if (frame.getType().equals(type.getType())) {
                return frameBean.getTypes().indexOf(type);
            }
        }
        return -1;
    }

}
