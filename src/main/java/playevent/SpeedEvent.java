/*
 * Carries the playback speed as a float factor, created only through of; 0.5 is half speed and 2.0
 * is double speed.
 */
package playevent;

/**
 * The playback speed that was just set, 1.0 being normal speed.
 */
public class SpeedEvent {
    private final float speed;

    private SpeedEvent(float speed) {
        this.speed = speed;
    }

    public static SpeedEvent of(float speed) {
        return new SpeedEvent(speed);
    }

    public float getSpeed() {
        return speed;
    }
}
