/*
 * Shows one playlist's videos in a vertical list: onCreate reads the serialized playlists and the
 * chosen index from the starting intent and hands both, with the app's data folder, to a
 * SubListAdapter.
 */
package video.player.pro.zp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The videos of playlist number "listPosition". A tap plays from a video, a long press removes one.
 */
public class SubList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_collection);
        Bundle extras = getIntent().getExtras();
        // The whole list of playlists travels in the extras, and listPosition below picks the one
        // to show.
        ArrayList<VideoList> playlist = (ArrayList<VideoList>) extras.getSerializable("playlist");
        // This folder path is the same one the tests build in App.root().
        String root = getApplicationInfo().dataDir + "/.ZP Video Player/";
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.tab1);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SubListAdapter(this, R.layout.playlist_item, playlist, root, extras.getInt("listPosition")));
    }
}
