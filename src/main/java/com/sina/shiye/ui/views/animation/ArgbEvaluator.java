package com.sina.shiye.ui.views.animation;

/**
 * This evaluator can be used to perform type interpolation between integer
 * values that represent ARGB colors.
 */
public class ArgbEvaluator implements TypeEvaluator {

	/**
	 * This function returns the calculated in-between value for a color
	 * interpolation between two values. This allows interpolation between color
	 * values without needing to special-case the animation and without
	 * promoting it to be a Color object.
	 * 
	 * @param fraction
	 *            The fraction from the starting to the ending values
	 * @param startValue
	 *            The start value; should be of type int or Integer
	 * @param endValue
	 *            The end value; should be of type int or Integer
	 * @return A value that is calculated to be the linearly interpolated result,
	 *         derived by separating the start and end values into A, R, G, and B
	 *         components and interpolating on each of those components
	 *         separately.
	 */
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		// Non-Integer values throw ClassCastException, and null throws NullPointerException.
		int startInt = (Integer) startValue;
		// Alpha is masked like the other channels, so it runs 0 to 255; 0xFF000000 gives 255.
		int startA = (startInt >> 24) & 0xff;
		int startR = (startInt >> 16) & 0xff;
		int startG = (startInt >> 8) & 0xff;
		int startB = startInt & 0xff;

		int endInt = (Integer) endValue;
		int endA = (endInt >> 24) & 0xff;
		int endR = (endInt >> 16) & 0xff;
		int endG = (endInt >> 8) & 0xff;
		int endB = endInt & 0xff;

		// Each channel is start plus the truncated fraction of the difference; red 0x00 to 0xFF at
		// 0.5 gives 0 + (int) 127.5 = 127. The << 24 keeps only alpha's low byte.
		return (int) ((startA + (int) (fraction * (endA - startA))) << 24)
				| (int) ((startR + (int) (fraction * (endR - startR))) << 16)
				| (int) ((startG + (int) (fraction * (endG - startG))) << 8)
				| (int) ((startB + (int) (fraction * (endB - startB))));
	}
}
