/*
 * The single callback TintManager calls on each theme change, passing the new theme as a TintInfo.
 */
package tint;

/**
 * Views that re-tint their icons when the app's tint changes.
 */
public interface TintListener {

    void applyTint(TintInfo tintInfo);
}
