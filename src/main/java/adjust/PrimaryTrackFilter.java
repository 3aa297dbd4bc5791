package adjust;

/**
 * Marks an adjust filter whose slider shows the warm-cool (temperature) track instead of the plain one.
 */
public interface PrimaryTrackFilter {
}
