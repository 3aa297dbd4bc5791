/*
 * Shows six background slots and marks the one matching the parent view's current background with
 * a stroke ring drawn as the slot's foreground. initView inflates the page, wires every slot to
 * onClick and seeds the ring from getBgValue and isCustomColor. Clicks either switch the
 * activity's color picker on, or hide it and then call the editor or open a ColorPickerPopup,
 * GradientPickerPopup or PatternPanel through the shared PanelHost. The public select methods are
 * the entry points for changing the ring, and some of them also set the background. All ring
 * changes go through highlight, which also restyles the first container slot.
 */
package freestyle.panel;

import android.graphics.ColorFilter;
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

import app.file.ImageLoader;
import app.pages.ViewPagerPage;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

import util.DensityUtil;

// Background fill type page: six selectable slots (custom color, white, black,
// preset colors, gradient, pattern). The slot matching the parent view's current
// background is marked with a stroke ring.
public class FillTypePanel extends ViewPagerPage implements View.OnClickListener {

    // Ring drawable drawn around the active selector — colored outline + corner radius
    private GradientDrawable strokeDrawable;
    private FreestyleActivity activity;
    private ViewGroup container;
    /**
     * Dark rounded fill for the first container slot while it is not the active one.
     */
    private GradientDrawable normalBackground;
    private FreestyleParentView parentView;
    private FreestyleTabsPanel editor;
    /**
     * Host that each popup is shown or bound through, and that handleBack asks first.
     */
    private PanelHost callback;
    /**
     * White rounded fill that highlight tints to the current color and puts behind the first slot
     * while that slot is active.
     */
    private GradientDrawable selectedBackground;
    private FrameLayout blackLayout;
    private FrameLayout customColorLayout;
    private FrameLayout gradientLayout;
    private ImageView gradientIcon;
    private FrameLayout paletteLayout;
    private ImageView paletteIcon;
    private ImageView patternIcon;
    private FrameLayout textureLayout;
    private FrameLayout whiteLayout;
    private ImageView textureIcon;
    private ImageView imageIcon;
    private ImageView solidIcon;

