package adjust;

/**
 * Marks an adjust filter whose slider shows the green-magenta (tint) track instead of the plain one.
 */
public interface SecondaryRangeFilter {
}
