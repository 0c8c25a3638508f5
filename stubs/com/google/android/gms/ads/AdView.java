/*
 * Stand-in for the ad service's banner view, which is not served and is not rebuilt here: it
 * holds the three calls the main screen makes and shows no ad.
 */
package com.google.android.gms.ads;

public class AdView {

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
