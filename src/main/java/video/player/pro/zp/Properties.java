/*
 * Shows a small window with details for one path passed in the intent extras "path" and "size".
 * For a directory it shows only the path. For a file it reads the video codec, frame size, frame
 * rate and audio codec with FFmpegMediaMetadataRetriever and lists them under the path and size.
 * Any touch on the layout closes the window.
 */
package video.player.pro.zp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class Properties extends AppCompatActivity {
    String  details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.properties);


        DisplayMetrics dm = new DisplayMetrics();
        // The screen size in pixels sets the window size below, for example 1080 x 1920 gives a
        // window of 864 x 1536.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;


        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.Properties_layout);
        TextView pathText = (TextView) findViewById(R.id.path);
        getWindow().setLayout((int)( width * 0.8),(int)( height * 0.6));

        // The activity needs extras; with none, getExtras returns null and the next line throws.
        Bundle extras = getIntent().getExtras();


        String path = extras.getString("path");
        File file = new File(path);
        // The long value is printed as it is with " MB" after it, so the caller must already pass
        // megabytes.
        String size = String.valueOf(extras.getLong("size")) + " MB" ;



        if (file.isDirectory()){
            details = path;

        } else {
        FFmpegMediaMetadataRetriever fFmpegMMR = new FFmpegMediaMetadataRetriever();

        fFmpegMMR.setDataSource(path);
        // Each metadata value is joined into the text directly, so any null value appears as the
        // word null.
        details = path + "\n\n" + size + "\n\nVideo Codec" + "\n" + fFmpegMMR.extractMetadata("video_codec") + "\n" +
                fFmpegMMR.extractMetadata("video_width") + " x " + fFmpegMMR.extractMetadata("video_height") + "\n" +
               fFmpegMMR.extractMetadata("framerate") + " fps\n" +
                "\nAudio Codec" + "\n" + fFmpegMMR.extractMetadata("audio_codec");
        // The retriever is released only after every value has been read from it.
        fFmpegMMR.release();
        }
        pathText.setText(details);

                // Returning false after finish leaves the touch unconsumed; the window still
                // closes on the first touch of any kind.
                linearLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        finish();

                        return false;
                    }
                });


    }
}
