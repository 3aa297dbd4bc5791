/*
 * Shows one downloadable sticker group in a four-column grid, with a progress button for its
 * download. bindItem takes a GroupBean and builds the remote URLs, the local file list and the
 * target directory. It then calls refreshItem, which asks DownloadHelper.hashWithListAndBase for a
 * status code and sets up the grid and button to match. Status 3 means everything is downloaded:
 * local files are shown and the button is hidden. Tapping a sticker posts a StickerClickEvent of
 * type 2 only in that state; otherwise it opens the shop details page. bindItem has to run before
 * refreshItem or a click, because group stays null until then.
 */
package app.sticker.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;

import app.dialog.GroupDownloadDialog;
import app.download.DownloadHelper;
import app.download.ServerUrls;
import app.download.listener.RequestCallback;
import app.event.StickerClickEvent;
import app.file.FileUtil;
import app.pages.ActivityViewHolder;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.settings.EditorLauncher;
import app.ui.adapter.PathListAdapter;

import app.util.NetworkUtil;
import common.ToastUtil;

import event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class StickerPackDetailPanel extends ActivityViewHolder implements View.OnClickListener {
    /**
     * One final list, cleared and refilled on each bind, so its contents always match the current
     * group.
     */
    private final List stickerUrls = new ArrayList();
    private RecyclerView recyclerView;
    private ButtonProgressView progressButton;
    private PathListAdapter adapter;
    private String groupDir;
    private List downloadedFiles;
    private GroupDownloadDialog dialog;
    /**
     * True only when the last status code was 3. The tap listener uses it to choose between
     * posting an event and opening the shop page.
     */
    private boolean downloadedAll;
    private ResourceBean.GroupBean group;

    public StickerPackDetailPanel(View view, AppCompatActivity appCompatActivity) {
        super(view, appCompatActivity);
        this.recyclerView = (RecyclerView) view.findViewById(ResourceIds2.stickerPackList);
        this.progressButton = (ButtonProgressView) view.findViewById(ResourceIds2.downloadButton);
        this.progressButton.setOnClickListener(this);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new GridLayoutManager(appCompatActivity, 4));
        this.adapter = new PathListAdapter(appCompatActivity, new PathListAdapter.OnPathClickListener() {
            @Override
            public void onPathClick(String path) {
                if (!downloadedAll) {
                    // Any open download dialog is closed before the shop page opens.
                    // dismissAllowingStateLoss doesn't throw if the activity has already saved its
                    // state.
                    if (dialog != null) {
                        dialog.dismissAllowingStateLoss();
                        dialog = null;
                    }
                    ShopDetailsActivity.open(activity, 1, group, 38);
                    return;
                }
                // Type 2 marks a tap from this pack panel. The path comes from downloadedFiles,
                // because downloadedAll is only true on the status 3 branch.
                EventBus.getInstance().post(new StickerClickEvent(2, path));
            }
        });
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void bindItem(int position, Object data) {
        this.group = (ResourceBean.GroupBean) data;
        this.groupDir = ServerUrls.stickerUrl + this.group.getGroup_name();
        this.stickerUrls.clear();
        for (ResourceBean.GroupBean.DataListBean bean : this.group.getDataList()) {
            // Each entry's relative url is prefixed with ServerUrls.baseUrl to form its full
            // download URL.
            this.stickerUrls.add(ServerUrls.baseUrl + bean.getUrl());
        }
        // Local paths for every entry, shown only once refreshItem sees status 3.
        this.downloadedFiles = FileUtil.buildPathList(this.group.getDataList(), this.group.getGroup_name(), 1);
        refreshItem(position);
    }

    @Override
    public void refreshItem(int position) {
        int hashWithListAndBase = DownloadHelper.hashWithListAndBase(this.group.getGroup_name(), this.groupDir, this.stickerUrls);
        // The flag is set before the switch, so each setPaths call below receives the current
        // status.
        this.downloadedAll = hashWithListAndBase == 3;
        switch (hashWithListAndBase) {
            case 1:
                this.progressButton.setVisibility(View.VISIBLE);
                this.adapter.setPaths(this.stickerUrls, this.downloadedAll);
                this.progressButton.setProgress(0.0f);
                return;
            case 2:
                this.progressButton.setVisibility(View.VISIBLE);
                this.adapter.setPaths(this.stickerUrls, this.downloadedAll);
                // Status 2 restarts the download right away, without waiting for a click.
                startDownload();
                return;
            case 3:
                this.progressButton.setVisibility(View.GONE);
                this.adapter.setPaths(this.downloadedFiles, this.downloadedAll);
                return;
            default:
                this.progressButton.setVisibility(View.VISIBLE);
                this.adapter.setPaths(this.stickerUrls, this.downloadedAll);
                // State 0 is the only state in which onClick starts a download, so this branch
                // re-arms the button.
                this.progressButton.setState(0);
                return;
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks in any state other than 0 are ignored, which stops a second download while one is
        // already tracked.
        if (this.progressButton.getState() == 0) {
            if (NetworkUtil.isConnected(this.activity)) {
                // The dialog appears only when EditorLauncher.enabled is set, but the download
                // starts either way.
                if (EditorLauncher.enabled) {
                    this.dialog = GroupDownloadDialog.newInstance(this.group);
                    this.dialog.show(this.activity.getSupportFragmentManager(), this.dialog.getTag());
                }
                startDownload();
                return;
            }
            // With no connection, a toast is shown and no download starts.
            ToastUtil.show(this.activity, ResourceIds3.networkUnavailable, 500);
        }
    }

    public void startDownload() {
        this.progressButton.setProgress(0.0f);
        // A copy of the URL list is passed, so a later bindItem clearing stickerUrls doesn't
        // change the list being downloaded.
        DownloadHelper.startMultiDownload(this.group.getGroup_name(), new ArrayList(this.stickerUrls), this.groupDir, new RequestCallback() {
            @Override
            public void onProgress(String url, long current, long total) {
                // Progress as a percentage: 50 of 200 bytes gives 25. A total of 0 gives NaN or
                // infinity through float division rather than an exception.
                progressButton.setProgress((((float) current) / ((float) total)) * 100.0f);
                // Events go to the dialog only while it is visible; a dismissed or hidden dialog
                // is skipped.
                if (dialog != null && dialog.isVisible()) {
                    dialog.onProgress(url, current, total);
                }
            }

            @Override
            public void onComplete(String url) {
                if (dialog != null && dialog.isVisible()) {
                    dialog.onComplete(url);
                }
            }

            @Override
            public void onFailure(String url, int i) {
                // On failure the status is checked again to reset the button and grid; refreshItem
                // ignores the position argument. Code 2 shows the update dialog, code 1 shows a
                // toast, and other codes only reach the dialog.
                refreshItem(getAdapterPosition());
                if (i == 2) {
                    DownloadHelper.showUpdateDialog(activity);
                } else if (i == 1) {
                    ToastUtil.show(activity, ResourceIds3.downloadFailed, 500);
                }
                if (dialog != null && dialog.isVisible()) {
                    dialog.onFailure(url, i);
                }
            }
        });
    }
}
