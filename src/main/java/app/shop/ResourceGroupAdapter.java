/*
 * Lists downloadable resource groups, each with a cover, a name and a progress view; position 0 is
 * a fixed "none" entry. A full bind sets the name and cover, loading the cover from a local cache
 * file, or from the server while downloading it into that file. It then calls updateSelection,
 * which gets the group's download state from DownloadHelper, shows it, registers the holder with
 * RequestManager for callbacks and borders the selected row. Clicking row 0 selects null. On other
 * rows, a freshly computed state decides between ignoring the click, requesting a download and
 * selecting the group.
 */
package app.shop;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadHelper;
import app.download.ServerUrls;
import app.download.listener.RequestCallback;
import app.download.listener.RequestManager;
import app.file.FrameTypeNames;
import app.file.ImageLoader;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import util.DensityUtil;
import app.util.NameUtil;

import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResourceGroupAdapter extends RecyclerView.Adapter {

    /**
     * Five dp in pixels, used by both the plain background and the selection border so their
     * corners match.
     */
    private int cornerRadius;
    /**
     * Both drawables are built once in the constructor and given to every row that needs them, not
     * created on each bind.
     */
    private GradientDrawable normalBackground;
    private GradientDrawable selectedBorder;
    private List groups;
    private ResourceGroupListener listener;
    private AppCompatActivity activity;

    public interface ResourceGroupListener {
        int getSelectedIndex();

        void onGroupDownload(ResourceBean.GroupBean groupBean);

        void onGroupSelected(int position, ResourceBean.GroupBean groupBean);
    }

    public ResourceGroupAdapter(AppCompatActivity appCompatActivity, ResourceGroupListener listener) {
        this.activity = appCompatActivity;
        this.listener = listener;
        this.cornerRadius = DensityUtil.dp(appCompatActivity, 5.0f);
        this.normalBackground = new GradientDrawable();
        // The fill colour is a packed colour int. It is applied to the background that only the
        // position-0 entry uses.
        this.normalBackground.setColor(-12895429);
        this.normalBackground.setCornerRadius((float) this.cornerRadius);
        this.selectedBorder = new GradientDrawable();
        // The stroke is 2 dp wide in the accent colour, and no fill is set here, so it can sit as
        // a foreground over the cover.
        this.selectedBorder.setStroke( DensityUtil.dp(this.activity, 2.0f), ContextCompat.getColor(this.activity, ColorIds.accent));
        this.selectedBorder.setCornerRadius((float) this.cornerRadius);
    }

    static GradientDrawable getNormalBackground(ResourceGroupAdapter adapter) {
        return adapter.normalBackground;
    }

    static List getGroups(ResourceGroupAdapter adapter) {
        return adapter.groups;
    }

    static ResourceGroupListener getListener(ResourceGroupAdapter adapter) {
        return adapter.listener;
    }

    static AppCompatActivity getActivity(ResourceGroupAdapter adapter) {
        return adapter.activity;
    }

    static GradientDrawable getSelectedBorder(ResourceGroupAdapter adapter) {
        return adapter.selectedBorder;
    }

    @Override
    public int getItemCount() {
        List<ResourceBean.GroupBean> list = this.groups;
        // There are zero rows before setGroups is first called.
        return list == null ? 0 : list.size();
    }

    public void notifyCheckChanged() {
        // The "check" payload makes rows rerun updateSelection, which rechecks the download state
        // and border without reloading covers.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindGroup((ResourceGroupViewHolder) viewHolder, position);
    }

    public void bindGroup(ResourceGroupViewHolder resourceGroupViewHolder, int position) {
        resourceGroupViewHolder.bind(position);
    }

    public void bindGroupWithPayload(ResourceGroupViewHolder resourceGroupViewHolder, int position, List<Object> list) {
        // Empty payloads reach bind through the base adapter's two-argument onBindViewHolder.
        if (list.isEmpty()) {
            super.onBindViewHolder((RecyclerView.ViewHolder) resourceGroupViewHolder, position, list);
        } else {
            resourceGroupViewHolder.updateSelection(position);
        }
    }

    @Override
    public ResourceGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResourceGroupViewHolder(LayoutInflater.from(this.activity).inflate(LayoutRes.item_resource_group, parent, false));
    }

    public void setGroups(List<ResourceBean.GroupBean> groupBeans) {
        this.groups = groupBeans;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        bindGroupWithPayload((ResourceGroupViewHolder) viewHolder, i, list);
    }

    class ResourceGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RequestCallback {
        private ImageView coverView;
        private TextView nameView;
        private DownloadProgressView progressView;
        private FrameLayout frameView;
        /**
         * The download callbacks compare this group's name with the name they receive and ignore
         * any mismatch. Updates for another group therefore never touch this row.
         */
        private ResourceBean.GroupBean group;

        public ResourceGroupViewHolder(View itemView) {
            super(itemView);
            this.frameView = (FrameLayout) itemView.findViewById(ResourceIds2.frame);
            this.coverView = (ImageView) itemView.findViewById(ResourceIds2.group_cover);
            this.nameView = (TextView) itemView.findViewById(ResourceIds2.group_name);
            this.progressView = (DownloadProgressView) itemView.findViewById(ResourceIds2.download_progress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onProgress(String groupName, long completed, long total) {
            // Progress is accepted only for the bound group. The fraction is completed over total,
            // so 512 of 2048 gives 0.25.
            if (this.group != null && NameUtil.isSame(this.group.getGroup_name(), groupName)) {
                this.progressView.setState(2);
                this.progressView.setProgress(((float) completed) / total);
            }
        }

        @Override
        public void onComplete(String groupName) {
            if (this.group != null && NameUtil.isSame(this.group.getGroup_name(), groupName)) {
                // On completion the view keeps the same state value it had during progress, but
                // its progress returns to 0.
                this.progressView.setState(2);
                this.progressView.setProgress(0.0f);
            }
        }

        public void bind(int position) {
            // Position 0 still reads an element from the list, so the list given to setGroups must
            // have an entry there for the "none" row.
            this.group = (ResourceBean.GroupBean) ResourceGroupAdapter.getGroups(ResourceGroupAdapter.this).get(position);
            int resDrawable;
            // Row 0 is the "none" entry. It gets the plain rounded background, a centred "none"
            // image and the none string instead of server data.
            if (position == 0) {
                this.frameView.setBackground(ResourceGroupAdapter.getNormalBackground(ResourceGroupAdapter.this));
                this.nameView.setText(ResourceGroupAdapter.getActivity(ResourceGroupAdapter.this).getString(ResourceIds3.none));
                this.coverView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clear(ResourceGroupAdapter.getActivity(ResourceGroupAdapter.this), this.coverView);
                resDrawable = ResourceIds.none;
                this.coverView.setImageResource(resDrawable);
            } else {
                // Server groups drop the plain background, stretch the cover to fill its view and
                // use a display name from FrameTypeNames.
                this.frameView.setBackground(null);
                this.nameView.setText(FrameTypeNames.getName(ResourceGroupAdapter.getActivity(ResourceGroupAdapter.this), this.group.getGroup_name()));
                this.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The cache path is the group folder prefix plus the hash code of the background
                // URL, so the same URL always maps to the same file name.
                String i = ServerUrls.groupUrl + group.getGroup_bg_url().hashCode();
                // If the file exists, the cover is loaded from it. Otherwise the cover is loaded
                // from the server URL and a download into the cache path starts, so later binds
                // can find the file.
                if (new File(i).exists()) {
                    ImageLoader.loadRounded(ResourceGroupAdapter.getActivity(ResourceGroupAdapter.this), i, this.coverView, 5);
                } else {
                    ImageLoader.loadRemote(ResourceGroupAdapter.getActivity(ResourceGroupAdapter.this), ServerUrls.baseUrl + this.group.getGroup_bg_url(), this.coverView, 5);
                    DownloadHelper.startDownload(ServerUrls.baseUrl + this.group.getGroup_bg_url(), i, true, null);
                }
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            GradientDrawable drawable = null;
            // Row 0 has no download. Its progress view is hidden and its foreground cleared, so it
            // never shows the border, even when selected.
            if (position == 0) {
                this.progressView.setVisibility(8);
                drawable = null;
                this.frameView.setForeground(drawable);
            } else {
                // The state is derived from the group name, its folder path under backgroundUrl
                // and one server URL per data item.
                String path = ServerUrls.backgroundUrl + this.group.getGroup_name();
                List<String> serverPaths = new ArrayList<>();
                for (ResourceBean.GroupBean.DataListBean dataList : this.group.getDataList()) {
                    serverPaths.add(ServerUrls.baseUrl + dataList.getUrl());
                }
                int downloadState = DownloadHelper.hashWithListAndBase(this.group.getGroup_name(), path, serverPaths);
                this.progressView.setState(downloadState);
                // The holder registers for callbacks on the group name each time the row is
                // refreshed.
                RequestManager.request(this.group.getGroup_name(), this);
                // The progress view is hidden (8 is View.GONE) only for state 3, and shown (0 is
                // View.VISIBLE) for every other state.
                if (downloadState == 3) {
                    this.progressView.setVisibility(8);
                } else {
                    this.progressView.setVisibility(0);
                }
                // Only the selected row gets the shared accent border as its foreground. Other
                // rows get null, which clears a border left from an earlier bind.
                if (ResourceGroupAdapter.getListener(ResourceGroupAdapter.this).getSelectedIndex() == position) {
                    drawable = ResourceGroupAdapter.getSelectedBorder(ResourceGroupAdapter.this);
                }
                this.frameView.setForeground(drawable);
            }
        }

        @Override
        public void onFailure(String fileName, int i) {
            // Failures for any group other than the bound one are ignored.
            if (this.group == null || !NameUtil.isSame(this.group.getGroup_name(), fileName)) {
                return;
            }
            // Failure code 2 resets the view to state 0 and opens the update dialog. Code 0 sets
            // state 3, and any other code resets to state 0.
            if (i == 2) {
                this.progressView.setState(0);
                DownloadHelper.showUpdateDialog(ResourceGroupAdapter.getActivity(ResourceGroupAdapter.this));
            } else if (i == 0) {
                this.progressView.setState(3);
            } else {
                this.progressView.setState(0);
            }
        }

        @Override
        public void onClick(View view) {
            Object selectedGroup;
            ResourceGroupListener listener;
            int position = getAdapterPosition();
            // Position 0 passes a null group to onGroupSelected, so the listener must accept null
            // for the "none" row.
            if (position == 0) {
                listener = ResourceGroupAdapter.getListener(ResourceGroupAdapter.this);
                selectedGroup = null;
            } else {
                String path = ServerUrls.backgroundUrl + this.group.getGroup_name();
                List<String> serverPaths = new ArrayList<>();
                for (ResourceBean.GroupBean.DataListBean dataList : this.group.getDataList()) {
                    serverPaths.add(ServerUrls.baseUrl + dataList.getUrl());
                }
                // The state is computed again on each click rather than read from the view, so it
                // reflects downloads that finished since the last refresh.
                int downloadState = DownloadHelper.hashWithListAndBase(this.group.getGroup_name(), path, serverPaths);
                // States 2 and 1 ignore the click, and state 0 asks the listener to download the
                // group. Any other state selects it, so state 3 reaches onGroupSelected.
                if (downloadState == 2 || downloadState == 1) {
                    return;
                } else {
                    if (downloadState == 0) {
                        ResourceGroupAdapter.getListener(ResourceGroupAdapter.this).onGroupDownload(this.group);
                        return;
                    }
                    listener = ResourceGroupAdapter.getListener(ResourceGroupAdapter.this);
                    selectedGroup = this.group;
                }
            }
            // This is reached only for position 0, or for a group whose state is none of 0, 1 or
            // 2.
            listener.onGroupSelected(position, (ResourceBean.GroupBean) selectedGroup);
        }
    }
}
