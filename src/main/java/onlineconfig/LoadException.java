/*
 * A checked exception that carries only a message and no cause.
 */
package onlineconfig;

/**
 * Why a config load failed; carried by LoadResult when the status is STATUS_ERROR.
 */
public class LoadException extends Exception {

    public LoadException(String message) {
        super(message);
    }
}
