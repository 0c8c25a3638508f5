/*
 * Holds the player's state (seek positions, time, repeat mode, brightness, volume, full screen,
 * lock and last video) and keeps it between runs by Java serialization to a file named
 * player_setting.dat under the root prefix. save writes the whole object, and load reads a second
 * instance back and copies its fields into this one. Callers build it with a root, call load once
 * to restore earlier values, change fields through the setters, and call save to keep them. If
 * load returns false, the fields keep their Java defaults (0, false, null) or whatever was set
 * before.
 */
package video.player.pro.zp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PlayerSetting implements Serializable {

    private int position,lastPosition,time;
    private int currentRepeatMode,currentBrightness, currentVolume;
    private boolean fullScreen;
    private String lastVideo;
    /**
     * The root prefix is joined to the file name with no separator added, so "/data/app/" gives
     * "/data/app/player_setting.dat" but "/data/app" gives "/data/appplayer_setting.dat". It is
     * written to the file with the other fields, but load never copies it back.
     */
    String root;
    private boolean lock;



    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public String getLastVideo() {
        return lastVideo;
    }

    public void setLastVideo(String lastVideo) {
        this.lastVideo = lastVideo;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getCurrentRepeatMode() {
        return currentRepeatMode;
    }

    public void setCurrentRepeatMode(int currentRepeatMode) {
        this.currentRepeatMode = currentRepeatMode;
    }

    public boolean getFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public int getCurrentBrightness() {
        return currentBrightness;
    }

    public void setCurrentBrightness(int currentBrightness) {
        this.currentBrightness = currentBrightness;
    }

    public int getCurrentVolume() {
        return currentVolume;
    }

    public void setCurrentVolume(int currentVolume) {
        this.currentVolume = currentVolume;
    }


    /**
     * Only root is set here; every other field stays at its default until load or a setter changes
     * it.
     */
    public PlayerSetting(String root){
        this.root=root;
    }

    /**
     * An IOException is printed and swallowed, so the caller gets no sign that the write failed.
     */
    public void save() {
        File pFile = new File(root + "player_setting.dat");

        try (FileOutputStream fileOut = new FileOutputStream(pFile);
             ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(this);
        } catch (IOException i) {
            System.out.println(i);
        }

    }

    /**
     * Returns false when the file is absent or when any read or cast error occurs; in both cases
     * no field of this instance is changed.
     */
    public  Boolean load(){
        File pFile = new File(root + "player_setting.dat");
        if (pFile.exists()){
            PlayerSetting ps;
            try (FileInputStream fileIn = new FileInputStream(pFile);
                 ObjectInputStream in = new ObjectInputStream(fileIn)) {
                ps = (PlayerSetting) in.readObject();
            } catch (Exception e) {
                return false;
            }
            // Nine fields are copied one by one from the read copy, and root is not among them, so
            // this instance keeps the path it was built with.
            currentVolume = ps.getCurrentVolume();
            currentBrightness = ps.getCurrentBrightness();
            fullScreen = ps.getFullScreen();
            currentRepeatMode = ps.getCurrentRepeatMode();
            lastPosition = ps.getLastPosition();
            lastVideo = ps.getLastVideo();
            position = ps.getPosition();
            time = ps.getTime();
            lock = ps.isLock();
            return true;
        } else {
            return false;
        }
    }
}
