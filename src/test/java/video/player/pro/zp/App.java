/*
 * Test helper that sets up a Robolectric device with real video files for the main screen's tests.
 * storage() mounts an emulated sdcard under the cache folder, clip() encodes real H.264 MP4s into
 * it with jcodec, and media() reads each clip's metadata with FFmpegMediaMetadataRetriever and
 * registers it with Robolectric's media shadows, so the app sees real durations and sizes. Tests
 * call storage() and clip() before start(), so the screen's first scan finds the clips. start(),
 * until(), idle() and idleFor() advance the main looper, and tab() and started() read the
 * resulting screen.
 */
package video.player.pro.zp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Test helper: real clips in the emulated storage, and the host's part of starting the app. */
public class App {

    /** The app's data folder. */
    public static String root() {
        // The path ends in a slash, so callers append relative names such as "Movies/a.mp4.jpg" or
        // "save.dat" directly.
        return RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + "/.ZP Video Player/";
    }

    /** The emulated external storage, mounted. */
    public static File storage() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard");
        // Both the directory and the mounted state must be set; a test can change the state
        // afterwards, as the unmounted-storage test does.
        ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return dir;
    }

    /** An H.264 MP4 of the given size and frame count at 24 fps, made with jcodec. */
    public static File clip(File file, int width, int height, int frames) throws Exception {
        // Creates nested folders such as Movies/ or Clips/ before the encoder opens the file.
        file.getParentFile().mkdirs();
        // At 24 fps the duration in seconds is frames / 24: 48 frames give 2000 ms and 24 frames
        // give 1000 ms.
        SequenceEncoder encoder = SequenceEncoder.createWithFps(NIOUtils.writableChannel(file), Rational.R(24, 1));
        for (int i = 0; i < frames; i++) {
            Picture picture = Picture.create(width, height, ColorSpace.RGB);
            // Each frame gets its own fill value (frame 0: -100, frame 1: -96, stepping by 4), so
            // successive frames differ.
            java.util.Arrays.fill(picture.getPlaneData(0), (byte) (i * 4 - 100));
            encoder.encodeNativeFrame(picture);
        }
        // finish() completes the MP4 container, so media() reads the file only after it.
        encoder.finish();
        media(file.getPath());
        return file;
    }

    /** Fills Robolectric's stand-ins for the device's codecs from the real clip. */
    public static void media(String path) {
        wseemann.media.FFmpegMediaMetadataRetriever retriever = new wseemann.media.FFmpegMediaMetadataRetriever();
        retriever.setDataSource(path);
        // If FFmpeg finds no duration, nothing is registered for that path.
        String duration = retriever.extractMetadata("duration");
        if (duration == null) {
            return;
        }
        // The 0 passed to MediaInfo is the preparation delay, so prepare completes at once on the
        // shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(Integer.parseInt(duration), 0));
        // Copies FFmpeg's duration, width, height and rotate values onto the matching Android
        // metadata keys, so the app's MediaMetadataRetriever reads the real clip's values.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, retriever.extractMetadata("video_width"));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, retriever.extractMetadata("video_height"));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, retriever.extractMetadata("rotate"));
    }

    /** Grants what a user grants and starts the main screen. */
    public static ActivityController<MainActivity> start() {
        Application application = RuntimeEnvironment.getApplication();
        // Permissions are granted before the activity is built, so its permission check passes on
        // the first create.
        shadowOf(application).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // setup() drives the activity through create, start and resume and makes it visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work the screen posted while it started.
        idle();
        return controller;
    }

    /** Runs the main thread, and the app's background work, until done holds (or 10 s pass). */
    public static void until(BooleanSupplier done) {
        // At most 500 rounds, each idling 50 ms of looper time and sleeping 20 ms of real time
        // (500 × 20 ms = 10 s) so background threads can progress. If done never holds, the method
        // returns silently and the caller's next assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle runs callbacks posted just as the condition became true.
        idle();
    }

    /**
     * Advances the main looper by 50 ms of Robolectric time.
     */
    public static void idle() {
        idleFor(50);
    }

    public static void idleFor(long millis) {
        // Runs the main-looper tasks due within the next millis of Robolectric's clock.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The RecyclerView of tab 1 (index 0) or tab 2 (index 1). */
    public static RecyclerView tab(Activity activity, int index) {
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.container);
        // Switching without smooth scroll and then idling lays out the requested page.
        pager.setCurrentItem(index, false);
        idle();
        // The pager holds only pages it has created, and every page is cast to a RecyclerView. Tab
        // 1 is the one with a StaggeredGridLayoutManager, tab 0 any other, and null comes back if
        // neither is found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            RecyclerView list = (RecyclerView) page;
            boolean grid = list.getLayoutManager() instanceof android.support.v7.widget.StaggeredGridLayoutManager;
            if (grid == (index == 1)) {
                return list;
            }
        }
        return null;
    }

    /** The activity the given one started last. */
    public static Intent started(Activity activity) {
        // Takes the intent off Robolectric's record of started activities, so a second call
        // returns a different one or null.
        return shadowOf(activity).getNextStartedActivity();
    }
}
