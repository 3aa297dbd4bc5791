// Stand-in for the maker's gift-wall library: holds the gift list (empty here, so no gift is
// available) and opens a chosen gift.
package giftwall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.prisario.appwall.GiftEntity;

import gift.GiftSource;

import common.AppContext;

/**
 * Entry point of the gift wall.
 */
public class GiftWallManager {
    private static final GiftWallManager INSTANCE = new GiftWallManager();
    private final GiftSource giftStore = new GiftSource();

    public static GiftWallManager getInstance() {
        return INSTANCE;
    }

    private GiftWallManager() {
    }

    public GiftSource getGiftStore() {
        return giftStore;
    }

    /**
     * Opens the gift's market page; false when it has no package or no store app is present.
     */
    public boolean openGift(GiftEntity gift) {
        if (gift == null || TextUtils.isEmpty(gift.getPackageName())) {
            return false;
        }
        Context context = AppContext.getInstance().getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + gift.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
