/*
 * Shows one image at full size in a zoomable view. The image path comes from the arguments bundle
 * that newInstance builds. Tapping the image goes back, and the zoom is reset both on tap and on
 * every resume.
 */
package app.material.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.photoeditor.view.TouchImageView;

import app.file.ImageLoader;
import app.pages.BaseEventFragment;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

public class FramePreviewFragment extends BaseEventFragment implements View.OnClickListener {
    private TouchImageView imageView;

    public static FramePreviewFragment newInstance(String previewPath) {
        Bundle args = new Bundle();
        FramePreviewFragment fragment = new FramePreviewFragment();
        args.putString("key_path", previewPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_frame_preview;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        String path = getArguments().getString("key_path");
        imageView = view.findViewById(ResourceIds2.preview_image);
        // Allows zooming up to six times the fitted size.
        imageView.setMaxScale(6);
        imageView.setOnClickListener(this);
        ImageLoader.loadFullImage(activity, path, imageView);
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
        // The reset runs after going back so that the view starts unzoomed if this fragment is
        // shown again.
        imageView.resetScale();
    }

    @Override
    public void onResume() {
        super.onResume();
        imageView.resetScale();
    }
}
