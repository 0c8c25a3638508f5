/*
 * Shows a draggable thumbnail bubble of the last played video in the bottom-right corner, over
 * other apps. Each start reads the path, saved time, list index and list from the intent. It loads
 * the thumbnail from the app's data directory and adds a translucent grey layout through the
 * WindowManager fetched in onCreate. Touching the thumbnail removes the bubble, stops the service
 * and opens Player2 at the saved time, and dragging the layout moves the bubble.
 */
package video.player.pro.zp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

public class LastVideo extends Service
{

    private String videoName;
    private ArrayList<String> videoList;
    private int currentPosition;
    WindowManager wm;
    LinearLayout ll;
    IBinder mIBinder;
    public static final String STOP_SERVICE="com.company.SEND_STOP_SERVICE";
    private int position;
    /**
     * Stops the service when given the string "stop"; a new one is created on each start.
     */
    OnserviceListener onserviceListener;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        videoName=intent.getStringExtra("videoName");
        // The saved time arrives under lastPosition and is forwarded to Player2 as
        // currentPosition.
        currentPosition=intent.getIntExtra("lastPosition",0);
        position=intent.getIntExtra("position",0);
        videoList=intent.getStringArrayListExtra("videoList");
        // A second start replaces the bubble that is shown, so its touch reaches only its own.
        if (ll != null) {
            wm.removeView(ll);
        }
        ll=new LinearLayout(this);
        ll.setBackgroundColor(Color.RED);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setBackgroundColor(Color.argb(66, 192, 192, 192));
        ll.setLayoutParams(params);

        final WindowManager.LayoutParams parameters = new WindowManager.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With BOTTOM|RIGHT gravity, x and y are offsets measured in from the right and bottom
        // edges.
        parameters.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        parameters.x = 0;
        parameters.y = 0;

        ImageView imageView=new ImageView(this);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(267, 150));

        imageView.setImageURI(Uri.parse(getImage(videoName)));
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent intent=new Intent(LastVideo.this,Player2.class);
                intent.putExtra("videoName",videoName);
                intent.putExtra("position",position);
                intent.putExtra("currentPosition",currentPosition);
                intent.putStringArrayListExtra("videoList",videoList);
                // Fires on the first touch event, a press; the bubble is removed before stopSelf
                // so the window does not stay on screen once the service ends.
                wm.removeView(ll);
                stopSelf();
                startActivity(intent);
                return false;
            }
        });
        ll.addView(imageView);
        wm.addView(ll, parameters);
        // Drag handler: it stores the offset and raw finger position on a press, and on a move it
        // applies the offset plus the finger delta; with offset (0, 0), a press at (900, 1700) and
        // a move to (860, 1650), the offset becomes (-40, -50).
        ll.setOnTouchListener(new View.OnTouchListener() {
            double x;
            double y;
            double pressedX;
            double pressedY;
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
        onserviceListener=new OnserviceListener() {
            @Override
            public void serviceListener(String str) {
                if(str.equals("stop"))
                    stopSelf();
            }
        };
        return Service.START_NOT_STICKY;
    }
    public String getImage(String name)
    {
        // The thumbnail path is the data directory, then ".ZP Video Player", the parent folder and
        // the file name plus ".jpg"; /storage/Movies/clip.mp4 maps to .../.ZP Video
        // Player/Movies/clip.mp4.jpg, and the path is returned whether or not the file exists.
        File file=new File(getApplicationInfo().dataDir+"/.ZP Video Player/"+getFolderName(name)+"/"+getName(name)+".jpg");
        return file.getAbsolutePath();

    }
    public String getFolderName(String name) {
        // Returns the second-to-last '/'-separated part, the parent folder; a name with no '/'
        // splits into one part, and index -1 throws ArrayIndexOutOfBoundsException.
        String[] parts = name.split("/");
        return parts[parts.length - 2];
    }
    public String getName(String name) {
        // Returns the last '/'-separated part, the file name with its extension; split drops a
        // trailing empty part, so "a/b/" gives "b".
        String[] parts = name.split("/");
        return parts[parts.length - 1];
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before the first onStartCommand, which adds the bubble through wm.
        wm=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }
}
