/*
 * Keys that split loaded configs into plain colors and gradients.
 */
package gradient;

public enum ConfigType {
    COLOR,
    GRADIENT_COLOR
}
