package com.sina.shiye.ui.views.animation;

/**
 * This evaluator can be used to perform type interpolation between float values.
 */
public class FloatEvaluator implements TypeEvaluator<Number> {

    /**
     * This function returns the calculated in-between value based on the delta
     * between the startValue and endValue and scaled by the fraction that the
     * animation has emitted so far.
     */
    public Float evaluate(float fraction, Number startValue, Number endValue) {
        float startFloat = startValue.floatValue();
        // Linear: 10 to 20 at fraction 0.25 gives 12.5; fractions outside 0..1 extrapolate beyond
        // the ends.
        return startFloat + fraction * (endValue.floatValue() - startFloat);
    }
    
}
