/*
 * Plays a video in a draggable overlay window drawn over other apps. The video path, playback
 * time, list index and list arrive as intent extras. onCreate fetches the WindowManager, and each
 * start builds a translucent layout that holds a VideoView and a Stop button. Touching the video
 * hands the path, index, list and the live playback time to Player2 and ends the service. Stop
 * removes the overlay and ends the service, and dragging the layout moves the window.
 */
package video.player.pro.zp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.util.ArrayList;

public class FloatingWindow extends Service
{
    private String videoName;
    private ArrayList<String> videoList;
    private int currentPosition;
    WindowManager wm;
    LinearLayout ll;
    IBinder mIBinder;
    public static final String STOP_SERVICE="com.company.SEND_STOP_SERVICE";
    /**
     * List index of the video, passed back unchanged to Player2.
     */
    private int position;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extras are kept in fields so the touch listener can forward them after this method
        // returns.
        videoName=intent.getStringExtra("videoName");
        currentPosition=intent.getIntExtra("currentPosition",0);
        position=intent.getIntExtra("position",0);
        videoList=intent.getStringArrayListExtra("videoList");
        // A second start replaces the overlay that is shown, so its buttons reach only their own.
        if (ll != null) {
            wm.removeView(ll);
        }
        ll=new LinearLayout(this);
        ll.setBackgroundColor(Color.RED);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                400);
        ll.setBackgroundColor(Color.argb(66, 255, 0, 0));

        ll.setLayoutParams(params);

        // A 500×500 px, non-focusable phone-type overlay, so key input goes to the window beneath;
        // with CENTER gravity, x and y are offsets from the screen centre.
        final WindowManager.LayoutParams parameters = new WindowManager.LayoutParams(
                500, 500, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        parameters.gravity = Gravity.CENTER;
        parameters.x = 0;
        parameters.y = 0;

        Button button=new Button(this);
        button.setText("Stop");
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final VideoView videoView=new VideoView(this);
        // Playback goes on right away inside the overlay, from where the player stopped.
        videoView.setVideoPath(videoName);
        videoView.seekTo(currentPosition);
        videoView.start();
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Fires on the first touch event, a press; the second putExtra of currentPosition
                // replaces the first, so Player2 gets the time reached in the overlay.
                Intent intent=new Intent(FloatingWindow.this,Player2.class);
                intent.putExtra("videoName",videoName);
                intent.putExtra("position",position);
                intent.putExtra("currentPosition",currentPosition);
                intent.putExtra("currentPosition",videoView.getCurrentPosition());
                intent.putStringArrayListExtra("videoList",videoList);
                startActivity(intent);
                // The overlay is removed before stopSelf so the window does not stay on screen
                // once the service ends.
                wm.removeView(ll);
                stopSelf();
                return false;
            }
        });
        ll.addView(videoView);
        ll.addView(button);
        wm.addView(ll, parameters);
        // Drag handler: on a press it stores the window offset and the raw finger position, and on
        // a move it sets the offset to that start plus the finger delta; with offset (0, 0), a
        // press at (300, 800) and a move to (350, 760), the window goes to (50, -40).
        ll.setOnTouchListener(new View.OnTouchListener() {
                double x;
                double y;
                double pressedX;
                double pressedY;
                // Aliases the same LayoutParams passed to addView, so each update also changes
                // parameters.
                WindowManager.LayoutParams updatedParameters = parameters;

                @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    x = updatedParameters.x;
                    y = updatedParameters.y;

                    pressedX = event.getRawX();
                    pressedY = event.getRawY();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    updatedParameters.x = (int) (x + (event.getRawX() - pressedX));
                    updatedParameters.y = (int) (y + (event.getRawY() - pressedY));
                    wm.updateViewLayout(ll, updatedParameters);
                }
                return false;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wm.removeView(ll);
                stopSelf();
            }
        });
         // NOT_STICKY means the system does not restart the service with a null intent after
         // killing it.
         return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Runs before the first onStartCommand, so wm is set when the overlay is added.
        wm=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }
}
