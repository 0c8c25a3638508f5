package video.player.pro.zp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A playlist: a name and its videos. A new playlist holds no list until videos are added.
 */
public class VideoList implements Serializable {
    private String name;
    private ArrayList<Video> list;

    public VideoList(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Video> getList() {
        return list;
    }

    public void setList(ArrayList<Video> list) {
        this.list = list;
    }
}
