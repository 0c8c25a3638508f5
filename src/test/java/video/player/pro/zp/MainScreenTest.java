/*
 * Robolectric tests of the main screen's two tabs, driven through App. Before each test three real
 * clips are written: a.mp4 (160×90, 2 s) and b.mp4 (160×90, 1 s) in Movies, and the portrait c.mp4
 * (90×160, 1 s) in Clips. Each test then starts MainActivity and checks the folder list, the grid,
 * search, selection mode, private and public moves, deletion, properties, saving and unmounted
 * storage. The static helpers read rows by adapter position, so a row must be laid out on screen
 * before it is read.
 */
package video.player.pro.zp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set before each test and used to build the expected file paths.
     */
    File movies, clips;

    @Before
    public void clips() throws Exception {
        File storage = App.storage();
        movies = new File(storage, "Movies");
        clips = new File(storage, "Clips");
        // The sizes feed later checks: a fifth of 160×90 is 32×18, and a fifth of 90×160 is 18×32.
        App.clip(new File(movies, "a.mp4"), 160, 90, 48);
        App.clip(new File(movies, "b.mp4"), 160, 90, 24);
        App.clip(new File(clips, "c.mp4"), 90, 160, 24);
    }

    static String name(RecyclerView list, int row) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so these
        // helpers only work on visible rows.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.videoName)).getText().toString();
    }

    static View row(RecyclerView list, int row) {
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    static boolean visible(MainActivity activity, int item) {
        // Reads item visibility from the toolbar's menu, which changes with the screen's menu
        // mode.
        return menu(activity).findItem(item).isVisible();
    }

    static Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Presses the latest dialog's positive button, then idles so the resulting work runs.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    @Test
    public void theMainScreenAsksForStorageThenShowsItsBarAndTwoTabs() {
        // With MODE_ERRORED for WRITE_SETTINGS, the screen opens the manage-write-settings screen
        // checked below.
        Application application = RuntimeEnvironment.getApplication();
        // Writing system settings is not yet allowed.
        shadowOf(application.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), application.getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ArrayList<String> started = SettingsTest.startedActivities();
        assertTrue(started.toString(), started.contains("android.settings.action.MANAGE_WRITE_SETTINGS"));
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Refused for good, or cut short with no answer: not asked again at once.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        // Request code 112 answered first with -1 (PERMISSION_DENIED), then with empty arrays as
        // for an interrupted request.
        activity.onRequestPermissionsResult(112, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{-1});
        activity.onRequestPermissionsResult(112, new String[0], new int[0]);
        // The same request object means neither answer caused a new request.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        shadowOf(application).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // 0 is PERMISSION_GRANTED; once granted, the screen loads its lists.
        activity.onRequestPermissionsResult(112, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{0});
        App.idle();
        // The toolbar is the bar.
        assertEquals("Video Player", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        // Tab 0 starts with two rows, the closed folders Clips and Movies.
        assertEquals(2, App.tab(activity, 0).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.lastVideo).getVisibility());
    }

    @Test
    public void foldersAreListedAndOpened() {
        MainActivity activity = App.start().get();
        RecyclerView list = App.tab(activity, 0);
        // Folders are listed Clips before Movies.
        assertEquals(Arrays.asList("Clips", "Movies"), Arrays.asList(name(list, 0), name(list, 1)));
        // Tapping the Movies row opens it in place, giving four rows (Clips, Movies, b.mp4,
        // a.mp4); a second tap closes it back to two.
        row(list, 1).performClick();
        App.idle();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("b.mp4", name(list, 2));
        assertEquals("a.mp4", name(list, 3));
        row(list, 1).performClick();
        App.idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void thumbnailsAreMadeFromTheClips() {
        MainActivity activity = App.start().get();
        RecyclerView list = App.tab(activity, 0);
        row(list, 1).performClick();
        VideoAdapter adapter = (VideoAdapter) list.getAdapter();
        // Row 3 is a.mp4 after Movies opens; its thumbnail is made in the background, so the test
        // waits for it.
        App.until(() -> adapter.getCurrentVideoList().get(3).getThumbnail() != null);
        Video video = adapter.getCurrentVideoList().get(3);
        // The thumbnail path repeats the video's folder name under the data folder and appends
        // ".jpg" to the file name.
        assertEquals(App.root() + "Movies/a.mp4.jpg", video.getThumbnail());
        // 48 frames at 24 fps give 2000 ms.
        assertEquals(2000, video.getDuration());
        assertEquals(160f, video.getVideoWidth(), 0);
        // A fifth of the frame's size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(video.getThumbnail(), options);
        // A fifth of 160×90 is 32×18.
        assertEquals(32, options.outWidth);
        assertEquals(18, options.outHeight);
        // The grid makes the thumbnails of the videos it shows.
        App.tab(activity, 1);
        // Showing the grid binds c.mp4, which writes Clips/c.mp4.jpg; the reused options still
        // decode only bounds, and 90 / 5 = 18.
        File tall = new File(App.root() + "Clips/c.mp4.jpg");
        App.until(() -> tall.exists());
        BitmapFactory.decodeFile(tall.getPath(), options);
        assertEquals(18, options.outWidth);
    }

    @Test
    public void gridPlaysTheFirstVisibleVideoWhenScrollingStops() throws Exception {
        MainActivity activity = App.start().get();
        RecyclerView grid = App.tab(activity, 1);
        // The grid holds the three videos and no folder rows.
        assertEquals(3, grid.getAdapter().getItemCount());
        VideoAdapter.MyViewHolder holder = scrollStops(grid);
        // After scrolling stops, the first visible row swaps its image for the playing video view.
        assertEquals(View.VISIBLE, holder.videoView.getVisibility());
        assertEquals(View.GONE, holder.imageView.getVisibility());
    }

    /** Lets the grid's thumbnails settle, then a scroll starts and stops. The first video's row. */
    static VideoAdapter.MyViewHolder scrollStops(RecyclerView grid) throws Exception {
        VideoAdapter adapter = (VideoAdapter) grid.getAdapter();
        // Waits for every thumbnail so the rows settle first; row 0 then shows its image with the
        // video view still GONE.
        App.until(() -> adapter.originalList.stream().allMatch(video -> video.getThumbnail() != null));
        VideoAdapter.MyViewHolder holder = (VideoAdapter.MyViewHolder) grid.findViewHolderForAdapterPosition(0);
        assertEquals(View.GONE, holder.videoView.getVisibility());
        // setScrollState is private, so reflection sets DRAGGING then IDLE; the move to IDLE fires
        // the scroll listeners as when a real drag ends.
        Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(grid, RecyclerView.SCROLL_STATE_DRAGGING);
        state.invoke(grid, RecyclerView.SCROLL_STATE_IDLE);
        return holder;
    }

    @Test
    public void searchFiltersByNameAndAnEmptyQueryRestoresTheFolders() {
        MainActivity activity = App.start().get();
        RecyclerView list = App.tab(activity, 0);
        SearchView search = (SearchView) menu(activity).findItem(R.id.search).getActionView();
        // "B.MP" matches b.mp4, so the search ignores case and the result holds only matching
        // videos.
        search.setQuery("B.MP", false);
        App.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("b.mp4", name(list, 0));
        // An empty query goes back to the closed folder rows.
        search.setQuery("", false);
        App.idle();
        assertEquals(Arrays.asList("Clips", "Movies"), Arrays.asList(name(list, 0), name(list, 1)));
        // Results hold no folder rows: a video plays with all of them as its range.
        search.setQuery("MP4", false);
        // "MP4" matches all three clips; the tapped row 1 is a.mp4, and the extras carry its path
        // and the index span 0 to 2 of the results.
        App.idle();
        row(list, 1).performClick();
        Intent intent = App.started(activity);
        assertEquals(new File(movies, "a.mp4").getPath(), intent.getStringExtra("videoName"));
        assertEquals(0, intent.getIntExtra("firstVideo", -1));
        assertEquals(2, intent.getIntExtra("lastVideo", -1));
    }

    @Test
    public void aLongPressSelectsAFoldersVideosAndBackLeavesSelection() {
        MainActivity activity = App.start().get();
        RecyclerView list = App.tab(activity, 0);
        assertFalse(visible(activity, R.id.move_private));
        // A long press on Movies enters menu mode 1, which shows move_private and delete and hides
        // settings.
        row(list, 1).performLongClick();
        App.idle();
        assertEquals(1, activity.getMenuMode());
        assertTrue(visible(activity, R.id.move_private));
        assertTrue(visible(activity, R.id.delete));
        assertFalse(visible(activity, R.id.action_settings));
        VideoAdapter adapter = (VideoAdapter) list.getAdapter();
        // A tap toggles: the folder and its videos are unticked.
        row(list, 1).performClick();
        App.idle();
        assertFalse(adapter.getFolderList().get(1).isTick());
        row(list, 0).performClick();
        App.idle();
        assertTrue(adapter.getFolderList().get(0).isTick());
        // Back leaves selection mode: both the menu mode and the adapter's click mode return to 0,
        // ticks clear and the normal menu returns.
        activity.onBackPressed();
        App.idle();
        assertEquals(0, activity.getMenuMode());
        assertEquals(0, adapter.getClickMode());
        assertFalse(adapter.getFolderList().get(0).isTick());
        assertTrue(visible(activity, R.id.action_settings));
        assertFalse(visible(activity, R.id.move_private));
    }

    @Test
    public void selectedVideosBecomePrivateAndPublicAgain() throws Exception {
        // A later start, whose rescan sorts a new video in ahead of the others.
        App.start().pause().stop().destroy();
        // The first start above writes save.dat; a0.mp4 is added after it, so the second start's
        // rescan must find a fourth video.
        App.clip(new File(clips, "a0.mp4"), 160, 90, 24);
        MainActivity activity = App.start().get();
        RecyclerView list = App.tab(activity, 0);
        VideoAdapter adapter = (VideoAdapter) list.getAdapter();
        // Waits until the rescan adds a0 and b.mp4's thumbnail exists.
        App.until(() -> adapter.originalList.size() == 4 && new File(App.root() + "Movies/b.mp4.jpg").exists());
        // Opens Movies, then long-presses row 2, which is b.mp4, to select it.
        row(list, 1).performClick();
        App.idle();
        row(list, 2).performLongClick();
        App.idle();
        shadowOf(activity).clickMenuItem(R.id.move_private);
        App.idle();
        // Making b.mp4 private renames it in place to b.mp4.zpv and renames its thumbnail to
        // b.mp4.zpv.jpg; the row then shows the private button.
        assertFalse(new File(movies, "b.mp4").exists());
        assertTrue(new File(movies, "b.mp4.zpv").exists());
        assertTrue(new File(App.root() + "Movies/b.mp4.zpv.jpg").exists());
        assertEquals("b.mp4.zpv", name(list, 2));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.private_button).getVisibility());
        // The other videos keep their places in the saved list.
        ArrayList<String> saved = new ArrayList<>();
        // save.dat holds full paths, and the expected order puts a0 (found by the rescan) ahead of
        // c.mp4.
        for (Video video : adapter.load(App.root(), "save.dat")) {
            saved.add(video.getVideoName());
        }
        assertEquals(Arrays.asList(new File(clips, "a0.mp4").getPath(), new File(clips, "c.mp4").getPath(),
                new File(movies, "a.mp4").getPath(), new File(movies, "b.mp4.zpv").getPath()), saved);

        // Moving b.mp4.zpv out of private undoes both renames.
        row(list, 2).performLongClick();
        App.idle();
        shadowOf(activity).clickMenuItem(R.id.move_out_private);
        App.idle();
        assertTrue(new File(movies, "b.mp4").exists());
        assertFalse(new File(movies, "b.mp4.zpv").exists());
        assertTrue(new File(App.root() + "Movies/b.mp4.jpg").exists());
        assertEquals("b.mp4", name(list, 2));
    }

    @Test
    public void selectedVideosAreDeletedAfterConfirmation() {
        MainActivity activity = App.start().get();
        RecyclerView list = App.tab(activity, 0);
        row(list, 1).performClick();
        App.idle();
        // Row 3 is a.mp4 once Movies is open.
        row(list, 3).performLongClick();
        App.idle();
        shadowOf(activity).clickMenuItem(R.id.delete);
        // The first dialog is cancelled with its negative button, so a.mp4 must still exist; a
        // second delete is then confirmed.
        App.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(new File(movies, "a.mp4").exists());
        shadowOf(activity).clickMenuItem(R.id.delete);
        App.idle();
        confirm();
        assertFalse(new File(movies, "a.mp4").exists());
        assertTrue(new File(movies, "b.mp4").exists());
        // Three rows remain (Clips, Movies, b.mp4), and the saved list holds the two remaining
        // videos.
        assertEquals(3, list.getAdapter().getItemCount());
        ArrayList<Video> saved = ((VideoAdapter) list.getAdapter()).load(App.root(), "save.dat");
        assertEquals(2, saved.size());
    }

    static void popup(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the chosen item, as a user's pick would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        App.idle();
    }

    @Test
    public void theGridDeletesOneVideoFromItsLongPressMenu() {
        MainActivity activity = App.start().get();
        // Grid row 0 is c.mp4; performLongClick returns true when the listener consumes the press.
        RecyclerView grid = App.tab(activity, 1);
        // The long press is used up: no tap follows it.
        assertTrue(row(grid, 0).performLongClick());
        popup(R.id.delete);
        confirm();
        assertFalse(new File(clips, "c.mp4").exists());
        assertTrue(new File(movies, "a.mp4").exists());
        // Only c.mp4 is gone, so the grid drops to two rows.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void propertiesShowTheClipsStreams() {
        MainActivity activity = App.start().get();
        RecyclerView grid = App.tab(activity, 1);
        // Grid row 1 is a.mp4.
        row(grid, 1).performLongClick();
        popup(R.id.Properties);
        Intent intent = App.started(activity);
        assertEquals(Properties.class.getName(), intent.getComponent().getClassName());
        // The Properties screen is built from the captured intent.
        Properties properties = Robolectric.buildActivity(Properties.class, intent).setup().get();
        String text = ((TextView) properties.findViewById(R.id.path)).getText().toString();
        // The text opens with the path, a blank line and a size of "0 MB" for the tiny clip; the
        // video stream reads h264, 160 x 90, 24 fps, and jcodec writes no audio, so the audio
        // codec reads null.
        assertTrue(text, text.startsWith(new File(movies, "a.mp4").getPath() + "\n\n0 MB"));
        assertTrue(text, text.contains("Video Codec\nh264\n160 x 90\n24 fps"));
        assertTrue(text, text.contains("Audio Codec\nnull"));
    }

    @Test
    public void listsAreSavedWhenTheMainScreenCloses() {
        ActivityController<MainActivity> controller = App.start();
        RecyclerView list = App.tab(controller.get(), 0);
        row(list, 1).performClick();
        VideoAdapter adapter = (VideoAdapter) list.getAdapter();
        // Waits for both Movies thumbnails, then deletes save.dat so the file checked below is the
        // one written on close.
        App.until(() -> adapter.originalList.stream().filter(video -> video.getThumbnail() != null).count() == 2);
        new File(App.root() + "save.dat").delete();
        // Destroying the screen writes the three videos, with a.mp4's thumbnail at index 1.
        controller.pause().stop().destroy();
        App.idle();
        ArrayList<Video> saved = adapter.load(App.root(), "save.dat");
        assertEquals(3, saved.size());
        assertEquals(App.root() + "Movies/a.mp4.jpg", saved.get(1).getThumbnail());
        // The closed screen and its lists hear no more broadcasts.
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcastSync(new Intent("custom-message").putExtra("menuMode", 1));
        // A menu-mode broadcast and a "zzz" search, which would leave no rows, change nothing: the
        // mode stays 0 and the four rows (Clips, Movies, b.mp4, a.mp4) remain.
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcastSync(new Intent("search").putExtra("key", "zzz"));
        assertEquals(0, controller.get().getMenuMode());
        assertEquals(4, adapter.getItemCount());
    }

    @Test
    public void aVideoWithoutAFrameHoldsUpNoOtherThumbnail() throws Exception {
        // A text file named d.mp4 passes the extension check but yields no frame.
        Files.write(new File(clips, "d.mp4").toPath(), "not a video".getBytes());
        MainActivity activity = App.start().get();
        RecyclerView list = App.tab(activity, 0);
        // Opens Clips; the wait below shows that d.mp4's failed thumbnail does not stop c.mp4's.
        row(list, 0).performClick();
        VideoAdapter adapter = (VideoAdapter) list.getAdapter();
        // Rows: Clips, d, c, Movies.
        App.until(() -> adapter.getCurrentVideoList().get(2).getThumbnail() != null);
        assertEquals(App.root() + "Clips/c.mp4.jpg", adapter.getCurrentVideoList().get(2).getThumbnail());
    }

    @Test
    public void withoutMountedStorageTheListsStartEmpty() {
        // Storage is unmounted before the first start, so both tabs are empty.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity first = App.start().get();
        assertEquals(0, App.tab(first, 0).getAdapter().getItemCount());
        assertEquals(0, App.tab(first, 1).getAdapter().getItemCount());
        // The next start has a cache, and its rescan finds nothing.
        VideoAdapter adapter = (VideoAdapter) App.tab(App.start().get(), 0).getAdapter();
        // until returns after its bound even if syn never clears, so the assert after it is the
        // real check.
        App.until(() -> !adapter.syn);
        assertFalse(adapter.syn);
        // A grid made before any cache starts empty.
        new File(App.root() + "save.dat").delete();
        // After save.dat is deleted, a new adapter built on the stagger_item layout has no rows.
        assertEquals(0, new VideoAdapter(first, first, R.layout.stagger_item, null, 2, new StaggeredGridLayoutManager(2, 1)).getItemCount());
    }

    @Test
    public void videoAdapterRules() {
        MainActivity activity = App.start().get();
        VideoAdapter adapter = (VideoAdapter) App.tab(activity, 0).getAdapter();
        // checkFile goes by extension and ignores case: .MP4 and .zpv pass, .txt fails, and a file
        // named just "mp4" with no dot fails.
        assertTrue(VideoAdapter.checkFile(new File("/x/Clip.MP4")));
        assertTrue(VideoAdapter.checkFile(new File("/x/a.mp4.zpv")));
        assertFalse(VideoAdapter.checkFile(new File("/x/notes.txt")));
        assertFalse(VideoAdapter.checkFile(new File("/x/mp4")));
        // getFolderPath drops the last path segment.
        assertEquals("/x/Movies", adapter.getFolderPath("/x/Movies/a.mp4"));
        ArrayList<Video> videos = new ArrayList<>();
        for (String path : new String[]{"/x/B/1.mp4", "/x/A/2.mp4", "/x/B/3.mp4"}) {
            videos.add(new Video(path, 0));
        }
        // Three videos in two folders give one entry per folder, in first-seen order: /x/B, then
        // /x/A.
        ArrayList<Video> folders = adapter.listRawFolder(videos);
        assertEquals(2, folders.size());
        assertEquals("/x/B", folders.get(0).getVideoName());
        assertEquals("/x/A", folders.get(1).getVideoName());
        // /x/A's position is 1, which is both its index in the result and the index of its first
        // video, 2.mp4, in the input.
        assertEquals(1, folders.get(1).getPosition());
        // "zzz" matches nothing, and an empty filter brings back the two folder rows.
        adapter.filter("zzz");
        assertEquals(0, adapter.getItemCount());
        adapter.filter("");
        assertEquals(2, adapter.getItemCount());
    }
}
