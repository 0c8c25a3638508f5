/*
 * Shows the about screen as a window sized to part of the display, appends the version name to its
 * version text, and closes on any touch in its root layout.
 */
package video.player.pro.zp;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class About extends AppCompatActivity
{

    TextView version;
    String versionName="1.12";
    int versionCode=12;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        version=(TextView)findViewById(R.id.version);
        version.append(" "+versionName);
        ConstraintLayout constraintLayout=(ConstraintLayout)findViewById(R.id.about);
        // Sizes the window to 80% of the screen width and 60% of its height, truncated to int; on
        // a 1080×1920 display that is 864×1152.
        getWindow().setLayout((int) (width *0.8), (int) (height *0.6));
        constraintLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch event, including the first press, closes the screen.
                finish();
                return false;
            }
        });
    }

}
