package skin;

import theme.SkinResource;

/**
 * A skin delivered to selection screens, which tint their select-all check from it.
 */
public interface SkinPackage extends SkinResource {

    /** Tint of an unchecked control. */
    int getNormalColor();

    /** Tint of a checked control. */
    int getSelectedColor();
}
