/*
 * Collects a file name and a set of languages for finding subtitles of a video, then starts the
 * search. The name field starts with the video's file name. The language line shows the languages
 * LanguageRepository has selected and, when tapped, opens a LanguagePickerDialog whose result
 * redraws the line and replaces the list sent with the request. Confirm builds a SubtitleRequest,
 * shows a SubtitleProgressDialog and hands both to SubtitleDownloader. Any other way of closing
 * may resume video playback through the dismiss listener.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.base.BaseDialog;

import span.LinkSpan;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;
import com.lb.country.Language;

import java.io.File;
import java.util.List;

import app.player.PlaybackManager;
import app.resources.ColorIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.LayoutRes;

import utils.InputUtils;
import common.ToastUtil;
import common.AppLog;

import theme.ThemeManager;

import download.LanguageRepository;
import download.SubtitleDownloader;

import tip.TipDialog;

public class SubtitleDownloadDialog extends BaseDialog implements View.OnClickListener {
    private final ImageEntity image;
    /**
     * Cleared only on confirm, so the dismiss that follows starting a search does not restart
     * playback.
     */
    private boolean playbackPending = true;
    private EditText nameInput;
    /**
     * Languages sent with the request; set by showLanguages, first from LanguageRepository and
     * then from each picker result.
     */
    private List languages;
    private TextView linkView;
    private TextView languageView;

    public SubtitleDownloadDialog(Context context, ImageEntity image) {
        super(context);
        this.image = image;
    }

    /**
     * Resumes playback only when the host is a VideoPlayActivity that reports it should resume.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        if (playbackPending
                && (context instanceof VideoPlayActivity)
                && (((VideoPlayActivity) context).shouldResumePlay())) {
            PlaybackManager.getInstance().play();
        }
    }

    public void openInBrowser(Activity activity, String url) {
        TipDialog.show(activity, url);
    }

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(this.context).inflate(LayoutRes.dialog_subtitle_download, null);
        TextView siteTextView = (TextView) view.findViewById(ResourceIds2.dialog_subtitle_download_source_text);
        this.linkView = siteTextView;
        // LinkMovementMethod lets the LinkSpan in this text receive taps; the span's click
        // listener is this dialog.
        siteTextView.setMovementMethod(LinkMovementMethod.getInstance());
        linkView.setText(buildLinkText());

        TextView languageText = (TextView) view.findViewById(ResourceIds2.dialog_subtitle_download_language_text);
        this.languageView = languageText;
        languageText.setMovementMethod(LinkMovementMethod.getInstance());

        EditText nameView = (EditText) view.findViewById(ResourceIds2.dialog_subtitle_download_name_edit);
        this.nameInput = nameView;
        // Caps the editable name at 80 characters; the prefilled file name goes into the same
        // field.
        InputUtils.limitLength(nameView, 80);
        this.nameInput.setText(new File(this.image.getPath()).getName());
        if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
            this.nameInput.setHighlightColor(nameInput.getResources().getColor(ColorIds.highlight_dark));
        } else {
            this.nameInput.setHighlightColor(nameInput.getResources().getColor(ColorIds.highlight_light));
        }
        view.findViewById(ResourceIds2.dialog_subtitle_cancel).setOnClickListener(this);
        view.findViewById(ResourceIds2.dialog_subtitle_confirm).setOnClickListener(this);
        showLanguages(LanguageRepository.getSelectedLanguages());
        // Registered once the views exist, so every way of dismissing runs onDialogDismiss.
        this.setOnDismissListener(this::onDialogDismiss);
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds2.dialog_subtitle_confirm) {
            String fileName = InputUtils.getText(nameInput, true);
            // An empty name shows a toast and keeps the dialog open so it can be corrected.
            if (TextUtils.isEmpty(fileName)) {
                ToastUtil.show(context, ResourceIds3.subtitle_name_empty);
                return;
            }
            SubtitleRequest subtitleRequest = new SubtitleRequest().setVideo(this.image).setLanguages(this.languages).setFileName(fileName).setAppId("YOUR_APP_ID");
            SubtitleProgressDialog progressDialog = new SubtitleProgressDialog(context, subtitleRequest, null);
            progressDialog.show();
            // The progress dialog is shown first and passed in, so the downloader can report to it
            // while the search runs.
            SubtitleDownloader.searchSubtitles((Activity) context, subtitleRequest, progressDialog);
            openInBrowser((Activity) context, context.getString(ResourceIds3.subtitle_search_tip));
            this.playbackPending = false;
            dismiss();
        } else if (id != ResourceIds2.dialog_subtitle_cancel) {
            if (id == ResourceIds2.dialog_subtitle_download_language_text) {
                new LanguagePickerDialog(this.context,
                        selectedLanguages -> SubtitleDownloadDialog.this.showLanguages(selectedLanguages)).show();
            } else if (id == ResourceIds2.dialog_subtitle_download_source_text) {
                linkView.setText(linkView.getText());
                Uri addressUri = Uri.parse("https://www.opensubtitles.org");
                Intent webIntent = new Intent(Intent.ACTION_VIEW, addressUri);
                webIntent.putExtra(Browser.EXTRA_APPLICATION_ID, this.context.getPackageName());
                // If no app can open the address, the exception is only logged in debug builds and
                // the dialog stays open.
                try {
                    this.context.startActivity(webIntent);
                } catch (Exception e) {
                    if (AppLog.DEBUG) {
                        AppLog.log("Exception", e.toString());
                    }
                }
            }
        } else {
            dismiss();
        }
    }

    private CharSequence buildLinkText() {
        CharSequence siteUrl = getContext().getResources()
                .getString(ResourceIds3.subtitle_source, "www.opensubtitles.org");
        SpannableStringBuilder spannable = new SpannableStringBuilder(siteUrl);
        LinkSpan linkSpan = new LinkSpan(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
        linkSpan.setOnClickListener(this);
        int urlStart = siteUrl.toString().indexOf("www.opensubtitles.org");
        if (urlStart < 0) {
            urlStart = 0;
        }
        spannable.setSpan(linkSpan, urlStart, urlStart + 21, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannable;
    }

    /**
     * Builds "label: name1,name2" and makes the part after the prefix a link. Example: with prefix
     * "Language: " (10 characters) and English and French, the text is "Language: English,French"
     * and the span covers 10 to 24. An empty list leaves a zero-length span at the end.
     */
    private void showLanguages(List list) {
        int position1;
        String labelPrefix = getContext().getResources().getString(ResourceIds3.subtitle_language) + ": ";
        position1 = labelPrefix.length();
        StringBuilder languageList = new StringBuilder(labelPrefix);
        this.languages = list;
        for (int languageIndex = 0; languageIndex < this.languages.size(); languageIndex = languageIndex + 1) {
            languageList.append(((Language) this.languages.get(languageIndex)).getDisplayName());
            if (languageIndex != this.languages.size() - 1) {
                languageList.append(",");
            }
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder(languageList.toString());
        LinkSpan linkSpan = new LinkSpan(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
        linkSpan.setOnClickListener(this);
        spannable.setSpan(linkSpan, position1, languageList.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        this.languageView.setText(spannable);
    }
}
