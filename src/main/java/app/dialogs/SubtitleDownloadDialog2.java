/*
 * Shows a searching indicator while an online subtitle search or download runs, and acts as the
 * SubtitleCallback for that request. Callbacks are matched to the stored request with
 * ObjectUtils.isEqual, and each handled result first dismisses this dialog and calls
 * DialogManager.dismissAll. A search result either opens a SubtitleListDialog, passing this object
 * on so the later download result returns here, or shows a toast and may resume playback. A
 * download result registers the file with MediaStore, stores the path on the media entity and
 * saves it, notifies the player and posts events, then toasts success or failure.
 */
package app.dialogs;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import app.base.BaseDialog;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import app.gallery.album2.MediaDatabase;

import common.ObjectUtils;
import app.util.NetworkUtil;
import common.CollectionUtils;
import common.ToastUtil;

import imageset.ImageSetManager;

import event.EventPoster;
import event.DataChangeEvent;

import tasks.SubtitleTask;

import subtitle.callback.SubtitleCallback;

import app.player.PlaybackManager;

import app.dialog.DialogManager;

import java.util.ArrayList;

import app.resources.LayoutRes;
import app.resources.StringIds;

// 在线字幕搜索/下载过程中显示的对话框
public class SubtitleDownloadDialog2 extends BaseDialog implements SubtitleCallback {
    private final SubtitleInfo info;    // 字幕信息对象
    /**
     * True when a specific subtitle was given. Search results are acted on only when no subtitle
     * info was given.
     */
    private final boolean hasInfo;      // 是否已有字幕信息
    private final SubtitleRequest request; // 字幕请求对象

    // 构造函数，初始化对话框
    protected SubtitleDownloadDialog2(Context context, SubtitleRequest subtitleRequest, SubtitleInfo subtitleInfo) {
        super(context);
        request = subtitleRequest;    // 设置字幕请求
        info = subtitleInfo;          // 设置字幕信息
        hasInfo = subtitleInfo != null; // 判断是否已有字幕信息
    }

    @Override
    protected Drawable getBackground() {
        return new ColorDrawable(0); // 返回透明背景
    }

    @Override
    // 创建对话框视图
    protected View createView() {
        return LayoutInflater.from(context).inflate(LayoutRes.dialog_subtitle_searching, null);
    }

    @Override
    // 处理搜索结果回调
    public void onSearchResult(SubtitleRequest subtitleRequest, ArrayList subtitleInfoList) {
        // 如果没有字幕信息且请求匹配，则显示搜索结果
        if (info == null && ObjectUtils.isEqual(request, subtitleRequest)) {
            dismiss();         // 关闭当前对话框
            // The list dialog is created and shown only after dismissAll has run.
            stopSearching();
            if (CollectionUtils.size(subtitleInfoList) > 0) {
                // 有字幕结果，显示字幕列表对话框
                new SubtitleListDialog(context, subtitleRequest, subtitleInfoList, this).show();
            } else {
                // 没有字幕结果，根据网络状态显示无字幕或网络不可用的提示
                ToastUtil.showTextRes(context, NetworkUtil.isConnected(context) ? StringIds.online_subtitle_no : StringIds.online_subtitle_net_unavailable);
                // 如果是在视频播放界面，则继续播放
                if (context instanceof VideoPlayActivity && ((VideoPlayActivity) context).shouldResumePlay()) {
                    // Playback resumes only when there is nothing to choose from and the host is a
                    // VideoPlayActivity whose shouldResumePlay returns true.
                    PlaybackManager.getInstance().play();
                }
            }
        }
    }

    @Override
    // 处理字幕下载结果回调
    public void onDownloadResult(SubtitleRequest subtitleRequest, SubtitleInfo subtitleInfo, String path) {
        // 如果请求匹配，则处理下载结果
        if (ObjectUtils.isEqual(request, subtitleRequest)) {
            // Unlike search results, download results are handled whether or not subtitle info was
            // given, as long as the request matches.
            dismiss();         // 关闭当前对话框
            stopSearching();
            String downloadMessage;
            // path is the downloaded file path; null means the download failed.
            if (path != null) {
                // 下载成功，将字幕文件写入媒体库
                ContentValues contentValues = new ContentValues();
                contentValues.put("title", subtitleInfo.getTitle()); // 字幕标题
                contentValues.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000)); // 添加时间
                contentValues.put("media_type", 0); // 媒体类型
                contentValues.put("_data", path);    // 文件路径
                Uri insertUri = null;
                try {
                    // An insert failure is ignored and leaves insertUri null, but the scan
                    // broadcast is still sent with that URI.
                    insertUri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
                } catch (Exception ignored) {
                }
                // 通知系统扫描新添加的文件
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", insertUri));
                
                // 更新媒体实体的字幕信息
                ImageEntity imageEntity = subtitleRequest.getEntity();
                // The entity is pointed at the new file with its encoding and state reset to 0. It
                // is then saved through the image set manager or the media database, depending on
                // isInImageSet.
                imageEntity.setSubtitlePath(path);  // 设置字幕路径
                imageEntity.setSubtitleEncoding(0);
                imageEntity.setSubtitleState(0);
                if (imageEntity.isInImageSet()) {
                    ImageSetManager.getInstance().updateEntity(imageEntity);
                } else {
                    MediaDatabase.getInstance().updateSubtitle(imageEntity);
                }
                // 通知播放管理器字幕已更新
                PlaybackManager.getInstance().updateEntity(imageEntity);
                // 发布字幕下载完成事件
                EventPoster.getInstance().post(new SubtitleTask(subtitleRequest, subtitleInfo, path));
                // 发布数据变更事件
                EventPoster.getInstance().post(DataChangeEvent.create(0));
                // 显示下载成功提示
                downloadMessage = context.getString(StringIds.online_subtitle_download_success, subtitleInfo.getTitle());
            } else {
                // 下载失败，显示失败提示
                downloadMessage = context.getString(StringIds.online_subtitle_download_failed, subtitleInfo.getTitle());
            }
            // Both outcomes use subtitleInfo's title, so subtitleInfo must be non-null here even
            // when the download failed.
            ToastUtil.showText(context, downloadMessage);
        }
    }

    // 关闭正在显示的对话框
    public void stopSearching() {
        // Called in both result handlers right after this dialog's own dismiss.
        DialogManager.dismissAll();
    }
}
