// Stand-in for the maker's app-wall library: the app wall of promoted apps. It has no gifts
// and its wall shows nothing.
package appwall;

import android.app.Activity;

import com.prisario.appwall.GiftEntity;

import gift.GiftSource;

/**
 * Entry point of the app wall.
 */
public class AppWallManager {
    private static final AppWallManager INSTANCE = new AppWallManager();
    private final GiftSource giftSource = new GiftSource();

    public static AppWallManager getInstance() {
        return INSTANCE;
    }

    private AppWallManager() {
    }

    public GiftSource getGiftSource() {
        return giftSource;
    }

    /**
     * Tells whether the wall has a gift to show; the stand-in shows no wall screen, and with no
     * gifts on offer this is always false.
     */
    public boolean showAppWall(Activity activity) {
        return giftSource.findGift(list -> list.isEmpty() ? null : (GiftEntity) list.get(0)) != null;
    }
}
