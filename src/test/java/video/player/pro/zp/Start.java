/*
 * Runs the app once on the host and shows its result. It fills the emulated Movies folder either
 * with two generated clips or with the files from the directory named by the videos system
 * property that VideoAdapter.checkFile accepts. It then starts the main screen, waits for
 * thumbnails, prints the names shown in the grid tab and in the first folder of the folder tab,
 * and writes a PNG of the whole window. Native graphics mode lets drawing the decor view into a
 * bitmap produce pixels.
 */
package video.player.pro.zp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example, the host's part and no more: `mvn -B test -Dtest=Start -Dvideos=DIR`. It puts
 * the videos of DIR (or two clips it makes) into the emulated storage, starts the main screen,
 * prints what each tab shows and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        File movies = new File(App.storage(), "Movies");
        String videos = System.getProperty("videos");
        if (videos == null) {
            // One landscape clip (320×180) and one portrait clip (180×320).
            App.clip(new File(movies, "first.mp4"), 320, 180, 48);
            App.clip(new File(movies, "second.mp4"), 180, 320, 48);
        } else {
            // videos must name a readable directory, because listFiles returns null otherwise and
            // the loop fails.
            for (File video : new File(videos).listFiles()) {
                if (VideoAdapter.checkFile(video)) {
                    File copy = new File(movies, video.getName());
                    movies.mkdirs();
                    Files.copy(video.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    // Each copy overwrites any file of the same name and is then registered with
                    // App.media so the app can find it.
                    App.media(copy.getPath());
                }
            }
        }
        MainActivity activity = App.start().get();
        RecyclerView grid = App.tab(activity, 1);
        VideoAdapter adapter = (VideoAdapter) grid.getAdapter();
        // App.until polls until every video in originalList has a thumbnail, so the printout and
        // the screenshot show finished items.
        App.until(() -> adapter.originalList.stream().allMatch(video -> video.getThumbnail() != null));
        print("Tab 2 (grid)", grid);
        RecyclerView list = App.tab(activity, 0);
        // Clicking the first row of the folder tab opens that folder; the next wait skips
        // directories and needs thumbnails only for videos.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        App.until(() -> ((VideoAdapter) list.getAdapter()).getCurrentVideoList().stream().allMatch(video -> video.isDirectory() || video.getThumbnail() != null));
        print("Tab 1 (folders, the first one opened)", list);

        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the window must already be laid out with a
        // nonzero width and height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getAbsolutePath());
    }

    /**
     * Prints the videoName text of laid-out children only, so rows scrolled out of view are not
     * listed.
     */
    static void print(String title, RecyclerView tab) {
        System.out.println(title + ":");
        for (int i = 0; i < tab.getChildCount(); i++) {
            System.out.println("  " + ((TextView) tab.getChildAt(i).findViewById(R.id.videoName)).getText());
        }
    }
}
