package app.player;

/**
 * A playback failure: category 1 is a MediaPlayer error (code is its "extra" value, or "what"
 * when no extra was given), category 2 a failure to open the data source.
 */
public class PlayerError {
    public static final int CATEGORY_PLAYER = 1;
    public static final int CATEGORY_SOURCE = 2;

    private final int category;
    private final int code;
    private final String message;

    public PlayerError(int category, int code, String message) {
        this.category = category;
        this.code = code;
        this.message = message;
    }

    /** The message of the failure, for logs. */
    public String getMessage() {
        return message;
    }

    /** The error code. */
    public int getCode() {
        return code;
    }

    /** The category, CATEGORY_PLAYER or CATEGORY_SOURCE. */
    public int getCategory() {
        return category;
    }
}
