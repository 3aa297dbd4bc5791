/*
 * Builds the list of effect templates once per process by reading a JSON array from assets and
 * mapping each object onto a Track's fields. getInstance keeps one instance bound to the
 * application context. getTracks caches the first load, so it always returns that same list. Both
 * methods are synchronized, so concurrent first calls load the file only once. A read or parse
 * failure returns the tracks parsed before it, possibly none, and that partial list is cached as
 * well.
 */
package repository;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.data.track.Track;
import app.download.ServerUrls;

/**
 * The effect templates of the photo editor, listed in assets/effect_templates.json. Each one is a
 * zip on the resource server (under ServerUrls.baseUrl) holding a light layer and an overlay
 * layer; it is downloaded to ServerUrls.imageUrl and unpacked into a folder of its name.
 * In a Track: title is the download url, album the local zip, cover the unpack folder, url and
 * path the two layer files, artist the thumbnail url.
 */
public class TrackRepository {
    private static TrackRepository instance;
    private final Context context;
    private List<Track> tracks;

    private TrackRepository(Context context) {
        // Keeps only the application context, so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized TrackRepository getInstance(Context context) {
        if (instance == null) {
            instance = new TrackRepository(context);
        }
        return instance;
    }

    public synchronized List<Track> getTracks() {
        if (tracks == null) {
            tracks = load();
        }
        return tracks;
    }

    private List<Track> load() {
        List<Track> list = new ArrayList<>();
        try (InputStream in = context.getAssets().open("effect_templates.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies the whole asset into memory first, since JSONArray is built from a complete
            // string.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // getString throws JSONException on a missing key, which ends the loop and keeps
                // only the earlier entries.
                String name = o.getString("name");
                Track track = new Track();
                // The id is the array position, so it matches across runs only while the asset
                // order stays the same.
                track.setId(i);
                track.setTitle(ServerUrls.baseUrl + o.getString("zip"));
                track.setAlbum(ServerUrls.imageUrl + name + ".zip");
                track.setCover(ServerUrls.imageUrl + name);
                track.setUrl(o.getString("light"));
                track.setPath(o.getString("overlay"));
                track.setArtist(ServerUrls.baseUrl + o.getString("thumb"));
                list.add(track);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
