/*
 * Callback type: implementers receive one string result through serviceListener.
 */
package video.player.pro.zp;

public interface OnserviceListener {
    void serviceListener(String result);
}
