/*
 * Builds the background tab of the collage editor as six option tiles. Some tiles act at once
 * through the activity or the tab menu; others open a color, gradient or pattern sub-panel in the
 * shared overlay host. On construction it inflates the page, sends every tile's clicks to one
 * handler, loads the tile images and highlights the tile that matches the parent view's current
 * background object. The select methods set a background color or only move the highlight, and
 * each ends in highlightItem. That method walks the tile container, borders only the target tile
 * and tints the first tile with the current color.
 */
package app.collage.panel;

import android.graphics.LightingColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageParentView;

import app.pages.ViewPagerPage;
import app.file.ImageLoader;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import util.DensityUtil;

public class BackgroundPanel extends ViewPagerPage implements View.OnClickListener {
    private ViewGroup itemContainer;
    private FrameLayout firstItem;
    private FrameLayout whiteItem;
    private FrameLayout blackItem;
    private FrameLayout colorItem;
    private FrameLayout drawableItem;
    private FrameLayout shaderItem;
    private ImageView firstIcon;
    private ImageView thumbnailOne;
    private ImageView thumbnailTwo;
    private ImageView thumbnailThree;
    private ImageView thumbnailFour;
    private ImageView thumbnailFive;
    /**
     * Used as a tile's foreground, so the border draws over the tile's content; it is a single
     * instance that moves from tile to tile.
     */
    private GradientDrawable selectedBorder;
    /**
     * White base that highlightItem tints to the current color whenever the first tile is the
     * highlighted one.
     */
    private GradientDrawable selectedBackground;
    private GradientDrawable defaultBackground;
    private CollageActivity activity;
    private CollageParentView parentView;
    private CollageTabsPanel menu;
    /**
     * Overlay stack that holds the sub-panels opened from this page; handleBack closes its top
     * entry first.
     */
    private OverlayContainer panelHost;

