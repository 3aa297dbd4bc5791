/*
 * Full-screen confirmation dialog that calls a ConfirmCallback when confirm is tapped and closes
 * on a tap of either cancel or confirm. Its two flags travel in the fragment's argument Bundle:
 * the factory methods set them and onCreateView reads them back.
 */
package app.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialog;

import util.DrawableUtils;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;

public class ExportOptionDialog extends BaseDialog<BActivity> implements View.OnClickListener {

    public static ExportOptionDialog newInstance() {
        return create(false, false);
    }

    public static ExportOptionDialog newInstance(boolean draftOption) {
        return create(true, draftOption);
    }

    /**
     * The no-argument factory passes false for both flags. The other factory forces showNativeAd
     * to true and stores the given draftOption. Keeping the flags in arguments lets the framework
     * restore them when it recreates the fragment.
     */
    private static ExportOptionDialog create(boolean showNativeAd, boolean draftOption) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_native_ad", showNativeAd);
        bundle.putBoolean("key_draft_option", draftOption);
        ExportOptionDialog dialog = new ExportOptionDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    private boolean showNativeAd, draftOption;
    private ConfirmCallback listener;

    public void setListener(ConfirmCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Cancel does nothing beyond the shared dismiss below. Confirm with no listener also just
        // closes.
        if (v.getId() == ResourceIds2.cancel) {

        } else if (v.getId() == ResourceIds2.confirm && listener != null) {
            listener.onConfirm();
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, both flags keep their default of false.
        if (getArguments() != null) {
            showNativeAd = getArguments().getBoolean("key_native_ad");
            draftOption = getArguments().getBoolean("key_draft_option");
        }
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.dialog_export_option, null);
        view.findViewById(ResourceIds2.cancel).setOnClickListener(this);
        view.findViewById(ResourceIds2.confirm).setOnClickListener(this);
        return view;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return DrawableUtils.createRoundRectDrawable(0.0f, 0xff272727);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
