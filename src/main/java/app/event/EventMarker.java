/*
 * Declares an empty public class with no fields, methods or state.
 */
package app.event;

public class EventMarker {
}
