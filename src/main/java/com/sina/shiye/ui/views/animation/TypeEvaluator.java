package com.sina.shiye.ui.views.animation;

/**
 * Interface used to interpolate between two objects.
 * 
 * @param <T> The object type to interpolate.
 */
public interface TypeEvaluator<T> {

    /**
     * Interpolates between startValue and endValue by the given fraction.
     * 
     * @param fraction The fraction from the starting to the ending value.
     * @param startValue The starting value.
     * @param endValue The ending value.
     * @return The interpolated value.
     */
    public T evaluate(float fraction, T startValue, T endValue);
 
}
