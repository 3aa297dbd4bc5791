/*
 * Shows an adjustable auto-fix effect over the current edit bitmap on an OpenGL ES 2 surface and
 * lets the user commit the result. The slider sets the effect's scale and asks for a redraw. Each
 * frame then uploads the effect's output bitmap into texture 1 and draws that texture. The
 * activity reference from onAttach supplies the source bitmap in initViews and receives the result
 * on confirm, so onAttach must run first, which the fragment lifecycle ensures. GL setup in
 * onSurfaceCreated (renderer init, texture names, source upload) must come before any onDrawFrame.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.pages.BaseEventFragment;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.gl.GlUtil;
import app.gl.TextureRenderer;
import listener.SeekBarListener;
import render.AutoFixRenderer;

/**
 * Applies the AUTOFIX effect to the edit bitmap and shows it on a GLSurfaceView. The effect is
 * rendered on the CPU by the {@link AutoFixRenderer} stand-in; the slider value sets its scale as
 * progress / 100.
 */
public class AutoFixFragment
        extends BaseEventFragment
        implements GLSurfaceView.Renderer,
        SeekBarListener,
        View.OnClickListener,
        View.OnTouchListener {

    /**
     * Set in onAttach; the cast there throws if the host is not a PhotoEditorActivity.
     */
    private PhotoEditorActivity activity;

    private GLSurfaceView glView;

    private TextureRenderer renderer;

    /**
     * Index 0 holds the uploaded source bitmap. Index 1 is the effect's output, and it is what
     * gets drawn.
     */
    private int[] textureIds = new int[2];

    /**
     * The activity's current bitmap, read once in initViews; its size becomes the renderer's image
     * size and its pixels fill texture 0.
     */
    private Bitmap bitmap;

    /**
     * Holds the source image and the current scale; its getBitmap result is both what each frame
     * draws and what confirm hands back.
     */
    private final AutoFixRenderer effect = new AutoFixRenderer();

    private CustomSeekBar seekBar;

    private TextView valueText;

    public AutoFixFragment() {
        renderer = new TextureRenderer();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragmentAutoFix;
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        // Consuming every touch on the root keeps taps from reaching views under this fragment.
        view.setOnTouchListener(this);
        bitmap = activity.getCurrentBitmap();
        effect.setImage(bitmap);

        glView = (GLSurfaceView) view.findViewById(ResourceIds2.glSurfaceView);

        glView.setEGLContextClientVersion(2);
        // Requests 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no stencil
        // buffer.
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        glView.setRenderer(this);
        glView.getHolder().setFormat(PixelFormat.RGBA_8888);

        // A frame is drawn only after requestRender, so a slider change is what triggers a new
        // upload of the effect output.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        seekBar = (CustomSeekBar) view.findViewById(ResourceIds2.strengthSeekBar);
        seekBar.setOnSeekBarChangeListener(this);

        valueText = (TextView) view.findViewById(ResourceIds2.strengthValueText);
        valueText.setText("0");

        view.findViewById(ResourceIds2.resetButton).setOnClickListener(this);
        view.findViewById(ResourceIds2.closeButton).setOnClickListener(this);
        view.findViewById(ResourceIds2.confirmButton).setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {

        valueText.setText(String.valueOf(progress));

        // Maps the 0-100 slider onto the effect scale: progress 35 gives 0.35, progress 100 gives
        // 1.0.
        effect.setScale(progress / 100f);

        glView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onClick(View clickedView) {

        int id = clickedView.getId();

        if (id == ResourceIds2.closeButton) {

            this.goBack();

        } else if (id == ResourceIds2.confirmButton) {

            // The same bitmap the preview last uploaded is handed to the activity before leaving,
            // so the committed image matches the preview.
            activity.applyBitmap(effect.getBitmap());
            this.goBack();

        } else if (id == ResourceIds2.resetButton) {

            // Only the slider position is reset here; the effect scale changes only through
            // onProgressChanged.
            seekBar.setProgress(0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        applyEffect();

        drawResult();
    }

    private void applyEffect() {

        // The stand-in's output at the bitmap's size is uploaded into texture 1.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[1]);
        // Linear minification is needed because the default filter expects mipmaps, which are
        // never generated, and without them the texture would be incomplete in GL ES.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, effect.getBitmap(), 0);
    }

    private void drawResult() {

        // Draws texture 1, the effect output; texture 0, holding the unmodified source, is not
        // drawn in this path.
        renderer.draw(textureIds[1]);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        if (renderer != null) {
            // Forwards the surface size on first creation and on every resize.
            renderer.setViewportSize(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        int color =
                activity.getResources().getColor(ColorIds.previewBackground);

        // Converts the 0-255 channels of the background color to the 0-1 floats GL expects; for
        // example, a red of 51 becomes 0.2. Alpha is forced to opaque.
        GLES20.glClearColor(
                Color.red(color) / 255f,
                Color.green(color) / 255f,
                Color.blue(color) / 255f,
                1f
        );

        // With depth testing off, draw order alone decides what ends up on screen.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        // Renderer GL resources can only be made once a context exists; this call and loadTexture
        // rerun whenever the surface is recreated.
        renderer.init();

        loadTexture();
    }

    private void loadTexture() {

        // Only texture 0 gets image data here. Texture 1 receives its contents from applyEffect.
        GLES20.glGenTextures(2, textureIds, 0);

        // The image size reaches the renderer here, before any draw, alongside the viewport size
        // from onSurfaceChanged.
        renderer.setImageSize(bitmap.getWidth(), bitmap.getHeight());

        GLES20.glBindTexture(
                GLES20.GL_TEXTURE_2D,
                textureIds[0]
        );

        GLUtils.texImage2D(
                GLES20.GL_TEXTURE_2D,
                0,
                bitmap,
                0
        );

        // Reports any GL error raised by the texture generation or upload above.
        GlUtil.checkGlError();
    }
}
