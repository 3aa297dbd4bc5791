/*
 * Describes one preset text style as an immutable value. It holds a preview icon, an optional font
 * name, a style value, gradient configs for fill, border and shadow, and integer strengths for
 * border and shadow. Every field is final and set once by the constructor. Identity rests on the
 * preview icon alone.
 */
package com.prisario.photoeditor.entity;

import java.util.Objects;

import gradient.GradientConfig;

/**
 * A ready-made text look: font, fill, border and shadow colours and the style, with the picture
 * shown for it in the font panel.
 */
public class TextConfig {
    private final String previewIcon;
    private final String fontName;
    private final int style;
    private final GradientConfig fillColor;
    private final GradientConfig borderColor;
    private final int borderValue;
    private final GradientConfig shadowColor;
    private final int shadowValue;

    public TextConfig(String previewIcon, String fontName, int style, GradientConfig fillColor,
                      GradientConfig borderColor, int borderValue, GradientConfig shadowColor, int shadowValue) {
        this.previewIcon = previewIcon;
        this.fontName = fontName;
        this.style = style;
        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.borderValue = borderValue;
        this.shadowColor = shadowColor;
        this.shadowValue = shadowValue;
    }

    public String getPreviewIcon() {
        return previewIcon;
    }

    /** Name of the font to use (a FontEntity name), or null to keep the sticker's font. */
    public String getFontName() {
        return fontName;
    }

    public int getStyle() {
        return style;
    }

    public GradientConfig getFillColor() {
        return fillColor;
    }

    public GradientConfig getBorderColor() {
        return borderColor;
    }

    public int getBorderValue() {
        return borderValue;
    }

    public GradientConfig getShadowColor() {
        return shadowColor;
    }

    public int getShadowValue() {
        return shadowValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TextConfig that = (TextConfig) o;
        // Only previewIcon is compared, so two presets sharing an icon are equal even if their
        // fonts or colours differ. A null icon equals only another null icon.
        return Objects.equals(previewIcon, that.previewIcon);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field as equals. A null icon hashes to 0.
        return Objects.hashCode(previewIcon);
    }
}
