/*
 * Shows a small preview while the user drags to seek: a thumbnail, a progress bar and the drag
 * time with its signed offset. onShow records the playback position, and updateProgress then
 * measures every drag position against it. Updates and thumbnails are applied only while the
 * inherited rootView is attached to a parent, and onHide puts back the placeholder image.
 */
package app.video.overlay;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;

import app.player.PlaybackManager;
import app.resources.R;

import app.format.TimeFormatter;

/**
 * 拖动预览悬浮层
 * <p>
 * 显示拖动进度条时的预览框，包含缩略图、时间差和进度条
 */
public class SeekPreviewOverlay extends BaseOverlay {
    private ImageView thumbnailView; // 缩略图
    private TextView timeText; // 时间文本（当前时间与时间差，如：00:05[+00:03]）
    private ProgressBar progressBar; // 拖动进度条
    /**
     * updateProgress never changes this, so the offset is always measured from the position read
     * in onShow.
     */
    private int lastPosition; // 上一次进度位置（毫秒）

    public SeekPreviewOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    public void onShow() {
        super.onShow();
        // 初始化上一次进度位置
        lastPosition = PlaybackManager.getInstance().getPosition();
    }

    @Override
    protected View createView() {
        View root = this.activity.getLayoutInflater().inflate(R.layout.video_play_drag_frame, null);
        thumbnailView = (ImageView) root.findViewById(R.id.drag_frame_preview);
        timeText = (TextView) root.findViewById(R.id.drag_frame_time);
        progressBar = (ProgressBar) root.findViewById(R.id.drag_frame_progress);
        return root;
    }

    @Override
    public void onHide() {
        super.onHide();
        // The placeholder replaces the last frame so it does not stay in the view after hiding.
        lastPosition = 0;
        if (thumbnailView != null) {
            thumbnailView.setImageResource(R.mipmap.placeholder_image);
        }
    }

    @Override
    protected int getLayoutWidth() {
        // The size comes from the preview box, not from the full screen.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getLayoutHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 更新拖动进度和时间显示
     *
     * @param entity   当前播放的媒体实体
     * @param progress 当前拖动到的位置（毫秒）
     */
    public void updateProgress(ImageEntity entity, int progress) {
        // 检查悬浮层是否已显示
        if (rootView == null || rootView.getParent() == null) {
            return; // 悬浮层未显示，不更新
        }

        // 更新进度条
        progressBar.setMax((int) entity.getDuration());
        progressBar.setProgress(progress);

        // 更新时间文本：显示当前时间和时间差
        StringBuilder timeText1 = new StringBuilder();
        timeText1.append(TimeFormatter.formatTime(progress));
        timeText1.append("[");

        // 判断是向前还是向后拖动
        long diff;
        // Example: lastPosition 5000 and progress 8000 give formatTime(8000)[+formatTime(3000)],
        // and progress 2000 gives [-formatTime(3000)]. Equal values take the plus branch with a
        // zero difference.
        if (progress >= lastPosition) {
            // 向后拖动
            timeText1.append("+");
            diff = progress - lastPosition;
        } else {
            // 向前拖动
            timeText1.append("-");
            diff = lastPosition - progress;
        }

        timeText1.append(TimeFormatter.formatTime(diff)).append("]");

        timeText.setText(timeText1.toString());
    }

    /**
     * 显示缩略图
     *
     * @param bitmap 要显示的缩略图
     */
    public void showThumbnail(Bitmap bitmap) {
        // A null bitmap, or a call while the overlay is not attached, leaves the current image as
        // it is.
        if (bitmap != null && rootView != null && rootView.getParent() != null) {
            // 仅在 rootView 已添加到父视图时接受缩略图
            thumbnailView.setImageBitmap(bitmap);
        }
    }
}
