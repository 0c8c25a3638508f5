/*
 * Bounce easing for x in [0,1], built from four parabolas 7.5625·(t−c)²+k that each reach 1 at
 * their outer boundary, since 7.5625 is 2.75 squared.
 */
package com.nightonke.blurlockview.Eases;

public class EaseOutBounce extends CubicBezier{
    @Override
    public float getOffset(float x) {
        float powTime = x;
        if ((powTime /= 1) < (1 / 2.75f)) {
            return 1 * (7.5625f * powTime * powTime) + 0;
        } else if (powTime < (2 / 2.75f)) {
            return 1 * (7.5625f * (powTime -= (1.5f / 2.75f)) * powTime + .75f) + 0;
        } else if (powTime < (2.5 / 2.75)) {
            return 1 * (7.5625f * (powTime -= (2.25f / 2.75f)) * powTime + .9375f) + 0;
        } else {
            // At x=1, t becomes 0.125/2.75, so the result is 0.015625+0.984375 = 1.
            return 1 * (7.5625f * (powTime -= (2.625f / 2.75f)) * powTime + .984375f) + 0;
        }
    }
}
