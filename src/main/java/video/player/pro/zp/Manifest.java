/*
 * Holds one app-specific permission name as a constant for code.
 */
package video.player.pro.zp;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "video.player.pro.zp.permission.C2D_MESSAGE";
    }
}
