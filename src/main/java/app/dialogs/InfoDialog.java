/*
 * Shows how many photos and videos the gallery holds and how much space each group takes, plus the
 * total. The layout is returned at once, while count runs on a background executor, reads both
 * lists from MediaDatabase, sums their sizes and posts the results back through the root view to
 * show, which formats them into the text views.
 */
package app.dialogs;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.base.BaseDialog;
import app.gallery.album2.MediaDatabase;
import app.resources.R;
import executor.Executors;

/**
 * Information about the gallery: how many photos and videos it holds and how much space they
 * take. The numbers are counted off the main thread and filled in when ready.
 */
public class InfoDialog extends BaseDialog {

    private TextView photosView;
    private TextView videosView;
    private TextView totalView;

    public InfoDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialogs_info, null);
        photosView = view.findViewById(R.id.dialogs_info_photos);
        videosView = view.findViewById(R.id.dialogs_info_videos);
        totalView = view.findViewById(R.id.dialogs_info_total);
        view.findViewById(R.id.dialogs_info_ok).setOnClickListener(v -> dismiss());
        // The counting runs off the main thread, so the view is returned before any numbers are
        // filled in.
        Executors.get().execute(() -> count(view));
        return view;
    }

    private void count(View root) {
        List<ImageEntity> photos = MediaDatabase.getInstance().getPhotos();
        List<ImageEntity> videos = MediaDatabase.getInstance().getVideos();
        long photoSize = sizeOf(photos);
        long videoSize = sizeOf(videos);
        // Posting through the view moves the text updates back onto the view's UI thread.
        root.post(() -> show(photos.size(), photoSize, videos.size(), videoSize));
    }

    private void show(int photoCount, long photoSize, int videoCount, long videoSize) {
        // formatFileSize turns bytes into a readable size such as 1.5 MB for the current locale.
        photosView.setText(context.getString(R.string.dialogs_info_photos, photoCount, Formatter.formatFileSize(context, photoSize)));
        videosView.setText(context.getString(R.string.dialogs_info_videos, videoCount, Formatter.formatFileSize(context, videoSize)));
        totalView.setText(context.getString(R.string.dialogs_info_total, Formatter.formatFileSize(context, photoSize + videoSize)));
    }

    private static long sizeOf(List<ImageEntity> items) {
        long size = 0;
        for (ImageEntity item : items) {
            // Negative sizes count as 0, so items [100, -1, 50] sum to 150.
            size += Math.max(0, item.getSize());
        }
        return size;
    }
}
