/*
 * Overlay that lists the image file paths of one resource group and previews the tapped image as
 * the background. A tap loads the bitmap through ImageLoader's callback, which writes both the
 * bitmap and its path into the configuration and redraws. show snapshots the background parameters
 * and marks the current image if its path is in this group; onBackPressed restores the snapshot
 * unless confirm cleared changed. On confirm, position, the group's index in the resource list,
 * goes to the controller so the resource page can mark the group.
 */
package app.effects.multifit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import app.shop.PathAdapter;
import decoration.SpaceItemDecoration;
import handler.BackHandler;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import target.BitmapCallback;
import app.file.ImageLoader;
import transition.LoadInfo;
import util.DensityUtil;

import java.util.List;

/**
 * 图片面板
 *
 */
public class ImagePanel implements View.OnClickListener, BackHandler {
    private MultiFitConfigure configure;
    private BackgroundController controller;
    private MultiFitActivity activity;
    /**
     * Index of this group in the resource page's list; it is not an index into imagePaths.
     */
    private int position;
    private PathAdapter adapter;
    private List imagePaths;
    private View rootView;
    private BgParams savedParams;
    private boolean changed;
    /**
     * Index into imagePaths of the marked image, or -1.
     */
    private int selectedIndex = -1;

    public ImagePanel(MultiFitActivity activity, MultiFitConfigure configure, BackgroundController controller, int position, List imagePaths, String title) {
        this.activity = activity;
        this.configure = configure;
        this.controller = controller;
        this.position = position;
        this.imagePaths = imagePaths;
        rootView = activity.getLayoutInflater().inflate(LayoutRes.imagePanel, null);
        // Consume touches so they don't reach the views below the panel
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        rootView.findViewById(ViewIds.cancelButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.confirmButton).setOnClickListener(this);
        TextView textView = rootView.findViewById(ViewIds.titleText);
        textView.setText(title);
        RecyclerView recyclerView = rootView.findViewById(ViewIds.imageRecycler);
        int offset = DensityUtil.dp2px(activity, 4f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(offset, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        adapter = new PathAdapter(activity, this.imagePaths, new PathAdapter.PathSelectionListener() {
            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }

            @Override
            public void onItemSelected(int pos, String path) {
                // The bitmap is applied only when the callback fires, while selectedIndex below is
                // set straight away.
                ImageLoader.loadBitmap(activity, path, new BitmapCallback() {
                    @Override
                    public void onLoaded(Object resource, LoadInfo loadInfo) {
                        applyBitmap((Bitmap) resource, loadInfo);
                    }

                    public void applyBitmap(Bitmap bitmap, LoadInfo loadInfo) {
                        configure.setImageBg(bitmap);
                        // The path is stored so that a later show can find the image again with
                        // indexOf.
                        configure.setImagePath(path);
                        activity.refreshBackground();
                    }

                    @Override
                    public void onCleared(Drawable drawable) {
                    }
                });
                // Because this is set before the bitmap arrives, a confirm made during loading
                // still counts as a selection.
                selectedIndex = pos;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void show(OverlayHost overlayHost) {
        overlayHost.show(this, rootView);
        savedParams = configure.getBgParams();
        changed = true;
        if (configure.getBgObject() instanceof Bitmap) {
            // indexOf gives -1 when the current image belongs to another group, leaving nothing
            // marked; if the background is not a Bitmap, the index keeps its starting value of -1.
            selectedIndex = imagePaths.indexOf(configure.getImagePath());
        }
    }

    @Override
    public void onBackPressed() {
        if (changed) {
            configure.setBgParams(savedParams);
            activity.refreshBackground();
        }
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid != ViewIds.cancelButton) {
            if (vid != ViewIds.confirmButton) {
                return;
            }
            changed = false;
            // The controller receives the group position rather than the image index.
            if (selectedIndex >= 0) {
                controller.selectImage(position);
            }
        }
        activity.onBackPressed();
    }
}
