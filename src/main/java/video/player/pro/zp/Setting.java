/*
 * Holds app-wide options (lock, password, live view, body tracking) plus last-played details, and
 * keeps them in a file named setting.dat under the root prefix by Java serialization. save
 * replaces the file with the whole object. load reads a copy and moves selected fields into this
 * instance. position, lastPosition and lastVideo have getters but no setters here, so they change
 * only through load.
 */
package video.player.pro.zp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Setting implements Serializable{
    private int position,lastPosition,time;
    /**
     * The root prefix is joined to the file name with no separator, so it must end with one to
     * reach a file inside the folder.
     */
    String root;

    /**
     * password holds the digits stored by SetPassword and comes back through load.
     */
    private String lastVideo,password;
    private boolean lock, liveView,bodyTracking;

    public boolean isBodyTracking() {
        return bodyTracking;
    }

    public void setBodyTracking(boolean bodyTracking) {
        this.bodyTracking = bodyTracking;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isLiveView() {
        return liveView;
    }

    public void setLiveView(boolean liveView) {
        this.liveView = liveView;
    }

    public int getPosition() {
        return position;
    }



    public int getLastPosition() {
        return lastPosition;
    }



    public String getLastVideo() {
        return lastVideo;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public Setting(String root){
        this.root=root;
    }

    public void save() {
        File pFile = new File(root + "setting.dat");
        // Determines if the file exists.
        if (pFile.exists()){
            // The result of delete is not checked. If the write below then fails, the old file is
            // gone and the next load returns false.
            pFile.delete();
        }
        // Open the file for writing and write to it. Both streams close, also on an error.
        try (FileOutputStream fileOut = new FileOutputStream(pFile);
             ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(this);
        } catch (IOException i) {
            // If an error occurs, print it.
            System.out.println(i);
        }

    }


    /**
     * Returns false when the file is missing or cannot be read or cast; the fields stay as they
     * were.
     */
    public  Boolean load(){
        File pFile = new File(root + "setting.dat");
        if (pFile.exists()){
            Setting ps;
            try (FileInputStream fileIn = new FileInputStream(pFile);
                 ObjectInputStream in = new ObjectInputStream(fileIn)) {
                ps = (Setting) in.readObject();
            } catch (Exception e) {
                return false;
            }
            // root and time are not taken from the file, so this instance keeps its own values for
            // them.
            lastPosition = ps.getLastPosition();
            lastVideo = ps.getLastVideo();
            position = ps.getPosition();
            liveView = ps.isLiveView();
            lock = ps.isLock();
            password = ps.getPassword();
            bodyTracking=ps.isBodyTracking();
            return true;
        } else {
            return false;
        }
    }
}
