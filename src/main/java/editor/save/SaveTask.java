/*
 * Shared state for save jobs: a cancellation token, a volatile progress value read from other
 * threads, a results list that subclasses append to, and listener and share hooks. setup and the
 * setters must install these hooks before the task runs.
 */
package editor.save;

import android.app.Activity;

import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.IPhotoSaveListener;

import util.CancelToken;

import java.util.ArrayList;
import java.util.List;

public abstract class SaveTask implements Runnable {
    protected Activity activity;
    protected List results = new ArrayList();
    protected SaveProgressListener listener;
    protected IGoShareDelegate shareDelegate;
    protected volatile int progress;
    protected CancelToken cancelToken = new CancelToken();
    protected Runnable callback;
    protected IPhotoSaveListener saveListener;

    public void cancel() {
        this.cancelToken.cancel();
    }

    public int getProgress() {
        return this.progress;
    }

    public List getResults() {
        return this.results;
    }

    /**
     * The activity, share delegate and callback are used only after the save ends; with a null
     * activity, ImageSaveTask invokes neither the delegate nor the callback.
     */
    public void setup(Activity activity, IGoShareDelegate shareDelegate, Runnable runnable) {
        this.activity = activity;
        this.shareDelegate = shareDelegate;
        this.callback = runnable;
    }

    public void setListener(SaveProgressListener listener) {
        this.listener = listener;
    }

    public void setSaveListener(IPhotoSaveListener iPhotoSaveListener) {
        this.saveListener = iPhotoSaveListener;
    }
}
