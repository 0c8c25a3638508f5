/*
 * Plays one video from a list on a surface, with on-screen controls and touch gestures for pan,
 * quick zoom, swipe seeking, brightness and volume. onCreate reads the path, list index, allowed
 * range and resume point from the intent, fits the video with keepRatio and wires the controls.
 * surfaceCreated loads the file into the shared MediaPlayer, and onPrepared seeks to the resume
 * point, starts playback and starts the seekUpdate loop. Zoom from onScale and pan offsets reach
 * the view through applyScaleAndTranslation, built on keepRatio's aspectRatio. onPause saves the
 * state and releases the player, leaving it null for surfaceCreated to replace.
 */
package video.player.pro.zp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The activity is its own surface callback, prepared listener and pinch listener, so surface
 * creation, the end of each prepare and every scale step all land on this one instance and its
 * fields.
 */
public class Player2 extends AppCompatActivity implements ViewTreeObserver.OnWindowFocusChangeListener, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, ScaleGestureDetector.OnScaleGestureListener {
    MediaPlayer mediaPlayer;
    AudioManager audioManager;
    /**
     * duration is in milliseconds, first from the file's metadata and then from the prepared
     * player; currentPosition is the target of the last seek-swipe step.
     */
    int currentVolume, duration, currentPosition;
    ImageButton playButton, rotateButton, lockButton;
    SeekBar seekBar, brightnessBar;
    SurfaceHolder surfaceHolder;
    SurfaceView surfaceView;
    View decorView;
    private String videoName;
    /**
     * false fits the whole video inside the display, true fills the display; saved to
     * PlayerSetting on pause and read back on create.
     */
    protected boolean fullScreen = false;
    /**
     * Time in milliseconds of the previous ACTION_DOWN, compared with the next one to detect a
     * double tap.
     */
    long lastClick;
    RelativeLayout relativeLayout;
    /**
     * position indexes videoList and stays within firstVideo..lastVideo; resumePosition is the
     * millisecond offset the next onPrepared seeks to before it is cleared to 0.
     */
    private int position, firstVideo, lastVideo, resumePosition;
    private ArrayList<Video> videoList;
    private String videoRotation;
    private float videoHeight, videoWidth;
    private PlayerSetting playerSetting;
    private Runnable seekUpdate;
    private TextView endTime;
    /**
     * aspectRatio is the X:Y scale keepRatio gave the video view; brightnessY is the y coordinate
     * that brightness and volume swipes measure from; currentBrightness holds the system value,
     * kept within 0..255 by setBrightness.
     */
    float aspectRatio, videoRatio, volume, brightnessY, currentBrightness;
    private static final String TAG = "ZoomLayout";
    private static final String DEBUG_TAG = "Gestures";
    private int brightness;
    /**
     * Set true by the listener disableView installs when a touch reaches it, and false by the one
     * enableView installs.
     */
    private boolean lock;
    /**
     * What the current touch sequence does; set in the switch of the touch listener and read after
     * it to pan and zoom, seek, or show the controls.
     */
    private enum Mode {
        NONE,
        DRAG,
        ZOOM,
        QZOOM,
        FFOWARD,
        FBACK,
        BRIGHTNESS,
        VOLUME
    }

    private Mode mode = Mode.NONE;  // Current touch gesture mode
    /**
     * Zoom factor on top of keepRatio's fit, kept between MIN_ZOOM and MAX_ZOOM by onScale; 1
     * means not zoomed.
     */
    private float scale = 1.0f;
    /**
     * Factor applied by the previous onScale call; 0 means none, so the next factor is applied
     * unconditionally.
     */
    private float lastScaleFactor = 0f;

    private static float MIN_ZOOM = 1.0f;

    private static float MAX_ZOOM = 2.5f;

