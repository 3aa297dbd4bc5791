/*
 * Adds the indicator colour to the tint colours of SkinPackage.
 */
package skin;

/**
 * Skin values of tab strips: the text colour and the colour of the selected tab's indicator.
 */
public interface SkinConfig extends SkinPackage {

    int getIndicatorColor();
}
