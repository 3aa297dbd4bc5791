/*
 * Shows the material groups of one type. Each row's state comes from the download helper, keyed by
 * group name, the group's folder for that type and the full list of its file URLs. The type given
 * at construction picks the folder through ShopActivity.groupDir for both state checks and
 * downloads, so an adapter must hold groups of that type only. The button uses a downloaded group
 * or starts a multi-file download, and a tap elsewhere on the row opens the details page. After
 * that page returns, reset refreshes only the states through a "state" payload.
 */
package app.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.DownloadProgressView;

import java.util.ArrayList;
import java.util.List;

import app.download.DownloadHelper;
import app.download.ServerUrls;
import app.download.listener.RequestCallback;
import app.download.listener.RequestManager;
import app.file.FrameTypeNames;
import app.file.ImageLoader;
import app.resources.R;
import app.util.NetworkUtil;
import common.ToastUtil;

/**
 * Rows of one shop tab (backgrounds, stickers or decorations): each material group with its
 * cover, name and file count. "Download" fetches the whole group with progress in the row,
 * "Use" hands the downloaded group back through the shop, and a tap on the row opens the group's
 * details page for request code 37.
 */
public class ShopResourceAdapter extends RecyclerView.Adapter<ShopResourceAdapter.GroupHolder> {
    /** Request code of the details page; the store fragments act on its result. */
    public static final int RC_DETAILS = 37;

    private final ShopActivity activity;
    private final Fragment fragment;
    /**
     * Selects the folder through ShopActivity.groupDir and is passed on to the details page.
     */
    private final int type;
    private final List<ResourceBean.GroupBean> groups = new ArrayList<>();

    /**
     * @param type 0 backgrounds, 1 stickers, 2 decorations
     */
    public ShopResourceAdapter(ShopActivity activity, Fragment fragment, int type) {
        this.activity = activity;
        this.fragment = fragment;
        this.type = type;
    }

    public void setData(List<ResourceBean.GroupBean> data) {
        // Copies the given groups; null empties the list.
        groups.clear();
        if (data != null) {
            groups.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Re-reads every row's download state, for example after the details page downloaded a
     * group, without reloading the covers.
     */
    public void reset() {
        notifyItemRangeChanged(0, getItemCount(), "state");
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(activity).inflate(R.layout.item_shop_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        holder.bind(groups.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position, @NonNull List<Object> payloads) {
        // The "state" payload from reset calls only updateState, so covers are not loaded again;
        // an empty payload list means a full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateState();
        }
    }

    /**
     * Server URLs of every file of the group.
     */
    static List<String> fileUrls(ResourceBean.GroupBean group) {
        List<String> urls = new ArrayList<>();
        for (ResourceBean.GroupBean.DataListBean item : group.getDataList()) {
            // Item URLs are joined to the server base by plain concatenation, with no separator
            // added.
            urls.add(ServerUrls.baseUrl + item.getUrl());
        }
        return urls;
    }

    class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RequestCallback {
        private final ImageView cover;
        private final TextView name;
        private final TextView count;
        private final DownloadProgressView progressView;
        private final Button action;
        private ResourceBean.GroupBean group;

        GroupHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.shop_group_cover);
            name = itemView.findViewById(R.id.shop_group_name);
            count = itemView.findViewById(R.id.shop_group_count);
            progressView = itemView.findViewById(R.id.shop_group_progress);
            action = itemView.findViewById(R.id.shop_group_action);
            itemView.setOnClickListener(this);
            action.setOnClickListener(this);
        }

        void bind(ResourceBean.GroupBean group) {
            this.group = group;
            name.setText(FrameTypeNames.getName(activity, group.getGroup_name()));
            count.setText(activity.getString(R.string.shop_item_count, group.getDataList().size()));
            ImageLoader.loadUrl(activity, ServerUrls.baseUrl + group.getGroup_bg_url(), cover, 5);
            updateState();
        }

        private int state() {
            // Uses the same key, folder and URL list as startMultiDownload, so the state matches
            // the download that call makes.
            return DownloadHelper.hashWithListAndBase(group.getGroup_name(),
                    ShopActivity.groupDir(type, group.getGroup_name()), fileUrls(group));
        }

        void updateState() {
            int state = state();
            progressView.setState(state);
            progressView.setVisibility(state == 1 || state == 2 ? View.VISIBLE : View.GONE);
            // Only states 0 and 3 have an action, so any other state locks the button.
            action.setEnabled(state == 0 || state == 3);
            // The button reads use only in state 3. After it, the holder registers again under its
            // group name on every bind and refresh.
            action.setText(state == 3 ? R.string.shop_use : R.string.shop_download);
            // Follows a download that is already running for this group.
            RequestManager.request(group.getGroup_name(), this);
        }

        @Override
        public void onClick(View v) {
            if (group == null) {
                return;
            }
            // Any view other than the button is the row itself, which opens the details page for
            // this type and group with request code 37.
            if (v != action) {
                ShopDetailsActivity.open(fragment, type, group, RC_DETAILS);
                return;
            }
            int state = state();
            if (state == 3) {
                // In state 3 the group is handed back to the shop by type and name.
                activity.showGroup(type, group.getGroup_name());
            } else if (state == 0) {
                if (!NetworkUtil.isConnected(activity)) {
                    ToastUtil.show(activity, R.string.shop_no_network);
                    return;
                }
                // State 1 is shown at once and the button stays locked until callbacks or
                // updateState change it.
                progressView.setState(1);
                progressView.setVisibility(View.VISIBLE);
                action.setEnabled(false);
                DownloadHelper.startMultiDownload(group.getGroup_name(), fileUrls(group),
                        ShopActivity.groupDir(type, group.getGroup_name()), this);
            }
        }

        private boolean isMine(String key) {
            // Groups without a name never match, so their callbacks are ignored.
            return group != null && group.getGroup_name() != null && group.getGroup_name().equals(key);
        }

        @Override
        public void onProgress(String tag, long progress, long total) {
            if (isMine(tag)) {
                progressView.setState(2);
                // For example, progress 3 of total 12 gives a bar at 0.25.
                progressView.setProgress((float) progress / total);
            }
        }

        @Override
        public void onComplete(String key) {
            if (isMine(key)) {
                progressView.setState(2);
                // The bar only resets here; the row's final state is read again in onFailure.
                progressView.setProgress(0f);
            }
        }

        @Override
        public void onFailure(String key, int errorCode) {
            if (!isMine(key)) {
                return;
            }
            // Code 2 asks for an app update and code 0 is silent; every other code shows the
            // failure toast, and in all cases updateState re-reads the state.
            if (errorCode == 2) {
                DownloadHelper.showUpdateDialog(activity);
            } else if (errorCode != 0) {
                ToastUtil.show(activity, R.string.shop_download_failed);
            }
            updateState();
        }
    }
}