    /**
     * Pan origin: the down point minus the offset left by the previous pan, so dx = x - startX
     * continues from where that pan stopped.
     */
    private float startX = 0.0f;
    private float startY = 0.0f;
    private float dx = 0.0f;
    private float dy = 0.0f;
    /**
     * Pan offset at the last ACTION_UP, carried into the next gesture's start point.
     */
    private float prevDx = 0.0f;
    private float prevDy = 0.0f;
    private GestureDetectorCompat mDetector;
    private float dx0, dx1, dy0, dy1, scale1, scale0;
    private float lastScale = 1.0f;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the surface exists; surfaceCreated makes a new one only when onPause has
        // released this one.
        mediaPlayer = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        decorView = getWindow().getDecorView();
        setContentView(R.layout.player);


        surfaceView = (SurfaceView) findViewById(R.id.mediaPlayer);
        surfaceHolder = surfaceView.getHolder();
        // The file is loaded in surfaceCreated, after the player has this surface as its display.
        surfaceHolder.addCallback(this);

        Bundle extras = getIntent().getExtras();
        videoName = extras.getString("videoName");
        position = extras.getInt("position");
        // The list that the index and range refer to; it is passed on whole to the pop-up and
        // bubble services.
        videoList = (ArrayList<Video>) extras.getSerializable("videoList");
        // Previous and next stay inside firstVideo..lastVideo; without a range only this video.
        firstVideo = extras.getInt("firstVideo", position);
        lastVideo = extras.getInt("lastVideo", position);
        // The overlays send "currentPosition", the main screen's shortcut "lastPosition".
        resumePosition = extras.getInt("currentPosition", extras.getInt("lastPosition"));
        // PlayerSetting's root defaults to a folder under the app's data directory; a saved
        // full-screen choice is used only when load reports success, otherwise the initial false
        // stays.
        playerSetting = new PlayerSetting(extras.getString("root", getApplicationInfo().dataDir + "/.ZP Video Player/"));
        if (playerSetting.load()) {
            fullScreen = playerSetting.getFullScreen();
        }
        relativeLayout = findViewById(R.id.relativeLayout);

        // Runs before playback: picks the orientation, scales the video view and sets aspectRatio,
        // which every later zoom builds on.
        keepRatio(videoName, false, fullScreen);

