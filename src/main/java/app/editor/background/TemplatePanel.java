/*
 * Lists downloadable templates and lets the user download, preview and apply them on FitView. The
 * adapter shows a fixed none item at position 0, followed by one item per track from
 * TrackRepository. Each view holder binds one track, shows its download state and receives
 * download callbacks for it. Clicking the none item restores the current bitmap. Clicking a track
 * starts a download in state 0, does nothing in states 1 and 2, and otherwise makes sure the
 * archive is unzipped. It then previews the track merged over the current bitmap or, if the track
 * was already selected, applies it through a TemplateHelper.
 */
package app.editor.background;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.view.editor.fit.FitView;

import app.data.track.Track;
import app.download.DownloadHelper;
import app.download.DownloadUrlCache;
import app.download.listener.RequestCallback;
import app.editor.EditorMainFragment;
import app.file.BitmapMerger;
import app.file.FileUtil;
import app.file.ImageLoader;
import app.file.ZipUtil;
import app.pages.ViewPagerPage;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import decoration.SpaceItemDecoration;
import repository.TrackRepository;
import util.DensityUtil;
import app.util.MainHandler;
import app.util.NetworkUtil;
import common.ToastUtil;

import java.io.File;
import java.util.List;

public class TemplatePanel extends ViewPagerPage {

    private PhotoEditorActivity activity;
    private EditorMainFragment fragment;
    private FitView fitView;
    private TemplateHost host;
    private RecyclerView recyclerView;
    /**
     * Loaded once in initViews; the item count is its size plus one for the none item.
     */
    private List tracks;
    private TemplateAdapter adapter;
    /**
     * null means no template, which is also what the none item holds, so the none item shows as
     * selected at the start.
     */
    private Track selected;
    /**
     * Created on the first repeat click on a selected track and reused after that.
     */
    private TemplateHelper helper;

    public TemplatePanel(PhotoEditorActivity a1, EditorMainFragment b1, FitView c, TemplateHost d) {
        super(a1);
        activity = a1;
        fragment = b1;
        fitView = c;
        host = d;
        initViews();
    }

    public Track getSelected() {
        return selected;
    }

    public void initViews() {
        pageView = activity.getLayoutInflater().inflate(LayoutRes.templatePanel, null);
        recyclerView = (RecyclerView) pageView.findViewById(ResourceIds2.templateList);
        int dpToPx = DensityUtil.dpToPx(activity, 16.0f);
        tracks = TrackRepository.getInstance(activity).getTracks();
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(dpToPx / 4, true, false, dpToPx, dpToPx));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter = new TemplateAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void refresh() {

    }

    private class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> {

        public TemplateAdapter() {
        }

