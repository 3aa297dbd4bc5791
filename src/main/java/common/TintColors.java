/*
 * Builds colour state lists that give one colour to the selected, pressed and checked states and
 * another to everything else. The three public methods return the same list.
 */
package common;

import android.content.res.ColorStateList;

/**
 * Two-colour tint lists for icons: one colour while selected, pressed or checked, another
 * otherwise.
 */
public class TintColors {

    /**
     * Order matters because the first matching row wins. The empty last row matches any state, so
     * it applies only when none of the three states above is set.
     */
    private static final int[][] STATES = {
            {android.R.attr.state_selected},
            {android.R.attr.state_pressed},
            {android.R.attr.state_checked},
            {}
    };

    private TintColors() {
    }

    public static ColorStateList createStateList(int normalColor, int selectedColor) {
        return new ColorStateList(STATES, new int[]{selectedColor, selectedColor, selectedColor, normalColor});
    }

    public static ColorStateList createTintList(int normalColor, int selectedColor) {
        return createStateList(normalColor, selectedColor);
    }

    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        return createStateList(normalColor, selectedColor);
    }
}
