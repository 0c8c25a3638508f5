/*
 * Shows the playlists from one serialized file in the app's data folder, reading them again every
 * time the screen resumes. The list object is shared with the adapter, so changes only need
 * notifyDataSetChanged. New playlists are added from a dialog and the whole list is written back
 * at once through save, which other screens can call with the same root.
 */
package video.player.pro.zp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Every playlist. Started with "selectedList", a tap on a playlist adds those videos to it;
 * otherwise a tap plays it.
 */
public class PlayList extends AppCompatActivity {
    /**
     * One instance for the screen's life; the adapter holds it, so it is refilled in place, never
     * replaced.
     */
    private ArrayList<VideoList> playlist = new ArrayList<>();
    private VideoListAdapter videoListAdapter;
    private String root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist);
        // Same folder Player2 falls back to when given no root.
        root = getApplicationInfo().dataDir + "/.ZP Video Player/";
        // Null when the screen is opened without selected videos.
        ArrayList<Video> selectedList = (ArrayList<Video>) getIntent().getSerializableExtra("selectedList");
        if (selectedList == null) {
            // The two adapters differ only in the fifth argument and in whether selectedList is
            // passed.
            videoListAdapter = new VideoListAdapter(this, R.layout.playlist_item, playlist, 0, 0, root);
        } else {
            videoListAdapter = new VideoListAdapter(this, R.layout.playlist_item, playlist, 0, 1, root, selectedList);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.tab1);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(videoListAdapter);

        findViewById(R.id.new_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View dialogView = getLayoutInflater().inflate(R.layout.rename_playlist, null);
                final EditText text = (EditText) dialogView.findViewById(R.id.playlist_name);
                ((TextView) dialogView.findViewById(R.id.old_playlist)).setText(R.string.new_playlist);
                new AlertDialog.Builder(PlayList.this)
                        .setView(dialogView)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Any text is taken as the name, empty or duplicate included.
                                playlist.add(new VideoList(text.getText().toString()));
                                // Written before the refresh so the file matches the list on
                                // screen.
                                save(playlist, root);
                                videoListAdapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });
    }

    /**
     * Read again each time the screen is shown, as SubList may have changed the playlists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so rereading the file does not add each playlist twice.
        playlist.clear();
        File file = new File(root + "playlist.dat");
        // With no file the list stays empty.
        if (file.exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                playlist.addAll((ArrayList<VideoList>) in.readObject());
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        videoListAdapter.notifyDataSetChanged();
    }

    /**
     * Writes all playlists to root + "playlist.dat" with Java serialization.
     */
    public static void save(ArrayList<VideoList> playlist, String root) {
        File folder = new File(root);
        if (!folder.exists()) {
            // mkdir makes only the last level; the data directory above it already exists.
            folder.mkdir();
        }
        try {
            // Replaces the whole file each time with the full list.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(root + "playlist.dat"));
            out.writeObject(playlist);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