        playButton = findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                    seekUpdate.run();
                }
            }
        });

        rotateButton = findViewById(R.id.rotateButton);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between landscape and portrait; keepRatio is called with request true so
                // it keeps this choice instead of picking one from the video, and only recomputes
                // the fit.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    keepRatio(videoName, true, fullScreen);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    keepRatio(videoName, true, fullScreen);
                }
            }
        });

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(videoName);
        // Duration in milliseconds; videoRatio is width over height, e.g. 1920 / 1080 ≈ 1.78.
        duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        videoRatio = Float.parseFloat(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)) / Float.parseFloat(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress counts seconds, so 75 becomes 75000 ms. Only user drags seek: the
                    // loop's own setProgress calls arrive with fromUser false and don't feed back
                    // into the player.
                    mediaPlayer.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        try {
            // The retriever is freed once duration and ratio are read; keepRatio opens its own.
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        TextView startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        // Shows the duration in whole seconds, as startTime shows the position.
        endTime.setText(String.valueOf(duration / 1000));

        RelativeLayout lockView = findViewById(R.id.lock);
        final ConstraintLayout controller = findViewById(R.id.controller);

        Handler mHandler = new Handler();
        final Handler seekHandler = new Handler();
        // Reposts itself every 15 ms only while playing. The first tick that finds playback
        // stopped, or the player released, ends the loop, so it is run again whenever playback
        // starts.
        seekUpdate = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int mDuration = mediaPlayer.getDuration();
                    long mCurrentPosition = mediaPlayer.getCurrentPosition();
                    // The cast binds before the division, so 61500 ms shows as 61 s, matching the
                    // seek bar's seconds scale.
                    seekBar.setProgress((int) mCurrentPosition / 1000);
                    seekHandler.postDelayed(this, 15);
                    startTime.setText(String.valueOf(mCurrentPosition / 1000));
                }
            }
        };


        // Hides the playback controls and the lock overlay
        final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                controller.setVisibility(View.INVISIBLE);
                lockView.setVisibility(View.GONE);
            }
        };
        // Run once at start so the controls and lock overlay begin hidden until the first touch.
        mRunnable.run();

        lockButton = findViewById(R.id.lockButton);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locking swaps the touch listeners of the surface and the controls for ones that
                // swallow every touch; unlocking puts back listeners that let touches through. The
                // lock field itself changes only when a touch reaches those listeners.
                if (!lock){
                    disableView(surfaceView, lockView, mRunnable);
                    disableView(controller, lockView, mRunnable);
                } else {
                    enableView(surfaceView);
                    enableView(controller);
                }
            }
        });
        Button leftButton = findViewById(R.id.backButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard keeps position - 1 inside the range.
                if (position > firstVideo) {
                    // reset returns the player to its idle state so a new source can be set; the
                    // old video stops here.
                    mediaPlayer.reset();
                    String prevPath = videoList.get(position - 1).getVideoName();
                    try {
                        mediaPlayer.setDataSource(prevPath);
                        keepRatio(prevPath, false, fullScreen);
                        mediaPlayer.prepare();
                        mediaPlayer.setOnPreparedListener(Player2.this);
                        // The index moves only after the new source loads. A video that can't be
                        // opened closes the player.
                        position -= 1;
                        videoName = prevPath;
                    } catch (IOException e) {
                        e.printStackTrace();
                        releaseMediaPlayer();
                        finish();
                    }
                }
            }
        });
        Button rightButton = findViewById(R.id.nextButton);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps position + 1 within the range.
                if (position < lastVideo) {
                    // Same sequence as the back button, one index forward.
                    mediaPlayer.reset();
                    String nextPath = videoList.get(position + 1).getVideoName();
                    try {
                        mediaPlayer.setDataSource(nextPath);
                        keepRatio(nextPath, false, fullScreen);
                        mediaPlayer.prepare();
                        mediaPlayer.setOnPreparedListener(Player2.this);
                        position += 1;
                        videoName = nextPath;
                    } catch (IOException e) {
                        e.printStackTrace();
                        releaseMediaPlayer();
                        finish();
                    }
                }
            }
        });

        // Hands the video on to the pop-up player at the playback position and closes this one.
        findViewById(R.id.popupButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Player2.this, FloatingWindow.class);
                intent.putExtra("videoName", videoName);
                intent.putExtra("position", position);
                // Position in milliseconds, read before finish leads to onPause releasing the
                // player.
                intent.putExtra("currentPosition", mediaPlayer.getCurrentPosition());
                intent.putExtra("videoList", videoList);
                startService(intent);
                finish();
            }
        });

        Button fullButton = findViewById(R.id.fullButton);
        fullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // keepRatio resets the view's scale to the plain fit; any zoom held in scale, dx
                // and dy is applied again only at the next pan.
                if (fullScreen) {
                    fullScreen = false;
                    keepRatio(videoName, false, fullScreen);
                } else {
                    fullScreen = true;
                    keepRatio(videoName, false, fullScreen);
                }
            }
        });



        // Display size in pixels, measured once here, divides the screen into gesture zones: lower
        // half for seek swipes, left fifth for brightness, right fifth for volume.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenHeight = dm.heightPixels;
        float screenWidth = dm.widthPixels;

        // Minimum travel in pixels before a move counts as a swipe rather than a jittery tap.
        final int mSlop = ViewConfiguration.get(relativeLayout.getContext()).getScaledTouchSlop();

        // Fed every event after the switch below; its callbacks change scale through onScale.
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(this, this);

        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger starts a two-finger gesture: moves then pan, and the
                        // pinch detector can change scale at the same time.
                        mode = Mode.DRAG;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // A second tap within 300 ms toggles the quick zoom
                        long clickTime = System.currentTimeMillis();
                        // With scale exactly 1 the tap zooms to 2 around the tap point; above 1 it
                        // resets. Setting QZOOM rather than NONE keeps this down event from
                        // bringing up the controls.
                        if (clickTime - lastClick < 300 && scale == 1.0f) {
                            startX = motionEvent.getX();
                            startY = motionEvent.getY();
                            applyScaleAndTranslation("IN");
                            mode = Mode.QZOOM;
                        } else if (clickTime - lastClick < 300 && scale > 1.0f) {
                            mode = Mode.QZOOM;
                            startX = motionEvent.getX();
                            startY = motionEvent.getY();
                            applyScaleAndTranslation("OUT");
                        } else {
                            startX = motionEvent.getX() - prevDx;
                            startY = motionEvent.getY() - prevDy;
                            brightnessY = motionEvent.getY();
                            // Reads the system brightness, falling back to the last known value,
                            // so a brightness swipe starts from the current setting.
                            currentBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) currentBrightness);
                        }
                        lastClick = clickTime;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Read before mode is cleared, since the mode is what says a seek swipe
                        // just ended.
                        boolean seeking = mode == Mode.FFOWARD || mode == Mode.FBACK;
                        mode = Mode.NONE;
                        // Kept so the next ACTION_DOWN starts its pan from this offset.
                        prevDx = dx;
                        prevDy = dy;
                        if (seeking) {
                            // Lifting the finger resumes what the seek swipe paused. A pause from
                            // the play button stays.
                            mediaPlayer.start();
                            seekUpdate.run();
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting one of two fingers ends the pan; the remaining finger's moves
                        // then fall to the swipe checks below.
                        mode = Mode.NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == Mode.DRAG) {
                            // Offset from the adjusted start point; clamped below before it is
                            // applied.
                            dx = motionEvent.getX() - startX;
                            dy = motionEvent.getY() - startY;
                        } else if (Math.abs(motionEvent.getRawX() - startX) > mSlop + 50 && motionEvent.getY() > screenHeight / 2 && mode != Mode.ZOOM) {
                            if (motionEvent.getX() > startX) {
                                mode = Mode.FFOWARD;
                            }
                            if (motionEvent.getX() - startX < Math.abs(motionEvent.getX() - startX)) {
                                mode = Mode.FBACK;
                            }
                        } else if (Math.abs(motionEvent.getRawY() - startY) > mSlop && mode != Mode.ZOOM && motionEvent.getX() < screenWidth / 5) {
                            mode = Mode.BRIGHTNESS;
                            // Positive when the finger has moved up since the last step, negative
                            // when it moved down. The whole steps used move brightnessY on, so each
                            // pixel counts once.
                            brightness = (int) (brightnessY - motionEvent.getY());
                            // Example: brightnessY 500 and y 440 give brightness 60; setBrightness
                            // adds 60 / 25 = 2 levels and brightnessY moves to 450, carrying the
                            // leftover 10 px into the next step.
                            setBrightness(brightness);
                            brightnessY -= brightness / 25 * 25;
                        } else if (Math.abs(motionEvent.getRawY() - startY) > mSlop && mode != Mode.ZOOM && motionEvent.getX() > screenWidth / 5 * 4) {
                            mode = Mode.VOLUME;
                            volume = (brightnessY - motionEvent.getY());
                            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setVolume(volume / 100, volume / 100);
                        }
                        break;
                }

                // Every event also goes to the pinch detector, whatever mode was chosen, so scale
                // can change during a pan.
                scaleDetector.onTouchEvent(motionEvent);

                // Pan offsets are clamped to the zoomed view's overhang, w × (scale − 1) / 2: a
                // 1080 px wide child at scale 2 may move up to 540 px either way; at scale 1 the
                // limit is 0, so an unzoomed view stays put. The parent is asked not to take over
                // the gesture.
                if ((mode == Mode.DRAG && scale >= MIN_ZOOM) || mode == Mode.ZOOM) {
                    relativeLayout.getParent().requestDisallowInterceptTouchEvent(true);
                    float maxDx = (child().getWidth() - (child().getWidth() / scale)) / 2 * scale;
                    float maxDy = (child().getHeight() - (child().getHeight() / scale)) / 2 * scale;
                    dx = Math.min(Math.max(dx, -maxDx), maxDx);
                    dy = Math.min(Math.max(dy, -maxDy), maxDy);
                    applyScaleAndTranslation();
                } else {
                    if (mode == Mode.NONE) {
                        controller.setVisibility(View.VISIBLE);
                        // Each event that ends in NONE shows the controls and replaces the pending
                        // hide with one 2.5 s later.
                        controller.removeCallbacks(mRunnable);
                        controller.postDelayed(mRunnable, 2500);
                        lockView.setVisibility(View.VISIBLE);
                        // The lock overlay appears with the controls; the same runnable later
                        // hides both.
                        lockView.postDelayed(mRunnable, 2500);
                    }
                    if (mode == Mode.FFOWARD){
                        // Each move event steps 1/500 of the video: 1200 ms on a 600000 ms video.
                        // The player is paused while swiping and stays paused until the finger
                        // lifts.
                        currentPosition = mediaPlayer.getCurrentPosition() + duration / 500;
                        mediaPlayer.seekTo(currentPosition);
                        mediaPlayer.pause();
                    }
                    if (mode == Mode.FBACK){
                        currentPosition = mediaPlayer.getCurrentPosition() - duration / 500;
                        mediaPlayer.seekTo(currentPosition);
                        mediaPlayer.pause();
                    }

                    if (mode == Mode.BRIGHTNESS){
                    }
                }
                return true;
            }
        });
    }

    /**
     * Multiplies scale by each step's factor and clamps it, e.g. 2.0 × 1.5 = 3.0 becomes 2.5. A
     * factor whose sign differs from the last applied one is skipped and clears lastScaleFactor,
     * so the next factor is applied again. Only scale changes here; the view is updated by the
     * touch listener.
     */
    @Override
    public boolean onScale(ScaleGestureDetector scaleDetector) {
        float scaleFactor = scaleDetector.getScaleFactor();

        if (lastScaleFactor == 0 || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor))) {
            scale *= scaleFactor;
            scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
            lastScaleFactor = scaleFactor;
        }
        else {
            lastScaleFactor = 0;
        }

        return true;
    }

    /**
     * Returning true lets the detector go on to report onScale for this gesture.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleDetector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleDetector) {
    }

    /**
     * The X:Y scale ratio stays equal to aspectRatio from keepRatio in both branches, so zooming
     * never changes the video's proportions. Zooming multiplies keepRatio's scales: the side that
     * keepRatio left at 1 becomes scale. With aspectRatio below 1 that is the height when the
     * video fits and the width when it fills the display, and the other way round above 1.
     */
    private void applyScaleAndTranslation() {
        // Example: a fitted, not full-screen video with aspectRatio 0.75 and scale 2 takes the
        // first branch, giving X 1.5 and Y 2.
        if (fullScreen == aspectRatio > 1){
            child().setScaleX(aspectRatio * scale);
            child().setScaleY(scale);
        } else {
            child().setScaleX(scale);
            child().setScaleY(scale / aspectRatio);
        }
        // Translation is in pixels and the same in both scale branches; the touch listener clamps
        // dx and dy before a pan reaches here.
        child().setTranslationX(dx);
        child().setTranslationY(dy);
    }

    /**
     * Every scale, pivot and translation in this class goes through this first child of the
     * container, looked up on each call.
     */
    private View child() {
        return relativeLayout.getChildAt(0);
    }

    /**
     * Quick zoom. IN sets scale 2 and moves the tapped point toward the display centre: a tap at x
     * 270 on a 1080 px wide display gives dx = (540 − 270) × 2 = 540. OUT clears zoom and pan.
     * These offsets are not clamped here; the clamp applies at the next pan. Any other type does
     * nothing.
     */
    private void applyScaleAndTranslation(String type) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        int centerX = width / 2;
        int centerY = height / 2;

        switch (type) {
            case "IN":
                scale = 2.0f;
                dx = (centerX - startX) * 2;
                dy = (centerY - startY) * 2;
                applyScaleAndTranslation();
                break;
            case "OUT":
                scale = MIN_ZOOM;
                dx = 0;
                dy = 0;
                applyScaleAndTranslation();
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // onPause released the player: a new one plays again from where it stopped.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // The display is attached before the source is set and prepared, on a new player as well
        // as the first.
        mediaPlayer.setDisplay(surfaceHolder);
        try {
            mediaPlayer.setDataSource(videoName);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
            // Seek bar range in seconds from the metadata duration; onPrepared sets it again from
            // the player.
            seekBar.setMax(duration / 1000);
        } catch (IOException e) {
            // The video can't be opened: the player closes instead of acting on an unprepared one.
            e.printStackTrace();
            releaseMediaPlayer();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Position, video and index are stored only while a player exists; afterwards it is
        // released, and when the surface is created again a new player is built that onPrepared
        // seeks to resumePosition.
        if (mediaPlayer != null) {
            resumePosition = mediaPlayer.getCurrentPosition();
            // The main screen's shortcut resumes from these.
            getSharedPreferences("SETTING", MODE_PRIVATE).edit()
                    .putString("videoName", videoName)
                    .putInt("position", position)
                    .putInt("lastPosition", resumePosition)
                    .putFloat("videoHeight", videoHeight)
                    .putFloat("videoWidth", videoWidth)
                    .putString("rotation", videoRotation)
                    .putInt("duration", duration)
                    .apply();
            playerSetting.setFullScreen(fullScreen);
            playerSetting.setLastVideo(videoName);
            playerSetting.setPosition(position);
            playerSetting.setLastPosition(resumePosition);
            playerSetting.save();
        }
        releaseMediaPlayer();
    }

    @Override
    protected void onDestroy() {
        // Releasing here again is harmless, since releaseMediaPlayer skips a player that is
        // already null.
        super.onDestroy();
        releaseMediaPlayer();
    }

    /**
     * Nulls the field after release, so seekUpdate, onPause and surfaceCreated can tell a released
     * player by the null check.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The prepared player's duration replaces the metadata value for the seek bar and the end
        // label.
        duration = mediaPlayer.getDuration();
        seekBar.setMax(duration / 1000);
        endTime.setText(String.valueOf(duration / 1000));
        // The resume point is used once: a video stepped to starts at 0.
        mediaPlayer.seekTo(resumePosition);
        resumePosition = 0;
        mediaPlayer.start();
        seekUpdate.run();
    }

    /**
     * Leaving the app from the player leaves a bubble over other apps that resumes this video.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Intent intent = new Intent(this, LastVideo.class);
        intent.putExtra("videoName", videoName);
        // onUserLeaveHint runs before onPause, so the player is not yet released and its position
        // is current.
        intent.putExtra("lastPosition", mediaPlayer.getCurrentPosition());
        intent.putExtra("position", position);
        intent.putExtra("videoList", videoList);
        startService(intent);
    }


    /**
     * Each 25 px of swipe is one brightness level; integer division truncates toward zero, so 60
     * gives +2 and −60 gives −2. The result is clamped to 0..255 and written to the system
     * setting.
     */
    public void setBrightness(int brightness) {
        currentBrightness += brightness / 25;
        if (currentBrightness < 0)
            currentBrightness = 0;
        else if (currentBrightness > 255)
            currentBrightness = 255;
        android.provider.Settings.System.putInt(getApplicationContext().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, (int) currentBrightness);
    }

    private void setBrightness() {
        brightnessBar.setMax(255);
        int brightness = 0;
        try {
            brightness = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        brightnessBar.setProgress(brightness);

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seek, int progresValue, boolean fromUser) {
                progress = progresValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, progress);
            }
        });
    }

    /**
     * Replaces the view's touch listener. Every touch is consumed, shows the lock overlay,
     * schedules it to hide 2 s after the last touch, and marks the player as locked.
     */
    public void disableView(final View currentView, final View lockView, final Runnable runnable) {
        currentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                lockView.setVisibility(View.VISIBLE);
                lockView.removeCallbacks(runnable);
                lockView.postDelayed(runnable, 2000);
                lock = true;
                return true;
            }
        });
    }

    /**
     * The new listener clears lock and returns false, so the view still handles each touch as it
     * would with no listener.
     */
    public void enableView(final View currentView) {
        currentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                lock = false;
                return false;
            }
        });
    }

    /**
     * When request is false, chooses the orientation by the same rule as keepRatio; it changes no
     * view scale.
     */
    public void rotateScreen(boolean request) {
        final int originalScreenOrientation = this.getResources().getConfiguration().orientation;
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        retriever.setDataSource(videoName);
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        float height = Float.parseFloat(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        float width = Float.parseFloat(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        if (!request) {
            if ((width > height && !rotation.equals("90"))) {
                if (originalScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                if (originalScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        } else {
            if (originalScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /**
     * Reads the video's size and rotation, keeps them for onPause, picks an orientation unless
     * request is true, then scales the first child around the display centre. In all four branches
     * aspectRatio comes to ratio / Dratio: a 1920×1080 video (1.78) on a 2340×1080 display (2.17)
     * fits with X 0.82 and Y 1, or fills with X 1 and Y 1.22, both giving 0.82.
     */
    public void keepRatio( String videoPath,boolean request, boolean format) {
        final int originalScreenOrientation = this.getResources().getConfiguration().orientation;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        float height = Float.parseFloat(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        float width = Float.parseFloat(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoHeight = height;
        videoWidth = width;
        videoRotation = rotation;
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!request) {
            // Landscape is requested when the video is wider than tall and its rotation tag isn't
            // "90"; any other case, a square video included, asks for portrait.
            if ((width > height && !rotation.equals("90"))) {
                if (originalScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                if (originalScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
        final int screenOrientation = this.getResources().getConfiguration().orientation;
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics count the full display, including the system bar areas that the immersive
        // mode set in onWindowFocusChanged hides.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        float Dwidth = metrics.widthPixels;
        float Dheight = metrics.heightPixels;
        float Dratio = Dwidth / Dheight;
        float ratio = width / height;

        // Letterbox the video to the display, or fill the display in full screen mode
        if (!format) {
            // Dratio > ratio means the display is relatively wider than the video: fitting keeps
            // full height with bars left and right, filling keeps full width and crops top and
            // bottom.
            if (Dratio > ratio) {
                float scaleX = (Dheight * ratio) / Dwidth;
                float scaleY = 1;
                child().setScaleX(scaleX);
                child().setScaleY(scaleY);
                child().setPivotX(Dwidth / 2);
                child().setPivotY(Dheight / 2);
                aspectRatio = scaleX/scaleY;
            } else {
                float scaleX = 1;
                float scaleY = Dwidth / ratio / Dheight;
                child().setScaleX(scaleX);
                child().setScaleY(scaleY);
                child().setPivotX(Dwidth / 2);
                child().setPivotY(Dheight / 2);
                aspectRatio = scaleX/scaleY;
            }
        } else {
            if (Dratio > ratio) {
                float scaleX = 1;
                float scaleY = Dwidth / ratio / Dheight;
                child().setScaleX(scaleX);
                child().setScaleY(scaleY);
                child().setPivotX(Dwidth / 2);
                child().setPivotY(Dheight / 2);
                aspectRatio = scaleX/scaleY;
            } else {
                float scaleX = (Dheight * ratio) / Dwidth;
                float scaleY = 1;
                child().setScaleX(scaleX);
                child().setScaleY(scaleY);
                child().setPivotX(Dwidth / 2);
                child().setPivotY(Dheight / 2);
                aspectRatio = scaleX/scaleY;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied whenever the window gains focus, so the bars hide again after a dialog or a
        // return to the app; the sticky flag lets a swipe show them briefly.
        if (hasFocus) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
