package effects;

/**
 * Marks a freestyle adjust filter whose slider shows the green-magenta (tint) track.
 */
public interface ShadowFilter {
}
