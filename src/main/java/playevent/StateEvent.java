/*
 * Wraps one player state code in an immutable event; the value is passed through without any
 * check.
 */
package playevent;

/**
 * A change of the player's state; getState() is one of the VideoPlayer STATE_ values.
 */
public class StateEvent {
    private final int state;

    public StateEvent(int state) {
        this.state = state;
    }

    /** The new state. */
    public int getState() {
        return state;
    }
}
