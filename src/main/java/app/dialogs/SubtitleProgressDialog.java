/*
 * Wraps SubtitleDownloadDialog2, passing its request and info through and changing one behaviour.
 */
package app.dialogs;

import android.content.Context;

import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

/**
 * The waiting dialog of an online subtitle search (info null) or download (info set). It is the
 * callback of the search or download and closes itself when the result for its request arrives.
 */
public class SubtitleProgressDialog extends SubtitleDownloadDialog2 {

    public SubtitleProgressDialog(Context context, SubtitleRequest request, SubtitleInfo info) {
        super(context, request, info);
        // Taps outside the dialog can't dismiss it.
        setOutsideCancelable(false);
    }
}
