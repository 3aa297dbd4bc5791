/*
 * Shows the colour page as five fixed tiles: white, black, colour list, gradient and shader. White
 * and black are applied at once through the controller, which in turn calls selectWhite or
 * selectBlack here to write the colour and move the highlight. The other three tiles open a fresh
 * overlay panel on the host; that panel applies its own previews and, on confirm, calls back into
 * the controller, which then calls the matching select method here. Only the highlight changes for
 * those three, because the overlay has already written the background.
 */
package app.effects.multifit;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import app.pages.ViewPagerPage;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.file.ImageLoader;
import util.DensityUtil;

/**
 * 颜色背景
 *
 */
public class ColorBgPanel extends ViewPagerPage implements View.OnClickListener {
    private MultiFitConfigure configure;
    private MultiFitActivity activity;
    private OverlayHost host;
    private ImageView whiteIcon;
    private ImageView blackIcon;
    private ImageView colorIcon;
    private ImageView gradientIcon;
    private ImageView shaderIcon;
    private ViewGroup pageContainer;
    private FrameLayout whiteFrame;
    private FrameLayout blackFrame;
    private FrameLayout colorFrame;
    private FrameLayout gradientFrame;
    private FrameLayout shaderFrame;
    /**
     * One shared drawable; highlightFrame sets it on at most one frame and clears the rest, so it
     * never appears twice.
     */
    private GradientDrawable selectionBorder;
    private BackgroundController controller;

    public ColorBgPanel(MultiFitActivity activity, MultiFitConfigure configure, BackgroundController controller, OverlayHost host) {
        super(activity);
        this.activity = activity;
        this.configure = configure;
        this.controller = controller;
        this.host = host;
        initViews();
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
    }

    @Override
    public void detach() {
        super.detach();
    }

    /**
     * Left empty: the highlight is pushed in by the controller rather than reloaded.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Going through the controller clears the blur and resource selections as well as calling
        // back here.
        if (viewId == ViewIds.whiteItem) {
            controller.selectWhite();
        } else if (viewId == ViewIds.blackItem) {
            controller.selectBlack();
        } else if (viewId == ViewIds.colorItem) {
            // Each tap builds a new panel, so panel state such as its selected index starts fresh
            // every time; the highlight does not move until that panel is confirmed.
            new ColorListPanel(activity, configure, controller).show(host);
        } else if (viewId == ViewIds.gradientItem) {
            new GradientPanel(activity, configure, controller).show(host);
        } else if (viewId == ViewIds.shaderItem) {
            new ShaderPanel(activity, configure, controller).show(host);
        }
    }

    public void initViews() {
        // pageView is the inherited page view that the pager shows.
        pageView = activity.getLayoutInflater().inflate(LayoutRes.colorBgPage, null);
        pageContainer = pageView.findViewById(ViewIds.itemContainer);
        pageView.findViewById(ViewIds.hiddenItem).setVisibility(View.GONE);
        whiteFrame = pageView.findViewById(ViewIds.whiteItem);
        blackFrame = pageView.findViewById(ViewIds.blackItem);
        colorFrame = pageView.findViewById(ViewIds.colorItem);
        gradientFrame = pageView.findViewById(ViewIds.gradientItem);
        shaderFrame = pageView.findViewById(ViewIds.shaderItem);
        whiteFrame.setOnClickListener(this);
        blackFrame.setOnClickListener(this);
        colorFrame.setOnClickListener(this);
        gradientFrame.setOnClickListener(this);
        shaderFrame.setOnClickListener(this);
        whiteIcon = pageView.findViewById(ViewIds.whiteIcon);
        blackIcon = pageView.findViewById(ViewIds.blackIcon);
        colorIcon = pageView.findViewById(ViewIds.colorIcon);
        gradientIcon = pageView.findViewById(ViewIds.gradientIcon);
        shaderIcon = pageView.findViewById(ViewIds.shaderIcon);
        // 4dp in pixels, used only for the rounded corners of the selection border.
        int cornerRadius = DensityUtil.dp2px(activity, 4f);
        ImageLoader.loadDrawable(activity, ResourceIds.whitePreview, whiteIcon, 5);
        ImageLoader.loadDrawable(activity, ResourceIds.blackPreview, blackIcon, 5);
        ImageLoader.loadDrawable(activity, ResourceIds.colorPreview, colorIcon, 5);
        ImageLoader.loadDrawable(activity, ResourceIds.gradientPreview, gradientIcon, 5);
        ImageLoader.loadDrawable(activity, ResourceIds.shaderPreview, shaderIcon, 5);
        selectionBorder = new GradientDrawable();
        // Border stroke is 2dp converted to pixels.
        selectionBorder.setStroke(DensityUtil.dp2px(activity, 2f), ContextCompat.getColor(activity, ColorIds.selectedBorder));
        selectionBorder.setCornerRadius(cornerRadius);
        // The page opens with white highlighted without writing any colour into the configuration.
        highlightFrame(whiteFrame);
    }

    public void selectBlack() {
        // -16777216 is 0xFF000000, opaque black as an Android ARGB colour int; the refresh that
        // follows redraws it.
        configure.setColorBg(-16777216, false);
        activity.refreshBackground();
        highlightFrame(blackFrame);
    }

    /**
     * Highlight only; the colour was already written by ColorListPanel.
     */
    public void selectColor() {
        highlightFrame(colorFrame);
    }

    public void selectGradient() {
        highlightFrame(gradientFrame);
    }

    public void selectShader() {
        highlightFrame(shaderFrame);
    }

    // Draws the border on the target item only; null clears all items
    public void highlightFrame(FrameLayout target) {
        // Every child of the container must be a FrameLayout, or the cast throws
        // ClassCastException.
        for (int i = 0; i < pageContainer.getChildCount(); i++) {
            FrameLayout child = (FrameLayout)pageContainer.getChildAt(i);
            child.setForeground(child == target ? selectionBorder : null);
        }
    }

    public void selectWhite() {
        // -1 is 0xFFFFFFFF, opaque white as an ARGB colour int.
        configure.setColorBg(-1, false);
        activity.refreshBackground();
        highlightFrame(whiteFrame);
    }
}
