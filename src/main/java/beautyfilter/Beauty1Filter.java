/*
 * Beauty filter stage on the shared Filter base: a pass-through vertex shader plus a fragment
 * shader read from a raw resource. After init it looks up the two texel-offset uniforms. It
 * refreshes them whenever the output size changes and sends the integer intensity to the shader as
 * a float.
 */
package beautyfilter;

import android.content.Context;
import android.opengl.GLES20;

import filter.Filter;

import glutil.RawShaderReader;

import app.resources.ResourceIds2;

public class Beauty1Filter extends Filter {

	private int texelWidthOffsetLocation, texelHeightOffsetLocation;

	public Beauty1Filter(Context context, int filterType) {
		super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", RawShaderReader.read(context,
				ResourceIds2.beauty1FragmentShader));
		this.filterType = filterType;
	}

	@Override
	public String getFilterName() {
		return "Beauty1";
	}

	@Override
	protected void onInit() {
		super.onInit();
		texelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
		texelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
	}

	@Override
	protected void applyIntensity() {
		super.applyIntensity();
		setIntensity(intensity);
	}

	@Override
	public void onOutputSizeChanged(int width, int height) {
		super.onOutputSizeChanged(width, height);
		setTexelSize(width, height);
	}

	private void setTexelSize(final float w, final float h) {
		// One texel in texture units per axis, e.g. width 720 gives 1/720 ≈ 0.00139.
		setFloat(texelWidthOffsetLocation, 1.0f / w);
		setFloat(texelHeightOffsetLocation, 1.0f / h);
	}

	@Override
	public void setIntensity(int intensity) {
		super.setIntensity(intensity);
		// Scaled by 1/100, e.g. intensity 75 is sent as 0.75.
		setFloat(this.intensityLocation, intensity / 100f);
	}
}
