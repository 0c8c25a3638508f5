/*
 * Declares a single callback that hands an implementer a list position.
 */
package video.player.pro.zp;

public interface UpdateVideoList {
	public void update(int position);
}
