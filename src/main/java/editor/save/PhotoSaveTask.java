/*
 * Renders each MultiFitPhoto onto a square canvas of the export size: background, photo with
 * optional shadow and border, then frame. Each canvas is saved through FileSystemOutput or
 * MediaStoreOutput, and the paths written go into results. Progress and completion are posted to
 * the main thread, and the saved-paths listener is called on the running thread. Glide loads
 * block, so run must not be called on the main thread.
 */
package editor.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Environment;

import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.entity.MultiFitPhoto;
import com.prisario.photoeditor.manager.IPhotoSaveListener;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import common.AppContext;
import app.util.MainHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;

import task.TaskQueue;

import app.file.BlurUtils;
import app.file.SettingsPrefs;
import app.frame.FrameUtils;

public class PhotoSaveTask extends SaveTask {
    private List photos;
    private MultiFitConfigure config;
    private String outputDir;
    private Context context;

    public PhotoSaveTask(List list, String outputDir, MultiFitConfigure multiFitConfigure) {
        this.photos = list;
        this.outputDir = outputDir;
        this.config = multiFitConfigure;
        this.context = AppContext.getInstance().getContext();
    }

    /**
     * The runnable reads the listener when it runs; posts run in order, so progress from
     * finishSave arrives before onComplete clears the listener.
     */
    private void publishProgress(final int progress) {
        this.progress = progress;
        if (this.listener != null) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    PhotoSaveTask.this.listener.onProgress(progress);
                }
            });
        }
    }

    private void finishSave() {
        publishProgress(100);
        if (this.listener != null) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    PhotoSaveTask.this.listener.onComplete();
                    PhotoSaveTask.this.listener = null;
                }
            });
        }
    }

    @Override
    public void run() {
        // When storage isn't mounted, or on cancellation, run returns early, so neither
        // TaskQueue.complete nor onPhotosSaved is called.
        String state = Environment.getExternalStorageState();
        if (!state.equals("mounted")) {
            finishSave();
            return;
        }
        publishProgress(0);
        int outputSize = SettingsPrefs.getInstance().getExportSize();
        Object background = null;
        Bitmap bitmap = null;
        for (int i = 0; i < this.photos.size(); i++) {
            if (this.cancelToken.isCancelled()) {
                finishSave();
                return;
            }
            MultiFitPhoto multiFitPhoto = (MultiFitPhoto) this.photos.get(i);
            String format = ImageFormats.getFormat(multiFitPhoto.getPhoto().getPath());
            Bitmap output = Bitmap.createBitmap(outputSize, outputSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            // Unless the format is ImageFormats.formats[2], the canvas is filled opaque white (-1)
            // first.
            if (!format.equals(ImageFormats.formats[2])) {
                canvas.drawColor(-1);
            }
            if (this.config.isSameBg()) {
                background = this.config.getBgObject();
            } else {
                try {
                    // A blur of the photo loaded at 560x560, with radius blurProgress times 25, so
                    // 2 gives 50.
                    background = BlurUtils.blur(Glide.with(this.context).asBitmap().override(560, 560)
                            .load(multiFitPhoto.getRealPath()).submit().get(), this.config.getBlurProgress() * 25);
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A null background, such as a failed blur, skips the whole photo, including its save
            // and its progress update; a background of any other type draws nothing but still
            // proceeds.
            if (background != null) {
                if (background instanceof Integer) {
                    canvas.drawColor(((Integer) background).intValue());
                } else if (background instanceof Drawable) {
                    Drawable drawable = (Drawable) background;
                    drawable.setBounds(0, 0, outputSize, outputSize);
                    drawable.draw(canvas);
                } else if (background instanceof Shader) {
                    Paint paint = new Paint(1);
                    paint.setShader((Shader) background);
                    float size = (float) outputSize;
                    canvas.drawRect(0.0f, 0.0f, size, size, paint);
                } else if (background instanceof Bitmap) {
                    Bitmap bitmap2 = (Bitmap) background;
                    canvas.drawBitmap(bitmap2, this.config.getOutBgMatrix(bitmap2, outputSize, outputSize), null);
                }
                try {
                    bitmap = Glide.with(this.context).asBitmap().load(multiFitPhoto.getRealPath())
                            .override(outputSize / 2, 1).transform(multiFitPhoto.getTransformation()).submit().get();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
                // A failed photo load also skips saving this photo.
                if (bitmap != null) {
                    Matrix outBitmapMatrix = this.config.getOutBitmapMatrix(bitmap, outputSize, outputSize);
                    RectF rectF = new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight());
                    // The mapped rect is the photo's bounds on the canvas, used for the shadow and
                    // the border.
                    outBitmapMatrix.mapRect(rectF);
                    if (this.config.getShadowSize() > 0 && this.config.getShadowOpacity() > 0) {
                        Paint paint2 = new Paint(1);
                        // Opacity 0 to 100 becomes alpha, e.g. 50 gives 127; the SOLID blur draws
                        // the rect plus a halo of shadowSize.
                        paint2.setColor(ColorUtils.setAlphaComponent(this.config.getShadowColor(), (int) ((((float) this.config.getShadowOpacity()) / 100.0f) * 255.0f)));
                        paint2.setMaskFilter(new BlurMaskFilter((float) this.config.getShadowSize(), BlurMaskFilter.Blur.SOLID));
                        canvas.drawRect(rectF, paint2);
                    }
                    canvas.drawBitmap(bitmap, outBitmapMatrix, null);
                    int borderWidthRatio = this.config.getBorderWidthRatio();
                    if (borderWidthRatio > 0) {
                        // A 1080 canvas with ratio 50 gives 1080/20*50/100 = 27; the inset of 13.5
                        // keeps the stroke inside the photo bounds.
                        int borderWidth = (int) (((((float) outputSize) / 20.0f) * ((float) borderWidthRatio)) / 100.0f);
                        float halfBorderWidth = ((float) borderWidth) / 2.0f;
                        rectF.inset(halfBorderWidth, halfBorderWidth);
                        Paint paint3 = new Paint(1);
                        paint3.setStyle(Paint.Style.STROKE);
                        paint3.setColor(this.config.getBorderColor());
                        paint3.setStrokeWidth((float) borderWidth);
                        canvas.drawRect(rectF, paint3);
                    }
                    if (this.config.getFrame() != null) {
                        if (this.config.getFrame().getColor() != 0) {
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setShape(0);
                            // A colour frame is a rectangle stroke of outputSize/16, 67 on a 1080
                            // canvas.
                            gradientDrawable.setStroke(outputSize / 16, this.config.getFrame().getColor());
                            gradientDrawable.setBounds(0, 0, outputSize, outputSize);
                            gradientDrawable.draw(canvas);
                        } else {
                            Drawable frameDrawable = FrameUtils.loadFrameDrawable(this.context, this.config.getFrame());
                            int[] frameSize = FrameUtils.getFrameSize(this.context, this.config.getFrame());
                            float size = (float) outputSize;
                            // The first ratio is always 1, so a frame taller than wide picks its
                            // height. For 800x1000 on 1080: scale 1000/1080, bounds 1000, and a
                            // canvas scaled by 1.08 stretches it to 1080.
                            float scale = (size / size > (float) frameSize[0] / frameSize[1] ? (float) frameSize[1] : frameSize[0]) / size;
                            int scaledSize = (int) ((size * scale) + 0.5f);
                            frameDrawable.setBounds(0, 0, scaledSize, scaledSize);
                            canvas.save();
                            float inverse = 1.0f / scale;
                            canvas.scale(inverse, inverse);
                            frameDrawable.draw(canvas);
                            canvas.restore();
                        }
                    }
                    // The loop index is the name suffix, so photos in one run get distinct names.
                    PhotoSaveInfo createSaveInfo = MediaSaveHelper.createSaveInfo(this.context, output, this.outputDir, format, String.valueOf(i));
                    // Below R, or with legacy or all-files storage, files are written directly;
                    // otherwise through a MediaStore row.
                    PhotoOutputTarget mediaStoreOutput = (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || MediaSaveHelper.isLegacyStorage()) ? new FileSystemOutput(createSaveInfo) : new MediaStoreOutput(createSaveInfo);
                    OutputStream outputStream = null;
                    boolean saved = false;
                    try {
                        outputStream = mediaStoreOutput.open();
                        if (outputStream != null) {
                            // Quality 100; JPEG for the first two formats, PNG for all others. A
                            // null stream leaves saved false.
                            saved = output.compress((format.equals(ImageFormats.formats[0]) || format.equals(ImageFormats.formats[1])) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, outputStream);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Closes the stream and either publishes or discards the output
                        mediaStoreOutput.commit(outputStream, saved);
                    }
                    if (saved) {
                        this.results.add(createSaveInfo.getFilePath());
                    }
                    // After the second of three photos: 2*100/3 = 66.
                    publishProgress((int) ((((float) (i + 1)) * 100.0f) / ((float) this.photos.size())));
                    // Cleared so that a failed load for the next photo can't reuse this photo's
                    // background or bitmap.
                    background = null;
                    bitmap = null;
                }
            }
        }
        TaskQueue.getInstance().complete();
        // Called with the collected paths on this thread, not posted, then cleared so it fires
        // once.
        IPhotoSaveListener iPhotoSaveListener = this.saveListener;
        if (iPhotoSaveListener != null) {
            iPhotoSaveListener.onPhotosSaved(this.results);
            this.saveListener = null;
        }
        finishSave();
    }
}
