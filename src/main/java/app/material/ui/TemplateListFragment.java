/*
 * Shows one group of templates in a grid inside the photo editor, downloading and unpacking a
 * template on tap and applying it to the EditorFragment held in fragment_container. newInstance
 * stores the templates as parcelable arguments, and initViews gives them to TemplateAdapter. Each
 * TemplateViewHolder reads its state from DownloadHelper, registers with RequestManager for
 * callbacks on its download path, and draws the check foreground when its template equals
 * editorFragment.getCurrentTemplate(). Selection changes reach every row through adapter.refresh,
 * which runs on resume, on TemplatePosterEvent and after a template is set.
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
import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;

import eventbus.Subscribe;
import app.dialog.TemplateDownloadDialog;
import app.download.DownloadHelper;
import app.download.DownloadUrlCache;
import app.download.ServerUrls;
import app.download.listener.RequestCallback;
import app.download.listener.RequestManager;
import app.editor.EditorFragment;
import app.event.TemplatePosterEvent;
import app.file.FileUtil;
import app.file.ImageLoader;
import app.file.ZipUtil;
import app.pages.BaseEventFragment;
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

/**
 * 模板列表
 */
public class TemplateListFragment extends BaseEventFragment {

    /**
     * Read from the arguments in initViews and handed to the adapter unchanged.
     */
    private List templates;
    private RecyclerView recyclerView;
    private TemplateAdapter adapter;
    /**
     * Holds the most recently shown dialog and is shared by all holders; it stays null unless
     * EditorLauncher.enabled was true when a download started.
     */
    private TemplateDownloadDialog templateDialog;
    /**
     * Looked up once in onAttach, so the EditorFragment must already sit in fragment_container by
     * then. updateState and onClick call it without a null check.
     */
    private EditorFragment editorFragment;

    public static TemplateListFragment newInstance(ArrayList<TemplateBean.Template> templates) {
        TemplateListFragment fragment = new TemplateListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("key_template", templates);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_template_list;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
    	templates = getArguments().getParcelableArrayList("key_template");

        this.recyclerView = view.findViewById(ResourceIds2.recycler_view);
        // A tablet gets six columns, other devices four, with 4dp between items.
        int spanCount = DeviceUtil.isTablet(activity) ? 6 : 4;
        int itemSpacing = DensityUtil.dpToPx(activity, 4.0f);

        SpaceDecoration spaceDecoration = new SpaceDecoration(itemSpacing);
        recyclerView.addItemDecoration(spaceDecoration);

          GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new TemplateAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setItems(templates);
    }

    @Override
    protected boolean isEventEnabled() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be PhotoEditorActivity, or the cast throws.
        this.activity = (PhotoEditorActivity) context;
        this.editorFragment = (EditorFragment) activity.getSupportFragmentManager().findFragmentById(ResourceIds2.fragment_container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is created in initViews, so this relies on the views existing by onResume. It
        // redraws the check marks after the user comes back to this screen.
        adapter.refresh();
    }

    @Subscribe
    public void onSetPoster(TemplatePosterEvent event) {
    	// The event is not read; every row just recomputes its state and check mark.
    	adapter.refresh();
    }

    private class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RequestCallback {

