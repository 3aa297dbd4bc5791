/*
 * Shows a grid of photo frames led by a "no frame" cell and applies a tapped frame through the
 * FrameFragment that sits in the editor container of the hosting PhotoEditorActivity. That editor
 * is looked up once in onAttach, and every highlight check and selection goes through its
 * getSelectedFrame and applyFrame. Frames come from newInstance's arguments; each holder loads a
 * preview, tracks the download state of non-builtin frames and starts a download or unzip when a
 * tapped frame is not ready. Download callbacks update the holder and a visible
 * FrameDownloadDialog, and onResume and FrameChangedEvent refresh all cells by payload.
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

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;

import app.dialog.FrameDownloadDialog;
import app.download.DownloadHelper;
import app.download.DownloadUrlCache;
import app.download.ServerUrls;
import app.download.listener.RequestCallback;
import app.download.listener.RequestManager;
import app.editor.FrameFragment;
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

public class PhotoFrameFragment extends BaseEventFragment {
    private PhotoFrameAdapter adapter;
    private PhotoEditorActivity activity;
    /**
     * Found once in onAttach; refreshState and onClick both depend on it, so the editor fragment
     * must already be in its container when this fragment attaches.
     */
    private FrameFragment editor;
    /**
     * Created only when a download starts while EditorLauncher.enabled is on; each new download of
     * that kind replaces it, and callbacks reach it only while it is visible.
     */
    private FrameDownloadDialog frameDialog;
    /**
     * Filled from the "key_frame" argument in initViews and passed to the adapter as the same
     * list.
     */
    private List<FrameBean.Frame> frames;

    /**
     * Position 0 is the "no frame" cell and position p binds frames.get(p - 1); with three frames
     * there are four cells, and position 1 binds index 0.
     */
    private class PhotoFrameAdapter extends RecyclerView.Adapter {
        private List<FrameBean.Frame> frames;
        private LayoutInflater inflater;
        private Drawable selectedForeground;

        /**
         * Depends on the outer activity field, so it can only be created after onAttach, as
         * initViews does.
         */
        public PhotoFrameAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
            this.selectedForeground = ContextCompat.getDrawable(PhotoFrameFragment.this.activity, ResourceIds.frame_selected_foreground);
        }

        /**
         * Passing the "check" payload routes each rebind to refreshState instead of a full
         * setFrame, so previews are not reloaded.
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
            // No list means no cells at all; any list, even an empty one, adds the leading "no
            // frame" cell.
            return this.frames == null ? 0 : this.frames.size() + 1;
        }

        @Override
        public PhotoFrameHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new PhotoFrameHolder(this.inflater.inflate(LayoutRes.item_frame, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder p0, int p1) {
            this.bindFrame((PhotoFrameHolder) p0,p1);
        }

        public void bindFrame(PhotoFrameHolder holder, int position) {
            holder.setFrame(position == 0 ? null : this.frames.get(position - 1));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder p0, int p1, List p2) {
            this.bindWithPayloads((PhotoFrameHolder) p0,p1, p2);
        }

        /**
         * With no payloads RecyclerView's default calls the two-argument onBindViewHolder, which
         * runs setFrame; with a payload only refreshState runs.
         */
        public void bindWithPayloads(PhotoFrameHolder holder, int position, List payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshState();
            }
        }

    }

    /**
     * Each holder draws one cell and doubles as the download callback for its frame. Because it
     * can be recycled onto another frame, each callback compares the reported path with the
     * current frame's download path before acting.
     */
    private class PhotoFrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RequestCallback {
        private FrameLayout container;
        private FrameBean.Frame frame;
        private ImageView preview;
        private DownloadProgressView progress;

        public PhotoFrameHolder(View view) {
            super(view);
            this.container = (FrameLayout) view.findViewById(ViewIds.frame_container);
            this.preview = (ImageView) view.findViewById(ViewIds.frame_preview);
            this.progress = (DownloadProgressView) view.findViewById(ViewIds.download_progress);
            view.setOnClickListener(this);
        }

        /**
         * Null draws the built-in no-frame image at CENTER_INSIDE after ImageLoader.clear on the
         * view; any frame loads its preview from ServerUrls.baseUrl joined with its preview path,
         * at FIT_CENTER.
         */
        public void setFrame(FrameBean.Frame frame) {
            this.frame = frame;
            if (frame == null) {
                this.preview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clear(PhotoFrameFragment.this.activity, this.preview);
                this.preview.setImageResource(ResourceIds.frame_none);
            } else {
                this.preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.load(PhotoFrameFragment.this.activity, ServerUrls.baseUrl + frame.getPreview(), this.preview);
                // A downloaded frame whose unzip folder is missing is unzipped in the background.
                if (!FrameUtils.isBuiltinFrame(frame) && DownloadHelper.hashWithPath(frame.getDownloadPath(), frame.getSavePath()) == 3 && !FileUtil.exists(frame.getUnzipPath())) {
                    ZipUtil.unzipAsync(frame.getSavePath(), frame.getUnzipPath(), null);
                }
            }
            // Called on both branches so the highlight and progress view follow the new frame.
            refreshState();
        }

        /**
         * The no-frame cell is highlighted only while the editor has no selected frame; any other
         * cell is highlighted when its frame equals the editor's selection.
         */
        public void refreshState() {
            int state;
            Drawable drawable;
            FrameLayout frameLayout;
            if (this.frame == null) {
                // 8 is View.GONE, so the no-frame cell never shows a progress view.
                this.progress.setVisibility(8);
                if (PhotoFrameFragment.this.editor.getSelectedFrame() != null) {
                    frameLayout = this.container;
                    drawable = null;
                } else {
                    frameLayout = this.container;
                    drawable = PhotoFrameFragment.this.adapter.selectedForeground;
                }
                frameLayout.setForeground(drawable);
                return;
            }
            if (!FrameUtils.isBuiltinFrame(this.frame)) {
                // Non-builtin frames show their download state; the progress view hides only for
                // state 3, the downloaded state.
                state = DownloadHelper.hashWithPath(this.frame.getDownloadPath(), this.frame.getSavePath());
                this.progress.setState(state);
                // Passes this holder to RequestManager as the RequestCallback for the frame's
                // download path.
                RequestManager.request(this.frame.getDownloadPath(), this);
                this.progress.setVisibility(state == 3 ? 8 : 0);
            } else {
                this.progress.setVisibility(8);
            }
            if (this.frame.equals(PhotoFrameFragment.this.editor.getSelectedFrame())) {
                frameLayout = this.container;
                drawable = PhotoFrameFragment.this.adapter.selectedForeground;
            } else {
                frameLayout = this.container;
                drawable = null;
            }
            frameLayout.setForeground(drawable);
        }

        @Override
        public void onClick(View view) {
            int state;
            // Null and builtin frames are applied to the editor directly, with no download check.
            if (this.frame == null || FrameUtils.isBuiltinFrame(this.frame)) {
                PhotoFrameFragment.this.editor.applyFrame(this.frame);
                return;
            }
            state = DownloadHelper.hashWithPath(this.frame.getDownloadPath(), this.frame.getSavePath());
            // A tap in state 1 or 2 does nothing.
            if (state == 2 || state == 1) {
                return;
            }
            // State 0 sets the view to state 1 and starts a download with this holder as callback.
            // The frame is not applied here; the unzip callback in onFailure applies it once the
            // download reports result 0. Without a connection only a toast appears.
            if (state == 0) {
                if (NetworkUtil.isConnected(PhotoFrameFragment.this.activity)) {
                    this.progress.setState(1);
                    DownloadHelper.startDownload(this.frame.getDownloadPath(), this.frame.getSavePath(), true, this);
                    if (EditorLauncher.enabled) {
                        PhotoFrameFragment.this.frameDialog = FrameDownloadDialog.newInstance(this.frame);
                        PhotoFrameFragment.this.frameDialog.show(PhotoFrameFragment.this.activity.getSupportFragmentManager(), PhotoFrameFragment.this.frameDialog.getTag());
                    }
                    return;
                }
                ToastUtil.show(PhotoFrameFragment.this.activity, StringIds.network_unavailable, 500);
                return;
            } else if (!ZipUtil.ensureUnzipped(this.frame.getSavePath(), this.frame.getUnzipPath())) {
                return;
            }
            PhotoFrameFragment.this.editor.applyFrame(this.frame);
        }

        @Override
        public void onProgress(String path, long current, long max) {
            if (this.frame != null && this.frame.getDownloadPath() != null && this.frame.getDownloadPath().equals(path)) {
                this.progress.setState(2);
                // Shown as current over max; for example current 300 and max 1200 give 0.25.
                this.progress.setProgress(((float) current) / ((float) max));
                if (PhotoFrameFragment.this.frameDialog != null && PhotoFrameFragment.this.frameDialog.isVisible()) {
                    PhotoFrameFragment.this.frameDialog.onProgress(path, current, max);
                }
            }
        }

        @Override
        public void onFailure(String path, int result) {
            if (this.frame != null && this.frame.getDownloadPath() != null && this.frame.getDownloadPath().equals(path)) {
                // Result 2 resets the view to state 0 and opens the update dialog; result 0 marks
                // the frame downloaded and unzips it; any other result resets to state 0. A
                // visible dialog receives the result in every branch.
                if (result == 2) {
                    this.progress.setState(0);
                    DownloadHelper.showUpdateDialog(PhotoFrameFragment.this.activity);
                } else if (result == 0) {
                    this.progress.setState(3);
                    final FrameBean.Frame downloaded = this.frame;
                    ZipUtil.unzipAsync(this.frame.getSavePath(), this.frame.getUnzipPath(), new ZipUtil.UnzipCallback() {
                        @Override
                        public void onFinished() {
                            // The frame is applied only while the fragment is visible and
                            // DownloadUrlCache reports the path as cached, and the call is posted
                            // through MainHandler rather than made in the unzip callback.
                            if (PhotoFrameFragment.this.isVisible() && DownloadUrlCache.getInstance().isCachedUrl(path)) {
                                MainHandler.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Uses the frame held when the download finished.
                                        PhotoFrameFragment.this.editor.applyFrame(downloaded);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    this.progress.setState(0);
                }
                if (PhotoFrameFragment.this.frameDialog != null && PhotoFrameFragment.this.frameDialog.isVisible()) {
                    PhotoFrameFragment.this.frameDialog.onFailure(path, result);
                }
            }
        }

        @Override
        public void onComplete(String path) {
            if (this.frame != null && this.frame.getDownloadPath() != null && this.frame.getDownloadPath().equals(path)) {
                // Completion keeps the view in state 2 with progress 0; applying the frame is left
                // to the result 0 branch of onFailure.
                this.progress.setState(2);
                this.progress.setProgress(0.0f);
                if (PhotoFrameFragment.this.frameDialog != null && PhotoFrameFragment.this.frameDialog.isVisible()) {
                    PhotoFrameFragment.this.frameDialog.onComplete(path);
                }
            }
        }
    }

    public static PhotoFrameFragment newInstance(ArrayList<FrameBean.Frame> frames) {
        PhotoFrameFragment fragment = new PhotoFrameFragment();
        Bundle args = new Bundle();
        // Saved as a Parcelable list under "key_frame", which initViews reads back.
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
        // The host must be a PhotoEditorActivity; the cast fails for any other activity.
        this.activity = (PhotoEditorActivity) context;
        this.editor = (FrameFragment) this.activity.getSupportFragmentManager().findFragmentById(ViewIds.editor_fragment_container);
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        this.frames = getArguments().getParcelableArrayList("key_frame");
        RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.recycler_view);
        // Six columns on large screens, four otherwise, spaced 4 dp converted to pixels.
        int spaceCount = DeviceUtil.isLargeScreen(this.activity) ? 6 : 4;
        recyclerView.addItemDecoration(new SpaceDecoration(DensityUtil.dp2px(this.activity, 4.0f)));
        recyclerView.setLayoutManager(new GridLayoutManager(this.activity, spaceCount));
        this.adapter = new PhotoFrameAdapter(this.activity);
        recyclerView.setAdapter(this.adapter);
        this.adapter.setFrames(this.frames);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes every cell by payload so highlights and download states match the editor's
        // selection when the fragment returns.
        this.adapter.notifyItemsChanged();
    }

    @Subscribe
    public void onSetFrame(FrameChangedEvent event) {
        // Both the previously and newly selected cells must redraw their highlight, so every cell
        // is refreshed.
        this.adapter.notifyItemsChanged();
    }
}
