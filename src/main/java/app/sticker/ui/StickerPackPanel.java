/*
 * Shows one downloadable sticker group in a four-column grid, with a progress button, inside a
 * sticker fragment. bindItem stores the GroupBean, builds the remote URLs, the local file list and
 * a target directory under DownloadHelper.downloadDir/Sticker. It then calls refreshItem, which
 * maps DownloadHelper.hashWithListAndBase's status code to the grid contents and button state.
 * Status 3 shows local files and hides the button, status 2 restarts the download, status 1 shows
 * zero progress, and any other code re-arms the button. Once everything is downloaded, a tapped
 * sticker posts a TextEvent with its path. Before that, a tap opens the shop page from the given
 * fragment, so bindItem must run before any tap or click.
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
import app.editor.StickerFragment;
import app.event.TextEvent;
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

public class StickerPackPanel extends ActivityViewHolder implements View.OnClickListener {
    /**
     * Final and reused: bindItem clears and refills it for each group.
     */
    private final List stickerUrls = new ArrayList();
    private StickerFragment stickerFragment;
    private RecyclerView recyclerView;
    private ButtonProgressView progressButton;
    private PathListAdapter adapter;
    private String groupDir;
    private List downloadedFiles;
    private GroupDownloadDialog dialog;
    /**
     * True only while the status code is 3. It decides whether a tap posts a path or opens the
     * shop page.
     */
    private boolean downloadedAll;
    private ResourceBean.GroupBean group;

    public StickerPackPanel(View view, AppCompatActivity appCompatActivity, StickerFragment fragment) {
        super(view, appCompatActivity);
        stickerFragment = fragment;
            recyclerView = (RecyclerView) view.findViewById(ResourceIds2.stickerPackList);
        progressButton = (ButtonProgressView) view.findViewById(ResourceIds2.downloadButton);
        progressButton.setOnClickListener(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(appCompatActivity, 4));
        adapter = new PathListAdapter(appCompatActivity, new PathListAdapter.OnPathClickListener() {
            @Override
            public void onPathClick(String path) {
                if (!downloadedAll) {
                    // Any open download dialog is closed first. dismissAllowingStateLoss avoids an
                    // exception after the activity has saved its state.
                    if (dialog != null) {
                        dialog.dismissAllowingStateLoss();
                        dialog = null;
                    }
                    // The shop page is opened from the fragment passed to the constructor, not
                    // from the activity.
                    ShopDetailsActivity.open(fragment, 2, group, 38);
                    return;
                }
                // The path posted here comes from downloadedFiles, because downloadedAll is only
                // true on the status 3 branch.
                EventBus.getInstance().post(new TextEvent(path));
            }
        } );
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindItem(int position, Object data) {
        group = (ResourceBean.GroupBean) data;
        // The local target is DownloadHelper.downloadDir + "/Sticker/" + group name;
        // hashWithListAndBase checks this directory.
        groupDir = DownloadHelper.downloadDir + "/Sticker/" + group.getGroup_name();
        stickerUrls.clear();
        for (ResourceBean.GroupBean.DataListBean url : group.getDataList()) {
            // Each relative url gets ServerUrls.baseUrl prepended to form the full download URL.
            stickerUrls.add(ServerUrls.baseUrl + url.getUrl());
        }
        downloadedFiles = FileUtil.buildPathList(group.getDataList(), group.getGroup_name(), 1);
        refreshItem(position);
    }

    @Override
    public void refreshItem(int position) {
        int hashWithListAndBase = DownloadHelper.hashWithListAndBase(group.getGroup_name(), groupDir, stickerUrls);
        // Computed before the switch so every setPaths call receives the current status.
        downloadedAll = hashWithListAndBase == 3;
        switch (hashWithListAndBase) {
            case 1:
                progressButton.setVisibility(View.VISIBLE);
                adapter.setPaths(stickerUrls, downloadedAll);
                progressButton.setProgress(0.0f);
                return;
            case 2:
                progressButton.setVisibility(View.VISIBLE);
                adapter.setPaths(stickerUrls, downloadedAll);
                // Status 2 resumes downloading immediately.
                startDownload();
                return;
            case 3:
                progressButton.setVisibility(View.GONE);
                adapter.setPaths(downloadedFiles, downloadedAll);
                return;
            default:
                progressButton.setVisibility(View.VISIBLE);
                adapter.setPaths(stickerUrls, downloadedAll);
                // Putting the button back to state 0 lets the next click start a download.
                progressButton.setState(0);
                return;
        }
    }

    @Override
    public void onClick(View view) {
        // Only state 0 reacts. Other states, such as a running download, ignore clicks.
        if (progressButton.getState() == 0) {
            if (!NetworkUtil.isConnected(activity)) {
                ToastUtil.show(activity, ResourceIds3.networkUnavailable, 500);
                return;
            }
            // The progress dialog is optional, but startDownload runs regardless.
            if (EditorLauncher.enabled) {
                dialog = GroupDownloadDialog.newInstance(group);
                dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
            }
            startDownload();
        }
    }

    public void startDownload() {
        progressButton.setProgress(0.0f);
        // The URL list is copied so a later bindItem clearing stickerUrls leaves the running
        // download untouched.
        DownloadHelper.startMultiDownload(group.getGroup_name(), new ArrayList(stickerUrls), groupDir, new RequestCallback() {
            @Override
            public void onProgress(String url, long current, long total) {
                // Maps bytes to a percentage: 30 of 120 gives 25. A zero total gives NaN or
                // infinity through float division, with no exception thrown.
                progressButton.setProgress((((float) current) / ((float) total)) * 100.0f);
                if (dialog != null && dialog.isVisible()) {
                    dialog.onProgress(url, current, total);
                }
            }

            @Override
            public void onComplete(String url) {
                // Completion is only passed on to a visible dialog; the panel itself isn't
                // refreshed here.
                if (dialog != null && dialog.isVisible()) {
                    dialog.onComplete(url);
                }
            }

            @Override
            public void onFailure(String url, int i) {
                // The status is checked again so the grid and button reflect what is on disk.
                // Failure code 2 shows the update dialog, code 1 shows a toast, and every code is
                // also forwarded to a visible dialog.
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
        } );
    }
}
