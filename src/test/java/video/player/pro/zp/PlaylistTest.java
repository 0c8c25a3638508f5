/*
 * Robolectric tests of the playlist screens PlayList and SubList: creating, playing, renaming,
 * deleting playlists and removing videos from them. Playlists come either from the main screen's
 * selection menu or from the playlists helper, which writes them with PlayList.save under
 * App.root(). The saved helper reads the serialized list back from playlist.dat to check what was
 * stored, not only what the rows show. Rows are read from the tab1 RecyclerView of either screen,
 * and dialogs are answered through MainScreenTest's helpers.
 */
package video.player.pro.zp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    static ArrayList<VideoList> saved() throws Exception {
        // Reads the whole list of playlists at once; try-with-resources closes the file even when
        // reading fails.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(App.root() + "playlist.dat"))) {
            return (ArrayList<VideoList>) in.readObject();
        }
    }

    /** Saves playlists of the given video names, as earlier use of the app left them. */
    static void playlists(String[]... names) {
        ArrayList<VideoList> playlists = new ArrayList<>();
        for (String[] playlist : names) {
            VideoList videoList = new VideoList(playlist[0]);
            if (playlist.length > 1) {
                videoList.setList(new ArrayList<>());
                for (int i = 1; i < playlist.length; i++) {
                    videoList.getList().add(new Video(playlist[i], i - 1));
                }
            }
            playlists.add(videoList);
        }
        PlayList.save(playlists, App.root());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The intent may be null for screens that start from saved data alone; the idle lets
        // queued work such as loading the list finish before rows are read.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        App.idle();
        return activity;
    }

    static View row(Activity activity, int row) {
        // Both screens keep their list under R.id.tab1, so the same helpers serve PlayList and
        // SubList.
        return ((RecyclerView) activity.findViewById(R.id.tab1)).findViewHolderForAdapterPosition(row).itemView;
    }

    static String name(Activity activity, int row) {
        return ((TextView) row(activity, row).findViewById(R.id.playlist_name)).getText().toString();
    }

    static int rows(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.tab1)).getAdapter().getItemCount();
    }

    static void type(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.playlist_name)).setText(text);
        MainScreenTest.confirm();
    }

    @Test
    public void selectedVideosAreAddedToANewPlaylist() throws Exception {
        File storage = App.storage();
        App.clip(new File(storage, "Movies/a.mp4"), 160, 90, 24);
        App.clip(new File(storage, "Movies/b.mp4"), 160, 90, 24);
        MainActivity main = App.start().get();
        // A long press on Movies, the only folder, selects its videos for the add_playlist menu
        // item.
        App.tab(main, 0).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        App.idle();
        shadowOf(main).clickMenuItem(R.id.add_playlist);
        PlayList playList = open(PlayList.class, App.started(main));
        assertEquals(0, rows(playList));
        playList.findViewById(R.id.new_playlist).performClick();
        type("Fav");
        assertEquals("Fav", name(playList, 0));
        row(playList, 0).performClick();
        App.idle();
        assertEquals("Added to Fav", ShadowToast.getTextOfLatestToast());
        // Read back by the screen when it starts again.
        PlayList again = open(PlayList.class, new Intent(main, PlayList.class));
        assertEquals("Fav", name(again, 0));
        ArrayList<Video> videos = saved().get(0).getList();
        // Both videos are stored by their full storage paths, in folder order a then b.
        assertEquals(Arrays.asList(new File(storage, "Movies/a.mp4").getPath(), new File(storage, "Movies/b.mp4").getPath()),
                Arrays.asList(videos.get(0).getVideoName(), videos.get(1).getVideoName()));
    }

    @Test
    public void aPlaylistPlaysFromItsFirstVideo() {
        playlists(new String[]{"Fav", "/x/a.mp4", "/x/b.mp4"});
        PlayList playList = open(PlayList.class, null);
        row(playList, 0).performClick();
        Intent intent = App.started(playList);
        assertEquals(Player2.class.getName(), intent.getComponent().getClassName());
        assertEquals("/x/a.mp4", intent.getStringExtra("videoName"));
        // firstVideo and lastVideo are indexes into the playlist, 0 and 1 for two videos.
        assertEquals(0, intent.getIntExtra("firstVideo", -1));
        assertEquals(1, intent.getIntExtra("lastVideo", -1));
    }

    @Test
    public void anEmptyPlaylistSaysSoInsteadOfPlaying() {
        playlists(new String[]{"Empty"});
        PlayList playList = open(PlayList.class, null);
        row(playList, 0).performClick();
        assertNull(App.started(playList));
        // The toast text ends with a space, matched exactly.
        assertEquals("Empty is empty ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlaylistIsRenamedAndDeleted() throws Exception {
        playlists(new String[]{"Fav", "/x/a.mp4"}, new String[]{"Old"});
        PlayList playList = open(PlayList.class, null);
        // The long press is used up: no tap follows it.
        assertTrue(row(playList, 1).performLongClick());
        MainScreenTest.popup(R.id.rename);
        type("New");
        assertEquals("New", name(playList, 1));
        assertEquals("New", saved().get(1).getName());
        row(playList, 0).performLongClick();
        MainScreenTest.popup(R.id.delete);
        MainScreenTest.confirm();
        // Deleting Fav leaves New as the only row and the only saved playlist, at index 0.
        assertEquals(1, rows(playList));
        assertEquals(1, saved().size());
        assertEquals("New", saved().get(0).getName());
        // The row that moved up acts on its own playlist.
        row(playList, 0).performLongClick();
        MainScreenTest.popup(R.id.rename);
        type("Newer");
        assertEquals("Newer", saved().get(0).getName());
    }

    @Test
    public void aPlaylistsVideosPlayFromOneAndLoseOne() throws Exception {
        playlists(new String[]{"Fav", "/x/a.mp4", "/x/b.mp4"});
        PlayList playList = open(PlayList.class, null);
        row(playList, 0).performLongClick();
        MainScreenTest.popup(R.id.details);
        // Details opens SubList with the playlist's videos; rows show file names only.
        SubList subList = open(SubList.class, App.started(playList));
        assertEquals("b.mp4", name(subList, 1));
        row(subList, 1).performClick();
        Intent intent = App.started(subList);
        assertEquals("/x/b.mp4", intent.getStringExtra("videoName"));
        // Both position and lastVideo are 1 for the second of two videos.
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals(1, intent.getIntExtra("lastVideo", -1));
        assertTrue(row(subList, 0).performLongClick());
        MainScreenTest.popup(R.id.remove);
        MainScreenTest.confirm();
        // Removing row 0 leaves b alone, both on screen and in the saved file.
        assertEquals(1, rows(subList));
        assertEquals("/x/b.mp4", saved().get(0).getList().get(0).getVideoName());
    }
}
