/*
 * Robolectric tests of the settings screen and of the screens reached from it: the live-preview
 * switch, the password lock, the list reset, the about screen and the feedback mail, plus the lock
 * pad widget and its easing curves. Helpers open EditSetting through the main screen's menu, press
 * lock-pad keys by their labels and drain the queue of started activities. Because draining
 * consumes intents, a test drains once before acting so that later checks see only the starts the
 * action caused.
 */
package video.player.pro.zp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nightonke.blurlockview.BlurLockView;
import com.nightonke.blurlockview.Eases.EaseInOutElastic;
import com.nightonke.blurlockview.Eases.EaseOutBounce;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Clicks the settings menu item on main, then builds EditSetting through PlaylistTest.open
     * from what App.started returns for main, so main must already be started with its menu.
     */
    static EditSetting settings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return PlaylistTest.open(EditSetting.class, App.started(main));
    }

    /** Presses the keys of a BlurLockView, by their words. */
    static void press(View view, String... keys) {
        // Keys are clicked in the given order; a label with no matching button makes find return
        // null, and the click then throws NullPointerException.
        for (String key : keys) {
            find(view, key).performClick();
        }
    }

    /**
     * Depth-first search that returns the first Button whose text equals text exactly, checking a
     * parent before its children in child order; returns null when nothing matches.
     */
    static Button find(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = find(((ViewGroup) view).getChildAt(i), text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /** The activities started so far, oldest first. */
    static ArrayList<String> startedActivities() {
        ArrayList<String> started = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // a second call straight after gives an empty list.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Explicit intents are recorded by class name and implicit ones by action.
            started.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void withLiveViewOffTheGridPlaysNoPreview() throws Exception {
        App.clip(new File(App.storage(), "Movies/a.mp4"), 160, 90, 24);
        EditSetting settings = settings(App.start().get());
        View liveView = settings.findViewById(R.id.liveView);
        // One click is expected to turn live view off; a main screen started afterwards must then
        // hide the video view of the grid item where scrolling stops.
        liveView.performClick();
        RecyclerView grid = App.tab(App.start().get(), 1);
        assertEquals(View.GONE, MainScreenTest.scrollStops(grid).videoView.getVisibility());
    }

    @Test
    public void theLockKeepsTheAppBehindItsCode() {
        App.storage();
        EditSetting settings = settings(App.start().get());
        // Empties the queue so that starts from setup don't count toward the later LockScreen
        // check.
        startedActivities();
        // Without a password, turning the lock on asks for one.
        settings.findViewById(R.id.lock).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetPassword.class.getName(), intent.getComponent().getClassName());
        SetPassword setPassword = PlaylistTest.open(SetPassword.class, intent);
        // Four digits on the new pad set the password and finish SetPassword.
        press(setPassword.findViewById(R.id.blurlockview2), "1", "2", "3", "4");
        assertTrue(setPassword.isFinishing());

        MainActivity main = App.start().get();
        // With a password now stored, a fresh main screen must start LockScreen; the list's text
        // serves as the failure message.
        ArrayList<String> started = startedActivities();
        assertTrue(started.toString(), started.contains(LockScreen.class.getName()));
        // The LockScreen intent is built by hand with the password extra "1234" rather than taken
        // from the started intent.
        intent = new Intent(main, LockScreen.class).putExtra("password", "1234");
        LockScreen lockScreen = PlaylistTest.open(LockScreen.class, intent);
        View pad = lockScreen.findViewById(R.id.blurlockview2);
        // A wrong code leaves the lock screen open; the right code then finishes it.
        press(pad, "4", "3", "2", "1");
        assertFalse(lockScreen.isFinishing());
        press(pad, "1", "2", "3", "4");
        assertTrue(lockScreen.isFinishing());
    }

    @Test
    public void resetDeletesTheListsAndTheMainScreenWritesNoneOnClose() throws Exception {
        App.clip(new File(App.storage(), "Movies/a.mp4"), 160, 90, 24);
        ActivityController<MainActivity> main = App.start();
        // save.dat under App.root() exists as soon as the main screen has started with a clip
        // present.
        File save = new File(App.root() + "save.dat");
        assertTrue(save.exists());
        settings(main.get()).findViewById(R.id.reset).performClick();
        // Runs pending work before checking, so a deletion done off the click path is seen.
        App.idle();
        assertFalse(save.exists());
        // Closing the main screen after the reset must not write save.dat again.
        main.pause().stop().destroy();
        App.idle();
        assertFalse(save.exists());
    }

    @Test
    public void aboutShowsTheVersionAndClosesOnATouch() {
        About about = PlaylistTest.open(About.class, null);
        assertEquals("Version 1.12", ((TextView) about.findViewById(R.id.version)).getText().toString());
        // A single ACTION_DOWN at (1, 1) on the about view is enough to finish the activity.
        about.findViewById(R.id.about).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackHandsTheMessageToTheMailApp() {
        FeedBack feedBack = PlaylistTest.open(FeedBack.class, null);
        ((EditText) feedBack.findViewById(R.id.message)).setText("Great player");
        feedBack.findViewById(R.id.send).performClick();
        // The feedback screen starts an intent that wraps the mail intent in EXTRA_INTENT; the
        // checks read the wrapped one.
        Intent mail = App.started(feedBack).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals("Video Player", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Great player", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theLockViewChecksEachRoundOfTheSetLength() {
        BlurLockView lock = new BlurLockView(RuntimeEnvironment.getApplication());
        ArrayList<String> heard = new ArrayList<>();
        lock.setPasswordLength(4);
        lock.setCorrectPassword("1234");
        lock.setOnPasswordInputListener(new BlurLockView.OnPasswordInputListener() {
            @Override
            public void correct(String inputPassword) {
                heard.add("correct " + inputPassword);
            }

            @Override
            public void incorrect(String inputPassword) {
                heard.add("incorrect " + inputPassword);
            }

            @Override
            public void input(String inputPassword) {
                heard.add(inputPassword);
            }
        });
        // With length 4, the first four digits form a round that is checked as incorrect, and
        // input restarts, so 1 and 2 begin a new round "12".
        press(lock, "9", "8", "7", "6", "1", "2");
        // The right button takes back the last digit.
        lock.getRightButton().performClick();
        // The deletion itself reports nothing, so the second "12" in the list comes from pressing
        // 2 again; 1234 then completes the round as correct.
        press(lock, "2", "3", "4");
        assertEquals("[9, 98, 987, 9876, incorrect 9876, 1, 12, 12, 123, 1234, correct 1234]", heard.toString());
    }

    @Test
    public void easingCurvesStartAtZeroAndEndAtOne() {
        EaseOutBounce bounce = new EaseOutBounce();
        EaseInOutElastic elastic = new EaseInOutElastic();
        // Each curve is checked at 0, at 0.5 and at 1 against the expected offsets within a small
        // tolerance.
        assertEquals(0, bounce.getOffset(0), 1e-6);
        assertEquals(0.765625, bounce.getOffset(0.5f), 1e-5);
        assertEquals(1, bounce.getOffset(1), 1e-5);
        assertEquals(0, elastic.getOffset(0), 1e-6);
        assertEquals(0.5, elastic.getOffset(0.5f), 1e-5);
        assertEquals(1, elastic.getOffset(1), 1e-6);
        // getInterpolation must give exactly the same value as getOffset, so the delta is 0.
        assertEquals(bounce.getOffset(0.3f), bounce.getInterpolation(0.3f), 0);
    }
}
