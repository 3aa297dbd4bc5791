/*
 * Shows found subtitles in a single-select list and downloads the chosen one. All rows share the
 * dialog's selectedSubtitle: tapping a row sets it and redraws every row, so only the equal entry
 * shows its check mark. Confirm closes this dialog, opens a SubtitleProgressDialog and asks
 * SubtitleDownloader to save the file into the subtitle folder from UserPrefs, reporting to the
 * given callback. Showing the dialog hides the player panel, and any dismissal may resume
 * playback.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseDialog;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import utils.SelectionUtils;
import common.TintColors;
import common.CollectionUtils;
import common.AppContext;
import common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.LayoutRes;

import app.player.PlaybackManager;
import app.player.PanelHost;

import app.gallery.util.UserPrefs;

import theme.ThemeManager;
import theme.ThemeColors;

import download.SubtitleDownloader;

import subtitle.callback.SubtitleCallback;

import tip.TipDialog;

public class SubtitleListDialog extends BaseDialog implements View.OnClickListener {
    private final SubtitleCallback callback;
    private final SubtitleRequest request;
    /**
     * Search results passed to the constructor; the adapter reads this list directly by position.
     */
    private final List subtitles;
    /**
     * Null until the first row tap; confirm refuses to download while it is null.
     */
    private SubtitleInfo selectedSubtitle;
    private SubtitleAdapter adapter;

    protected SubtitleListDialog(Context context, SubtitleRequest request, ArrayList subtitles, SubtitleCallback callback) {
        super(context);
        this.request = request;
        this.subtitles = subtitles;
        this.callback = callback;
    }

    /**
     * There is no pending flag here, so the dismiss on confirm also resumes playback whenever the
     * activity says it should.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        if (context instanceof VideoPlayActivity
                && ((VideoPlayActivity) context).shouldResumePlay()) {
            PlaybackManager.getInstance().play();
        }
    }

    public void startAppActivity(Activity activity, String packageName) {
        TipDialog.show(activity, packageName);
    }

    @Override
    protected View onCreateView() {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View dialogView = inflater.inflate(LayoutRes.dialog_subtitle_list, null);
        RecyclerView listView = (RecyclerView) dialogView.findViewById(ResourceIds2.dialog_subtitle_list);
        // Vertical list (orientation 1), not reversed.
        listView.setLayoutManager(new LinearLayoutManager(this.context, 1, false));
        this.adapter = new SubtitleAdapter(inflater);
        listView.setAdapter(this.adapter);
        dialogView.findViewById(ResourceIds2.dialog_subtitle_cancel).setOnClickListener(this);
        dialogView.findViewById(ResourceIds2.dialog_subtitle_confirm).setOnClickListener(this);
        this.setOnDismissListener(this::onDialogDismiss);
        return dialogView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.dialog_subtitle_confirm) {
            // Dismisses first, then opens the progress dialog and starts the download with the
            // chosen entry.
            if (this.selectedSubtitle != null) {
                this.dismiss();
                new SubtitleProgressDialog(this.context, this.request, this.selectedSubtitle).show();
                SubtitleDownloader.downloadSubtitle((Activity) context, request, selectedSubtitle, UserPrefs.getSubtitleFolder(), callback);
                // The tip is shown on AppContext's current activity rather than on the dialog's
                // own context.
                startAppActivity(AppContext.getInstance().getCurrentActivity(), context.getString(ResourceIds3.subtitle_download_tip));
            } else {
                ToastUtil.show(this.context, ResourceIds3.subtitle_not_selected);
            }
        } else if (id == ResourceIds2.dialog_subtitle_cancel) {
            this.dismiss();
        }
    }

    @Override
    public void show() {
        // Hides the player panel on the hosting activity before the dialog appears; the context
        // must be an Activity for this cast.
        PanelHost.setVisible((Activity) context, false);
        super.show();
    }

    private class SubtitleAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;

        public SubtitleAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public int getItemCount() {
            return CollectionUtils.size(SubtitleListDialog.this.subtitles);
        }

        public void bindItem(SubtitleViewHolder holder, int position) {
            SubtitleInfo subtitleInfo = (SubtitleInfo) SubtitleListDialog.this.subtitles.get(position);
            holder.bind(subtitleInfo);
        }

        public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = this.inflater.inflate(LayoutRes.item_subtitle, parent, false);
            return new SubtitleViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindItem((SubtitleViewHolder) holder, position);
        }
    }

    private class SubtitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final ImageView iconView;
        private SubtitleInfo subtitle;

        public SubtitleViewHolder(View itemView) {
            super(itemView);
            TextView titleText = (TextView) itemView.findViewById(ResourceIds2.item_subtitle_title);
            this.titleView = titleText;
            ImageView iconImageView = (ImageView) itemView.findViewById(ResourceIds2.item_subtitle_check);
            this.iconView = iconImageView;
            itemView.setOnClickListener(this);
            ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
            titleText.setTextColor(theme.getTextColor());
            ImageViewCompat.setImageTintList(iconImageView, TintColors.createColorStateList(theme.getTextColor(), theme.getAccentColor()));
        }

        /**
         * Joins name, a space, language, a comma and the formatted size; everything after the name
         * gets the theme text color. Example: name "movie" and language "en" give "movie en," plus
         * the size, with the span from 5 to the end.
         */
        private CharSequence buildLabel(SubtitleInfo subtitleInfo) {
            StringBuilder summary = new StringBuilder(subtitleInfo.getName());
            summary.append(" ");
            summary.append(subtitleInfo.getLanguage());
            summary.append(",");
            summary.append(Formatter.formatFileSize(this.itemView.getContext(), subtitleInfo.getSize()));
            SpannableStringBuilder spannable = new SpannableStringBuilder(summary.toString());
            ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
            spannable.setSpan(new ForegroundColorSpan(theme.getTextColor()), subtitleInfo.getName().length(),
                    summary.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }

        private void updateSelectionState() {
            // Checked only when this row's subtitle and the dialog's selection match by
            // SelectionUtils.isEqual.
            this.iconView.setSelected(SelectionUtils.isEqual(SubtitleListDialog.this.selectedSubtitle, this.subtitle));
        }

        public void bind(SubtitleInfo subtitle) {
            this.subtitle = subtitle;
            this.titleView.setText(this.buildLabel(this.subtitle));
            this.updateSelectionState();
        }

        public void onClick(View v) {
            // Tapping the already selected row does nothing. Otherwise every row is notified with
            // the payload "updateState", but this adapter overrides only the two-argument
            // onBindViewHolder, so each row is bound again fully through bindItem.
            if (!SelectionUtils.isEqual(SubtitleListDialog.this.selectedSubtitle, this.subtitle)) {
                SubtitleListDialog.this.selectedSubtitle = this.subtitle;
                SubtitleListDialog.this.adapter.notifyItemRangeChanged(0, SubtitleListDialog.this.adapter.getItemCount(), "updateState");
            }
        }
    }
}
