package effects;

/**
 * Marks a freestyle adjust filter whose slider shows the warm-cool (temperature) track.
 */
public interface PaintFilter {
}
