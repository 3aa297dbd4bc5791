/*
 * Shows the progress of one template download as a dialog fragment that receives the download
 * callbacks. The template comes from the fragment arguments and its download path is the tag every
 * callback is matched against, so events for other downloads are ignored. Progress fills the bar,
 * and a failure code of 0 marks completion and closes the dialog after a delay through a single
 * shared runnable. onDestroyView cancels that runnable.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.adv.NativeAdsContainer;
import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialog;
import com.prisario.photoeditor.entity.TemplateBean;

import ads.AdStateListener;
import app.download.ServerUrls;
import app.download.listener.RequestCallback;
import app.file.ImageLoader;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import util.DensityUtil;
import util.DrawableUtils;
import util.StringUtil;

/**
 * Shows the progress of a template download; callbacks for other downloads are ignored by matching on
 * the tag.
 */
public class TemplateDownloadDialog extends BaseDialog<BActivity> implements View.OnClickListener, RequestCallback {

    /**
     * The template is stored under KEY_TEMPLATE and read back in onCreateView.
     */
    public static TemplateDownloadDialog newInstance(TemplateBean.Template template) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_TEMPLATE", template);
        TemplateDownloadDialog dialog = new TemplateDownloadDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    private TemplateBean.Template template;
    private TextView statusText;
    private ProgressBar progressBar;
    /**
     * Kept as one instance so it can be removed before it is posted again and when the view is
     * destroyed.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    @Override
    public void onProgress(String tag, long curLen, long totalLen) {
        if (template != null && StringUtil.isEqual(tag, template.getDownloadPath())) {
            // Scales bytes to the bar maximum; 512 of 1024 on a max of 100 gives 50. A zero total
            // gives NaN, which the int cast makes 0.
            progressBar.setProgress((int) ((float) curLen / (float) totalLen * progressBar.getMax()));
        }
    }

    @Override
    public void onComplete(String tag) {
        if (template != null && StringUtil.isEqual(tag, template.getDownloadPath())) {
            // Completion of this download sets the status to the downloading text and resets the
            // bar to 0; the finished look is set only by onFailure with code 0.
            statusText.setText(ResourceIds3.downloading);
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onFailure(String tag, int code) {
        if (template != null && StringUtil.isEqual(tag, template.getDownloadPath())) {
            // A code of 0 shows completion and closes after 4 seconds; any other code closes at
            // once.
            if (code == 0) {
                statusText.setText(ResourceIds3.download_complete);
                progressBar.setProgress(100);
                // Removed first so repeated callbacks leave only one pending dismiss.
                progressBar.removeCallbacks(dismissRunnable);
                progressBar.postDelayed(dismissRunnable, 4000);
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    protected void setupWindowParams(WindowManager.LayoutParams lp) {
        super.setupWindowParams(lp);
        // A negative y offset moves the window up by 32 dp from the position its gravity gives it.
        lp.y = -DensityUtil.dp2px(activity, 32.0f);
    }

    @Override
    public void onClick(View v) {
        // Only the close button registers this listener, so any click here closes the dialog, even
        // while the state is saved.
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Read before the image load below, which uses the template.
            template = getArguments().getParcelable("KEY_TEMPLATE");
        }
        // Inflated with no parent, so the layout's root layout parameters are not applied here.
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.dialog_download, null);
        view.findViewById(ResourceIds2.download_close).setOnClickListener(this);
        ImageView imageView = view.findViewById(ResourceIds2.download_image);
        // Needs the template argument; without it template is null here.
        ImageLoader.loadImage(activity, ServerUrls.baseUrl + template.getPreview(), imageView, 8);
        statusText = view.findViewById(ResourceIds2.download_status);
        progressBar = view.findViewById(ResourceIds2.download_progress);
        NativeAdsContainer nativeAdsContainer = view.findViewById(ResourceIds2.native_ad_container);
        if (nativeAdsContainer != null) {
            // The listener closes over view, so the ad layout is looked up from this dialog's own
            // view each time the ad state changes.
            nativeAdsContainer.setAdStateListener(new AdStateListener() {
                @Override
                public void onAdStateChanged(int result, int adRequestTimes) {
                    // The ad area is hidden while no ad request has been made.
                    view.findViewById(ResourceIds2.native_ad_layout).setVisibility(adRequestTimes == 0 ? View.GONE : View.VISIBLE);
                }
            });
        }
        return view;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // A white card with 14 dp rounded corners.
        return DrawableUtils.createRoundRectDrawable(DensityUtil.dp2px(activity, 14.0f), Color.WHITE);
    }

    @Override
    public void onDestroyView() {
        // Stops a pending dismiss from running once the view is gone.
        progressBar.removeCallbacks(dismissRunnable);
        super.onDestroyView();
    }
}
