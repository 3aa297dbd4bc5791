// Stand-in for the maker's ad library: told when an ad slot's state changes.
package ads;

/**
 * result is the last load result (0 for none), adRequestTimes how many ads were requested.
 */
public interface AdStateListener {
    void onAdStateChanged(int result, int adRequestTimes);
}
