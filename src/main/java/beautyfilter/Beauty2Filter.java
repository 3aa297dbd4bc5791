/*
 * Beauty filter stage with one integer shader parameter. The parameter is fixed at construction
 * and uploaded to the params uniform on init. The step-offset uniform follows the output size, and
 * intensity is sent as a float scaled down by 100. The same class serves two filter types, which
 * differ only in the name reported and the parameter given.
 */
package beautyfilter;

import android.content.Context;
import android.opengl.GLES20;

import filter.Filter;

import glutil.RawShaderReader;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

public class Beauty2Filter extends Filter {

	private int singleStepOffsetLocation;
	private int paramsLocation;
	private final int paramsValue;

	public Beauty2Filter(Context context, int paramsValue, int filterType) {
		super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", RawShaderReader.read(context,
				ResourceIds2.beauty2FragmentShader));
		this.paramsValue = paramsValue;
		this.filterType = filterType;
	}

	@Override
	public String getFilterName() {
		// Any type other than beauty2 reports Beauty3.
		if (filterType == ResourceIds.beauty2) {
			return "Beauty2";
		} else {
			return "Beauty3";
		}
	}

	@Override
	protected void onInit() {
		super.onInit();
		singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
		paramsLocation = GLES20.glGetUniformLocation(getProgram(), "params");
		// The params location must be looked up first, since setParamsValue writes to it.
		setParamsValue(paramsValue);
	}

	public void setParamsValue(int value) {
		setInteger(paramsLocation, value);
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
		// A step spans two pixels, e.g. a 1080 by 1920 output gives 2/1080 and 2/1920.
		setFloatVec2(singleStepOffsetLocation, new float[]{2.0f / w, 2.0f / h});
	}

	@Override
	public void setIntensity(int intensity) {
		super.setIntensity(intensity);
		// e.g. intensity 50 is sent as 0.5.
		setFloat(this.intensityLocation, intensity / 100f);
	}
}
