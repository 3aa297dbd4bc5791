/*
 * Shows ColorItem materials as icons, some bundled under an asset path and some downloadable from
 * ServerUrls.baseUrl, and lets the user download, unpack and then select them. Each holder keeps
 * the item it last bound; bindMaterial picks the icon source from DownloadHelper.hashWithPath and
 * the unpacked folder, and updateState draws the download state and registers the holder with
 * RequestManager to receive progress callbacks for that URL. A click either starts a download or,
 * once the archive is usable, hands the item to the listener and refreshes every outline.
 */
package app.shop;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.view.square.SquareFrameLayout;

import app.download.DownloadHelper;
import app.download.ServerUrls;
import app.download.listener.RequestCallback;
import app.download.listener.RequestManager;
import app.file.EditorPaths;
import app.file.FileUtil;
import app.file.ImageLoader;
import app.file.ZipUtil;
import doodle.ColorItem;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIds;
import util.DensityUtil;
import app.util.NetworkUtil;
import common.ToastUtil;

import java.util.List;

public class MaterialDownloadAdapter extends RecyclerView.Adapter<MaterialDownloadAdapter.MaterialViewHolder> {
    /**
     * Raw list; each element is cast to ColorItem in bindMaterial, so any other type throws
     * ClassCastException there.
     */
    private List items;
    private GradientDrawable selectedDrawable;
    private AppCompatActivity activity;
    private MaterialSelectionListener listener;

    public MaterialDownloadAdapter(AppCompatActivity activity, List items, MaterialSelectionListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        selectedDrawable = new GradientDrawable();
        selectedDrawable.setStroke(DensityUtil.dp(activity, 2f), ContextCompat.getColor(activity, ColorIds.selectionStroke));
        selectedDrawable.setCornerRadius(DensityUtil.dp(activity, 4f));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void refreshCheckState() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void bindItem(@NonNull MaterialViewHolder holder, int position) {
        holder.bindMaterial(position);
    }

    @Override
    public void onBindViewHolder(@NonNull MaterialViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull MaterialViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Payload rebinds redo only the download state and outline, not the icon; material is
            // still the item from the last full bind.
            holder.updateState(position);
        }
    }

    @Override
    public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MaterialViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.materialItem, parent, false));
    }

    public interface MaterialSelectionListener {
        void onMaterialSelected(ColorItem material);

        ColorItem getSelectedMaterial();
    }

    class MaterialViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RequestCallback {
        private SquareFrameLayout frame;
        private ImageView icon;
        private DownloadProgressView progressView;
        private ColorItem material;

        public MaterialViewHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(ViewIds.itemFrame);
            icon = itemView.findViewById(ViewIds.icon);
            progressView = itemView.findViewById(ViewIds.progressView);
            itemView.setOnClickListener(this);
        }

        public void bindMaterial(int position) {
            material = (ColorItem) items.get(position);
            if (material.isDownloadable()) {
                // A result of 3 with an existing folder loads the unpacked icon file from disk;
                // any other result shows the remote icon.
                if (DownloadHelper.hashWithPath(material.getUrl(), material.getSavePath()) == 3) {
                    if (FileUtil.exists(material.getFolder())) {
                        ImageLoader.loadPath(activity, material.getFolder() + "/icon", icon, 5);
                    } else {
                        // downloaded but not extracted yet: show the remote icon and extract
                        ImageLoader.loadUrl(activity, ServerUrls.baseUrl + material.getIconPath(), icon, 5);
                        ZipUtil.unzip(material.getSavePath(), material.getFolder());
                    }
                } else {
                    ImageLoader.loadUrl(activity, ServerUrls.baseUrl + material.getIconPath(), icon, 5);
                }
            } else {
                // Bundled items load from the asset prefix plus their folder and never show the
                // progress view.
                ImageLoader.loadPath(activity, EditorPaths.assetPrefix + material.getFolder() + "/icon", icon, 5);
            }
            updateState(position);
        }

        public void updateState(int position) {
            if (material.isDownloadable()) {
                int downloadHash = DownloadHelper.hashWithPath(material.getUrl(), material.getSavePath());
                progressView.setState(downloadHash);
                // Registering on every bind ties this holder to the URL so later callbacks reach
                // it; the state drawn is the raw hashWithPath value, and the view is hidden when
                // that value is 3.
                RequestManager.request(material.getUrl(), this);
                progressView.setVisibility(downloadHash == 3 ? View.GONE : View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
            // The outline follows ColorItem.equals against the listener's current material.
            frame.setForeground(material.equals(listener.getSelectedMaterial()) ? selectedDrawable : null);
        }

        @Override
        public void onProgress(String url, long downloadedLength, long totalLength) {
            // Holders are recycled, so the URL check drops events for an item this holder no
            // longer shows.
            if (material != null && material.getUrl() != null && material.getUrl().equals(url)) {
                progressView.setState(2);
                // The fraction is bytes received over the total, for example 512 of 2048 gives
                // 0.25.
                progressView.setProgress(downloadedLength / (float) totalLength);
            }
        }

        @Override
        public void onComplete(String url) {
            if (material != null && material.getUrl() != null && material.getUrl().equals(url)) {
                // Completion keeps state 2 and resets the bar to 0; the view is hidden only by a
                // later updateState that reads 3.
                progressView.setState(2);
                progressView.setProgress(0);
            }
        }

        @Override
        public void onFailure(String url, int hash) {
            if (material != null && material.getUrl() != null && material.getUrl().equals(url)) {
                // A failure hash of 2 resets the view and shows the update dialog, 0 sets state 3
                // and unpacks the archive, and any other value resets to state 0.
                if (hash == 2) {
                    progressView.setState(0);
                    DownloadHelper.showUpdateDialog(activity);
                } else if (hash == 0) {
                    progressView.setState(3);
                    ZipUtil.unzip(material.getSavePath(), material.getFolder());
                } else {
                    progressView.setState(0);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (material.isDownloadable()) {
                int downloadHash = DownloadHelper.hashWithPath(material.getUrl(), material.getSavePath());
                // Values 1 and 2 ignore the click, 0 starts a download only when connected and
                // never selects, and any other value selects only after ensureUnzipped returns
                // true.
                if (downloadHash == 2 || downloadHash == 1) {
                    return;
                } else if (downloadHash == 0) {
                    if (NetworkUtil.isConnected(activity)) {
                        progressView.setState(1);
                        DownloadHelper.startDownload(material.getUrl(), material.getSavePath(), true, this);
                    } else {
                        ToastUtil.show(activity, StringRes.noNetwork, 500);
                    }
                    return;
                } else {
                    if (!ZipUtil.ensureUnzipped(material.getSavePath(), material.getFolder())) {
                        return;
                    }
                }
            }
            listener.onMaterialSelected(material);
            // Rebinds every row with a "check" payload so the previous choice loses its outline
            // and the new one gains it.
            refreshCheckState();
        }
    }
}
