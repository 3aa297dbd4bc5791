/*
 * Lists frame choices in a grid for the freestyle editor, with a leading "no frame" tile, and
 * applies the tapped frame through the host activity's frameManager. Built-in frames and "no
 * frame" apply at once. Other frames are first downloaded with DownloadHelper, unzipped with
 * ZipUtil and only then applied, while each tile's DownloadProgressView follows the download
 * through the RequestCallback methods. The selection highlight is a foreground on the tile whose
 * frame equals frameManager's current frame. It is refreshed with a "check" payload on every
 * FrameChangedEvent and on resume, so preview images are not reloaded.
 */
package app.material.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;

import app.pages.BaseEventFragment;
import app.dialog.FrameDownloadDialog;
import app.download.DownloadHelper;
import app.download.DownloadUrlCache;
import app.download.ServerUrls;
import app.download.listener.RequestCallback;
import app.download.listener.RequestManager;
import app.event.FrameChangedEvent;
import app.file.FileUtil;
import app.file.ImageLoader;
import app.file.ZipUtil;
import app.frame.FrameUtils;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.settings.EditorLauncher;
import util.DensityUtil;
import app.util.DeviceUtil;
import app.util.MainHandler;
import app.util.NetworkUtil;
import common.ToastUtil;
import decoration.SpaceDecoration;

import java.util.ArrayList;
import java.util.List;

public class FreestyleFrameFragment extends BaseEventFragment {
    /**
     * Host activity, set in onAttach. The cast there throws ClassCastException unless the host is
     * a FreestyleActivity. It is read in initViews and in the adapter constructor, so it must be
     * set before the view is built.
     */
    private FreestyleActivity activity;
    private List frameList;
    private FrameAdapter adapter;
    /**
     * Progress dialog for the most recent download started from a tile while
     * EditorLauncher.enabled is set. Callbacks forward to it only while it is visible.
     */
    private FrameDownloadDialog frameDialog;

    /**
     * The list is stored as a parcelable list under "key_frame" and read back in initViews.
     * Because it lives in the fragment arguments, it is there again when the fragment is
     * recreated.
     */
    public static FreestyleFrameFragment newInstance(ArrayList frames) {
        Bundle args = new Bundle();
        FreestyleFrameFragment fragment = new FreestyleFrameFragment();
        args.putParcelableArrayList("key_frame", frames);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_frame;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        this.frameList = getArguments().getParcelableArrayList("key_frame");
        RecyclerView recyclerView = view.findViewById(ResourceIds2.recycler_view);
        // Six columns on large screens, four otherwise.
        int spanCount = DeviceUtil.isLargeScreen(activity) ? 6 : 4;
        // A 4 dp gap between tiles, converted to pixels for the decoration.
        int spacing = DensityUtil.dpToPx(activity, 4.0f);
        recyclerView.addItemDecoration(new SpaceDecoration(spacing));
        recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
        recyclerView.setAdapter(adapter = new FrameAdapter(activity));
        // If the list is null, getItemCount returns zero, so not even the "no frame" tile appears.
        adapter.setFrames(frameList);
    }

