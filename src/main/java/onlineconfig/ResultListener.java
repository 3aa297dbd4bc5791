/*
 * Called by ConfigRunner on the main thread, up to twice per load.
 */
package onlineconfig;

public interface ResultListener {
    void onResult(LoadResult result);
}
