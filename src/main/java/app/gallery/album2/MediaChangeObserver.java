/*
 * Debounces media content changes into calls to MediaDataManager.refresh on the main thread: each
 * change not caused by itself cancels any pending refresh and schedules a new one, timed from the
 * previous refresh.
 */
package app.gallery.album2;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MediaChangeObserver extends ContentObserver {

    private long lastChangeTime;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            MediaDataManager.getInstance().refresh();
            MediaChangeObserver.this.lastChangeTime = System.currentTimeMillis();
        }
    };

    public MediaChangeObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!selfChange) {
            this.handler.removeMessages(1);
            // Waits at least 100 ms and at most 6 s since the last refresh
            long max = Math.max(100L, 6000L - (System.currentTimeMillis() - this.lastChangeTime));
            // For example, a change 2 s after a refresh waits 4 s, while the first change, with
            // lastChangeTime still 0, waits 100 ms.
            this.handler.sendEmptyMessageDelayed(1, max);
        }
    }
}
