/*
 * Shows one downloadable group and drives its download. readIntent unpacks the group, works out
 * its local folder from ShopActivity.groupDir, and builds full server URLs for every file. The
 * button and progress bar follow a status code from DownloadHelper for that folder and URL list,
 * and it is read again on every refresh and click. Progress and end events come back through the
 * RequestCallback methods, filtered by group name. The grid shows each file from the local folder
 * once it exists there, and from the server before that.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.base.activity.BActivity;
import com.prisario.photoeditor.entity.ResourceBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.download.BasePathResolver;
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
 * Details of one material group: its cover and every file, and a button that downloads the whole
 * group with progress and, once it is downloaded, hands it back as "key_use_group".
 */
public class ShopDetailsActivity extends BActivity implements View.OnClickListener, RequestCallback {
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_GROUP = "key_group";

    /**
     * 0 backgrounds, 1 stickers, 2 decorations, as passed to open; it only decides the local
     * folder through ShopActivity.groupDir.
     */
    private int type;
    private ResourceBean.GroupBean group;
    /**
     * Local download folder, built in readIntent; it must match ShopActivity.groupDir so the shop
     * and this screen agree on where a group lives.
     */
    private String groupDir;
    /**
     * Full server URLs in data-list order, filled once in readIntent; the same list drives the
     * status check, the download and the grid.
     */
    private final List<String> urls = new ArrayList<>();
    private ProgressBar progressBar;
    private Button actionButton;
    private RecyclerView.Adapter<?> adapter;

    /**
     * @param type 0 backgrounds, 1 stickers, 2 decorations
     */
    public static void open(Activity activity, int type, ResourceBean.GroupBean group, int requestCode) {
        activity.startActivityForResult(intent(activity, type, group), requestCode);
    }

    /**
     * Same as the activity form; the result goes to the fragment's onActivityResult.
     */
    public static void open(Fragment fragment, int type, ResourceBean.GroupBean group, int requestCode) {
        fragment.startActivityForResult(intent(fragment.requireContext(), type, group), requestCode);
    }

    private static Intent intent(Context context, int type, ResourceBean.GroupBean group) {
        return new Intent(context, ShopDetailsActivity.class)
                .putExtra(KEY_TYPE, type)
                .putExtra(KEY_GROUP, group);
    }

    @Override
    protected boolean readIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Returning true after finish() ends setup for a missing group or name, the same answer
        // StitchActivity gives for missing params; every later method can therefore use group and
        // its name without null checks.
        group = intent == null ? null : (ResourceBean.GroupBean) intent.getParcelableExtra(KEY_GROUP);
        if (group == null || group.getGroup_name() == null) {
            finish();
            return true;
        }
        type = intent.getIntExtra(KEY_TYPE, 0);
        groupDir = ShopActivity.groupDir(type, group.getGroup_name());
        for (ResourceBean.GroupBean.DataListBean item : group.getDataList()) {
            // Each item URL is relative and gets the server base in front; the cover URL in
            // initViews is built the same way.
            urls.add(ServerUrls.baseUrl + item.getUrl());
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_details;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        setTitle(FrameTypeNames.getName(this, group.getGroup_name()));
        ImageLoader.loadUrl(this, ServerUrls.baseUrl + group.getGroup_bg_url(), (ImageView) rootView.findViewById(R.id.shop_details_cover));
        progressBar = rootView.findViewById(R.id.shop_details_progress);
        actionButton = rootView.findViewById(R.id.shop_details_action);
        actionButton.setOnClickListener(this);

        RecyclerView list = rootView.findViewById(R.id.shop_details_list);
        // Four files per row.
        list.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ImageAdapter();
        list.setAdapter(adapter);
        // Called last, after progressBar and actionButton are assigned, because updateState writes
        // to both.
        updateState();
    }

    private int state() {
        // Each call asks DownloadHelper afresh from the group name, folder and URL list. This
        // screen treats 0 as not downloaded, 1 and 2 as in progress, and 3 as ready to use.
        return DownloadHelper.hashWithListAndBase(group.getGroup_name(), groupDir, urls);
    }

    private void updateState() {
        int state = state();
        // Example: while state is 1 or 2 the bar shows and the button is off; at 3 the button is
        // on and reads Use; at 0 it is on and reads Download.
        progressBar.setVisibility(state == 1 || state == 2 ? View.VISIBLE : View.GONE);
        actionButton.setEnabled(state == 0 || state == 3);
        actionButton.setText(state == 3 ? R.string.shop_use : R.string.shop_download);
        // This screen is passed as the callback for requests under the group name, so the progress
        // and end methods below are called with that name.
        RequestManager.request(group.getGroup_name(), this);
    }

    @Override
    public void onClick(View v) {
        int state = state();
        // The button press rereads the state instead of trusting the label, so a group finished in
        // the meantime is used and not downloaded again.
        if (state == 3) {
            setResult(RESULT_OK, new Intent().putExtra("key_use_group", group.getGroup_name()));
            finish();
        } else if (state == 0) {
            if (!NetworkUtil.isConnected(this)) {
                ToastUtil.show(this, R.string.shop_no_network);
                return;
            }
            // The bar is reset and shown and the button turned off before the download starts, so
            // a second tap can't queue a duplicate while the state is still 0.
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            actionButton.setEnabled(false);
            // The download gets its own copy of the URL list, so it never shares the list the grid
            // reads.
            DownloadHelper.startMultiDownload(group.getGroup_name(), new ArrayList<>(urls), groupDir, this);
        }
    }

    @Override
    public void onProgress(String tag, long progress, long total) {
        // Events for other groups are dropped, and total must be positive to avoid dividing by
        // zero. With progress 30 of 120 and a max of 100 the bar gets 30*100/120 = 25; multiplying
        // first in long keeps the fraction.
        if (group.getGroup_name().equals(tag) && total > 0) {
            progressBar.setProgress((int) (progress * progressBar.getMax() / total));
        }
    }

    @Override
    public void onComplete(String key) {
        if (group.getGroup_name().equals(key)) {
            // Only keeps the bar on; the button label and the grid are refreshed in onFailure.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(String key, int errorCode) {
        if (!group.getGroup_name().equals(key) || isFinishing()) {
            return;
        }
        // Code 2 shows DownloadHelper's update dialog instead of a toast, 0 shows nothing, and
        // every other code shows the failure toast; the state and grid are refreshed in all three
        // cases.
        if (errorCode == 2) {
            DownloadHelper.showUpdateDialog(this);
        } else if (errorCode != 0) {
            ToastUtil.show(this, R.string.shop_download_failed);
        }
        updateState();
        // Downloaded files replace the server previews.
        adapter.notifyDataSetChanged();
    }

    private static class ImageHolder extends RecyclerView.ViewHolder {
        ImageHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The group's files: the downloaded copy when there is one, else the server image.
     */
    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return urls.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_image, parent, false);
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            String url = urls.get(position);
            // The URL is resolved to its path under the group folder, the place where the download
            // puts that file.
            File local = new File(new BasePathResolver(groupDir).resolve(url));
            ImageView image = (ImageView) holder.itemView;
            // isFile, not exists, so a folder at that path still falls back to the server image.
            if (local.isFile()) {
                ImageLoader.loadFile(ShopDetailsActivity.this, local.getAbsolutePath(), image);
            } else {
                ImageLoader.loadUrl(ShopDetailsActivity.this, url, image);
            }
        }
    }
}
