package com.nightonke.blurlockview.Eases;

import android.animation.TimeInterpolator;

/**
 * Base of the easing curves. getOffset maps the elapsed share of an animation, 0..1, to the share
 * of the way covered, so a curve serves as an animator's interpolator.
 */
public abstract class CubicBezier implements TimeInterpolator {

    public abstract float getOffset(float x);

    @Override
    public float getInterpolation(float input) {
        return getOffset(input);
    }
}
