/*
 * Draws a texture to the default framebuffer as a letterboxed quad. init must run on the GL thread
 * first to build the program, look up the handles and fill the fixed texture coordinates.
 * setImageSize and setViewportSize each rebuild the position buffer from whichever sizes are
 * known, and draw reads both buffers. Until one of the size setters has run, posVertices is not
 * built.
 */
package app.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one texture as a quad that fits the viewport while keeping the image's aspect ratio.
 */
public class TextureRenderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 a_position;\nattribute vec2 a_texcoord;\nvarying vec2 v_texcoord;\n"
                    + "void main() {\n  gl_Position = a_position;\n  v_texcoord = a_texcoord;\n}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\nuniform sampler2D tex_sampler;\nvarying vec2 v_texcoord;\n"
                    + "void main() {\n  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n}\n";
    /**
     * Pairs with the vertex order bottom-left, bottom-right, top-left, top-right. t is 1 at the
     * bottom and 0 at the top, so rows stored top-first come out upright.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private int program;
    private int texSamplerHandle;
    private int texCoordHandle;
    private int positionHandle;
    private FloatBuffer texVertices;
    private FloatBuffer posVertices;
    private int viewWidth;
    private int viewHeight;
    private int imageWidth;
    private int imageHeight;

    /** Builds the program; needs the GL context current. */
    public void init() {
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        texSamplerHandle = GLES20.glGetUniformLocation(program, "tex_sampler");
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_texcoord");
        positionHandle = GLES20.glGetAttribLocation(program, "a_position");
        texVertices = floatBuffer(TEX_COORDS);
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        computeOutputVertices();
    }

    public void setViewportSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        computeOutputVertices();
    }

    public void draw(int texture) {
        // Framebuffer 0 is the window surface, so drawing goes to screen even if an offscreen
        // target was bound before.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(program);
        GlUtil.checkGlError();
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        // With blending off, the texture's pixels, alpha included, replace what is on screen.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texVertices);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, posVertices);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(texSamplerHandle, 0);
        // Clears with whatever clear colour is current, which fills the letterbox bars.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Four vertices as a strip form the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Shrinks the quad on the longer axis so the image is letterboxed, not stretched. */
    private void computeOutputVertices() {
        float x0 = -1f, y0 = -1f, x1 = 1f, y1 = 1f;
        // If any size is still zero, the quad covers the whole viewport.
        if (viewWidth > 0 && viewHeight > 0 && imageWidth > 0 && imageHeight > 0) {
            float viewAspect = viewWidth / (float) viewHeight;
            float imageAspect = imageWidth / (float) imageHeight;
            // Example: a 1080x1920 view (0.5625) and a 4000x3000 image (1.333) give 2.37, so y
            // spans ±0.42 at full width. A 1000x2000 image gives 0.5 / 0.5625 = 0.889, so x spans
            // ±0.889.
            float relative = imageAspect / viewAspect;
            if (relative > 1f) {
                y0 = -1f / relative;
                y1 = 1f / relative;
            } else {
                x0 = -relative;
                x1 = relative;
            }
        }
        posVertices = floatBuffer(new float[]{x0, y0, x1, y0, x0, y1, x1, y1});
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float, in a direct buffer in native order, as client-side vertex arrays
        // need.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The position is reset to 0 so GL reads the array from its first value.
        buffer.put(values).position(0);
        return buffer;
    }
}
