/*
 * Shows a two-column staggered grid of downloadable templates passed in through the fragment
 * arguments, with each cell tracking its own download. initViews reads the list, builds the grid
 * and hands the list to TemplateAdapter. Each TemplateViewHolder binds one template, passes itself
 * to RequestManager with that template's URL, and mirrors download events into its
 * DownloadProgressView and, while it is visible, into downloadDialog. onResume asks every cell to
 * re-read its download state without reloading images. Clicking a cell either starts a download
 * or, for a finished one, posts a TemplateEvent.
 */
package app.material.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;

import event.EventDispatcher;
import app.dialog.TemplateDownloadDialog;
import app.download.DownloadHelper;
import app.download.ServerUrls;
import app.download.listener.RequestCallback;
import app.download.listener.RequestManager;
import app.event.TemplateEvent;
import app.file.FileUtil;
import app.file.ImageLoader;
import app.file.ZipUtil;
import app.pages.BaseEventFragment;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.settings.EditorLauncher;

import util.DensityUtil;
import app.util.DeviceUtil;
import app.util.NetworkUtil;
import common.ToastUtil;

import decoration.SpaceDecoration;

import java.util.ArrayList;
import java.util.List;

public class TemplateListFragment2 extends BaseEventFragment {
    /**
     * Same list object the adapter holds after setTemplates, so both see the same entries.
     */
    private List templates;
    private RecyclerView recyclerView;
    private TemplateAdapter adapter;
    /**
     * Set only when a download starts while EditorLauncher.enabled is true; holders forward
     * progress, completion and failure to it only while it is visible.
     */
    private TemplateDownloadDialog downloadDialog;

