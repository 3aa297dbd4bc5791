/*
 * Beauty filter stage whose fragment shader takes four float parameters, packed into one vec4
 * params uniform on init. One class serves types beauty4 to beauty11, and any other type is named
 * Beauty12. The instances differ only in these four values and the reported name. The step offset
 * follows the output size at two pixels per step, and intensity is sent scaled down by 100.
 */
package beautyfilter;

import android.content.Context;
import android.opengl.GLES20;

import filter.Filter;

import glutil.RawShaderReader;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

/**
 * 开放4个参数
 */
public class BeautyMultiParamFilter extends Filter {

	private final float firstParam;
	private final float secondParam;
	private final float thirdParam;
	private final float fourthParam;
	protected int paramsLocation;
	private int singleStepOffsetLocation;

	public BeautyMultiParamFilter(Context context, float first, float second, float third, float fourth, int filterType) {
		super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", RawShaderReader.read(context,
				ResourceIds2.beautyMultiParamFragmentShader));
		firstParam = first;
		secondParam = second;
		thirdParam = third;
		fourthParam = fourth;
		this.filterType = filterType;
	}

	@Override
	public String getFilterName() {
		if (filterType == ResourceIds.beauty4) {
			return "Beauty4";
		} else if (filterType == ResourceIds.beauty5) {
			return "Beauty5";
		} else if (filterType == ResourceIds.beauty6) {
			return "Beauty6";
		} else if (filterType == ResourceIds.beauty7) {
			return "Beauty7";
		} else if (filterType == ResourceIds.beauty8) {
			return "Beauty8";
		} else if (filterType == ResourceIds.beauty9) {
			return "Beauty9";
		} else if (filterType == ResourceIds.beauty10) {
			return "Beauty10";
		} else if (filterType == ResourceIds.beauty11) {
			return "Beauty11";
		}
		// Fallback for every type not matched above, including unknown values.
		return "Beauty12";
	}

	@Override
	protected void onInit() {
		super.onInit();
		singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
		paramsLocation = GLES20.glGetUniformLocation(getProgram(), "params");
		// The four values fill the vec4's x, y, z and w components in that order.
		setFloatVec4(paramsLocation, new float[]{firstParam, secondParam, thirdParam, fourthParam});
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
		// e.g. width 720 gives 2/720 ≈ 0.00278 per horizontal step.
		setFloatVec2(singleStepOffsetLocation, new float[]{2.0f / w, 2.0f / h});
	}

	@Override
	public void setIntensity(int intensity) {
		super.setIntensity(intensity);
		// e.g. intensity 40 is sent as 0.4.
		setFloat(this.intensityLocation, intensity / 100f);
	}
}
