/*
 * Each row binds one FontEntity and asks the download helper for its state on every bind, so the
 * button, progress bar and label follow the files present and any running download. A tap on the
 * button does one of three things: uses an unpacked font, unpacks a zip that is already
 * downloaded, or starts a download after a network check. Each holder registers with
 * RequestManager under the font's URL and filters callbacks by that URL, because recycled holders
 * are rebound to other fonts while downloads continue. A finished download arrives as onFailure
 * with status 0 and is unpacked there.
 */
package app.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.model.download.DownloadProgressView;

import java.util.ArrayList;
import java.util.List;

import app.download.DownloadHelper;
import app.download.listener.RequestCallback;
import app.download.listener.RequestManager;
import app.file.ImageLoader;
import app.file.ZipUtil;
import app.resources.R;
import app.util.NetworkUtil;
import common.ToastUtil;
import event.FontLoadedEvent;

/**
 * Rows of the shop's font tab: each font of the server's font library with its preview, name and
 * language. "Download" fetches the font's zip with progress in the row and unpacks it into the
 * font's folder, where the text sticker's font list finds it; "Use" hands it back through the shop.
 */
public class FontShopAdapter extends RecyclerView.Adapter<FontShopAdapter.FontHolder> {
    private final ShopActivity activity;
    private final List<FontEntity> fonts = new ArrayList<>();

    public FontShopAdapter(ShopActivity activity) {
        this.activity = activity;
    }

    public void setData(List<FontEntity> data) {
        // Copies the given fonts into the adapter's own list; null shows an empty list.
        fonts.clear();
        if (data != null) {
            fonts.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @NonNull
    @Override
    public FontHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FontHolder(LayoutInflater.from(activity).inflate(R.layout.item_shop_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FontHolder holder, int position) {
        holder.bind(fonts.get(position));
    }

    /** The downloaded zip is kept beside the font's folder. */
    private static String zipPath(FontEntity font) {
        // A font that unpacks to folder path P downloads its zip to P.zip.
        return font.getUnzipPath() + ".zip";
    }

    class FontHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RequestCallback {
        private final ImageView cover;
        private final TextView name;
        private final TextView language;
        private final DownloadProgressView progressView;
        private final Button action;
        private FontEntity font;

        FontHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.shop_group_cover);
            name = itemView.findViewById(R.id.shop_group_name);
            language = itemView.findViewById(R.id.shop_group_count);
            progressView = itemView.findViewById(R.id.shop_group_progress);
            action = itemView.findViewById(R.id.shop_group_action);
            action.setOnClickListener(this);
        }

        void bind(FontEntity font) {
            this.font = font;
            name.setText(font.getName());
            language.setText(font.getLanguage());
            ImageLoader.loadUrl(activity, font.getThumbPath(), cover, 5);
            updateState();
        }

        /** 3 once the font file is unpacked, else the download state of its zip. */
        private int state() {
            // An unpacked font wins over any zip state, so a finished font always reads 3.
            return font.isDownloaded() ? 3 : DownloadHelper.hashWithPath(font.getDownloadPath(), zipPath(font));
        }

        void updateState() {
            int state = state();
            progressView.setState(state);
            // States 1 and 2 are the ones this row sets while a download is queued and in
            // progress; only then is the bar shown and the button locked.
            progressView.setVisibility(state == 1 || state == 2 ? View.VISIBLE : View.GONE);
            action.setEnabled(state != 1 && state != 2);
            // The label follows isDownloaded alone, so a zip that is present but not unpacked
            // still reads as download, and tapping it unpacks the zip.
            action.setText(font.isDownloaded() ? R.string.shop_use : R.string.shop_download);
            // Follows a download that is already running for this font.
            RequestManager.request(font.getDownloadPath(), this);
        }

        @Override
        public void onClick(View v) {
            if (font == null) {
                return;
            }
            if (font.isDownloaded()) {
                activity.useFont(font);
                return;
            }
            // States 1 and 2 fall through both branches, so taps during a download do nothing.
            int state = state();
            if (state == 3) {
                // The zip is here but its folder is gone: unpack it again.
                unpack();
            } else if (state == 0) {
                if (!NetworkUtil.isConnected(activity)) {
                    ToastUtil.show(activity, R.string.shop_no_network);
                    return;
                }
                // The row shows state 1 at once rather than waiting for the first progress
                // callback.
                progressView.setState(1);
                progressView.setVisibility(View.VISIBLE);
                action.setEnabled(false);
                DownloadHelper.startDownload(font.getDownloadPath(), zipPath(font), true, this);
            }
        }

        private void unpack() {
            // The event is posted only when unzip reports success; the row is refreshed either
            // way.
            if (ZipUtil.unzip(zipPath(font), font.getUnzipPath())) {
                event.EventBus.getDefault().post(new FontLoadedEvent());
            }
            updateState();
        }

        private boolean isMine(String url) {
            // A holder rebound to another font ignores callbacks for the URL it was registered
            // under before.
            return font != null && font.getDownloadPath().equals(url);
        }

        @Override
        public void onProgress(String url, long progress, long total) {
            if (isMine(url)) {
                progressView.setState(2);
                // Progress is a fraction of total; for example, 512 of 2048 gives 0.25.
                progressView.setProgress((float) progress / total);
            }
        }

        @Override
        public void onComplete(String url) {
            if (isMine(url)) {
                progressView.setState(2);
                // Only resets the bar; the unpack is triggered by onFailure with status 0.
                progressView.setProgress(0f);
            }
        }

        /** Status 0 is a finished download; 2 asks for an app update; others failed. */
        @Override
        public void onFailure(String url, int status) {
            if (!isMine(url)) {
                return;
            }
            if (status == 0) {
                unpack();
                return;
            }
            if (status == 2) {
                DownloadHelper.showUpdateDialog(activity);
            } else {
                ToastUtil.show(activity, R.string.shop_download_failed);
            }
            // Re-reading the state redraws the row from the current download state and registers
            // this holder again.
            updateState();
        }
    }
}
