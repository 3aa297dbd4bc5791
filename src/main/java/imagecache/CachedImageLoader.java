/*
 * Rebuilds a list of ImageEntity objects from the JSON array text stored at the image cache path,
 * one entity per array element and in array order; a missing, empty or unparseable file gives an
 * empty list.
 */
package imagecache;

import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import common.IoUtils;

import app.file.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CachedImageLoader {

    public static List<ImageEntity> loadImageEntities() {
        final String path = StorageUtil.getImageCachePath();
        final List<ImageEntity> result = new ArrayList<>();
        String content = readFile(path);
        // Null or empty content returns the empty list before the JSON parser is reached.
        if (content == null || TextUtils.isEmpty(content)) {
            return result;
        }
        try {
            final JSONArray jSONArray = new JSONArray(content);
            for (int i = 0; i < jSONArray.length(); i++) {
                final JSONObject jSONObject = jSONArray.optJSONObject(i);
                final ImageEntity imageEntity = new ImageEntity();
                // The opt getters fill absent keys with defaults: 0 for numbers, an empty string
                // for strings and NaN for latitude and longitude.
                imageEntity.setId(jSONObject.optLong("_id"));
                // bucketId is read as a long and narrowed to int.
                imageEntity.setBucketId((int) jSONObject.optLong("bucketId"));
                imageEntity.setBucketName(jSONObject.optString("bucketName"));
                imageEntity.setDateTaken(jSONObject.optLong("datetaken"));
                imageEntity.setPath(jSONObject.optString("path"));
                imageEntity.setWidth(jSONObject.optInt("width"));
                imageEntity.setHeight(jSONObject.optInt("height"));
                imageEntity.setLatitude(jSONObject.optDouble("latitude"));
                imageEntity.setLongitude(jSONObject.optDouble("longitude"));
                imageEntity.setSize(jSONObject.optLong("size"));
                imageEntity.setLocation(jSONObject.optString("location"));
                imageEntity.setFullAddress(jSONObject.optString("fullAddress"));
                imageEntity.setOrientation(jSONObject.optInt("orientation"));
                imageEntity.setDuration(jSONObject.optLong("duration"));
                imageEntity.setEncryptTime(jSONObject.optLong("encryptTime"));
                int fileInfoType = jSONObject.optInt("fileInfoType");
                // Only fileInfoType 1 maps to media type 3; any other value, including a missing
                // key read as 0, maps to 1.
                int mediaType = 3;
                if (fileInfoType != 1) {
                    mediaType = 1;
                }
                imageEntity.setMediaType(mediaType);
                imageEntity.setTrashTime(jSONObject.optLong("trashTime"));
                imageEntity.setTempEncryptAlbum(jSONObject.optString("tempEncrtptAlbum"));
                result.add(imageEntity);
            }
            return result;
        } catch (JSONException e) {
            return result;
        }
    }

    /**
     * Returns whatever IoUtils.readText gives for the file; loadImageEntities checks the result
     * for null.
     */
    public static String readFile(String path) {
        return IoUtils.readText(new File(path));
    }
}
