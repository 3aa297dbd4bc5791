/*
 * Builds the editor's background options strip: a colour picker slot, two plain fill buttons, and
 * buttons that open ColorPanel, GradientPanel and ShaderPanel in the shared PanelHost. Clicks go
 * through onClick, which turns FitView colour picking on for the picker button only and off for
 * every other button. The select methods set a background on the FitView where needed and then
 * call highlightItem. highlightItem strokes the chosen slot and, for the first slot, paints it
 * with the current background colour.
 */
package app.editor.background;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.editor.EditorMainFragment;
import app.file.ImageLoader;
import app.pages.ViewPagerPage;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;

import util.DensityUtil;

/**
 * 背景颜色 - 【颜色】
 */
public class BackgroundPanel extends ViewPagerPage implements View.OnClickListener {

    private PhotoEditorActivity activity;
    private EditorMainFragment editorSession;
    private EditorListener listener;

    private FitView fitView;
    private FrameLayout pickButton;
    private FrameLayout transparentButton;
    private FrameLayout solidButton;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The picker button only switches the FitView into picking mode; it sets no colour and
        // highlights nothing itself.
        if (id == ResourceIds2.bg_picker) {
            // 取色
            fitView.setPickingColor(true);
        } else if (id == ResourceIds2.bg_white) {
            // The white and black buttons set no background here; after picking mode is switched
            // off, they only call the listener.
            fitView.setPickingColor(false);
            listener.showFramePanel();
        } else if (id == ResourceIds2.bg_black) {
            fitView.setPickingColor(false);
            listener.refreshAllPanels();
        } else if (id == ResourceIds2.bg_color) {
            fitView.setPickingColor(false);
            // Each sub panel is created fresh on every click and takes its own snapshot of the
            // background when it is shown.
            new ColorPanel(activity, fitView, listener).showIn(panelHost); // 颜色背景
        } else if (id == ResourceIds2.bg_gradient) {
            fitView.setPickingColor(false);
            new GradientPanel(activity, fitView, listener).showIn(panelHost); // 渐变背景
        } else if (id == ResourceIds2.bg_shader) {
            fitView.setPickingColor(false);
            new ShaderPanel(activity, fitView, listener).showIn(panelHost); // 纹理滤镜背景
        }
    }

    private ViewGroup horizontalScrollViewContent;
    private GradientDrawable selectedBackground;
    private FrameLayout colorButton;
    private ImageView firstIcon;

    private ImageView secondIcon;
    private ImageView thirdIcon;
    private ImageView fourthIcon;
    private ImageView fifthIcon;
    private ImageView sixthIcon;
    /**
     * This drawable has a stroke and no fill, so as a foreground it outlines the slot without
     * hiding what is inside it.
     */
    private GradientDrawable selectedForeground;
    private FrameLayout gradientButton;
    private FrameLayout shaderButton;

    /**
     * Slot 0 uses this drawable whenever it is not selected; selectedBackground takes its place
     * when it is.
     */
    private GradientDrawable normalBackground;

    public BackgroundPanel(PhotoEditorActivity activity, EditorMainFragment editorSession, FitView fitView,
                           EditorListener listener, PanelHost panelHost) {
        super(activity);
        this.activity = activity;
        this.editorSession = editorSession;
        this.fitView = fitView;
        this.listener = listener;
        this.panelHost = panelHost;
        initViews();
    }

    @Override
    public void attach(ViewGroup parent) {
        super.attach(parent);
    }

    @Override
    public void detach() {
        super.detach();
    }

    private PanelHost panelHost;

    @Override
    public void refresh() {
    }

    public void initViews() {
        pageView = activity.getLayoutInflater().inflate(LayoutRes.background_panel, null);

        horizontalScrollViewContent = (ViewGroup) pageView.findViewById(ResourceIds2.bg_container);

        pickButton = (FrameLayout) pageView.findViewById(ResourceIds2.bg_picker);
        // 【纯色】
        solidButton = (FrameLayout) pageView.findViewById(ResourceIds2.bg_white);
        transparentButton = (FrameLayout) pageView.findViewById(ResourceIds2.bg_black);
        // 【纯色】颜色
        colorButton = (FrameLayout) pageView.findViewById(ResourceIds2.bg_color);
        // 渐变
        gradientButton = (FrameLayout) pageView.findViewById(ResourceIds2.bg_gradient);
        // 着色器
        shaderButton = (FrameLayout) pageView.findViewById(ResourceIds2.bg_shader);

            // All six buttons share this one listener; onClick decides the action from the view
            // id.
            solidButton.setOnClickListener(this);
        transparentButton.setOnClickListener(this);
            colorButton.setOnClickListener(this);
        pickButton.setOnClickListener(this);
            gradientButton.setOnClickListener(this);
            shaderButton.setOnClickListener(this);

        firstIcon = (ImageView) pageView.findViewById(ResourceIds2.iv_picker);
        secondIcon = (ImageView) pageView.findViewById(ResourceIds2.iv_white);
        thirdIcon = (ImageView) pageView.findViewById(ResourceIds2.iv_black);
        fourthIcon = (ImageView) pageView.findViewById(ResourceIds2.iv_color);
        fifthIcon = (ImageView) pageView.findViewById(ResourceIds2.iv_gradient);
        sixthIcon = (ImageView) pageView.findViewById(ResourceIds2.iv_shader);

        // The three drawables share this corner radius, which is 5 dp converted to pixels.
        int round = DensityUtil.dp2px(activity, 5.0f);

        // 普通的背景
        normalBackground = new GradientDrawable();
        normalBackground.setColor(-12895429);
        normalBackground.setCornerRadius(round);

        // 选中后的背景
        selectedBackground = new GradientDrawable();
        selectedBackground.setColor(Color.WHITE);
        selectedBackground.setCornerRadius(round);

                // Only the picker slot's background is set here; the other slots get rounded
                // thumbnails loaded into their icons.
                pickButton.setBackground(normalBackground);
        firstIcon.setImageResource(ResourceIds.ic_color_picker);
        ImageLoader.loadRoundedImage(this.activity, ResourceIds.bg_thumb_white, secondIcon, 5);
        ImageLoader.loadRoundedImage(this.activity, ResourceIds.bg_thumb_black, thirdIcon, 5);
        ImageLoader.loadRoundedImage(this.activity, ResourceIds.bg_thumb_color, fourthIcon, 5);
        ImageLoader.loadRoundedImage(this.activity, ResourceIds.bg_thumb_gradient, fifthIcon, 5);

            ImageLoader.loadRoundedImage(this.activity, ResourceIds.bg_thumb_shader, sixthIcon, 5);

                    // 选中item的时候要描边
        selectedForeground = new GradientDrawable();
        selectedForeground.setStroke(DensityUtil.dp2px(activity, 2), ContextCompat.getColor(activity, ColorIds.selected_stroke));
        selectedForeground.setCornerRadius(round);
    }

    public void selectColorItem(int color) {
        // Unlike selectTransparent and selectSolidItem, this passes true as the second argument of
        // setBgColor. It then highlights the picker slot, whose tint is read back from the colour
        // just set.
        fitView.setBgColor(color, true);
        highlightItem(pickButton);
    }

    public void selectTransparent() {
        fitView.setBgColor(Color.BLACK, false); // 填充黑背景
        highlightItem(transparentButton);
    }

    /**
     * Changes no background; it only moves the highlight to the colour button slot.
     */
    public void selectGradientItem() {
        // 【颜色】
        highlightItem(this.colorButton);
    }

    public void selectShaderItem() {
        // 【渐变】
        highlightItem(this.gradientButton);
    }

    public void selectImageItem() {
        // 【着色器】
        highlightItem(this.shaderButton);
    }

    public void highlightItem(FrameLayout layout) {

        // Every child of the container is cast to FrameLayout, so the layout must hold only
        // FrameLayouts, and position 0 is treated as the picker slot.
        for (int i = 0; i < horizontalScrollViewContent.getChildCount(); i++) {

            FrameLayout child = (FrameLayout) horizontalScrollViewContent.getChildAt(i);

            if (child == layout) {
                child.setForeground(selectedForeground);

                if (i == 0) {
                    // The cast needs an Integer background; selectColorItem sets a colour just
                    // before it highlights this slot.
                    int color = (Integer) fitView.getBgObject();
                    // A multiply value of 0x01 zeroes the red and green factors and leaves blue at
                    // 1/255. Nearly every pixel therefore becomes the add colour, so the slot is
                    // filled with the current background colour.
                    selectedBackground.setColorFilter(
                            new LightingColorFilter(0x01, color));

                    // 根据背景亮度选择图标颜色
                    double luminance = ColorUtils.calculateLuminance(color);

                    // Light backgrounds (luminance of at least 0.5) and dark ones get different
                    // icon tints, so the picker icon contrasts with the fill.
                    if (luminance >= 0.5D) {
                        firstIcon.setColorFilter(new LightingColorFilter(0x01, -16777216));
                    } else {
                        firstIcon.setColorFilter(new LightingColorFilter(0x01, -1));
                    }
                    child.setBackground(selectedBackground);
                }

            } else {
                // Clearing the foreground removes the stroke left by an earlier selection.
                child.setForeground(null);

                if (i == 0) {
                    // Slot 0 goes back to the neutral drawable, and its icon loses the tint set
                    // above.
                    child.setBackground(normalBackground);
                    firstIcon.setColorFilter(null);
                }
            }
        }
    }

    public void selectSolidItem() {
        fitView.setBgColor(Color.WHITE, false); // 填充白背景
        // 【纯色】
        highlightItem(solidButton);
    }
}
