/*
 * Shows a grid of collage frames led by a "no frame" cell, and a tap selects a frame on the
 * hosting CollageActivity's frameHolder. Frames arrive through newInstance's arguments and reach
 * the adapter in initViews. Each holder loads a preview and, for non-builtin frames, shows a
 * download progress view; tapping a frame that is not ready starts a download or an unzip.
 * Download callbacks update the holder and, while it is visible, the FrameDownloadDialog. onResume
 * and FrameChangedEvent rebind every cell with a payload, so only the highlight and download state
 * are redrawn.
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

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;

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
import app.pages.BaseEventFragment;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.settings.EditorLauncher;

import util.DensityUtil;
import app.util.DeviceUtil;
import app.util.MainHandler;
import app.util.NetworkUtil;
import common.ToastUtil;

import decoration.SpaceDecoration;
import eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class CollageFrameFragment extends BaseEventFragment {
    private CollageFrameAdapter adapter;
    private CollageActivity activity;
    /**
     * Set only when a download starts while EditorLauncher.enabled is on, and replaced by the next
     * such download; callbacks forward to it only while it is visible.
     */
    private FrameDownloadDialog frameDialog;
    /**
     * Read from the "key_frame" argument in initViews; the same list reference is then handed to
     * the adapter.
     */
    private List<FrameBean.Frame> frames;

    /**
     * Cell 0 is the "no frame" entry and cell p shows frames.get(p - 1): five frames give six
     * cells, and position 3 binds the frame at index 2.
     */
    private class CollageFrameAdapter extends RecyclerView.Adapter {
        private List<FrameBean.Frame> frames;
        private LayoutInflater inflater;
        private Drawable selectedForeground;

        /**
         * Reads the outer activity field, so it must be built after onAttach has run, as initViews
         * does.
         */
        public CollageFrameAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
            this.selectedForeground = ContextCompat.getDrawable(CollageFrameFragment.this.activity, ResourceIds.frame_selected_foreground);
        }

        /**
         * The "check" payload sends each cell down the payload path of onBindViewHolder, so it
         * reruns refreshState without reloading its preview image.
         */
        private void notifyItemsChanged() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        public void setFrames(List<FrameBean.Frame> frames2) {
            this.frames = frames2;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list yields no cells at all, not even the "no frame" cell; otherwise one
            // extra cell leads the list.
            return this.frames == null ? 0 : this.frames.size() + 1;
        }

        @Override
        public CollageFrameHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new CollageFrameHolder(this.inflater.inflate(LayoutRes.item_frame, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder p0, int p1) {
            this.bindFrame((CollageFrameHolder) p0,p1);
        }

        public void bindFrame(CollageFrameHolder holder, int position) {
            holder.setFrame(position == 0 ? null : (FrameBean.Frame) this.frames.get(position - 1));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder p0, int p1, List p2) {
            this.bindWithPayloads((CollageFrameHolder) p0, p1, p2);
        }

        /**
         * An empty payload list falls back to RecyclerView's default, which calls the two-argument
         * onBindViewHolder and so runs a full setFrame; any payload only refreshes state.
         */
        public void bindWithPayloads(CollageFrameHolder holder, int position, List payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshState();
            }
        }

    }

    /**
     * Each holder shows one cell and is also the download callback for its frame. A recycled
     * holder can be rebound to another frame, so every callback first checks that the path matches
     * the frame it now shows.
     */
    private class CollageFrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RequestCallback {
        private FrameLayout container;
        private FrameBean.Frame frame;
        private ImageView preview;
        private DownloadProgressView progress;

        public CollageFrameHolder(View view) {
            super(view);
            this.container = (FrameLayout) view.findViewById(ViewIds.frame_container);
            this.preview = (ImageView) view.findViewById(ViewIds.frame_preview);
            this.progress = (DownloadProgressView) view.findViewById(ViewIds.download_progress);
            view.setOnClickListener(this);
        }

        /**
         * Null shows the built-in no-frame image at CENTER_INSIDE, after ImageLoader.clear on the
         * view; a real frame loads its preview from ServerUrls.baseUrl joined with the frame's
         * preview path.
         */
        public void setFrame(FrameBean.Frame frame) {
            this.frame = frame;
            if (frame == null) {
                this.preview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clear(CollageFrameFragment.this.activity, this.preview);
                this.preview.setImageResource(ResourceIds.frame_none);
            } else {
                this.preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.load(CollageFrameFragment.this.activity, ServerUrls.baseUrl + frame.getPreview(), this.preview);
                // A downloaded frame (state 3) whose unzip folder is missing is unzipped in the
                // background.
                if (!FrameUtils.isBuiltinFrame(frame) && DownloadHelper.hashWithPath(frame.getDownloadPath(), frame.getSavePath()) == 3 && !FileUtil.exists(frame.getUnzipPath())) {
                    ZipUtil.unzipAsync(frame.getSavePath(), frame.getUnzipPath(), null);
                }
            }
            // Runs for both cases so the highlight and progress view match the newly bound frame.
            refreshState();
        }

        /**
         * The no-frame cell is highlighted only while frameHolder holds no frame; any other cell
         * is highlighted when its frame equals the held one.
         */
        public void refreshState() {
            int state;
            Drawable drawable;
            FrameLayout frameLayout;
            if (this.frame == null) {
                // 8 is View.GONE; the no-frame cell never shows a progress view.
                this.progress.setVisibility(8);
                if (CollageFrameFragment.this.activity.frameHolder.getFrame() != null) {
                    frameLayout = this.container;
                    drawable = null;
                } else {
                    frameLayout = this.container;
                    drawable = CollageFrameFragment.this.adapter.selectedForeground;
                }
                frameLayout.setForeground(drawable);
                return;
            }
            if (!FrameUtils.isBuiltinFrame(this.frame)) {
                // Non-builtin frames show their download state, and the progress view is hidden
                // only in state 3, the downloaded state.
                state = DownloadHelper.hashWithPath(this.frame.getDownloadPath(), this.frame.getSavePath());
                this.progress.setState(state);
                // Hands this holder to RequestManager as the RequestCallback for the frame's
                // download path.
                RequestManager.request(this.frame.getDownloadPath(), this);
                this.progress.setVisibility(state == 3 ? 8 : 0);
            } else {
                this.progress.setVisibility(8);
            }
            if (this.frame.equals(CollageFrameFragment.this.activity.frameHolder.getFrame())) {
                frameLayout = this.container;
                drawable = CollageFrameFragment.this.adapter.selectedForeground;
            } else {
                frameLayout = this.container;
                drawable = null;
            }
            frameLayout.setForeground(drawable);
        }

        @Override
        public void onClick(View view) {
            int state;
            // Null and builtin frames need no download and are selected at once; all others go by
            // their download state.
            if (this.frame == null || FrameUtils.isBuiltinFrame(this.frame)) {
                CollageFrameFragment.this.activity.frameHolder.setFrame(this.frame);
                return;
            }
            state = DownloadHelper.hashWithPath(this.frame.getDownloadPath(), this.frame.getSavePath());
            // Taps in states 1 and 2 do nothing.
            if (state == 2 || state == 1) {
                return;
            }
            // State 0 marks the view as state 1 and starts a download with this holder as
            // callback. The frame is not selected here; the unzip callback in onFailure selects it
            // once the download reports result 0. With no connection only a toast is shown.
            if (state == 0) {
                if (NetworkUtil.isConnected(CollageFrameFragment.this.activity)) {
                    this.progress.setState(1);
                    DownloadHelper.startDownload(this.frame.getDownloadPath(), this.frame.getSavePath(), true, this);
                    if (EditorLauncher.enabled) {
                        CollageFrameFragment.this.frameDialog = FrameDownloadDialog.newInstance(this.frame);
                        CollageFrameFragment.this.frameDialog.show(CollageFrameFragment.this.activity.getSupportFragmentManager(), CollageFrameFragment.this.frameDialog.getTag());
                    }
                    return;
                }
                ToastUtil.show(CollageFrameFragment.this.activity, StringIds.network_unavailable, 500);
                return;
            } else if (!ZipUtil.ensureUnzipped(this.frame.getSavePath(), this.frame.getUnzipPath())) {
                return;
            }
            CollageFrameFragment.this.activity.frameHolder.setFrame(this.frame);
        }

        @Override
        public void onProgress(String path, long current, long max) {
            if (this.frame != null && this.frame.getDownloadPath() != null && this.frame.getDownloadPath().equals(path)) {
                this.progress.setState(2);
                // The fraction is current over max: current 250 and max 1000 give 0.25.
                this.progress.setProgress(((float) current) / ((float) max));
                if (CollageFrameFragment.this.frameDialog != null && CollageFrameFragment.this.frameDialog.isVisible()) {
                    CollageFrameFragment.this.frameDialog.onProgress(path, current, max);
                }
            }
        }

        @Override
        public void onFailure(String path, int result) {
            if (this.frame != null && this.frame.getDownloadPath() != null && this.frame.getDownloadPath().equals(path)) {
                // Result 2 resets the view to state 0 and shows the update dialog; result 0 marks
                // the frame downloaded and unzips it; any other result resets to state 0. A
                // visible dialog gets the result in every case.
                if (result == 2) {
                    this.progress.setState(0);
                    DownloadHelper.showUpdateDialog(CollageFrameFragment.this.activity);
                } else if (result == 0) {
                    this.progress.setState(3);
                    final FrameBean.Frame downloaded = this.frame;
                    ZipUtil.unzipAsync(this.frame.getSavePath(), this.frame.getUnzipPath(), new ZipUtil.UnzipCallback() {
                        @Override
                        public void onFinished() {
                            // The frame is selected only if the fragment is still visible and
                            // DownloadUrlCache reports the path as cached; the selection is posted
                            // through MainHandler rather than run inside the unzip callback.
                            if (CollageFrameFragment.this.isVisible() && DownloadUrlCache.getInstance().isCachedUrl(path)) {
                                MainHandler.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Uses the frame held when the download finished.
                                        CollageFrameFragment.this.activity.frameHolder.setFrame(downloaded);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    this.progress.setState(0);
                }
                if (CollageFrameFragment.this.frameDialog != null && CollageFrameFragment.this.frameDialog.isVisible()) {
                    CollageFrameFragment.this.frameDialog.onFailure(path, result);
                }
            }
        }

        @Override
        public void onComplete(String path) {
            if (this.frame != null && this.frame.getDownloadPath() != null && this.frame.getDownloadPath().equals(path)) {
                // Completion leaves the view in state 2 with progress 0; selection of the frame
                // comes from the result 0 branch of onFailure.
                this.progress.setState(2);
                this.progress.setProgress(0.0f);
                if (CollageFrameFragment.this.frameDialog != null && CollageFrameFragment.this.frameDialog.isVisible()) {
                    CollageFrameFragment.this.frameDialog.onComplete(path);
                }
            }
        }
    }

    public static CollageFrameFragment newInstance(ArrayList<FrameBean.Frame> frames) {
        CollageFrameFragment fragment = new CollageFrameFragment();
        Bundle args = new Bundle();
        // Stored as a Parcelable list under "key_frame", the key initViews reads back.
        args.putParcelableArrayList("key_frame", frames);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_frame;
    }

    @Override
    protected boolean isEventEnabled() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a CollageActivity; frameHolder and the support fragment
        // manager are reached through this field.
        this.activity = (CollageActivity) context;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        this.frames = getArguments().getParcelableArrayList("key_frame");
        RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.recycler_view);
        // Six columns on large screens, four otherwise, with 4 dp spacing converted to pixels.
        int spaceCount = DeviceUtil.isLargeScreen(this.activity) ? 6 : 4;
        recyclerView.addItemDecoration(new SpaceDecoration(DensityUtil.dp2px(this.activity, 4.0f)));
        recyclerView.setLayoutManager(new GridLayoutManager(this.activity, spaceCount));
        this.adapter = new CollageFrameAdapter(this.activity);
        recyclerView.setAdapter(this.adapter);
        this.adapter.setFrames(this.frames);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds with the payload so highlights and download states match the current frameHolder
        // selection when the fragment returns.
        this.adapter.notifyItemsChanged();
    }

    @Subscribe
    public void onSetFrame(FrameChangedEvent event) {
        // Both the old and new selection must change their highlight, so every cell is refreshed
        // rather than one.
        this.adapter.notifyItemsChanged();
    }
}
