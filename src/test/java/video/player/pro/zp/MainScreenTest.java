package video.player.pro.zp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    File movies, clips;

    @Before
    public void clips() throws Exception {
        File storage = App.storage();
        movies = new File(storage, "Movies");
        clips = new File(storage, "Clips");
        App.clip(new File(movies, "a.mp4"), 160, 90, 48);
        App.clip(new File(movies, "b.mp4"), 160, 90, 24);
        App.clip(new File(clips, "c.mp4"), 90, 160, 24);
    }

    @Test
    public void foldersAreListedAndOpened() {
        MainActivity activity = App.start().get();
        RecyclerView list = App.tab(activity, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        System.out.println(((TextView) list.getChildAt(0).findViewById(R.id.videoName)).getText());
        list.getChildAt(1).performClick();
        App.idle();
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
