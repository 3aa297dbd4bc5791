/*
 * Offers a grid of frames for the multi-fit editor, headed by a "no frame" tile. The chosen frame
 * is set on the activity's multiFitView, followed each time by activity.onFrameChanged. Built-in
 * frames and "no frame" apply immediately. Downloadable ones go through DownloadHelper, then
 * ZipUtil unzipping, before they can be set, while the tile's DownloadProgressView tracks progress
 * via RequestCallback. Tiles compare their frame with multiFitView's current frame to draw a
 * selection foreground. A "check" payload refreshes that state on FrameChangedEvent and on resume
 * without reloading previews.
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

import com.prisario.photoeditor.activity.MultiFitActivity;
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

public class MultiFitFrameFragment extends BaseEventFragment {
    /**
     * Host activity assigned in onAttach. A host that is not a MultiFitActivity makes the cast
     * there throw ClassCastException. initViews and the adapter constructor both use it, so
     * onAttach must have run first.
     */
    private MultiFitActivity activity;
    private List frameList;
    private FrameAdapter adapter;
    /**
     * Latest download dialog, opened only when EditorLauncher.enabled. It receives progress,
     * completion and failure only while isVisible() is true.
     */
    private FrameDownloadDialog frameDialog;

    /**
     * Frames travel as a parcelable list under "key_frame" in the arguments, so initViews can read
     * them again after the fragment is recreated.
     */
    public static MultiFitFrameFragment newInstance(ArrayList frames) {
        Bundle args = new Bundle();
        MultiFitFrameFragment fragment = new MultiFitFrameFragment();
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
        frameList = getArguments().getParcelableArrayList("key_frame");
        RecyclerView recyclerView = view.findViewById(ResourceIds2.recycler_view);
        // A large screen gets six columns; other screens get four.
        int spanCount = DeviceUtil.isLargeScreen(activity) ? 6 : 4;
        // Tile spacing of 4 dp, turned into pixels for SpaceDecoration.
        int spacing = DensityUtil.dpToPx(activity, 4);
        recyclerView.addItemDecoration(new SpaceDecoration(spacing));
        recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
        adapter = new FrameAdapter(activity);
        recyclerView.setAdapter(adapter);
        // A null list yields zero items, hiding even the "no frame" tile.
        adapter.setFrames(frameList);
    }

    @Override
    protected boolean isEventEnabled() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MultiFitActivity) context;
    }

    private class FrameAdapter extends RecyclerView.Adapter {
        private List frames;
        private LayoutInflater inflater;
        /**
         * Foreground marking the selected tile.
         */
        private Drawable placeholder;

        public FrameAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
            // Reads the fragment's activity field, which onAttach has filled, instead of the
            // parameter; initViews passes the same object anyway.
            this.placeholder = ContextCompat.getDrawable(MultiFitFrameFragment.this.activity, ResourceIds.frame_selected);
        }

        private void notifyChecked() {
            // Sends the "check" payload to all tiles, so the payload overload calls only
            // updateState and previews are not fetched again.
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
         * Example: 10 frames give 11 items; position 0 binds null and position 4 binds
         * frames.get(3).
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((FrameViewHolder) holder).bindFrame(position == 0 ? null : (FrameBean.Frame) frames.get(position - 1));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            // An empty payload list means a full bind, reached through super and the two-argument
            // overload. Any payload only refreshes the highlight and badge.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            ((FrameViewHolder) holder).updateState();
        }

        /**
         * Stores the list reference as given and redraws everything.
         */
        public void setFrames(List frames) {
            this.frames = frames;
            notifyDataSetChanged();
        }
    }

    /**
     * A single tile that is also the RequestCallback for its frame's download. Recycling can
     * rebind it to another frame, so every callback compares the URL with the current frame first.
     */
    private class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RequestCallback {
        private FrameLayout container;
        private ImageView preview;
        private DownloadProgressView progressView;
        private FrameBean.Frame frame;

        public FrameViewHolder(View itemView) {
            super(itemView);
            this.container = (FrameLayout) itemView.findViewById(ResourceIds2.frame_container);
            this.preview = (ImageView) itemView.findViewById(ResourceIds2.frame_image);
            this.progressView = (DownloadProgressView) itemView.findViewById(ResourceIds2.download_progress);
            itemView.setOnClickListener(this);
        }

        /**
         * A null frame is the "no frame" tile. It gets the local icon after ImageLoader.clear on
         * the reused view.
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
                    // State 3 is set by onFailure once a download succeeds. If the unzip folder is
                    // absent then, the zip is extracted in the background with no callback.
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
         * Non-built-in frames show the badge until they reach state 3. The selection foreground
         * marks the tile equal to multiFitView's frame; the "no frame" tile is marked when that
         * frame is null.
         */
        public void updateState() {
            if (frame == null) {
                progressView.setVisibility(View.GONE);
                if (activity.multiFitView.getFrame() != null) {
                    container.setForeground(null);
                } else {
                    container.setForeground(adapter.placeholder);
                }
            } else {
                if (!FrameUtils.isBuiltinFrame(frame)) {
                    int state = DownloadHelper.hashWithPath(frame.getDownloadPath(), frame.getSavePath());
                    progressView.setState(state);
                    // Each refresh passes this holder to RequestManager for the download path; the
                    // callbacks discard other URLs.
                    RequestManager.request(frame.getDownloadPath(), this);
                    progressView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
                } else {
                    progressView.setVisibility(View.GONE);
                }
                if (!frame.equals(activity.multiFitView.getFrame())) {
                    container.setForeground(null);
                } else {
                    container.setForeground(adapter.placeholder);
                }
            }

        }

        /**
         * Each path that sets a frame also calls activity.onFrameChanged right after. For
         * downloadable frames, states 1 and 2 ignore the tap and state 0 downloads when a network
         * is connected. Any other state applies the frame once ZipUtil.ensureUnzipped returns
         * true.
         */
        @Override
        public void onClick(View v) {
            if (frame == null || FrameUtils.isBuiltinFrame(frame)) {
                activity.multiFitView.setFrame(frame);
                activity.onFrameChanged();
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
                    // Marks the tile as state 1 right away, before any progress arrives.
                    progressView.setState(1);
                    DownloadHelper.startDownload(frame.getDownloadPath(), frame.getSavePath(), true, this);
                    // A tap on another downloading tile overwrites frameDialog with a new dialog.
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
            activity.multiFitView.setFrame(frame);
            activity.onFrameChanged();
        }

        @Override
        public void onProgress(final String url, long progress, long total) {
            if (frame == null || frame.getDownloadPath() == null || !frame.getDownloadPath().equals(url)) {
                return;
            }
            progressView.setState(2);
            // Progress as a fraction: 300 of 1200 gives 0.25.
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
            // The bar drops to zero in state 2 here. The move to state 3 happens in onFailure with
            // error 0.
            progressView.setState(2);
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
                // Held separately since the holder may show a different frame when the unzip
                // callback fires.
                final FrameBean.Frame downloaded = frame;
                ZipUtil.unzipAsync(downloaded.getSavePath(), downloaded.getUnzipPath(), new ZipUtil.UnzipCallback() {
                    @Override
                    public void onFinished() {
                        // The frame is set only if the fragment is still visible and
                        // DownloadUrlCache still has this URL; otherwise the files stay unzipped
                        // but unselected.
                        if (!isVisible() || !DownloadUrlCache.getInstance().isCachedUrl(url)) {
                            return;
                        }
                        // The unzip completes asynchronously, so the view update is posted to the
                        // main handler.
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                activity.multiFitView.setFrame(downloaded);
                                activity.onFrameChanged();
                            }
                        });
                    }
                });
            } else {
                // Any other error code resets the badge to state 0 with no dialog of its own.
                progressView.setState(0);
            }
            // The dialog gets every outcome, including error 0.
            if (frameDialog != null && frameDialog.isVisible()) {
                frameDialog.onFailure(url, error);
            }
        }
    }

    @eventbus.Subscribe
    public void onSetFrame(FrameChangedEvent event) {
        // A frame change from any source triggers only the payload refresh.
        adapter.notifyChecked();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up frame or download changes made while the fragment was paused.
        adapter.notifyChecked();
    }

}
