/*
 * A mutable holder handed to ResultListener with a status, the source of the data, and the data or
 * an error. Its int fields start at 0, which is both FROM_ASSETS and STATUS_ERROR.
 */
package onlineconfig;

public class LoadResult {

    /**
     * Source codes; FROM_SDCARD marks data read from the cache file.
     */
    public static final int FROM_ASSETS = 0;
    public static final int FROM_SDCARD = 1;
    public static final int FROM_ONLINE = 2;


    /**
     * Because status defaults to 0, a result counts as successful only after an explicit
     * setStatus(STATUS_SUCCESS).
     */
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_SUCCESS = 1;

    private int status;
    private Object data;
    private LoadException error;
    private int source;

    public LoadException getError() {
        return error;
    }

    public Object getData() {
        return data;
    }

    public int getSource() {
        return source;
    }

    public int getStatus() {
        return status;
    }

    public void setError(LoadException error) {
        this.error = error;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
