/*
 * Robolectric tests that drive the video player activity Player2 from the main screen's folder
 * list through playback, resuming, pop-up and bubble services, scaling and touch gestures. Before
 * each test three generated clips are placed on the app's storage. A test opens the main screen
 * and clicks a folder row and then a video row to get the player's start intent. It launches
 * Player2 with that intent through play, which also fires the surface callbacks and idles so
 * playback is under way. Then it checks the shadow media player's data source and position, or the
 * views' scale and visibility.
 */
package video.player.pro.zp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The clips made before each test: a and b are in the same Movies folder and c is alone in
     * Clips; c is the only portrait one, 90 by 160 against 160 by 90.
     */
    File a, b, c;

    /**
     * Rebuilt before every test, so each test finds the same folders and files whatever an earlier
     * test did.
     */
    @Before
    public void clips() throws Exception {
        File storage = App.storage();
        a = App.clip(new File(storage, "Movies/a.mp4"), 160, 90, 48);
        b = App.clip(new File(storage, "Movies/b.mp4"), 160, 90, 24);
        c = App.clip(new File(storage, "Clips/c.mp4"), 90, 160, 24);
    }

    /** Starts the player the way the intent asks and shows its surface. */
    static ActivityController<Player2> play(Intent intent) {
        // setup() takes the activity through create, start and resume, but the video surface still
        // has to be created by show.
        ActivityController<Player2> controller = Robolectric.buildActivity(Player2.class, intent).setup();
        show(controller.get());
        return controller;
    }

    /**
     * Robolectric's fake SurfaceHolder does not call its callbacks by itself, so each callback the
     * player registered is fired here by hand, as a device would fire it once the surface exists.
     */
    static void show(Player2 player) {
        // Playback time follows the test's clock: frames don't move it on.
        ShadowChoreographer.setPaused(true);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.mediaPlayer)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Prepared, then the seek to the resume point is done.
        App.idle();
        // Each idle runs only what is queued at that moment; the seek is queued by the first, so a
        // single idle would leave the position at the start.
        App.idle();
    }

    /**
     * Fails the test when the player is not playing, so a returned source always belongs to
     * running playback.
     */
    static String playing(Player2 player) {
        assertTrue(player.mediaPlayer.isPlaying());
        // The shadow records the source it was given, which is compared against source(file) built
        // the same way.
        return shadowOf(player.mediaPlayer).getDataSource().toString();
    }

    static String source(File file) {
        // Builds the DataSource the shadow would hold for this path, so assertEquals compares like
        // with like rather than a path with a DataSource string.
        return DataSource.toDataSource(file.getPath()).toString();
    }

    /**
     * Clicks a folder row, idles so the list is rebuilt with that folder's videos, then clicks a
     * row of the rebuilt list and returns the intent the main activity started. With no folder
     * open the rows are Clips, Movies; (1, 3) opens Movies to give Clips, Movies, b, a and picks
     * a; (1, 2) picks b; (0, 1) opens Clips and picks c.
     */
    static Intent fromFolderList(MainActivity activity, int folder, int video) {
        RecyclerView list = App.tab(activity, 0);
        list.findViewHolderForAdapterPosition(folder).itemView.performClick();
        App.idle();
        list.findViewHolderForAdapterPosition(video).itemView.performClick();
        return App.started(activity);
    }

    static void touch(View view, int action) {
        // Aims at the view's centre, away from the edge and lower-half areas that the swipe test
        // uses.
        touch(view, action, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with no modifier keys; every call makes a fresh
        // event.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Longer than a double tap's 300 ms, which the player reads from the wall clock. */
    static void pause() {
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            // Wrapped unchecked so the tests that call pause need no throws clause.
            throw new RuntimeException(e);
        }
    }

    static void seek(Player2 player, int position) {
        // seekTo on the real player goes through the shadow, which completes the seek on the
        // looper; idling makes getCurrentPosition report the new place.
        player.mediaPlayer.seekTo(position);
        App.idle();
    }

    @Test
    public void aVideoFromTheFolderListPlaysAndStepsInsideItsFolder() {
        MainActivity activity = App.start().get();
        // Rows: Clips, c, Movies, b, a.
        App.tab(activity, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        // With Clips opened first, Movies moves to row 2 and its first video b to row 3.
        Player2 player = play(fromFolderList(activity, 2, 3)).get();
        assertEquals(source(b), playing(player));
        // Back on the folder's first video keeps b, Next goes on to a, Next on the last keeps a,
        // and Back returns to b; c in the other folder is never reached.
        player.findViewById(R.id.backButton).performClick();
        App.idle();
        assertEquals(source(b), playing(player));
        player.findViewById(R.id.nextButton).performClick();
        App.idle();
        assertEquals(source(a), playing(player));
        // The seek bar takes the length of the video stepped to.
        assertEquals(2, ((SeekBar) player.findViewById(R.id.seekBar)).getMax());
        player.findViewById(R.id.nextButton).performClick();
        App.idle();
        assertEquals(source(a), playing(player));
        player.findViewById(R.id.backButton).performClick();
        App.idle();
        assertEquals(source(b), playing(player));
    }

    @Test
    public void theSeekBarCountsSecondsAndFollowsPlayback() {
        MainActivity activity = App.start().get();
        Player2 player = play(fromFolderList(activity, 1, 3)).get();
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        assertEquals(2, seekBar.getMax());
        // The clock is advanced 1.1 s, so the bar and the start-time label read one whole second.
        App.idleFor(1100);
        assertEquals(1, seekBar.getProgress());
        assertEquals("1", ((TextView) player.findViewById(R.id.startTime)).getText().toString());
        // Called with fromUser true as a drag would be, progress 0 seeks back to the start,
        // checked within 100 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 0, true);
        App.idle();
        assertTrue(player.mediaPlayer.getCurrentPosition() < 100);
    }

    @Test
    public void playbackGoesOnWhenThePlayerComesBack() {
        ActivityController<Player2> controller = play(fromFolderList(App.start().get(), 1, 3));
        seek(controller.get(), 1000);
        // A full leave-and-return cycle; the surface is created again by show, and the same video
        // must come back at its old place within 100 ms.
        controller.pause().stop().start().resume();
        show(controller.get());
        assertEquals(source(a), playing(controller.get()));
        assertEquals(1000, controller.get().mediaPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void theShortcutResumesTheLastVideoWhereItStopped() {
        ActivityController<MainActivity> main = App.start();
        ActivityController<Player2> controller = play(fromFolderList(main.get(), 1, 3));
        seek(controller.get(), 1500);
        // Main is paused before the player is destroyed and resumed after, so its resume runs once
        // the player has gone and can show the last-video shortcut.
        main.pause();
        controller.pause().stop().destroy();
        main.resume();
        View shortcut = main.get().findViewById(R.id.lastVideo);
        assertEquals(View.VISIBLE, shortcut.getVisibility());
        shortcut.performClick();
        Player2 player = play(App.started(main.get())).get();
        assertEquals(source(a), playing(player));
        assertEquals(1500, player.mediaPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void thePopUpPlayerGoesOnAndReopensThePlayer() {
        MainActivity activity = App.start().get();
        Player2 player = play(fromFolderList(activity, 1, 3)).get();
        seek(player, 1200);
        // The pop-up button must both finish the player and start the FloatingWindow service,
        // whose intent is then replayed by hand.
        player.findViewById(R.id.popupButton).performClick();
        assertTrue(player.isFinishing());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatingWindow.class.getName(), intent.getComponent().getClassName());
        // Started twice, with start ids 1 and 2, to check that a second start takes the place of
        // the first overlay instead of adding another.
        ServiceController<FloatingWindow> twice = Robolectric.buildService(FloatingWindow.class, intent).create().startCommand(0, 1);
        View first = twice.get().ll;
        FloatingWindow stopped = twice.startCommand(0, 2).get();
        // Child 1 of the overlay layout is the button that stops the service.
        stopped.ll.getChildAt(1).performClick();
        assertTrue(shadowOf(stopped).isStoppedBySelf());
        // The second start replaced the first overlay, and Stop removed the one shown.
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(stopped.wm)).getViews();
        assertFalse(shown.contains(first) || shown.contains(stopped.ll));
        // A fresh service from the same intent must carry the 1200 ms position into its VideoView,
        // checked exactly with no tolerance.
        FloatingWindow window = Robolectric.buildService(FloatingWindow.class, intent).create().startCommand(0, 1).get();
        View video = window.ll.getChildAt(0);
        assertEquals(1200, ((android.widget.VideoView) video).getCurrentPosition());
        // A touch on the video opens the player again, and the reopened player resumes a at the
        // same 1200 ms.
        touch(video, MotionEvent.ACTION_DOWN);
        Intent reopen = shadowOf(window).getNextStartedActivity();
        Player2 again = play(reopen).get();
        assertEquals(source(a), playing(again));
        assertEquals(1200, again.mediaPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void leavingTheAppLeavesABubbleThatResumes() {
        MainActivity activity = App.start().get();
        ActivityController<Player2> controller = play(fromFolderList(activity, 1, 2));
        seek(controller.get(), 700);
        // Leaving the app starts the LastVideo service; touching child 0 of its overlay reopens
        // the player on b at 700 ms.
        controller.userLeaving();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LastVideo.class.getName(), intent.getComponent().getClassName());
        LastVideo bubble = Robolectric.buildService(LastVideo.class, intent).create().startCommand(0, 1).get();
        touch(bubble.ll.getChildAt(0), MotionEvent.ACTION_DOWN);
        Player2 again = play(shadowOf(bubble).getNextStartedActivity()).get();
        assertEquals(source(b), playing(again));
        assertEquals(700, again.mediaPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void keepRatioFitsOrFillsTheScreenInTheVideosShape() {
        MainActivity activity = App.start().get();
        Player2 player = play(fromFolderList(activity, 1, 3)).get();
        View child = player.findViewById(R.id.mediaPlayer);
        DisplayMetrics metrics = new DisplayMetrics();
        player.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        for (File video : new File[]{a, c}) {
            float ratio = video == a ? 160f / 90 : 90f / 160;
            // The last argument picks fit (false) or fill (true), as the checks show. The screen's
            // width times scaleX over its height times scaleY must equal the video's shape.
            // Fitting keeps the larger scale at 1, so the video lies inside the screen. Filling
            // keeps the smaller scale at 1, so it covers it. For a the ratio is 160/90, about
            // 1.78; for c it is 90/160, about 0.56.
            player.keepRatio(video.getPath(), true, false);
            assertEquals(ratio, metrics.widthPixels * child.getScaleX() / (metrics.heightPixels * child.getScaleY()), 0.01);
            assertEquals(1, Math.max(child.getScaleX(), child.getScaleY()), 0.001);
            player.keepRatio(video.getPath(), true, true);
            assertEquals(ratio, metrics.widthPixels * child.getScaleX() / (metrics.heightPixels * child.getScaleY()), 0.01);
            assertEquals(1, Math.min(child.getScaleX(), child.getScaleY()), 0.001);
        }
    }

    @Test
    public void zoomKeepsTheVideoFittedOrFilled() {
        // c is taller than the screen is: it fits with its width scaled down.
        Player2 player = play(fromFolderList(App.start().get(), 0, 1)).get();
        View child = player.findViewById(R.id.mediaPlayer);
        View surface = player.findViewById(R.id.relativeLayout);
        // The first round checks the fitted video and the second, after fullButton, the filled
        // one.
        for (int fill = 0; fill < 2; fill++) {
            float x = child.getScaleX();
            float y = child.getScaleY();
            // A double tap zooms in to twice, a third tap zooms out again.
            touch(surface, MotionEvent.ACTION_DOWN);
            touch(surface, MotionEvent.ACTION_DOWN);
            assertEquals(2 * x, child.getScaleX(), 0.001);
            assertEquals(2 * y, child.getScaleY(), 0.001);
            touch(surface, MotionEvent.ACTION_DOWN);
            assertEquals(x, child.getScaleX(), 0.001);
            assertEquals(y, child.getScaleY(), 0.001);
            // Waits out the double-tap window so the next round's first tap does not pair with the
            // third tap here.
            pause();
            player.findViewById(R.id.fullButton).performClick();
        }
    }

    @Test
    public void swipesSeekAndSetTheBrightness() {
        Player2 player = play(fromFolderList(App.start().get(), 1, 3)).get();
        View surface = player.findViewById(R.id.relativeLayout);
        // A swipe to the right in the lower half seeks on, paused until the finger lifts.
        touch(surface, MotionEvent.ACTION_DOWN, 100, surface.getHeight() - 10);
        touch(surface, MotionEvent.ACTION_MOVE, 200, surface.getHeight() - 10);
        // Moving 100 px sideways in the lower half pauses playback while the finger is down.
        assertFalse(player.mediaPlayer.isPlaying());
        touch(surface, MotionEvent.ACTION_UP, 200, surface.getHeight() - 10);
        assertTrue(player.mediaPlayer.isPlaying());
        // Keeps the brightness swipe's down from being read as a double tap with the last touch.
        pause();
        // Up along the left edge: a step each 25 px, from the system's brightness.
        Settings.System.putInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        touch(surface, MotionEvent.ACTION_DOWN, 10, 300);
        touch(surface, MotionEvent.ACTION_MOVE, 10, 270);
        touch(surface, MotionEvent.ACTION_MOVE, 10, 240);
        // The two moves cover 60 px in all, two whole 25 px steps, so the system brightness goes
        // from 100 to 102.
        assertEquals(102, Settings.System.getInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
    }

    @Test
    public void theLockSwallowsTouchesUntilUnlocked() {
        MainActivity activity = App.start().get();
        Player2 player = play(fromFolderList(activity, 1, 3)).get();
        View surface = player.findViewById(R.id.relativeLayout);
        View lockButton = player.findViewById(R.id.lockButton);
        // Playback is paused first and checked, so the lock is tried on a stopped player.
        player.findViewById(R.id.playButton).performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        lockButton.performClick();
        touch(surface, MotionEvent.ACTION_DOWN);
        touch(surface, MotionEvent.ACTION_UP);
        View controller = player.findViewById(R.id.controller);
        // While locked a tap does not bring up the controls, so the controller stays invisible.
        assertEquals(View.INVISIBLE, controller.getVisibility());
        lockButton.performClick();
        touch(surface, MotionEvent.ACTION_DOWN);
        touch(surface, MotionEvent.ACTION_UP);
        // Touches reach the player again: a tap shows the controls.
        assertEquals(View.VISIBLE, controller.getVisibility());
    }
}
