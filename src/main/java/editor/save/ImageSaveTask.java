/*
 * Renders a view into an off-screen bitmap at a given size and scale, compresses it as JPEG or
 * PNG, and writes it through a media-store or plain-file output. It then copies EXIF data from the
 * source image onto the result. run does the whole job on the thread that calls it, and
 * SaveTaskManager.execute submits it to the IO executor; progress and completion reach the
 * listener only through posts to the main handler. Cancellation is checked after drawing and after
 * compression. Every exit path, including the unmounted-storage check, ends in finishTask, so
 * listeners and the share callback still fire.
 */
package editor.save;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.IPhotoSaveListener;

import common.AppContext;
import common.AppLog;
import app.util.MainHandler;
import common.ToastUtil;

import app.file.ExifCopier;
import app.resources.Strings;
import app.gallery.album2.MediaDataManager;

import java.io.IOException;
import java.io.OutputStream;

import lombok.SneakyThrows;

public class ImageSaveTask extends SaveTask {
    private Context context;
    private ImageEntity entity;
    private String format;
    private int height;
    private String path;
    private int quality;
    private float scale;
    private View view;
    private int width;

    public ImageSaveTask(View view, int width, int height, float scale, String path, String format) {
        // Passes a null entity and quality 0, so in run the source EXIF lookup fails inside its
        // catch and no EXIF is copied.
        this(view, width, height, scale, path, format, null, 0);
    }

    public ImageSaveTask(View view, int width, int height, float scale, String path, String format, ImageEntity entity, int quality) {
        this.view = view;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.path = path;
        this.format = format;
        this.context = AppContext.getInstance().getContext();
        this.entity = entity;
        this.quality = quality;
    }

    /**
     * Posted by updateProgress. Posts run in order, so the 100 post from finishTask is handled
     * before notifyFinished clears the listener.
     */
    private void dispatchProgress(int i) {
        this.listener.onProgress(i);
    }

    private void notifyFinished() {
        // The listener is cleared after onComplete, so progress posts attempted afterwards are
        // skipped by updateProgress's null check.
        this.listener.onComplete();
        this.listener = null;
    }

    private void updateProgress(int i) {
        // progress is stored before the listener check, so SaveTaskManager.getProgress and
        // isFinished see it even with no listener; isFinished treats 100 as done.
        this.progress = i;
        if (this.listener != null) {
            MainHandler.getInstance().post(() -> dispatchProgress(i));
        }
    }

    private void finishTask() {
        // Reports 100 and then completion. The share delegate or the plain callback runs only when
        // setup supplied an activity, and it runs on the thread executing run, not the main
        // thread.
        updateProgress(100);
        if (this.listener != null) {
            MainHandler.getInstance().post(() -> notifyFinished());
        }
        Activity activity = this.activity;
        if (activity != null) {
            IGoShareDelegate shareDelegate = this.shareDelegate;
            if (shareDelegate != null) {
                shareDelegate.goShare(activity, this.callback);
            } else {
                this.callback.run();
            }
        }
    }

    /**
     * Lets checked exceptions escape run even though Runnable.run declares none.
     */
    @SneakyThrows
    @Override
    public void run() {
        // Any storage state other than mounted skips all work but still finishes, so isFinished
        // becomes true and the callbacks fire without a new result.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            finishTask();
            return;
        }
        boolean saved = false;
        updateProgress(0);
        // Sized in pixels as requested; the view is drawn scaled into it, so a 540-wide view with
        // scale 2.0 fills a 1080-wide bitmap.
        Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        updateProgress(20);
        Canvas canvas = new Canvas(bitmap);
        // Every format except the third entry of ImageFormats.formats gets an opaque white
        // background (colour -1), so transparent areas of the view are painted over; the third
        // format keeps its alpha.
        if (!this.format.equals(ImageFormats.formats[2])) {
            canvas.drawColor(-1);
        }
        canvas.scale(this.scale, this.scale);
        this.view.draw(canvas);
        // First cancellation point: after the costly draw and before anything is written.
        if (this.cancelToken.isCancelled()) {
            finishTask();
            return;
        }
        updateProgress(60);
        // quality and entity are attached to the save info, while the compress call below always
        // uses 100.
        PhotoSaveInfo saveInfo = MediaSaveHelper.createSaveInfo(this.context, bitmap, this.path, this.format, null);
        saveInfo.bindEntity(this.quality, this.entity);
        ExifInterface sourceExif;
        try {
            // Any failure here, including the null entity from the short constructor, only
            // disables the later EXIF copy.
            sourceExif = new ExifInterface(this.entity.getPath());
        } catch (Exception e) {
            if (AppLog.debug) {
                e.printStackTrace();
            }
            sourceExif = null;
        }
        // Without full storage access on Android 11+ the image goes through the media store
        PhotoOutputTarget output;
        if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
            output = new MediaStoreOutput(saveInfo);
        } else {
            output = new FileSystemOutput(saveInfo);
        }
        // stream stays null if open throws, and commit still receives it in finally together with
        // saved.
        OutputStream stream = null;
        try {
            stream = output.open();
            // The first two entries of ImageFormats.formats compress as JPEG; any other string,
            // including an unknown one, falls back to PNG.
            Bitmap.CompressFormat compressFormat = !this.format.equals(ImageFormats.formats[0]) && !this.format.equals(ImageFormats.formats[1])
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // A cancel that arrives during compression still leaves saved false, so commit
            // receives false.
            if (stream != null && bitmap.compress(compressFormat, 100, stream) && !this.cancelToken.isCancelled()) {
                saved = true;
            }
            updateProgress(95);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            output.commit(stream, saved);
        }
        // On success the path is recorded, the media cache is refreshed and EXIF is copied to the
        // new file. The save listener gets the accumulated results once and is then cleared.
        if (saved) {
            this.results.add(saveInfo.getFilePath());
            MediaDataManager.getInstance().refresh();
            if (sourceExif != null) {
                ExifInterface targetExif;
                try {
                    targetExif = new ExifInterface(saveInfo.getFilePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    targetExif = null;
                }
                if (targetExif != null) {
                    ExifCopier.copy(sourceExif, targetExif, saveInfo);
                }
            }
            IPhotoSaveListener saveListener = this.saveListener;
            if (saveListener != null) {
                saveListener.onPhotosSaved(this.results);
                this.saveListener = null;
            }
        } else {
            // Cancellation after the draw step also ends here and shows the save-failed toast.
            ToastUtil.showToast(this.context, Strings.save_failed);
        }
        finishTask();
    }
}
