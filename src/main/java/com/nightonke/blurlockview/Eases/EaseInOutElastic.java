/*
 * Elastic in-out easing of progress x from 0 to 1: it oscillates, passes 0.5 at x=0.5 and ends
 * exactly at 1.
 */
package com.nightonke.blurlockview.Eases;

public class EaseInOutElastic extends CubicBezier{
    @Override
    public float getOffset(float x) {
        float powTime = x;

        float amplitude = 1;
        float period = 0.45f;

        if (powTime == 0) return 0;
        if ((powTime = powTime / 0.5f) == 2) return 1;
        float sublimeConstant;
        // In
        if (powTime < 1) {
            // With amplitude 1, asin(1) is π/2, so the phase shift is period/4; at x=0.5 the Out
            // branch gives sin(-π/2)·0.5+1 = 0.5.
            sublimeConstant = (float) (period / (Math.PI * 2) * Math.asin(1 / amplitude));
            return 1 * (float)  Math.pow(2, 10 * (powTime -= 1)) * (float) Math.sin((powTime * 1 - sublimeConstant) * (Math.PI * 2) / period) * -0.5f + 0;
        }
        // Out
        sublimeConstant = (float) (period / (Math.PI * 2) * Math.asin(1 / amplitude));
        return 1 * (float)  Math.pow(2, -10 * (powTime -= 1)) * (float) Math.sin((powTime * 1 - sublimeConstant) * (Math.PI * 2) / period) * 0.5f + 1 + 0;
    }
}
