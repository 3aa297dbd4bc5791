package playevent;

/**
 * A change of the player's state; b() is one of the ViewConfig STATE_ values.
 */
public class StateEvent {
    private final int state;

    public StateEvent(int state) {
        this.state = state;
    }

    /** The new state. */
    public int b() {
        return state;
    }
}
