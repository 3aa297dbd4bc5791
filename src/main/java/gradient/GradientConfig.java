/*
 * Holds one color or gradient entry: a type, a gradient type, an orientation and up to five
 * colors. Two entries are equal when every field matches.
 */
package gradient;

import java.util.Objects;

public class GradientConfig {
	private int type;
	private int gradientType;
	private int orientation;
	/**
	 * A color value of 0 means unset, so getColors skips it.
	 */
	private int color0;
	private int color1;
	private int color2;
	private int color3;
	private int color4;

	/**
	 * Builds a single-color entry; all other fields stay 0.
	 */
	public GradientConfig(int type, int color0) {
		this.type = type;
		this.color0 = color0;
	}

	public GradientConfig() {

	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setGradientType(int gradientType) {
		this.gradientType = gradientType;
	}

	public int getGradientType() {
		return gradientType;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setColor0(int color0) {
		this.color0= color0;
	}

	public int getColor0() {
		return color0;
	}

	public void setColor1(int color1) {
		this.color1= color1;
	}

	public int getColor1() {
		return color1;
	}

	public void setColor2(int color2) {
		this.color2= color2;
	}

	public void setColor3(int color3) {
		this.color3= color3;
	}

	public void setColor4(int color4) {
		this.color4= color4;
	}

	public int [] getColors(){
		// First counts the set colors to size the array, then fills it in slot order so gaps
		// collapse, e.g. color0 and color2 set gives {color0, color2}.
		int number = color0 != 0 ? 1 : 0;
		number = color1 != 0 ? ++number : number;
		number = color2 != 0 ? ++number : number;
		number = color3 != 0 ? ++number : number;
		number = color4 != 0 ? ++number : number;
		// All colors 0 gives an empty array.
		int [] colors = new int[number];
		int i = 0;
		if(color0 != 0) {
			colors[i] = color0;
			i++;
		}
		if(color1 != 0) {
			colors[i] = color1;
			i++;
		}
		if(color2 != 0) {
			colors[i] = color2;
			i++;
		}
		if(color3 != 0) {
			colors[i] = color3;
			i++;
		}
		if(color4 != 0) {
			// No increment is needed after the last slot.
			colors[i] = color4;
		}
		return colors;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		GradientConfig config = (GradientConfig) o;
		// Compares the same fields that hashCode uses, so equal entries also hash alike.
		return type == config.type && gradientType == config.gradientType && orientation == config.orientation && color0 == config.color0 && color1 == config.color1 && color2 == config.color2 && color3 == config.color3 && color4 == config.color4;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, gradientType, orientation, color0, color1, color2, color3, color4);
	}
}
