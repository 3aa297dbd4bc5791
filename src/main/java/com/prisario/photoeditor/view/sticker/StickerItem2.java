/*
 * Text sticker that renders its lettering into a bitmap and hands it to the picture-sticker
 * pipeline through setContent, which keeps the centre and scale as the text changes size. Some
 * setters redraw at once through update; others only store, and show after update, apply or
 * updateLayout. Snapshot holds a detached copy of the settings made with copySettings. undo and
 * redo ask EditHistory first and fall back to the placement history. renderText lays the text out
 * with StaticLayout at a fixed size and draws box, border and fill in that order.
 */
package com.prisario.photoeditor.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.TextConfig;

import app.file.FilterFactory;
import fonts.FontManager;
import gradient.GradientConfig;
import gradient.GradientShaders;
import history.EditHistory;

/**
 * A text sticker. The text is laid out with its font, alignment, spacing and decorations and drawn
 * into the sticker's bitmap, so moving, filtering and saving work as for picture stickers.
 * Style: 0 plain, 1 outline (hollow letters), 2 background box, 3 drop shadow.
 * Colour slots hold a GradientConfig; GradientConfig(0, 0) means "none".
 * Values: one letter spacing, two box corner radius, three line spacing, four box padding
 * (all 0..100); opacity/fill values are percentages, border and shadow values set the width
 * and blur.
 */
public class StickerItem2 extends StickerItem {
    /**
     * Text is always rendered at this size in bitmap pixels; the on-screen size comes from the
     * matrix, and border, shadow and padding sizes are derived from it.
     */
    private static final float TEXT_SIZE = 72f;
    /**
     * Compared with equals, so any GradientConfig equal to it counts as no colour.
     */
    private static final GradientConfig NONE = new GradientConfig(0, 0);

    private String text;
    private FontEntity fontEntity;
    private TextConfig textConfig;
    private int style;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private boolean flipped;
    private boolean toggleOne;
    private boolean toggleTwo;
    private int valueOne;
    private int valueTwo;
    private int valueThree;
    private int valueFour;
    private GradientConfig opacityColor = NONE;
    private int opacityValue;
    /**
     * Starts as a solid white fill at full strength.
     */
    private GradientConfig fillColor = new GradientConfig(0, Color.WHITE);
    private int fillValue = 100;
    private GradientConfig borderColor = NONE;
    private int borderValue;
    private GradientConfig shadowColor = NONE;
    private int shadowValue;
    private int pattern;

