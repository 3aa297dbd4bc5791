// Stand-in for the maker's app-wall library: the list of gifts the wall offers. The stand-in
// is never filled from a server, so it stays empty and no gift is available.
package gift;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The gifts on offer; findGift lets a selector choose among them.
 */
public class GiftSource {
    private final List<GiftEntity> gifts = new ArrayList<>();

    /**
     * The selector sees a read-only copy; with no gifts it gets an empty list.
     */
    public GiftEntity findGift(GiftSelector selector) {
        List<GiftEntity> snapshot;
        synchronized (gifts) {
            snapshot = Collections.unmodifiableList(new ArrayList<>(gifts));
        }
        return selector.select(snapshot);
    }
}
