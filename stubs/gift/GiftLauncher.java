// Stand-in for the maker's app-wall library: opens a gift's store page. With no gifts on
// offer in the stand-in it is only reached with a gift the app built itself.
package gift;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.prisario.appwall.GiftEntity;

/**
 * Opens the market page of a gift's package; onDone, if given, runs after the attempt.
 */
public abstract class GiftLauncher {
    public static boolean launch(Activity activity, GiftEntity gift, Runnable onDone) {
        boolean opened = false;
        if (gift != null && !TextUtils.isEmpty(gift.getPackageName())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + gift.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(intent);
                opened = true;
            } catch (Exception e) {
                opened = false;
            }
        }
        if (onDone != null) {
            onDone.run();
        }
        return opened;
    }
}