    public StickerItem2(Context context, String text) {
        // The 1×1 placeholder gives setContent a size to centre against when update swaps in the
        // rendered text; every text sticker has type 2.
        super(context, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), null, 2);
        this.text = text;
        update();
    }

    /** Everything a text edit can change, for undo records. */
    public static class Snapshot {
        private final StickerItem2 values;

        private Snapshot(StickerItem2 item) {
            // The values sit in a second StickerItem2, so copySettings serves both snapshot and
            // restore.
            values = new StickerItem2(item);
        }
    }

    /** A detached copy of the text settings (no bitmap work). */
    private StickerItem2(StickerItem2 o) {
        super(o.context, null, null, 2);
        copySettings(o, this);
    }

    /**
     * Copies references: GradientConfig, FontEntity and TextConfig objects are shared between a
     * sticker and its snapshots. Placement, filters and strokes are not part of it.
     */
    private static void copySettings(StickerItem2 from, StickerItem2 to) {
        to.text = from.text;
        to.fontEntity = from.fontEntity;
        to.textConfig = from.textConfig;
        to.style = from.style;
        to.alignment = from.alignment;
        to.flipped = from.flipped;
        to.toggleOne = from.toggleOne;
        to.toggleTwo = from.toggleTwo;
        to.valueOne = from.valueOne;
        to.valueTwo = from.valueTwo;
        to.valueThree = from.valueThree;
        to.valueFour = from.valueFour;
        to.opacityColor = from.opacityColor;
        to.opacityValue = from.opacityValue;
        to.fillColor = from.fillColor;
        to.fillValue = from.fillValue;
        to.borderColor = from.borderColor;
        to.borderValue = from.borderValue;
        to.shadowColor = from.shadowColor;
        to.shadowValue = from.shadowValue;
        to.pattern = from.pattern;
        to.setAlpha(from.getAlpha());
    }

    public Snapshot snapshot() {
        return new Snapshot(this);
    }

    /** Puts back the settings of a snapshot and redraws the text. */
    public void restore(Snapshot snapshot) {
        copySettings(snapshot.values, this);
        // Redraws once, after all fields are set.
        update();
    }

    public String getText() {
        return text;
    }

    public StickerItem2 setText(String text) {
        // Only stores; the bitmap keeps the old text until update, apply or updateLayout runs.
        this.text = text;
        return this;
    }

    public FontEntity getFontEntity() {
        return fontEntity;
    }

    public StickerItem2 setFontEntity(FontEntity fontEntity) {
        this.fontEntity = fontEntity;
        return this;
    }

    public TextConfig getTextConfig() {
        return textConfig;
    }

    /** Takes over a ready-made look: its font (when known), colours and style. */
    public void setTextConfig(TextConfig config) {
        // A null config throws when its font name is read.
        this.textConfig = config;
        if (config.getFontName() != null) {
            FontEntity font = FontManager.getInstance().findFont(config.getFontName());
            // An unknown font name keeps the current font.
            if (font != null) {
                fontEntity = font;
            }
        }
        style = config.getStyle();
        fillColor = config.getFillColor();
        // Fill strength and pattern are reset, while box colour, alignment, spacing values and
        // decorations stay.
        fillValue = 100;
        borderColor = config.getBorderColor();
        borderValue = config.getBorderValue();
        shadowColor = config.getShadowColor();
        shadowValue = config.getShadowValue();
        pattern = 0;
        update();
    }

    public int getStyle() {
        return style;
    }

    /**
     * Sets the style; the background and shadow styles give the sticker a box or shadow colour
     * when it has none yet.
     */
    public StickerItem2 setStyle(int style) {
        this.style = style;
        // E.g. a white fill switched to style 2 gets a black box at full opacity, a dark fill a
        // white one; nothing is redrawn here.
        if (style == 2 && !hasOpacityColor()) {
            opacityColor = new GradientConfig(0, isLight(fillColor) ? Color.BLACK : Color.WHITE);
            opacityValue = 100;
        } else if (style == 3 && NONE.equals(shadowColor)) {
            shadowColor = new GradientConfig(0, Color.BLACK);
            shadowValue = 50;
        }
        return this;
    }

    private static boolean isLight(GradientConfig config) {
        int c = config.getColor0();
        // The weights add up to 1000, so the threshold is a weighted brightness of 128 out of 255;
        // e.g. pure yellow gives 255 × 886 = 225930 and counts as light.
        return Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 > 128000;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public StickerItem2 setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public boolean isFlipped() {
        return flipped;
    }

    /** Mirrors the lettering inside the sticker. */
    public void setFlipped(boolean flipped) {
        // The mirroring happens on the canvas in renderText, not on the sticker's matrix.
        this.flipped = flipped;
        update();
    }

    /** Underline. */
    public boolean isToggleOne() {
        return toggleOne;
    }

    public void setToggleOne(boolean toggleOne) {
        this.toggleOne = toggleOne;
        update();
    }

    /** Strike-through. */
    public boolean isToggleTwo() {
        return toggleTwo;
    }

    public void setToggleTwo(boolean toggleTwo) {
        this.toggleTwo = toggleTwo;
        update();
    }

    public int getValueOne() {
        return valueOne;
    }

    public StickerItem2 setValueOne(int valueOne) {
        this.valueOne = valueOne;
        return this;
    }

    public int getValueTwo() {
        return valueTwo;
    }

    /** Corner radius of the background box; redraws at once. */
    public StickerItem2 setValueTwo(int valueTwo) {
        this.valueTwo = valueTwo;
        update();
        return this;
    }

    public int getValueThree() {
        return valueThree;
    }

    public StickerItem2 setValueThree(int valueThree) {
        this.valueThree = valueThree;
        return this;
    }

    public int getValueFour() {
        return valueFour;
    }

    public StickerItem2 setValueFour(int valueFour) {
        this.valueFour = valueFour;
        return this;
    }

    public GradientConfig getOpacityColor() {
        return opacityColor;
    }

    public StickerItem2 setOpacityColor(GradientConfig opacityColor) {
        this.opacityColor = opacityColor;
        return this;
    }

    /** Whether the text has a background box colour. */
    public boolean hasOpacityColor() {
        // A null slot also counts as no box.
        return opacityColor != null && !NONE.equals(opacityColor);
    }

    public int getOpacityValue() {
        return opacityValue;
    }

    public void setOpacityValue(int opacityValue) {
        this.opacityValue = opacityValue;
    }

    public GradientConfig getFillColor() {
        return fillColor;
    }

    public void setFillColor(GradientConfig fillColor) {
        this.fillColor = fillColor;
        update();
    }

    public int getFillValue() {
        return fillValue;
    }

    public void setFillValue(int fillValue) {
        this.fillValue = fillValue;
    }

    public GradientConfig getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(GradientConfig borderColor) {
        this.borderColor = borderColor;
        update();
    }

    public int getBorderValue() {
        return borderValue;
    }

    public void setBorderValue(int borderValue) {
        this.borderValue = borderValue;
    }

    public GradientConfig getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(GradientConfig shadowColor) {
        this.shadowColor = shadowColor;
        update();
    }

    public int getShadowValue() {
        return shadowValue;
    }

    public void setShadowValue(int shadowValue) {
        this.shadowValue = shadowValue;
    }

    /** The pattern type that fills the letters (see FilterFactory.getPatternTypes); 0 is none. */
    public int getPattern() {
        return pattern;
    }

    public StickerItem2 setPattern(int pattern) {
        this.pattern = pattern;
        return this;
    }

    /** Undoes the newest text edit of this sticker, else its last move. */
    @Override
    public void undo() {
        if (!EditHistory.getInstance().undo(this)) {
            super.undo();
        }
    }

    /** Redoes the newest undone text edit of this sticker, else its last undone move. */
    @Override
    public void redo() {
        if (!EditHistory.getInstance().redo(this)) {
            super.redo();
        }
    }

    /** Lays the text out again after a change of font or spacing. */
    public void updateLayout() {
        update();
    }

    /** Applies the changed settings. */
    public void apply() {
        update();
    }

    /** Redraws the text into the sticker's bitmap. */
    public void update() {
        if (context == null) {
            return;
        }
        // setContent replaces the source, drops erase strokes and clears the sticker's own undo
        // and redo stacks, then refilters the text through any filter and colour filter.
        setContent(renderText());
    }

    private Bitmap renderText() {
        // Empty or null text is drawn as one space, so the layout always has a line to measure.
        String content = text == null || text.isEmpty() ? " " : text;
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        if (fontEntity != null) {
            paint.setTypeface(fontEntity.createTypeface());
        }
        // valueOne 0..100 gives letter spacing 0 to 0.5 em.
        paint.setLetterSpacing(valueOne / 200f);
        paint.setUnderlineText(toggleOne);
        paint.setStrikeThruText(toggleTwo);
        // The layout width is the widest line, at least 1; limit -1 keeps trailing empty lines, so
        // a final newline adds a line.
        int width = 1;
        for (String line : content.split("\n", -1)) {
            width = Math.max(width, (int) Math.ceil(paint.measureText(line)));
        }
        // Lines are laid out within the widest line's width, so alignment moves only shorter
        // lines; valueThree 0..100 gives a line-spacing multiplier of 1 to 2.
        StaticLayout layout = StaticLayout.Builder.obtain(content, 0, content.length(), paint, width)
                .setAlignment(alignment)
                .setLineSpacing(0, 1f + valueThree / 100f)
                .setIncludePad(true)
                .build();

        // E.g. borderValue 50 gives 0.5 × 72 × 0.3 = 10.8 px of stroke.
        float borderWidth = NONE.equals(borderColor) ? 0 : borderValue / 100f * TEXT_SIZE * 0.3f;
        // E.g. shadowValue 50 gives 1 + 0.5 × 72 × 0.25 = 10 px of blur, and the shadow is offset
        // by half of that.
        float shadowRadius = NONE.equals(shadowColor) ? 0 : 1 + shadowValue / 100f * TEXT_SIZE * 0.25f;
        // Padding is reserved when a box colour exists or the style is 2; e.g. valueFour 50 gives
        // 7.2 + 36 = 43.2 px.
        float boxPadding = hasOpacityColor() || style == 2 ? TEXT_SIZE * 0.1f + valueFour / 100f * TEXT_SIZE : 0;
        // One margin for all sides: border, twice the blur for blur plus offset, box padding and 2
        // px; e.g. 10.8 border, 10 blur and no box give ceil(32.8) = 33.
        int pad = (int) Math.ceil(borderWidth + shadowRadius * 2 + boxPadding + 2);
        int w = layout.getWidth() + pad * 2;
        int h = layout.getHeight() + pad * 2;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Mirrors around the bitmap centre before anything is drawn, so box, border and fill flip
        // together.
        if (flipped) {
            canvas.scale(-1, 1, w / 2f, h / 2f);
        }

        if (hasOpacityColor()) {
            Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The box reaches boxPadding past the text on each side, inside the pad margin.
            RectF rect = new RectF(pad - boxPadding, pad - boxPadding, pad + layout.getWidth() + boxPadding, pad + layout.getHeight() + boxPadding);
            applyColor(box, opacityColor, rect, opacityValue);
            // valueTwo 100 gives a radius of half the shorter side, so the short ends are fully
            // round.
            float radius = valueTwo / 100f * Math.min(rect.width(), rect.height()) / 2f;
            canvas.drawRoundRect(rect, radius, radius, box);
        }
        RectF textRect = new RectF(pad, pad, pad + layout.getWidth(), pad + layout.getHeight());
        // The layout draws from its own origin, so the canvas is moved to the margin first.
        canvas.translate(pad, pad);
        // Drawn before the fill, so the fill pass lands on top of it.
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(borderWidth);
            applyColor(paint, borderColor, textRect, 100);
            layout.draw(canvas);
        }
        // Clears the border's gradient before the fill pass sets its own colour or shader.
        paint.setShader(null);
        if (style == 1) {
            paint.setStyle(Paint.Style.STROKE);
            // Hollow letters get a 3.6 px outline, 5 % of 72 and never under 2.
            paint.setStrokeWidth(Math.max(2f, TEXT_SIZE * 0.05f));
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
        // Set only for the fill pass, so the border casts no shadow; only the first colour of the
        // shadow slot is used, even for a gradient.
        if (shadowRadius > 0) {
            int sc = shadowColor.getColor0();
            paint.setShadowLayer(shadowRadius, shadowRadius / 2f, shadowRadius / 2f, sc);
        }
        Bitmap patternBitmap = pattern == 0 ? null : loadPattern(pattern);
        if (patternBitmap != null) {
            paint.setColor(Color.WHITE);
            // fillValue as a share of 255; e.g. 50 gives 127.
            paint.setAlpha(fillValue * 255 / 100);
            // The tiled pattern replaces the fill colour entirely.
            paint.setShader(new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        } else {
            applyColor(paint, fillColor, textRect, fillValue);
        }
        layout.draw(canvas);
        return bitmap;
    }

    /**
     * Looks the type up in the two parallel arrays and decodes the image at the same index on
     * every render; an unknown type gives null, so renderText falls back to the fill colour.
     */
    private Bitmap loadPattern(int type) {
        int[] types = FilterFactory.getPatternTypes();
        int[] images = FilterFactory.getPatternImages();
        for (int i = 0; i < types.length && i < images.length; i++) {
            if (types[i] == type) {
                return BitmapFactory.decodeResource(context.getResources(), images[i]);
            }
        }
        return null;
    }

    /** Sets a solid colour or a gradient shader on the paint, at a percentage of opacity. */
    private static void applyColor(Paint paint, GradientConfig config, RectF rect, int percent) {
        int[] colors = config.getColors();
        paint.setShader(null);
        // Type 1 with at least two colours becomes a gradient over rect; anything else is the
        // first colour, or transparent when there is none.
        if (config.getType() == 1 && colors.length > 1) {
            // White under a shader leaves the gradient colours as they are, apart from the alpha
            // set below.
            paint.setColor(Color.WHITE);
            paint.setShader(GradientShaders.create(config.getGradientType(), config.getOrientation(), colors, rect));
        } else {
            paint.setColor(colors.length > 0 ? colors[0] : Color.TRANSPARENT);
        }
        // Clamped to 0..255, so an out-of-range percentage still gives a valid alpha; e.g. 40
        // gives 102.
        paint.setAlpha(Math.max(0, Math.min(255, percent * 255 / 100)));
    }
}