    public BackgroundPanel(CollageActivity collageActivity, CollageParentView collageParentView, CollageTabsPanel collageTabsPanel, OverlayContainer panelHost) {
        super(collageActivity);
        this.activity = collageActivity;
        this.parentView = collageParentView;
        this.menu = collageTabsPanel;
        this.panelHost = panelHost;
        initViews();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void attach(ViewGroup container) {
        super.attach(container);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public boolean handleBack() {
        // A back press first closes an open sub-panel; the page only handles back itself when the
        // host has nothing to dismiss.
        if (this.panelHost.dismissTop()) {
            return true;
        }
        return super.handleBack();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ViewIds.ll_image_item) {
            // This tile sets no color here; the activity's picker does that work.
            this.activity.pickColorFromImage();
            return;
        }
        if (viewId == ViewIds.ll_white_item) {
            // The white and black tiles do not set a color in this handler; they notify the
            // activity and switch the tab menu to other controls.
            this.activity.onBackgroundOptionClicked();
            this.menu.showShapeItems();
            return;
        }
        if (viewId == ViewIds.ll_black_item) {
            this.activity.onBackgroundOptionClicked();
            this.menu.showDefaultSeekBar();
            return;
        }
        if (viewId == ViewIds.ll_color_bg_item) {
            this.activity.onBackgroundOptionClicked();
            // A new sub-panel is built on each click and shown in panelHost, so back presses reach
            // it through handleBack above.
            new ColorPanel(this.activity, this.parentView, this.menu).show(this.panelHost);
            return;
        }
        if (viewId == ViewIds.ll_drawable_bg_item) {
            this.activity.onBackgroundOptionClicked();
            new GradientPanel(this.activity, this.parentView, this.menu).show(this.panelHost);
        } else if (viewId == ViewIds.ll_shader_bg_item) {
            this.activity.onBackgroundOptionClicked();
            new PatternPanel(this.activity, this.parentView, this.menu).show(this.panelHost);
        }
    }

    public void initViews() {

        // Inflated with no parent; pageView is the field inherited from ViewPagerPage.
        this.pageView = this.activity.getLayoutInflater().inflate(LayoutRes.layout_bg_color_menu, null);
        this.itemContainer = (ViewGroup) this.pageView.findViewById(ViewIds.collage_bg_menu_items);
        this.firstItem = (FrameLayout) this.pageView.findViewById(ViewIds.ll_image_item);
        this.whiteItem = (FrameLayout) this.pageView.findViewById(ViewIds.ll_white_item);
        this.blackItem = (FrameLayout) this.pageView.findViewById(ViewIds.ll_black_item);
        this.colorItem = (FrameLayout) this.pageView.findViewById(ViewIds.ll_color_bg_item);
        this.drawableItem = (FrameLayout) this.pageView.findViewById(ViewIds.ll_drawable_bg_item);
        this.shaderItem = (FrameLayout) this.pageView.findViewById(ViewIds.ll_shader_bg_item);
        this.firstItem.setOnClickListener(this);
        this.whiteItem.setOnClickListener(this);
        this.blackItem.setOnClickListener(this);
        this.colorItem.setOnClickListener(this);
        this.drawableItem.setOnClickListener(this);
        this.shaderItem.setOnClickListener(this);
        this.firstIcon = (ImageView) this.pageView.findViewById(ViewIds.iv_background_menu_image);
        this.thumbnailOne = (ImageView) this.pageView.findViewById(ViewIds.iv_bg_menu_drawable_thumb_01);
        this.thumbnailTwo = (ImageView) this.pageView.findViewById(ViewIds.iv_bg_menu_drawable_thumb_02);
        this.thumbnailThree = (ImageView) this.pageView.findViewById(ViewIds.iv_bg_menu_drawable_thumb_03);
        this.thumbnailFour = (ImageView) this.pageView.findViewById(ViewIds.iv_bg_menu_drawable_thumb_04);
        this.thumbnailFive = (ImageView) this.pageView.findViewById(ViewIds.iv_bg_menu_drawable_thumb_05);
        // One corner radius, converted from 5 dp to pixels, is shared by the default fill, the
        // selected fill and the border.
        int cornerRadius = DensityUtil.dpToPx(this.activity, 5.0f);
        this.defaultBackground = new GradientDrawable();
        this.defaultBackground.setColor(-12895429);
        this.defaultBackground.setCornerRadius(cornerRadius);
        this.selectedBackground = new GradientDrawable();
        this.selectedBackground.setColor(-1);
        this.selectedBackground.setCornerRadius(cornerRadius);
        this.firstItem.setBackground(this.defaultBackground);
        this.firstIcon.setImageResource(ResourceIds.collage_bg_menu_image_icon);
        ImageLoader.loadRoundImage(this.activity, ResourceIds.bg_menu_thumb_01, this.thumbnailOne, 5);
        ImageLoader.loadRoundImage(this.activity, ResourceIds.bg_menu_thumb_02, this.thumbnailTwo, 5);
        ImageLoader.loadRoundImage(this.activity, ResourceIds.bg_menu_thumb_03, this.thumbnailThree, 5);
        ImageLoader.loadRoundImage(this.activity, ResourceIds.bg_menu_thumb_04, this.thumbnailFour, 5);
        ImageLoader.loadRoundImage(this.activity, ResourceIds.bg_menu_thumb_05, this.thumbnailFive, 5);
        this.selectedBorder = new GradientDrawable();
        // The stroke is 2 dp wide and takes its color from the selection_border resource.
        this.selectedBorder.setStroke(DensityUtil.dpToPx(this.activity, 2.0f), ContextCompat.getColor(this.activity, ColorIds.selection_border));
        this.selectedBorder.setCornerRadius(cornerRadius);
        // Chooses the tile that matches the current background. For an Integer, the image-picked
        // flag is checked first, so a picked white still marks the first tile. Only -1 (opaque
        // white) and -16777216 (opaque black) map to the white and black tiles; every other color
        // goes to the color tile. Drawable and Shader map to their own tiles, and any other object
        // leaves every tile plain.
        Object boxField = this.parentView.getBgObject();
        FrameLayout itemToHighlight = null;
        if (boxField instanceof Integer) {
            int intColor = ((Integer) boxField).intValue();
            if (this.parentView.isColorFromImage()) {
                itemToHighlight = this.firstItem;
            } else if (intColor == -1) {
                itemToHighlight = this.whiteItem;
            } else if (intColor == -16777216) {
                itemToHighlight = this.blackItem;
            } else {
                itemToHighlight = this.colorItem;
            }
        } else if (boxField instanceof Drawable) {
            itemToHighlight = this.drawableItem;
        } else if (boxField instanceof Shader) {
            itemToHighlight = this.shaderItem;
        }
        if (itemToHighlight != null) {
            highlightItem(itemToHighlight);
        }
    }

    /**
     * Passes true where selectWhite and selectBlack pass false. Highlighting the first tile makes
     * highlightItem read this color back from getBgObject.
     */
    public void selectColor(int i) {
        this.parentView.setBgColor(i, true);
        highlightItem(this.firstItem);
    }

    public void selectBlack() {
        this.parentView.setBgColor(-16777216, false);
        highlightItem(this.blackItem);
    }

    /**
     * Only moves the highlight; the color itself is set in ColorPanel.
     */
    public void selectColorItem() {
        highlightItem(this.colorItem);
    }

    /**
     * A picture background matches none of the items, so every highlight is cleared.
     */
    public void selectPicture() {
        highlightItem(null);
    }

    public void selectDrawable() {
        highlightItem(this.drawableItem);
    }

    public void selectShader() {
        highlightItem(this.shaderItem);
    }

    /**
     * Relies on every child of itemContainer being a FrameLayout and on child 0 being the first
     * tile. Passing null clears every tile. Example: with blackItem as the target, that tile gets
     * the border, all others lose theirs, and child 0 goes back to defaultBackground with its icon
     * unfiltered.
     */
    public void highlightItem(FrameLayout targetItem) {
        for (int idx = 0; idx < this.itemContainer.getChildCount(); idx++) {
            FrameLayout item = (FrameLayout) this.itemContainer.getChildAt(idx);
            if (item == targetItem) {
                item.setForeground(this.selectedBorder);
                if (idx == 0) {
                    // The first item is filled with the current color; its icon turns black or white for contrast.
                    int color = ((Integer) this.parentView.getBgObject()).intValue();
                    // A multiplier of 1 leaves only a 1/255 blue factor, so the white base's RGB
                    // is all but erased and the add term paints it with the current color. Alpha
                    // is left as it was.
                    this.selectedBackground.setColorFilter(new LightingColorFilter(1, color));
                    // Uses a luminance threshold of 0.5. White (-1) has luminance 1.0 and gets a
                    // black icon; black has 0.0 and gets a white icon.
                    this.firstIcon.setColorFilter(new LightingColorFilter(1, ColorUtils.calculateLuminance(color) >= 0.5d ? -16777216 : -1));
                    item.setBackground(this.selectedBackground);
                }
            } else {
                item.setForeground(null);
                if (idx == 0) {
                    item.setBackground(this.defaultBackground);
                    this.firstIcon.setColorFilter(null);
                }
            }
        }
    }

    public void selectWhite() {
        // Applies opaque white with the same false flag as selectBlack, then moves the highlight.
        this.parentView.setBgColor(-1, false);
        highlightItem(this.whiteItem);
    }
}