    @Override
    protected boolean isEventEnabled() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FreestyleActivity) context;
    }

    private class FrameAdapter extends RecyclerView.Adapter {
        private List frames;
        private LayoutInflater inflater;
        /**
         * Foreground drawn over the selected tile.
         */
        private Drawable placeholder;

        public FrameAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
            // Uses the fragment's activity field, already set by onAttach, rather than the
            // constructor parameter; initViews passes that same object.
            this.placeholder = ContextCompat.getDrawable(FreestyleFrameFragment.this.activity, ResourceIds.frame_selected);
        }

        private void notifyChecked() {
            // Rebinds every tile with the "check" payload. The three-argument onBindViewHolder
            // turns that payload into an updateState call only, so images stay as they are.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // position 0 is the "no frame" item
            return frames == null ? 0 : frames.size() + 1;
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameViewHolder(inflater.inflate(LayoutRes.item_frame, parent, false));
        }

        /**
         * Example: with 10 frames there are 11 items; position 0 binds null and position 3 binds
         * frames.get(2).
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((FrameViewHolder) holder).bindFrame(position == 0 ? null : (FrameBean.Frame) frames.get(position - 1));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            // Without a payload, super routes to the two-argument overload for a full bind. Any
            // payload, such as "check", only refreshes the highlight and download badge.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            ((FrameViewHolder) holder).updateState();
        }

        /**
         * Keeps the given list reference and redraws every item.
         */
        public void setFrames(List frames) {
            this.frames = frames;
            notifyDataSetChanged();
        }
    }

    /**
     * One tile, which also serves as the download callback for its frame. Holders are reused for
     * other positions, so each callback first checks the URL against the frame bound now.
     */
    private class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RequestCallback {
        private FrameLayout container;
        private ImageView preview;
        private DownloadProgressView progressView;
        private FrameBean.Frame frame;

        public FrameViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(ResourceIds2.frame_container);
            this.preview = itemView.findViewById(ResourceIds2.frame_image);
            this.progressView = itemView.findViewById(ResourceIds2.download_progress);
            itemView.setOnClickListener(this);
        }

        /**
         * Null binds the "no frame" tile with its local icon, calling ImageLoader.clear on the
         * reused view first.
         */
        public void bindFrame(FrameBean.Frame frame) {
            this.frame = frame;
            if (frame == null) {
                preview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clear(activity, preview);
                preview.setImageResource(ResourceIds.frame_none);
            } else {
                preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadImage(activity, ServerUrls.baseUrl + frame.getPreview(), preview);
                if (!FrameUtils.isBuiltinFrame(frame)) {
                    int downloadState = DownloadHelper.hashWithPath(frame.getDownloadPath(), frame.getSavePath());
                    // State 3 is what onFailure sets after a successful download. If the unzip
                    // folder is missing at that point, the archive is unzipped in the background
                    // with no callback.
                    if (downloadState == 3) {
                        if (!FileUtil.exists(frame.getUnzipPath())) {
                            ZipUtil.unzipAsync(frame.getSavePath(), frame.getUnzipPath(), null);
                        }
                    }
                }
            }
            updateState();
        }

        /**
         * The badge is shown only for non-built-in frames that are not yet in state 3. The
         * highlight goes to the tile whose frame equals frameManager's current one; the "no frame"
         * tile is highlighted while no frame is set.
         */
        public void updateState() {
            if (frame == null) {
                progressView.setVisibility(View.GONE);
                if (activity.frameManager.getFrame() != null) {
                    container.setForeground(null);
                } else {
                    container.setForeground(adapter.placeholder);
                }
            } else {
                if (!FrameUtils.isBuiltinFrame(frame)) {
                    int state = DownloadHelper.hashWithPath(frame.getDownloadPath(), frame.getSavePath());
                    progressView.setState(state);
                    // Passes this holder to RequestManager for the frame's download path on every
                    // refresh; the callbacks below filter by URL.
                    RequestManager.request(frame.getDownloadPath(), this);
                    progressView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
                } else {
                    progressView.setVisibility(View.GONE);
                }
                if (!frame.equals(activity.frameManager.getFrame())) {
                    container.setForeground(null);
                } else {
                    container.setForeground(adapter.placeholder);
                }
            }
        }

        /**
         * The download state decides what a tap does. States 1 and 2 ignore it, and state 0 starts
         * a download when online. Any other state applies the frame, but only if
         * ZipUtil.ensureUnzipped returns true.
         */
        @Override
        public void onClick(View v) {
            if (frame == null || FrameUtils.isBuiltinFrame(frame)) {
                activity.frameManager.setFrame(frame);
                return;
            }
            int state = DownloadHelper.hashWithPath(frame.getDownloadPath(), frame.getSavePath());
            // 1 and 2: already queued or downloading; 0: not downloaded yet
            if (state == 2 || state == 1) {
                return;
            }
            if (state == 0) {
                if (!NetworkUtil.isConnected(activity)) {
                    ToastUtil.show(activity, ResourceIds3.no_network, 500);
                    return;
                } else {
                    // Shows state 1 at once instead of waiting for the first progress callback.
                    progressView.setState(1);
                    DownloadHelper.startDownload(frame.getDownloadPath(), frame.getSavePath(), true, this);
                    // frameDialog keeps only the latest dialog, so a tap on another tile replaces
                    // it.
                    if (EditorLauncher.enabled) {
                        frameDialog = FrameDownloadDialog.newInstance(frame);
                        frameDialog.show(activity.getSupportFragmentManager(), frameDialog.getTag());
                    }
                    return;
                }
            }
            if (!ZipUtil.ensureUnzipped(frame.getSavePath(), frame.getUnzipPath())) {
                return;
            }
            activity.frameManager.setFrame(frame);
        }

        @Override
        public void onProgress(final String url, long progress, long total) {
            if (frame == null || frame.getDownloadPath() == null || !frame.getDownloadPath().equals(url)) {
                return;
            }
            progressView.setState(2);
            // Fraction done, for example 512 of 2048 gives 0.25.
            progressView.setProgress(progress / (float) total);
            if (frameDialog != null && frameDialog.isVisible()) {
                frameDialog.onProgress(url, progress, total);
            }
        }

        @Override
        public void onComplete(String url) {
            if (frame == null || frame.getDownloadPath() == null || !frame.getDownloadPath().equals(url)) {
                return;
            }
            progressView.setState(2);
            // Completion keeps state 2 with the bar reset to zero. The tile reaches state 3 only
            // in onFailure with error 0.
            progressView.setProgress(0);

            if (frameDialog != null && frameDialog.isVisible()) {
                frameDialog.onComplete(url);
            }
        }

        @Override
        public void onFailure(final String url, int error) {
            if (frame == null || frame.getDownloadPath() == null || !frame.getDownloadPath().equals(url)) {
                return;
            }
            // 2: download failed; 0: downloaded, unzip and apply
            if (error == 2) {
                progressView.setState(0);
                DownloadHelper.showUpdateDialog(activity);
            } else if (error == 0) {
                progressView.setState(3);
                // Captured now because this holder may be bound to another frame by the time
                // unzipping ends.
                final FrameBean.Frame downloaded = frame;
                ZipUtil.unzipAsync(frame.getSavePath(), frame.getUnzipPath(), new ZipUtil.UnzipCallback() {
                    @Override
                    public void onFinished() {
                        // Applies the frame only while the fragment is visible and
                        // DownloadUrlCache still holds the URL. Otherwise the unzipped files stay
                        // on disk without being selected.
                        if (!isVisible() || !DownloadUrlCache.getInstance().isCachedUrl(url)) {
                            return;
                        }
                        // The unzip finishes asynchronously, so setFrame is posted to the main
                        // handler.
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                activity.frameManager.setFrame(downloaded);
                            }
                        });
                    }
                });
            } else {
                // Any other error code returns the tile to state 0 without showing the update
                // dialog.
                progressView.setState(0);
            }
            // The dialog is told about every outcome, including success.
            if (frameDialog != null && frameDialog.isVisible()) {
                frameDialog.onFailure(url, error);
            }
        }
    }

    @eventbus.Subscribe
    public void onSetFrame(FrameChangedEvent event) {
        // Any frame change, whether made from this grid or elsewhere, refreshes only highlights
        // and badges.
        adapter.notifyChecked();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches frame or download changes made while the fragment was not resumed.
        adapter.notifyChecked();
    }

}