    /**
     * The list travels in the arguments under "key_template", and initViews reads it back under
     * the same key, so both keys must stay equal.
     */
    public static TemplateListFragment2 newInstance(ArrayList<TemplateBean.Template> templates) {
        TemplateListFragment2 fragment = new TemplateListFragment2();
        Bundle args = new Bundle();
        args.putParcelableArrayList("key_template", templates);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_template_list;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        templates = getArguments().getParcelableArrayList("key_template");
        recyclerView = (RecyclerView) view.findViewById(ResourceIds2.template_recycler_view);

        // Gap between cells converted from 8dp to pixels; at a density of 3 this is 24px.
        int defaultSpace = DensityUtil.dpToPx(activity, 8f);
        recyclerView.addItemDecoration(new SpaceDecoration(defaultSpace));
        // The empty override means the base layout manager's own detach handling never runs when
        // the list leaves the window.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
            }
        };
        recyclerView.setLayoutManager(manager);
        adapter = new TemplateAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setTemplates(templates);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs initViews to have run so adapter is set. Rebinds every cell with the "check"
        // payload, which only refreshes download state, so a state change made while the fragment
        // was paused shows on return.
        adapter.notifyItemsChecked();
    }

    private class TemplateAdapter extends RecyclerView.Adapter {
        private List templates;
        private LayoutInflater inflater;

        public TemplateAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            // Zero before setTemplates is called, or when the arguments held no list under
            // "key_template".
            return templates == null ? 0 : templates.size();
        }

        public void bindItem(TemplateViewHolder holder, int position) {
            holder.bind((TemplateBean.Template) templates.get(position));
        }

        /**
         * A non-empty payload sends each item through bindItemWithPayload to updateProgress alone,
         * skipping the image load and cell sizing done in bind.
         */
        private void notifyItemsChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        public void bindItemWithPayload(TemplateViewHolder holder, int position, List payloads) {
            // With no payload, the base adapter's three-argument onBindViewHolder falls through to
            // the two-argument one, which reaches bindItem for a full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateProgress();
            }
        }

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateViewHolder(this.inflater.inflate(LayoutRes.item_template, parent, false));
        }

        public void setTemplates(List templates) {
            this.templates = templates;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((TemplateViewHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindItemWithPayload((TemplateViewHolder) holder, position, payloads);
        }
    }

    /**
     * Holders are recycled between templates, so each callback first checks that the URL matches
     * the template now bound; events for a template bound earlier are dropped.
     */
    private class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RequestCallback {
        private TemplateBean.Template template;
        private ImageView preview;
        private DownloadProgressView progressView;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            this.preview = (ImageView) itemView.findViewById(ResourceIds2.template_image);
            this.progressView = (DownloadProgressView) itemView.findViewById(ResourceIds2.download_progress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onProgress(String downloadUrl, long downloaded, long total) {
            if (this.template != null && this.template.getDownloadPath().equals(downloadUrl)) {
                this.progressView.setState(2);
                // Fraction of bytes received, e.g. 250 of 1000 gives 0.25.
                this.progressView.setProgress(((float) downloaded) / ((float) total));
                if (TemplateListFragment2.this.downloadDialog != null && TemplateListFragment2.this.downloadDialog.isVisible()) {
                    TemplateListFragment2.this.downloadDialog.onProgress(downloadUrl, downloaded, total);
                }
            }
        }

        @Override
        public void onComplete(String downloadUrl) {
            if (this.template != null && this.template.getDownloadPath().equals(downloadUrl)) {
                // Resets the bar to state 2 at zero progress; the bar is hidden only when
                // updateProgress later reads state 3 from DownloadHelper.
                this.progressView.setState(2);
                this.progressView.setProgress(0.0f);
                if (TemplateListFragment2.this.downloadDialog != null && TemplateListFragment2.this.downloadDialog.isVisible()) {
                    TemplateListFragment2.this.downloadDialog.onComplete(downloadUrl);
                }
            }
        }

        public void bind(TemplateBean.Template template) {
            this.template = template;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.preview.getLayoutParams();
            // Width over height of the template, e.g. 600 by 800 gives 0.75.
            float ratio = ((float) template.getWidth()) / ((float) template.getHeight());
            // Two columns share the screen less 32dp: a 1080px screen at density 3 loses 96px,
            // giving (1080 - 96) / 2 = 492px per cell, and with ratio 0.75 the height below is 492
            // / 0.75 = 656px.
            params.width = (DeviceUtil.getScreenWidth(activity) - DensityUtil.dpToPx(activity, 32.0f)) / 2;
            params.height = (int) (((float) params.width) / ratio);
            preview.setLayoutParams(params);

            ImageLoader.loadRounded(activity, ServerUrls.baseUrl + template.getPreview(), preview, 8);
            // state 3: already downloaded; unpack again if the unzipped copy is missing
            if (DownloadHelper.hashWithPath(template.getDownloadPath(), template.getSavePath()) == 3 && !FileUtil.exists(template.getUnzipPath())) {
                // Unzips asynchronously with no callback, so bind does not wait and updateProgress
                // runs at once.
                ZipUtil.unzipAsync(template.getSavePath(), template.getUnzipPath(), null);
            }
            updateProgress();
        }

        public void updateProgress() {
            // State is read again from the download and save paths on each call, so a recycled
            // holder reflects its new template.
            int state = DownloadHelper.hashWithPath(template.getDownloadPath(), template.getSavePath());
            this.progressView.setState(state);
            // Called on every bind, not only when a download starts, so the holder now showing
            // this template is the one handed to RequestManager.
            RequestManager.request(this.template.getDownloadPath(), this);
            // State 3 hides the bar; every other state leaves it visible.
            this.progressView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onFailure(String downloadUrl, int status) {
            if (this.template != null && this.template.getDownloadPath().equals(downloadUrl)) {
                // Status 2 resets the bar to state 0 and shows the update dialog; status 0 marks
                // it state 3 and unzips on this thread; any other status resets to state 0, which
                // lets a later click start the download again.
                if (status == 2) {
                    this.progressView.setState(0);
                    DownloadHelper.showUpdateDialog(activity);
                } else if (status == 0) {
                    this.progressView.setState(3);
                    ZipUtil.unzip(template.getSavePath(), template.getUnzipPath());
                } else {
                    this.progressView.setState(0);
                }
                if (TemplateListFragment2.this.downloadDialog != null && TemplateListFragment2.this.downloadDialog.isVisible()) {
                    TemplateListFragment2.this.downloadDialog.onFailure(downloadUrl, status);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Read at click time rather than taken from the bar, which may lag behind.
            int state = DownloadHelper.hashWithPath(template.getDownloadPath(), template.getSavePath());
            // States 1 and 2 are the values this class sets while a download is starting and while
            // it reports progress; a click in either does nothing, so no second download starts.
            if (state != 2 && state != 1) {
                if (state == 0) {
                    if (!NetworkUtil.isConnected(activity)) {
                        ToastUtil.show(activity, ResourceIds3.network_error, 500);
                        return;
                    }
                    // Marks the cell as starting before the request, so the bar changes before any
                    // callback arrives.
                    progressView.setState(1);
                    DownloadHelper.startDownload(template.getDownloadPath(), template.getSavePath(), true, this);
                    if (EditorLauncher.enabled) {
                        // Kept in the field so the holders' callbacks can forward to it.
                        TemplateListFragment2.this.downloadDialog = TemplateDownloadDialog.newInstance(this.template);
                        TemplateListFragment2.this.downloadDialog.show(TemplateListFragment2.this.activity.getSupportFragmentManager(), TemplateListFragment2.this.downloadDialog.getTag());
                    }
                } else {
                    // Any other state, including 3, first makes sure the unzipped copy exists; the
                    // TemplateEvent is posted only when ensureUnzipped reports success.
                    if (ZipUtil.ensureUnzipped(template.getSavePath(), template.getUnzipPath())) {
                        EventDispatcher.getInstance().post(new TemplateEvent(template));
                    }
                }
            }
        }
    }
}