        private FrameLayout container;
        private ImageView thumbnail;
        private TemplateBean.Template template;
        private DownloadProgressView progressView;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(ResourceIds2.item_container);
            this.thumbnail = itemView.findViewById(ResourceIds2.preview_image);
            this.progressView = itemView.findViewById(ResourceIds2.download_progress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onProgress(String downloadUrl, long progress, long total) {
            // Recycled holders drop callbacks whose URL is not their current template's download
            // path.
            if (template != null) {
                if (template.getDownloadPath().equals(downloadUrl)) {
                    progressView.setState(2);
                    // Float division: for example, 300 of 1200 bytes gives 0.25.
                    progressView.setProgress((float) progress / total);
                    if (templateDialog != null && templateDialog.isVisible()) {
                        templateDialog.onProgress(downloadUrl, progress, total);
                    }
                }
            }
        }

        @Override
        public void onComplete(String downloadUrl) {
            if (template != null) {
                if (template.getDownloadPath().equals(downloadUrl)) {
                    // Completion keeps state 2 with an empty bar; the unpack and state 3 come from
                    // the reason 0 branch below.
                    progressView.setState(2);
                    progressView.setProgress(0.0f);
                    if (templateDialog != null && templateDialog.isVisible()) {
                        templateDialog.onComplete(downloadUrl);
                    }
                }
            }
        }

        @Override
        public void onFailure(String downloadUrl, int reason) {
            if (template != null) {
                if (template.getDownloadPath().equals(downloadUrl)) {
                    // Reason 2 resets to 0 and asks for an update. Reason 0 marks the view 3 and
                    // unpacks in the background. Any other reason resets to 0 for a retry.
                    if (reason == 2) {
                        progressView.setState(0);
                        DownloadHelper.showUpdateDialog(activity);
                    } else if (reason == 0) {
                        progressView.setState(3);
                        // Captured before the async unzip, so the callback applies the template
                        // that finished even if the holder is rebound meanwhile.
                        final TemplateBean.Template downloaded = template;
                        ZipUtil.unzipAsync(template.getSavePath(), template.getUnzipPath(), new ZipUtil.UnzipCallback() {
                            @Override
                            public void onFinished() {
                                // Nothing is applied once the fragment is no longer visible.
                                if (!isVisible()) {
                                    return;
                                }
                                // The unpacked template is applied only when DownloadUrlCache
                                // reports this URL; otherwise it is just left unpacked.
                                if (DownloadUrlCache.getInstance().isCachedUrl(downloadUrl)) {
                                    // Posting runs the editor update and the list refresh on the
                                    // main handler, whatever thread the unzip callback uses.
                                    MainHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            editorFragment.setTemplate(downloaded);
                                            adapter.refresh();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        progressView.setState(0);
                    }
                    // The dialog is told of every reason, including reason 0.
                    if (templateDialog != null && templateDialog.isVisible()) {
                        templateDialog.onFailure(downloadUrl, reason);
                    }
                }
            }
        }

        public void bind(TemplateBean.Template t) {
            this.template = t;
            // The preview URL is ServerUrls.baseUrl followed by the template's relative preview
            // path.
            ImageLoader.displayImage(activity, ServerUrls.baseUrl + template.getPreview(), thumbnail, 8);

            // A template marked 3 (downloaded) whose unzip folder is missing is unpacked again
            // in the background.
            if (DownloadHelper.hashWithPath(template.getDownloadPath(), template.getSavePath()) == 3) {
                if (!FileUtil.exists(template.getUnzipPath())) {
                    ZipUtil.unzipAsync(template.getSavePath(), template.getUnzipPath(), null);
                }
            }

            updateState();
        }

        public void updateState() {
            // Each call reads the state fresh, registers the callback and sets the check
            // foreground. This lets a payload refresh update rows without reloading their
            // thumbnails.
            int state = DownloadHelper.hashWithPath(template.getDownloadPath(), template.getSavePath());
            //设置下载状态
            progressView.setState(state);
            // 绑定监听
            RequestManager.request(template.getDownloadPath(), this);

            //具体下载条目显示与隐藏
            progressView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
            //绑定选中状态
            container.setForeground(template.equals(editorFragment.getCurrentTemplate()) ? adapter.getCheckIcon() : null);
        }

        @Override
        public void onClick(View v) {
            // Clicks in state 1 or 2 are ignored, and state 0 starts a download after a network
            // check. Any other state applies the template once ensureUnzipped succeeds.
            int state = DownloadHelper.hashWithPath(template.getDownloadPath(), template.getSavePath());
            if (state == 2 || state == 1) {
                return;
            }
            if (state == 0) {
                if (!NetworkUtil.isConnected(activity)) {
                    ToastUtil.show(activity, ResourceIds3.string_no_network_connection, 500);
                    return;
                }
                // State 1 is shown at once, before any callback arrives.
                progressView.setState(1);
                DownloadHelper.startDownload(template.getDownloadPath(), template.getSavePath(), true, this);
                if (EditorLauncher.enabled) {
                    templateDialog = TemplateDownloadDialog.newInstance(template);
                    templateDialog.show(activity.getSupportFragmentManager(), templateDialog.getTag());
                }
                return;
            }
            // Setting the template and then refreshing moves the check mark to this row.
            if (ZipUtil.ensureUnzipped(template.getSavePath(), template.getUnzipPath())) {
                editorFragment.setTemplate(template);
                adapter.refresh();
            }
        }
    }

    private class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> {

        private LayoutInflater inflater;
        private Drawable checkIcon;
        private List items;

        public TemplateAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
            // The drawable is loaded once and shared by every selected row. It uses the fragment's
            // activity field, not the constructor argument.
            this.checkIcon = ContextCompat.getDrawable(TemplateListFragment.this.activity, ResourceIds.check_foreground);
        }

        public Drawable getCheckIcon() {
            return checkIcon;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateViewHolder(inflater.inflate(LayoutRes.item_template, parent, false));
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, int position) {
            holder.bind((TemplateBean.Template) items.get(position));
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, int position, List payloads) {
            // An empty payload list means a full bind with the thumbnail. The "check" payload only
            // runs updateState.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            holder.updateState();
        }

        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void refresh() {
            // Every row gets the payload; for 10 items, positions 0 to 9 each run updateState.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }
}