    public FillTypePanel(FreestyleActivity activity, FreestyleParentView parentView, FreestyleTabsPanel editor, PanelHost callback) {
        super(activity);
        this.activity = activity;
        this.parentView = parentView;
        this.editor = editor;
        this.callback = callback;
        initView();
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public boolean handleBack() {
        // The host gets the first chance to consume the press; the page's own back handling runs
        // only when the host returns false.
        if (this.callback.handleBackPress()) {
            return true;
        }
        return super.handleBack();
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The custom color slot only opens the activity's picker. Every other slot hides that
        // picker first, so it never stays open over another choice.
        if (id == ResourceIds2.n1) {
            this.activity.showColorPicker();
        } else if (id == ResourceIds2.F1) {
            this.activity.hideColorPicker();
            this.editor.showNone();
        } else if (id == ResourceIds2.y0) {
            this.activity.hideColorPicker();
            this.editor.resetPage();
        } else if (id == ResourceIds2.D0) {
            // Preset colors popup
            this.activity.hideColorPicker();
            // A fresh popup is built on every click. Each one snapshots the background on its own
            // show and needs no cleanup between uses.
            new ColorPickerPopup(this.activity, this.parentView, this.editor).show(this.callback);
        } else if (id == ResourceIds2.e1) {
            // Gradient popup
            this.activity.hideColorPicker();
            new GradientPickerPopup(this.activity, this.parentView, this.editor).show(this.callback);
        } else if (id == ResourceIds2.h1) {
            // Pattern popup
            this.activity.hideColorPicker();
            new PatternPanel(this.activity, this.parentView, this.editor).bind(this.callback);
        }
    }

    /**
     * Order matters here: highlight walks container and paints strokeDrawable. Both must be
     * assigned before the ring is seeded at the end, otherwise the active slot would get a null
     * foreground.
     */
    public void initView() {
        this.pageView = this.activity.getLayoutInflater().inflate(LayoutRes.L2, null);
        this.container = (ViewGroup) this.pageView.findViewById(ResourceIds2.Jc);
        this.customColorLayout = (FrameLayout) this.pageView.findViewById(ResourceIds2.n1);
        this.whiteLayout = (FrameLayout) this.pageView.findViewById(ResourceIds2.F1);
        this.blackLayout = (FrameLayout) this.pageView.findViewById(ResourceIds2.y0);
        this.paletteLayout = (FrameLayout) this.pageView.findViewById(ResourceIds2.D0);
        this.gradientLayout = (FrameLayout) this.pageView.findViewById(ResourceIds2.e1);
        this.textureLayout = (FrameLayout) this.pageView.findViewById(ResourceIds2.h1);
        this.customColorLayout.setOnClickListener(this);
        this.whiteLayout.setOnClickListener(this);
        this.blackLayout.setOnClickListener(this);
        this.paletteLayout.setOnClickListener(this);
        this.gradientLayout.setOnClickListener(this);
        this.textureLayout.setOnClickListener(this);
        this.paletteIcon = (ImageView) this.pageView.findViewById(ResourceIds2.H7);
        this.gradientIcon = (ImageView) this.pageView.findViewById(ResourceIds2.Z7);
        this.textureIcon = (ImageView) this.pageView.findViewById(ResourceIds2.t7);
        this.patternIcon = (ImageView) this.pageView.findViewById(ResourceIds2.u7);
        this.imageIcon = (ImageView) this.pageView.findViewById(ResourceIds2.y7);
        this.solidIcon = (ImageView) this.pageView.findViewById(ResourceIds2.B7);
        int a2 = DensityUtil.dpToPx(this.activity, 5.0f);
        GradientDrawable gradientDrawable = new GradientDrawable();
        this.normalBackground = gradientDrawable;
        gradientDrawable.setColor(-12895429);
        this.normalBackground.setCornerRadius(a2);
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        this.selectedBackground = gradientDrawable2;
        gradientDrawable2.setColor(-1);
        this.selectedBackground.setCornerRadius(a2);
        this.customColorLayout.setBackground(this.normalBackground);
        // Slot icons, loaded with rounded corners
        this.paletteIcon.setImageResource(ResourceIds.m7);
        ImageLoader.loadRoundedImage(this.activity, ResourceIds.f, this.gradientIcon, 5);
        ImageLoader.loadRoundedImage(this.activity, ResourceIds.b, this.textureIcon, 5);
        ImageLoader.loadRoundedImage(this.activity, ResourceIds.c, this.patternIcon, 5);
        ImageLoader.loadRoundedImage(this.activity, ResourceIds.d, this.imageIcon, 5);
        ImageLoader.loadRoundedImage(this.activity, ResourceIds.e, this.solidIcon, 5);
        // Ring drawable that marks the active selector — colored stroke + same corner radius
        GradientDrawable gradientDrawable3 = new GradientDrawable();
        // Built after the two fills and before the seeding below, because highlight sets this
        // exact object as the active slot's foreground.
        this.strokeDrawable = gradientDrawable3;
        gradientDrawable3.setStroke(DensityUtil.dpToPx(this.activity, 2.0f), ContextCompat.getColor(this.activity, ColorIds.g));
        this.strokeDrawable.setCornerRadius(a2);
        // The type of the background value picks the slot. Integer means a flat color, Drawable
        // means a gradient and Shader means a pattern.
        Object a3 = this.parentView.getBgValue();
        FrameLayout frameLayout = null;
        // Seed the active ring based on what the parentView is currently painting:
        // a flat Integer means one of the four color buttons → highlight the
        // appropriate slot; a Drawable means gradient; a Shader means pattern.
        if (a3 instanceof Integer) {
            int intValue = ((Integer) a3).intValue();
            // The custom flag is checked before the value, so a custom color that happens to equal
            // white or black still rings the custom slot.
            if (this.parentView.isCustomColor()) {
                frameLayout = this.customColorLayout;
            } else if (intValue == -1) {
                frameLayout = this.whiteLayout;
            } else if (intValue == -16777216) {
                frameLayout = this.blackLayout;
            } else {
                frameLayout = this.paletteLayout;
            }
        } else if (a3 instanceof Drawable) {
            frameLayout = this.gradientLayout;
        } else if (a3 instanceof Shader) {
            frameLayout = this.textureLayout;
        }
        // Any other value type, including null, leaves every slot without a ring.
        if (frameLayout != null) {
            highlight(frameLayout);
        }
    }

    // Apply a custom color — flips parentView into custom-color mode and
    // highlights the custom-color button so the ring follows.
    public void selectCustomColor(int i) {
        // Passing true marks the color as custom. From then on, getBgValue together with
        // isCustomColor maps back to this slot in initView.
        this.parentView.setBgColor(i, true);
        highlight(this.customColorLayout);
    }

    public void selectBlack() {
        this.parentView.setBgColor(-16777216, false);
        highlight(this.blackLayout);
    }

    /**
     * These three only move the ring. The background itself is changed by the matching popup or
     * panel.
     */
    public void selectPalette() {
        highlight(this.paletteLayout);
    }

    public void selectGradient() {
        highlight(this.gradientLayout);
    }

    public void selectTexture() {
        highlight(this.textureLayout);
    }

    // Draw the stroke ring around `frameLayout`. When the active slot is the
    // first (custom color) one, tint its background with the current color and
    // paint its icon black or white based on the color's luminance.
    public void highlight(FrameLayout frameLayout) {
        // Every child of container is cast to FrameLayout and compared by identity. The matching
        // child gets the ring and all the others are cleared, so at most one slot is ringed. If
        // the argument is not a child, every ring is removed.
        for (int i = 0; i < this.container.getChildCount(); i++) {
            FrameLayout frameLayout2 = (FrameLayout) this.container.getChildAt(i);
            if (frameLayout2 == frameLayout) {
                frameLayout2.setForeground(this.strokeDrawable);
                // Index 0 is treated as the swatch slot. Its tint reads getBgValue as an Integer,
                // so it relies on the background being a flat color when that slot is activated.
                if (i == 0) {
                    int intValue = ((Integer) this.parentView.getBgValue()).intValue();
                    // The multiply value 1 zeroes red and green and keeps blue at 1 of 255, then
                    // the color is added. For example, white tinted with red 0xFFFF0000 gives
                    // (255, 0, 1), which is nearly the picked color.
                    this.selectedBackground.setColorFilter(new LightingColorFilter(1, intValue));
                    // Luminance threshold 0.5 picks the icon tone that stays readable
                    // on the swatch color (dark color → white icon, light → black).
                    this.paletteIcon.setColorFilter(new LightingColorFilter(1, (ColorUtils.calculateLuminance(intValue) >= 0.5d ? 1 : 0) == 1 ? -16777216 : -1));
                    frameLayout2.setBackground(this.selectedBackground);
                }
            } else {
                // Clearing the non-active slots here keeps only one ring even when the active slot
                // changes repeatedly.
                frameLayout2.setForeground(null);
                if (i == 0) {
                    frameLayout2.setBackground(this.normalBackground);
                    this.paletteIcon.setColorFilter((ColorFilter) null);
                }
            }
        }
    }

    public void selectWhite() {
        // Sets white as a non-custom flat color, which makes initView's Integer branch map it back
        // to the white slot.
        this.parentView.setBgColor(-1, false);
        highlight(this.whiteLayout);
    }
}
