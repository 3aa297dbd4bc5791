/*
 * Gives group pages their attach, detach and background-load cycle. onAttach marks the page
 * attached, creates its view once, adds it to the given parent and schedules the page itself on
 * the shared executor. run loads data off the UI thread and posts applyLoadedData back to the UI
 * thread, where it runs only if the page is still attached. onDetach marks the page detached and
 * removes its view. Menu and position hooks return null or -1 until a subclass overrides them.
 */
package app.album.group;

import android.view.View;
import android.view.ViewGroup;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import menu.MenuHelper;
import menu.MenuItem2;

import executor.Executors;

public abstract class ImageLoadTask implements Runnable, MenuHelper.OnItemClickListener {
    protected View contentView;
    protected BaseActivity activity;
    // true while detached; background results are then discarded
    private final AtomicBoolean loading = new AtomicBoolean(true);

    public ImageLoadTask(BaseActivity activity) {
        this.activity = activity;
    }

    public void onAttach(ViewGroup viewGroup) {
        // The flag is cleared before reload; otherwise run would return at once and nothing would
        // load.
        loading.set(false);
        // The view is created only once and reused on every later attach.
        if (contentView == null) {
            contentView = createView();
        }

        // A view that already has a parent is not added again, since addView would throw for it.
        if (contentView.getParent() == null) {
            viewGroup.addView(contentView);
        }

        reload();
    }

    public void onDetach() {
        loading.set(true);
        if (contentView != null && contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
    }

    public List<MenuItem2> getItems() {
        return null;
    }

    public List<MenuItem2> getSubItems() {
        return null;
    }

    public View createView() {
        return contentView;
    }

    public void reload() {
        Executors.get().execute(this);
    }

    @Override
    public void onItemClick(MenuItem2 menuItem, View view) {

    }

    public List<MenuItem2> getExtraItems() {
        return null;
    }

    protected Object loadInBackground() {
        return null;
    }

    protected void applyLoadedData(Object data) {
    }

    public int getPositionOf(ImageEntity imageEntity) {
        return -1;
    }

    @Override
    public void run() {
        // A run queued while the page is detached does no work.
        if (loading.get()) {
            return;
        }

        final Object loadingData = loadInBackground();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is checked again on the UI thread, because a detach during loading must
                // discard the result.
                if (!loading.get()) {
                    applyLoadedData(loadingData);
                }
            }
        });
    }

    public boolean isEmpty2() {
        return false;
    }
}