        private void notifyRefresh() {
            // The "check" payload goes through the three-argument onBindViewHolder, which only
            // reruns updateState and skips reloading images.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // For example, three tracks give four items, and position 2 maps to tracks.get(1).
            return tracks.size() + 1;
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, int position, List list) {
            // An empty payload list means a full rebind; super forwards it to the two-argument
            // onBindViewHolder and so to bind.
            if (list.isEmpty()) {
                super.onBindViewHolder(holder, position, list);
            } else {
                holder.updateState(position);
            }
        }

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new TemplateViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.templateItem, viewGroup, false));
        }
    }

    private class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RequestCallback {
        private ImageView background;
        private ImageView layer;
        /**
         * null while the holder is bound to the none item at position 0.
         */
        private Track template;
        private DownloadProgressView controlView;

        public TemplateViewHolder(View view) {
            super(view);
            background = (ImageView) view.findViewById(ResourceIds2.templateBackground);
            layer = (ImageView) view.findViewById(ResourceIds2.templateLayer);
            controlView = (DownloadProgressView) view.findViewById(ResourceIds2.downloadProgress);
            view.setOnClickListener(this);
        }

        @Override
        public void onProgress(String path, long progress, long max) {
            // Callbacks are matched by title. A path that does not match the bound track's title
            // is ignored, so a recycled holder showing another track is not updated.
            if (template != null && template.getTitle() != null && template.getTitle().equals(path)) {
                controlView.setState(2);
                // Progress is shown as a fraction; for example, 512 of 2048 gives 0.25.
                controlView.setProgress((((float) progress) * 1.0f) / ((float) max));
            }
        }

        @Override
        public void onComplete(String path) {
            if (template != null && template.getTitle() != null && template.getTitle().equals(path)) {
                controlView.setState(2);
                controlView.setProgress(0.0f);
            }
        }

        @Override
        public void onFailure(String path, int status) {
            // 传进来的path的只是title，而template.getTitle()也只是title。
            if (template == null || template.getTitle() == null || !template.getTitle().equals(path)) {
                return;
            }

            // Status 2 resets the view to 0 and shows the update dialog. Status 0 sets state 3 and
            // starts ZipUtil.unzipAsync. Any other status resets the view to 0.
            if (status == 2) {
                controlView.setState(0);
                DownloadHelper.showUpdateDialog(activity);
            } else if (status == 0) {
                controlView.setState(3);
                // The track is held in a local, so the callback uses it even if the holder's
                // template field changes before unzipping finishes.
                final Track track = template;
                ZipUtil.unzipAsync(track.getAlbum(), track.getCover(), new ZipUtil.UnzipCallback() {
                    @Override
                    public void onFinished() {
                        // The preview runs only if page 1 is selected and the path is a cached
                        // url. The work is posted through MainHandler.
                        if (isPageSelected(1) && DownloadUrlCache.getInstance().isCachedUrl(path)) {
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    selected = track;
                                    Bitmap bitmapC1 = activity.getCurrentBitmap();
                                    String coverDir = selected.getCover();
                                    String separator = File.separator;
                                    Bitmap bitmapC2 = BitmapFactory.decodeFile(coverDir + separator + selected.getUrl());
                                    Bitmap bitmapC3 = BitmapFactory.decodeFile(selected.getCover() + separator + selected.getPath());
                                    fitView.setBitmap(BitmapMerger.merge(bitmapC1, bitmapC2, bitmapC3), true);
                                    adapter.notifyRefresh();
                                }
                            });
                        }
                    }
                });
            } else {
                controlView.setState(0);
            }
        }

        public void updateState(int position) {
            if (position == 0) {
                controlView.setVisibility(View.GONE);
            } else {
                // Runs only for track items, where template is non-null. The state from
                // DownloadHelper sets the progress view.
                int status = DownloadHelper.hashWithPath(template.getTitle(), template.getAlbum());
                // 更新控件状态。
                controlView.setState(status);
                // 注册下载回调接口。
                DownloadHelper.checkDownload(template.getTitle(), TemplateViewHolder.this);
                // State 3 hides the progress view and calls ZipUtil.unzip when the cover directory
                // does not exist.
                if (status == 3) {
                    controlView.setVisibility(View.GONE);
                    if (!FileUtil.exists(template.getCover())) {
                        ZipUtil.unzip(template.getAlbum(), template.getCover());
                    }
                } else {
                    controlView.setVisibility(View.VISIBLE);
                }
            }

            // This is a reference comparison: the layer shows only on the holder whose track is
            // the selected object. At position 0, both are null when nothing is selected.
            if (selected == template) {
                layer.setVisibility(View.VISIBLE);
            } else {
                layer.setVisibility(View.GONE);
            }
        }

        public void bind(int position) {
            // The none item uses fixed resources and clears template, so updateState and onClick
            // treat it as no template.
            if (position == 0) {
                template = null;
                background.setBackgroundResource(ResourceIds.noneBackground);
                background.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.load(activity, background);
                background.setImageResource(ResourceIds.noneIcon);
                layer.setBackgroundResource(ResourceIds.noneLayer);
                layer.setImageDrawable(null);
            } else {
                template = (Track) tracks.get(position - 1);
                background.setBackground(null);
                background.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadPath(activity, template.getArtist(), background);
                layer.setBackgroundResource(ResourceIds.selectedLayer);
                layer.setImageResource(ResourceIds.selectedIcon);
            }
            updateState(position);
        }

        @Override
        public void onClick(View view1) {
            // Uses the adapter position. At position 0, template is null, so selected is cleared
            // and the plain bitmap is restored.
            if (getAdapterPosition() == 0) {
                selected = template;
                fitView.setBitmap(activity.getCurrentBitmap(), true);
            } else {
                int state = DownloadHelper.hashWithPath(template.getTitle(), template.getAlbum());
                if (state == 2) {
                    return;
                }
                if (state == 1) {
                    return;
                }
                // State 0 needs a network connection and shows a toast without one. Otherwise it
                // sets state 1 and starts the download with this holder as the callback.
                if (state == 0) {
                    if (!NetworkUtil.isConnected(activity)) {
                        ToastUtil.show(activity, ResourceIds3.resourceId2131821636, 500);
                        return;
                    }
                    controlView.setState(1);
                    DownloadHelper.startDownload(template.getTitle(), template.getAlbum(), true, TemplateViewHolder.this);
                    return;
                }
                // Here the state is neither 0, 1 nor 2. If ensureUnzipped returns false, the
                // selection stays unchanged.
                if (!ZipUtil.ensureUnzipped(template.getAlbum(), template.getCover())) {
                    return;
                }
                // A second click on the selected track applies it through the helper instead of
                // previewing again. The host is attached each time before applyTemplate.
                if (selected == template) {
                    if (helper == null) {
                        helper = new TemplateHelper(activity, fitView);
                    }
                    helper.attachHost(host);
                    helper.applyTemplate(template);
                    return;
                }
                selected = template;
                Bitmap bitmapC1 = activity.getCurrentBitmap();
                String coverDir = selected.getCover();
                String separator = File.separator;
                // Reads the same two files from the cover directory as EffectTabsPanel and merges
                // them over the current bitmap for the preview.
                Bitmap bitmapC2 = BitmapFactory.decodeFile(coverDir + separator + selected.getUrl());
                Bitmap bitmapC3 = BitmapFactory.decodeFile(selected.getCover() + separator + selected.getPath());
                fitView.setBitmap(BitmapMerger.merge(bitmapC1, bitmapC2, bitmapC3), true);
            }
            // Reached after a click on the none item or a new preview. It refreshes the selection
            // layer on every item.
            adapter.notifyRefresh();
        }
    }
}
