/*
 * Lets the user choose a playback speed from 25% to 400% with a seek bar, preset buttons and
 * plus/minus steps. speedPercent holds the speed as a whole percent. The bar's progress is that
 * percent minus 25, and each change goes to PlaybackManager as percent/100 and is shown as text.
 * createView reads the player's current speed to set up the controls, and their margins are worked
 * out again for the orientation on creation and on each configuration change.
 */
package app.video.overlay;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.module.video.play.view.SeekBar;

import app.player.BottomBarUtil;
import app.player.PlaybackManager;
import app.resources.R;

import util.DensityUtil;
import app.util.DeviceUtil;

public class PlaybackSpeedOverlay extends BaseOverlay implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar speedBar;
    private ImageView marker100View;
    private ImageView marker200View;
    private ImageView marker300View;
    private TextView speedText;//速度文本
    private LinearLayout controlsLayout;
    /**
     * Percent of normal speed, e.g. 150 for 1.5x.
     */
    private int speedPercent = 100;

    public PlaybackSpeedOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    public void applyMargins(LinearLayout controlsLayout) {
        // Orientation value 1 is Configuration.ORIENTATION_PORTRAIT.
        boolean isPortrait = this.activity.getResources().getConfiguration().orientation == 1;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) controlsLayout.getLayoutParams();
        // In portrait the bottom margin clears the navigation bar and each side gets 10 dp. In
        // landscape the bottom gets 8 dp and each side a sixth of the screen width, e.g. 320 px on
        // a 1920 px wide screen, which leaves the middle two thirds for the controls.
        layoutParams.bottomMargin = isPortrait ? BottomBarUtil.getNavigationBarHeight(this.activity) : DensityUtil.dp2px(this.activity, 8.0f);
        layoutParams.leftMargin = isPortrait ? DensityUtil.dp2px(this.activity, 10.0f) : DeviceUtil.getScreenWidth(this.activity) / 6;
        layoutParams.rightMargin = isPortrait ? DensityUtil.dp2px(this.activity, 10.0f) : DeviceUtil.getScreenWidth(this.activity) / 6;
        controlsLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
        // Only user drags change the speed; the marker code below runs for any progress change.
        if (isUser) {
            // Progress 0 maps to 25%, so progress 125 gives 150% and a player speed of 1.5f.
            speedPercent = 25 + progress;
            PlaybackManager.getInstance().setSpeed((float) speedPercent / 100);
            speedText.setText(formatSpeed(speedPercent));
        }

        // 进度接近刻度点时隐藏对应的刻度点
        int speedPosition = 25 + progress;
        // Each marker is hidden while the speed is inside an open band around it. E.g. progress 80
        // gives 105%, which lies between 90 and 115, so the 100% marker is made fully transparent.
        if (speedPosition > 190 && speedPosition < 215) {
            marker200View.setImageAlpha(0);
        } else {
            marker200View.setImageAlpha(255);
        }

        if (speedPosition > 286 && speedPosition < 310) {
            marker300View.setImageAlpha(0);
        } else {
            marker300View.setImageAlpha(255);
        }

        if (speedPosition > 90 && speedPosition < 115) {
            marker100View.setImageAlpha(0);
        } else {
            marker100View.setImageAlpha(255);
        }
    }

    @Override
    protected View createView() {
        // 创建倍速布局
        View root = this.activity.getLayoutInflater().inflate(R.layout.video_play_controls_speed, null);//播放速度布局
        this.speedBar = (SeekBar) root.findViewById(R.id.video_play_seek_speed_seekbar);//拖动
        this.marker100View = (ImageView) root.findViewById(R.id.video_play_seek_speed_mark_1);//100%小灰点
        this.marker200View = (ImageView) root.findViewById(R.id.video_play_seek_speed_mark_2);
        this.marker300View = (ImageView) root.findViewById(R.id.video_play_seek_speed_mark_3);

        this.speedBar.setOnSeekBarChangeListener(this);
        // Truncates to a whole percent, so a player speed of 1.5f becomes 150.
        this.speedPercent = (int) (PlaybackManager.getInstance().getSpeed() * 100.0f);
        this.speedBar.setProgress(speedToProgress(this.speedPercent));
        this.speedText = (TextView) root.findViewById(R.id.video_play_seek_speed_text);
        this.speedText.setText(formatSpeed(this.speedPercent));
        root.findViewById(R.id.video_play_seek_speed_25).setOnClickListener(this);
        root.findViewById(R.id.video_play_seek_speed_100).setOnClickListener(this);
        root.findViewById(R.id.video_play_seek_speed_200).setOnClickListener(this);
        root.findViewById(R.id.video_play_seek_speed_300).setOnClickListener(this);
        root.findViewById(R.id.video_play_seek_speed_400).setOnClickListener(this);
        root.findViewById(R.id.video_play_seek_speed_plus).setOnClickListener(this);
        root.findViewById(R.id.video_play_seek_speed_minus).setOnClickListener(this);
        root.findViewById(R.id.video_play_seek_speed_hundred).setOnClickListener(this);
        this.controlsLayout = (LinearLayout) root.findViewById(R.id.video_play_controls_content);
        root.findViewById(R.id.video_play_controls_done).setOnClickListener(this);
        // Margins are set here once and again from onConfigurationChanged.
        applyMargins(this.controlsLayout);
        return root;
    }

    @Override
    public void onClick(View view2) {
        int newSpeed;
        if (view2.getId() == R.id.video_play_seek_speed_plus) {
            // Plus and minus move by 5 points and clamp at 400 and 25, e.g. 398 plus gives 400 and
            // 27 minus gives 25.
            newSpeed = Math.min(this.speedPercent + 5, 400);
            this.speedPercent = newSpeed;
        } else if (view2.getId() == R.id.video_play_seek_speed_minus) {
            newSpeed = Math.max(this.speedPercent - 5, 25);
            this.speedPercent = newSpeed;
        } else if (view2.getId() == R.id.video_play_seek_speed_25) {
            setSpeedPercent(25);
            return;
        } else if (view2.getId() == R.id.video_play_seek_speed_hundred || view2.getId() == R.id.video_play_seek_speed_100) {
            newSpeed = 100;
        } else if (view2.getId() == R.id.video_play_seek_speed_200) {
            newSpeed = 200;
        } else if (view2.getId() == R.id.video_play_seek_speed_300) {
            newSpeed = 300;
        } else if (view2.getId() == R.id.video_play_seek_speed_400) {
            setSpeedPercent(400);
            return;
        } else if (view2.getId() == R.id.video_play_controls_done) {
            // Done hides the overlay and leaves the speed already applied.
            onHide();
            return;
        } else {
            // Clicks from any other view are ignored.
            return;
        }
        setSpeedPercent(newSpeed);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // controlsLayout stays null until createView has run, so nothing is adjusted before that.
        if (this.controlsLayout != null) {
            applyMargins(this.controlsLayout);
        }
    }

    public int speedToProgress(int speed) {
        // Inverse of the 25 + progress mapping: 25% gives 0 and 400% gives 375.
        return speed - 25;
    }

    public String formatSpeed(int speedPercent) {
        // A leading space, then the multiplier as a float, e.g. 125 gives " 1.25" and 100 gives "
        // 1.0".
        return " " + ((float) speedPercent / 100.0f);
    }

    /**
     * Keeps the field, the player speed, the bar and the label in step; it needs the views from
     * createView.
     */
    public void setSpeedPercent(int speedPercent) {
        this.speedPercent = speedPercent;
        PlaybackManager.getInstance().setSpeed((float) speedPercent / 100.0f);
        speedBar.setProgress(speedToProgress(this.speedPercent));
        speedText.setText(formatSpeed(this.speedPercent));
    }
}
