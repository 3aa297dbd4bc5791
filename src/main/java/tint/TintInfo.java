package tint;

/**
 * Tint handed to a {@link TintListener}. TintManager delivers the current theme's tint, a
 * theme.ThemeTintInfo that carries the colours.
 */
public interface TintInfo {
}
