/*
 * Runs the main screen of a video browser: a toolbar, a two-tab pager of video lists and a
 * shortcut image that reopens the last played video in Player2. onCreate asks for the
 * write-settings and storage permissions, and init builds the screen only once storage can be
 * used. Pages, menu and activity talk mostly through local broadcasts: menu actions, search text
 * and back presses go out by name, and "custom-message" brings the selection mode and list back to
 * redraw the menu. onResume refreshes the shortcut from shared preferences, and
 * PlaceholderFragment writes scaled thumbnails under the app's data folder.
 */
package video.player.pro.zp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class MainActivity extends AppCompatActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Folder inside the app's data directory that holds the settings and the thumbnail tree; it
     * ends in a slash so later code can append folder and file names straight on.
     */
    private String root;
    private Setting setting;
    ImageView lastVideoView;

    /**
     * liveView comes from the loaded settings, or true on a first run, and each tab fragment
     * copies it when it builds its view to decide whether the grid plays a preview.
     */
    private boolean lock,liveView;
    private AdView mAdView;
    /**
     * position, lastPosition, duration and the video fields below describe the last played video
     * and are handed to Player2 by the shortcut; menuMode 1 means selection mode and 0 normal
     * mode.
     */
    private int position,duration,lastPosition,menuMode;
    private String videoName,videoRotation;
    /**
     * selectedList is replaced by each "custom-message" broadcast and is sent on by the
     * add-to-playlist and delete actions.
     */
    private ArrayList<Video> videoList,selectedList,originalList;
    private Video video;
    /**
     * initial turns true in init, so onResume does not touch views before they exist; firstTime is
     * true when the settings could not be loaded.
     */
    private boolean reset,initial,firstTime;
    private Float videoHeight,videoWidth;
    private boolean writeSetting, onSearch;
    ProgressBar thumbnailBar;
    ImageView logo;

    public MainActivity(){
        initial = false;
        writeSetting = false;
        onSearch = false;
        reset = false;
    }

    /**
     * Request code for the storage permission request, matched again in
     * onRequestPermissionsResult.
     */
    private static int REQUEST_CODE = 112;
    /**
     * Returns true only when both read and write external storage are granted; onCreate uses a
     * false result to hold back init on Android 6.0 and later.
     */
    public boolean isReadWriteStorageAllowed() {

        int readPermission = ContextCompat.checkSelfPermission(this,
                "android.permission.READ_EXTERNAL_STORAGE");
        int writePermission = ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE");

        return readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for write access only; the answer comes back through onRequestPermissionsResult under
     * the given code, where only the first grant result is checked.
     */
    public void requestStoragePermission(int code) {

        ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, code);

    }

    /**
     * On denial it shows a toast and asks again while the system still puts the question to the
     * user, so init does not run until the user grants access. A refusal for good, or a request
     * cut short with no answer, is not asked again at once: that would loop.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                init();
            }else{
                note(getString(R.string.app_name) + " " + getString(R.string.storage_permission));
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    requestStoragePermission(REQUEST_CODE);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // From Android 6.0 on, writing system settings needs the user's consent in a system
        // screen; it is opened for this package and its return is handled in onActivityResult
        // under code 111.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                i.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(i, 111);
            }
        }

        // Before Android 6.0 permissions are granted at install, so init runs at once; otherwise
        // init waits for the permission answer.
        if (!isReadWriteStorageAllowed() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission(REQUEST_CODE);
        }else{
            init();
        }

    }

    /**
     * Builds the screen; it is called from onCreate or from onRequestPermissionsResult.
     */
    public void init(){

        initial = true;

        // Every thumbnail and settings path built later starts with this string.
        root = getApplicationInfo().dataDir + "/.ZP Video Player/";

        setting = new Setting(root);
        // A false result from load is taken as a first run, where live view defaults to on and no
        // lock screen or shortcut is shown.
        firstTime = !setting.load();
        if (!firstTime){
            // With the lock on, LockScreen is started on top with the stored password while init
            // goes on building the screen beneath it.
            if(setting.isLock()){
                Intent intent = new Intent(MainActivity.this, LockScreen.class);
                intent.putExtra("password",setting.getPassword());
                startActivity(intent);
            }
            liveView  = setting.isLiveView();
        }else{
            liveView = true;
            lock = false;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Two pages, each a PlaceholderFragment; the pair of listeners below keeps the swiped page
        // and the selected tab in step in both directions.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        lastVideoView = (ImageView)findViewById(R.id.lastVideo);

        // The shortcut shows only when earlier settings name a last video, and gets a picture only
        // if that video's thumbnail file exists.
        if (!firstTime && setting.getLastVideo() != null){
            lastVideoView.setVisibility(View.VISIBLE);
            videoName = setting.getLastVideo();
            lastPosition = setting.getLastPosition();
            position = setting.getPosition();

            lastVideoView.setVisibility(View.VISIBLE);

            videoName = setting.getLastVideo();
            lastPosition = setting.getLastPosition();
            position = setting.getPosition();

            if (checkThumbnail(videoName)){

                lastVideoView.setImageURI(Uri.parse(getImage(videoName)));
            }
        }else{
            lastVideoView.setVisibility(View.GONE);
        }

        // Hands the last video's state to Player2; the values are those read by the latest
        // onResume, with name and positions first taken from the settings in init.
        lastVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,Player2.class);

                intent.putExtra("quickPlay",true);
                intent.putExtra("videoName",videoName);
                intent.putExtra("videoHeight",videoHeight);
                intent.putExtra("videoWidth",videoWidth);
                intent.putExtra("rotation",videoRotation);
                intent.putExtra("duration",duration);
                intent.putExtra("position",position);
                intent.putExtra("lastPosition",lastPosition);
                startActivity(intent);
            }
        });

        // Both receivers are registered only in init, and unregistered in onDestroy.
        // "custom-message" updates the menu mode and the selection. "reset" stops onDestroy from
        // sending "save".
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-message"));
        LocalBroadcastManager.getInstance(this).registerReceiver(resetReceiver,
                new IntentFilter("reset"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Code 111 is the write-settings screen; while the permission is still missing a toast
        // explains why and the screen is opened again, so the user keeps returning to it until
        // they allow it.
        if (requestCode == 111) {
            Log.d("MainActivity"," " +resultCode + " " + requestCode);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !Settings.System.canWrite(this)) {
                writeSetting = false;
                note(getString(R.string.app_name) + " " + getString(R.string.setting_permission));

                Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                i.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(i, 111);
            }
        }
    }

    /**
     * Long toast drawn 100 pixels above the bottom edge of the screen.
     */
    public void note(String note){
        Toast toast = Toast.makeText(MainActivity.this,note, Toast.LENGTH_LONG);
        View view = toast.getView();
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setView(view);
        toast.show();
    }

    @Override
    public void onBackPressed(){
        // In selection mode, back leaves that mode instead of closing the screen: menuMode drops
        // to 0 and "toVideoAdapter" passes the new mode to the listeners.
        if (getMenuMode() == 1) {
            menuMode = 0;
            Intent intent = new Intent("toVideoAdapter");
            intent.putExtra("menuMode",menuMode);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Each change of the search text, clearing included, is broadcast as "search" with the
        // text under "key"; submit returns false so the SearchView keeps its default handling.
        final MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Intent intent = new Intent("search");
                intent.putExtra("key",newText);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Any exception while toggling the items is ignored and the menu is still shown.
        try {
            MenuItem private_item = menu.findItem(R.id.move_private);
            MenuItem playlist_item = menu.findItem(R.id.add_playlist);
            MenuItem move_out = menu.findItem(R.id.move_out_private);
            MenuItem setting_item = menu.findItem(R.id.action_settings);
            MenuItem feedback_item = menu.findItem(R.id.feed_back);
            MenuItem about_item = menu.findItem(R.id.about);
            MenuItem delete_item = menu.findItem(R.id.delete);

            // Selection mode shows only the actions that work on the selected videos; any other
            // mode shows the general items.
            if(getMenuMode() == 1){
                private_item.setVisible(true);
                playlist_item.setVisible(true);
                move_out.setVisible(true);
                setting_item.setVisible(false);
                feedback_item.setVisible(false);
                about_item.setVisible(false);
                delete_item.setVisible(true);
            }
            else {
                delete_item.setVisible(false);
                move_out.setVisible(false);
                private_item.setVisible(false);
                playlist_item.setVisible(false);
                setting_item.setVisible(true);
                feedback_item.setVisible(true);
                about_item.setVisible(true);
            }
        }
        catch (final Exception ignored) {
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Ids with no case fall through, and the method still reports the item as handled.
        switch (item.getItemId()) {
            case R.id.action_settings:

                // A variable declared in one case is in scope for the whole switch, which is why
                // the later cases assign intent without declaring it.
                Intent intent = new Intent(MainActivity.this,EditSetting.class);
                intent.putExtra("root",root);
                startActivity(intent);
                break;

            case R.id.playlist:

                startActivity(new Intent(MainActivity.this,PlayList.class));
                break;

            // Moving into and out of private both use one "private" broadcast whose boolean extra
            // picks the direction; no selected list is attached.
            case R.id.move_private:
                intent = new Intent("private");
                intent.putExtra("private",true);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                break;

            case R.id.move_out_private:
                intent = new Intent("private");
                intent.putExtra("private",false);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                break;

            case R.id.add_playlist:

                // The selection travels as a Serializable extra, so each Video in it must
                // serialize.
                intent = new Intent(MainActivity.this,PlayList.class);
                intent.putExtra("selectedList",selectedList);
                startActivity(intent);
                break;

            case R.id.delete:

                intent = new Intent("delete");
                intent.putExtra("selectedList",selectedList);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                break;

            case R.id.feed_back:
                startActivity(new Intent(MainActivity.this,FeedBack.class));
                break;

            case R.id.about:
                startActivity(new Intent(MainActivity.this,About.class));
                break;

        }

        return true;
    }

    /**
     * Returns the text after the last slash, e.g. "/sdcard/Movies/a.mp4" gives "a.mp4"; a name
     * with no slash is returned whole.
     */
    public static String getName(String videoName) {
        String[] split = videoName.split("/");
        String name = split[split.length - 1];
        return name;
    }

    /**
     * Returns the segment before the last, the parent folder's name: "/sdcard/Movies/a.mp4" gives
     * "Movies". A name with no slash has one segment, so the index is -1 and
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static String getFolderName(String videoName){

        String[] split = videoName.split("/");
        String name = split[split.length - 2];
        return name;
    }

    public boolean checkThumbnail(String videoName){
        // Thumbnails mirror the video's folder and file name under root, e.g. root +
        // "Movies/a.mp4.jpg", the same layout createThumbnail writes.
        String imagePath = root + getFolderName(videoName) + "/" + getName(videoName) + ".jpg";
        File imageFile = new File(imagePath);
        return imageFile.exists();
    }

    public String getImage(String videoName){
        // Builds the same path as checkThumbnail whether or not the file exists.
        String imagePath = root + getFolderName(videoName) + "/" + getName(videoName) + ".jpg";
        return new File(imagePath).getAbsolutePath();
    }

    /**
     * One tab page: section 1 shows a linear list, section 2 a two-column staggered grid whose top
     * item can play a live preview.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";
        VideoAdapter videoAdapter0,videoAdapter1,videoAdapter2;
        UpdateVideoList updateVideoList;
        SwipeRefreshLayout swipeRefreshLayout;
        RecyclerView recyclerView;
        private ArrayList<Video> videoList;
        StaggeredGridLayoutManager mStaggeredVerticalLayoutManager;
        String currentView;
        int iniMode,mode,backMode,currentViewPosition;
        boolean liveView = true;
        boolean error;
        private ScaleGestureDetector scaleDetector;
        private String root;

        public PlaceholderFragment() {

        }

        /**
         * Arguments go through a Bundle so the system can recreate the fragment with the same
         * section, list and root.
         */
        public static PlaceholderFragment newInstance(int sectionNumber,ArrayList<Video> videoList,String root) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putSerializable("videoList",videoList);
            args.putString("root",root);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.video_collection, container, false);

            Bundle bundle = getArguments();
            root = bundle.getString("root");
            // Section numbers start at 1, since getItem adds 1 to the pager position, and double
            // as the mode for changeMode.
            iniMode = bundle.getInt(ARG_SECTION_NUMBER);
            // Reads the host's field directly, so this fragment works only when hosted by
            // MainActivity.
            liveView = ((MainActivity) getActivity()).liveView;

            // Each adapter built in changeMode is given this new, empty list.
            videoList = new ArrayList<>();

            recyclerView = (RecyclerView) rootView.findViewById(R.id.tab1);
            changeMode(iniMode);

            return rootView;
        }

        /**
         * Mode 1 builds videoAdapter0 over a linear list; mode 2 builds videoAdapter2 over a
         * two-column grid and also hands it the layout manager. Any other mode leaves the
         * RecyclerView with no adapter or layout manager.
         */
        public void changeMode(int mode){

            switch(mode){
                case 1:

                    videoAdapter0 = new VideoAdapter(getActivity(), getContext(), R.layout.list_item, videoList, 0);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(videoAdapter0);
                    break;

                case 2:
                    mStaggeredVerticalLayoutManager  = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
                    videoAdapter2 = new VideoAdapter(getActivity(), getContext(), R.layout.stagger_item, videoList, 2,mStaggeredVerticalLayoutManager);
                    recyclerView.setLayoutManager(mStaggeredVerticalLayoutManager);
                    recyclerView.setAdapter(videoAdapter2);

                    if (liveView){
                        // When scrolling stops, play the first fully visible item and stop the previously playing one
                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                            // Adapter position of the item now previewing, -1 before any preview
                            // has started.
                            int previousPosition = -1;

                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                                // Preview changes happen only after scrolling stops.
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                                    // One position comes back per column; only the first column's
                                    // is used, and -1 there means no item in that column is fully
                                    // visible.
                                    int[] firstVisible = mStaggeredVerticalLayoutManager.findFirstCompletelyVisibleItemPositions(null);
                                    if (firstVisible[0]>-1) {

                                        // The old preview is stopped and its image shown again
                                        // unless it is the same item; a holder that is no longer
                                        // laid out comes back null and is skipped.
                                        if (previousPosition > -1 && previousPosition != firstVisible[0]) {
                                            VideoAdapter.MyViewHolder previousHolder = (VideoAdapter.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(previousPosition);
                                            if (previousHolder != null) {
                                                previousHolder.videoView.stopPlayback();
                                                previousHolder.videoView.setVisibility(View.GONE);
                                                previousHolder.imageView.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        VideoAdapter.MyViewHolder holder = (VideoAdapter.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(firstVisible[0]);

                                        holder.videoView.setVisibility(View.VISIBLE);
                                        holder.imageView.setVisibility(View.GONE);

                                        // error is cleared for each new preview and set by the
                                        // listener; returning true reports the error as handled.
                                        error = false;
                                        holder.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                            @Override
                                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                                error = true;
                                                return true;
                                            }
                                        });

                                        holder.videoView.start();
                                        previousPosition = firstVisible[0];
                                    }
                                }
                            }

                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                            }
                        });
                    }

                    break;

            }
        }

        /**
         * The adapters' receivers go with the tab, so that no closed screen hears the next one's
         * broadcasts. MainActivity.onDestroy has handed them "save" already.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
            for (VideoAdapter adapter : new VideoAdapter[]{videoAdapter0, videoAdapter2}) {
                if (adapter != null) {
                    manager.unregisterReceiver(adapter.searchReceiver);
                    manager.unregisterReceiver(adapter.deselectReceiver);
                    manager.unregisterReceiver(adapter.privateReceiver);
                    manager.unregisterReceiver(adapter.deleteReceiver);
                    manager.unregisterReceiver(adapter.saveReceiver);
                }
            }
        }

        /**
         * Returns 0 when no list adapter was built, as in the grid tab; otherwise the list
         * adapter's mode.
         */
        public int getClickMode() {


            if (videoAdapter0 == null){
                return 0;
            }else{
                return videoAdapter0.getClickMode();
            }
        }

        /**
         * Works through videoAdapter0, so it needs the list tab; after marking all in the adapter
         * it ticks and shows the checkboxes of rows that currently have a bound holder.
         */
        public void selectAll(){
            videoAdapter0.selectAll();
            ArrayList<Video> currentVideoList = videoAdapter0.getCurrentVideoList();
            for (int i = 0; i < currentVideoList.size(); i++) {
                VideoAdapter.MyViewHolder holder = (VideoAdapter.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null){
                    holder.checkBox.setChecked(true);
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setClickMode(int mode){
            videoAdapter0.setClickMode(mode);
        }

        /**
         * Clears the selection and sets click mode 0, then unticks and hides visible checkboxes.
         * Back mode 0 bounds the loop by the folder list, any other value by the current video
         * list.
         */
        public void deSelectAll(){

            videoAdapter0.deSelectAll();
            videoAdapter0.setClickMode(0);

            ArrayList<Video> currentVideoList = new ArrayList<>();

            if (videoAdapter0.getBackMode() == 0) {
                currentVideoList = videoAdapter0.getFolderList();
            }else{
                currentVideoList = videoAdapter0.getCurrentVideoList();
            }

            for (int i = 0; i < currentVideoList.size(); i++) {
                VideoAdapter.MyViewHolder holder = (VideoAdapter.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null){
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Opens the video, writes a JPEG of one frame at a fifth of its size if the thumbnail is
         * not there yet and the video is a regular file, then fills the Video with the thumbnail
         * path, size and rotation. The size comes from the full frame when one was grabbed in this
         * call, otherwise from the metadata.
         */
        public static Video createThumbnail(Video video,String root){


            String videoName = video.getVideoName();

            FFmpegMediaMetadataRetriever mediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoName);
            Bitmap bitmap = null;

            // mkdir makes one level only, so root is made before its subfolder.
            File folder = new File(root);
            if(!folder.exists()){
                folder.mkdir();
            }

            File subFolder = new File(root + getFolderName(videoName));
            if(!subFolder.exists()){
                subFolder.mkdir();
            }

            String imagePath = root + getFolderName(videoName) + "/" + getName(videoName) + ".jpg";

            File imageFile = new File(imagePath);
            // An existing thumbnail is kept, in which case bitmap stays null and the size comes
            // from the metadata.
            if (!imageFile.exists() && new File(videoName).isFile()) {

                Bitmap bmp = mediaMetadataRetriever.getFrameAtTime();

                // Without a frame no file is written, and the size comes from the metadata below.
                if (bmp != null) {
                    bitmap = bmp;

                    // Example: a 1920x1080 frame becomes 384x216; the casts truncate toward zero.
                    bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * 0.2), (int) (bmp.getHeight() * 0.2), true);

                    try {
                        FileOutputStream out = new FileOutputStream(imageFile);
                        // Quality 100; flush runs only when compress reports success, but the
                        // stream is closed either way. Any failure while writing is ignored, and
                        // the path is still stored on the Video.
                        if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                            out.flush();
                        }
                        out.close();
                    }
                    catch (Exception exception){
                    }
                }
            }

            // All metadata is read before release is called.
            String height = mediaMetadataRetriever.extractMetadata("video_height");
            String width = mediaMetadataRetriever.extractMetadata("video_width");
            String orientation = mediaMetadataRetriever.extractMetadata("rotate");
            mediaMetadataRetriever.release();

            Float videoHeight;
            Float videoWidth;

            if (bitmap == null){
                // parseFloat throws NullPointerException if a value is missing and
                // NumberFormatException if it is not a number.
                videoHeight = Float.parseFloat(height);
                videoWidth = Float.parseFloat(width);
            }else{
                // bitmap still refers to the unscaled frame, so this is the full video size, not
                // the thumbnail's.
                videoHeight = (float) bitmap.getHeight();
                videoWidth = (float) bitmap.getWidth();
            }


            video.setThumbnail(imagePath);
            video.setVideoHeight(videoHeight);
            video.setVideoWidth(videoWidth);
            video.setVideoOrientation(orientation);

            return video;
        }

    }

    /**
     * Inner rather than static, so getItem reads the activity's current videoList and root each
     * time it makes a page; it is asked only for pages the fragment manager does not already hold.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pager positions 0 and 1 become sections 1 and 2, the list and grid modes.
            return PlaceholderFragment.newInstance(position + 1,videoList,root);
        }

        @Override
        public int getCount() {
            // Two pages, matching the two modes changeMode handles.
            return 2;
        }
    }

    public int getMenuMode() {
        return menuMode;
    }

    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives mode 0; invalidateOptionsMenu makes onPrepareOptionsMenu run
            // again with the new mode.
            menuMode = intent.getIntExtra("menuMode",0);
            selectedList = (ArrayList<Video>) intent.getSerializableExtra("selectedList");
            invalidateOptionsMenu();
        }
    };

    public BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Once set, reset stays true for the rest of this activity instance.
            reset = true;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped until init has run. Missing keys give a null name and rotation and zero for the
        // numbers, and the values replace those init took from the settings.
        if (initial){
            SharedPreferences preferences = getSharedPreferences("SETTING", MODE_PRIVATE);
            videoName = preferences.getString("videoName", null);
            position = preferences.getInt("position",0);
            lastPosition = preferences.getInt("lastPosition",0);

            videoHeight = preferences.getFloat("videoHeight",0);
            videoWidth = preferences.getFloat("videoWidth",0);
            videoRotation = preferences.getString("rotation",null);
            duration = preferences.getInt("duration",0);

            // getImage returns a path whether or not the file exists, so any stored name shows the
            // shortcut with that path.
            if (videoName != null && getImage(videoName) != null) {
                lastVideoView.setImageURI(Uri.parse(getImage(videoName)));
                if (lastVideoView.getVisibility() != View.VISIBLE) {
                    lastVideoView.setVisibility(View.VISIBLE);
                }
            }

            if (mAdView != null) {
                mAdView.resume();
            }
        }

    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // "save" lets listeners store their state unless a reset was received. It is handed on
        // at once, as the tabs unregister their receivers when they go with this screen.
        if (!reset){
            Intent intent = new Intent("save");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcastSync(intent);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resetReceiver);

        super.onDestroy();
    }
}
