/*
 * Shows one line of text in a non-focusable overlay with a transparent background, then hides it
 * half a second after the latest call. Both show methods cancel any pending hide before posting a
 * new one on the text view. Rapid calls therefore keep the hint visible until 500 ms after the
 * last one.
 */
package app.overlay;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.activity.VideoPlayActivity;

import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.video.overlay.BaseOverlay;

/**
 * GestureHintView
 * 提示文字悬浮窗，500ms 后自动隐藏。
 */
public class GestureHintView extends BaseOverlay {

    private TextView hintText;
    /**
     * A single shared instance, so removeCallbacks can find and cancel the pending hide.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public GestureHintView(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(LayoutRes.hintOverlay, null);
        hintText = (TextView) view.findViewById(ResourceIds2.hintText);
        return view;
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    protected boolean isFocusable() {
        return false;
    }

    /**
     * 显示提示文字，500ms 后自动隐藏。
     *
     * @param text 要显示的文字
     */
    public void showText(String text) {
        show();
        hintText.setText(text);
        hintText.removeCallbacks(hideRunnable);
        // Reset on every call because showPercent enlarges the same text view to 56sp.
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36); // 恢复默认大小
        hintText.postDelayed(hideRunnable, 500);
    }




    /**
     * 显示比例百分比，500ms 后自动隐藏。
     *
     * @param ratio 比例，显示为整数百分比，如 "100%"
     */
    @SuppressLint("SetTextI18n")
    public void showPercent(float ratio) {
        show();
        // Truncates toward zero: a ratio of 1.257 shows 125%, and 0.999 shows 99%.
        int percent = (int) (ratio * 100);
        hintText.setText(percent + "%");
        hintText.removeCallbacks(hideRunnable);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56); // 比例显示字号更大
        hintText.postDelayed(hideRunnable, 500);
    }
}
