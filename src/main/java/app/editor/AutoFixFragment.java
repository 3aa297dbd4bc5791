package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;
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

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.pages.BaseEventFragment;
import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.gl.GlUtil;
import app.gl.TextureRenderer;
import listener.SeekBarListener;

/**
 * Applies the media-effects AUTOFIX effect to the edit bitmap on a GLSurfaceView. The slider value
 * sets its scale as progress / 100.
 */
public class AutoFixFragment
        extends BaseEventFragment
        implements GLSurfaceView.Renderer,
        SeekBarListener,
        View.OnClickListener,
        View.OnTouchListener {

    private PhotoEditorActivity activity;

    private GLSurfaceView glView;

    private EffectContext effectContext;
    private TextureRenderer renderer;

    /**
     * Index 0 holds the uploaded source bitmap. Index 1 is the effect's output, and it is what
     * gets drawn and captured.
     */
    private int[] textureIds = new int[2];

    private Bitmap bitmap;

    private Effect effect;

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
        view.setOnTouchListener(this);
        bitmap = activity.getCurrentBitmap();

        glView = (GLSurfaceView) view.findViewById(ResourceIds2.glSurfaceView);

        // Media effects need an OpenGL ES 2.0 context.
        glView.setEGLContextClientVersion(2);
        // RGBA with 8 bits per channel, a 16-bit depth buffer and no stencil.
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        glView.setRenderer(this);
        glView.getHolder().setFormat(PixelFormat.RGBA_8888);

        // Frames are drawn only on requestRender, which slider changes trigger.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        seekBar = (CustomSeekBar) view.findViewById(ResourceIds2.strengthSeekBar);
        seekBar.setOnSeekBarChangeListener(this);

        valueText = (TextView) view.findViewById(ResourceIds2.strengthValueText);
        // Matches the scale of 0 set when the effect is first created.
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

        // The effect is created on the GL thread at the first frame. Slider moves before that are
        // dropped, and the label is not updated either.
        if (effect == null) return;

        valueText.setText(String.valueOf(progress));

        // Progress 50 gives a scale of 0.5.
        effect.setParameter("scale", progress / 100f);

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

            // Reading the output texture needs the GL context, which is current only on the
            // renderer thread.
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {

                    Bitmap result = captureBitmap(
                            textureIds[1],
                            bitmap.getWidth(),
                            bitmap.getHeight()
                    );

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.applyBitmap(result);
                            AutoFixFragment.this.goBack();
                        }
                    });
                }
            });

        } else if (id == ResourceIds2.resetButton) {

            seekBar.setProgress(0);
        }
    }

    /**
     * Attaches the texture to a temporary framebuffer and reads it back as RGBA. The buffer is
     * width * height * 4 bytes, so 1000x800 takes 3,200,000 bytes.
     */
    public Bitmap captureBitmap(int textureId, int width, int height) {

        int[] fbo = new int[1];

        GLES20.glGenFramebuffers(1, fbo, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);

        GLES20.glFramebufferTexture2D(
                GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D,
                textureId,
                0
        );

        ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);

        GLES20.glReadPixels(
                0,
                0,
                width,
                height,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE,
                buffer
        );

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bitmap.copyPixelsFromBuffer(buffer);

        // Rebinding the default framebuffer before deleting keeps later draws going to the
        // surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, fbo, 0);

        return bitmap;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        ensureEffect();

        applyEffect();

        drawResult();
    }

    private void applyEffect() {

        try {

            if (effect != null) {
                // The effect writes into texture 1 at the bitmap's size. If it fails, the error is
                // printed and the frame still draws whatever texture 1 holds.
                effect.apply(
                        textureIds[0],
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        textureIds[1]
                );
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void drawResult() {

        renderer.draw(textureIds[1]);
    }

    private void ensureEffect() {

        if (effect == null) {

            effect =
                    effectContext.getFactory()
                            .createEffect(EffectFactory.EFFECT_AUTOFIX);

            effect.setParameter("scale", 0f);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        if (renderer != null) {
            renderer.setViewportSize(width, height);
        }
    }

    /**
     * EffectContext binds to the GL context current at creation, so it is made here on the GL
     * thread.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        int color =
                activity.getResources().getColor(ColorIds.previewBackground);

        GLES20.glClearColor(
                Color.red(color) / 255f,
                Color.green(color) / 255f,
                Color.blue(color) / 255f,
                1f
        );

        // Only a flat textured quad is drawn, so depth testing is not needed.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        effectContext =
                EffectContext.createWithCurrentGlContext();

        renderer.init();

        loadTexture();
    }

    private void loadTexture() {

        // Only texture 0 gets image data here. Texture 1 receives its contents from effect.apply.
        GLES20.glGenTextures(2, textureIds, 0);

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

        GlUtil.checkGlError();
    }
}
