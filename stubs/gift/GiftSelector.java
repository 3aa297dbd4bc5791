// Stand-in for the maker's app-wall library: picks one gift out of the wall's list.
package gift;

import com.prisario.appwall.GiftEntity;

import java.util.List;

/**
 * Chooses a gift from the list of GiftEntity, or null when none fits.
 */
public interface GiftSelector {
    GiftEntity select(List list);
}
