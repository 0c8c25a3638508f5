/*
 * Shows local video files in a RecyclerView grid and keeps the list on disk. Data enters through
 * listVideo or load, which read a serialized list from save.dat under root, or scan external
 * storage when no save exists. A background SynVideoList merges newly found files, and
 * SynThumbnail tasks add thumbnails one at a time. Shared state: originalList holds every known
 * video, videoList holds the rows shown, selectedList holds the ticked videos, and syn is a flag
 * that lets only one background task start at a time. Local broadcasts drive search, deselect,
 * hide, unhide, delete and save, and each change to the selection is broadcast back as
 * "custom-message". The first constructor shows folder rows that expand in place, and the second
 * shows every video directly, sized for previews.
 */
package video.player.pro.zp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {
    /**
     * Fills in the thumbnail and size data of one video off the main thread, then writes the entry
     * back into originalList in mode 0 or videoList otherwise. createThumbnail fills in and
     * returns the object it is given, so set puts the same reference back at its own index, and
     * the row that started the task sees the new thumbnail whichever list took the write. When
     * indexOf gives -1, set throws, and the catch below absorbs it.
     */
    public class SynThumbnail extends AsyncTask<Video, Void, Video> {
        private Video video;
        private int i = 0;

        @Override
        protected Video doInBackground(Video... videos) {
            // Only the first argument is read. Callers pass exactly one video.
            this.video = videos[0];
            // A missing or unnamed file is skipped, so its thumbnail stays null and onPostExecute
            // records it in failedThumbnails.
            if (VideoAdapter.this.mode == 0) {
                if (this.video.getVideoName() != null && new File(this.video.getVideoName()).exists()) {
                    try {
                        // Any exception, such as parseInt meeting a missing duration or the data
                        // source failing, is swallowed here and leaves the video without a
                        // thumbnail.
                        VideoAdapter.this.originalList.set(VideoAdapter.this.originalList.indexOf(this.video), VideoAdapter.createThumbnail(this.video, VideoAdapter.this.root));
                        this.i++;
                    } catch (Exception ignored) {
                    }
                }
            } else if (this.video.getVideoName() != null && new File(this.video.getVideoName()).exists()) {
                try {
                    VideoAdapter.this.videoList.set(VideoAdapter.this.videoList.indexOf(this.video), VideoAdapter.createThumbnail(this.video, VideoAdapter.this.root));
                    this.i++;
                } catch (Exception ignored) {
                }
            }
            // The same object goes to onPostExecute, which checks whether it gained a thumbnail.
            return this.video;
        }

        @Override
        protected void onProgressUpdate(Void... voidArr) {
        }

        @Override
        protected void onPostExecute(Video video) {
            // Runs on the main thread, so the refresh and the clearing of syn come after the list
            // write in doInBackground. A video that got no thumbnail is not tried again, so it
            // holds up no other.
            if (video.getThumbnail() == null) {
                VideoAdapter.this.failedThumbnails.add(video);
            }
            // The refresh rebinds the visible rows. Because rebinding runs on the main thread
            // after this method returns, syn is already false by then, and the next row without a
            // thumbnail starts the next task.
            VideoAdapter.this.notifyDataSetChanged();
            VideoAdapter.this.count++;
            // Reopens the gate checked in onBindViewHolder. Thumbnails are therefore produced in
            // sequence, one per refresh, rather than all at once.
            VideoAdapter.this.syn = false;
        }
    }

    /**
     * Caches the child views of one inflated row, looked up by id in layout res. videoView gets a
     * URI only in mode 2, or while the row is focused.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        CheckBox checkBox;
        ImageButton imageButton;
        ImageView imageView;
        TextView textView;
        VideoView videoView = null;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.textView = (TextView) itemView.findViewById(R.id.videoName);
            this.imageView = (ImageView) itemView.findViewById(R.id.thumbnail);
            this.videoView = (VideoView) itemView.findViewById(R.id.videoView);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            this.imageButton = (ImageButton) itemView.findViewById(R.id.private_button);
            this.cardView = (CardView) itemView.findViewById(R.id.cardView);
        }
    }

    /**
     * Rescans storage on a pool thread and appends every file whose path is not yet in the list it
     * was given. On the main thread it then makes that list originalList, sorts it, saves it and
     * refreshes the grid.
     */
    private class SynVideoList extends AsyncTask<ArrayList<Video>, Void, ArrayList<Video>> {
        private ArrayList<Video> list;
        /**
         * Starts empty, so when storage is not mounted the merge loop adds nothing and the given
         * list comes back unchanged.
         */
        private ArrayList<Video> synList = new ArrayList<>();

        private SynVideoList() {
        }

        protected ArrayList<Video> doInBackground(ArrayList<Video>... arrayLists) {
            String extStorageState = Environment.getExternalStorageState();
            this.list = arrayLists[0];
            if (Environment.MEDIA_MOUNTED.equals(extStorageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
                // Scans the primary external storage directory, then everything under /storage.
                this.synList = VideoAdapter.this.getAllFilesOfDir(Environment.getExternalStorageDirectory());
                this.synList.addAll(VideoAdapter.this.getAllFilesOfDir(new File("/storage")));
            }
            Iterator<Video> it = this.synList.iterator();
            while (it.hasNext()) {
                Video video = it.next();
                // inList compares path strings. Because list grows as entries are added, a path
                // that both scans found is added only once.
                if (!VideoAdapter.this.inList(video, this.list)) {
                    this.list.add(video);
                }
            }
            return this.list;
        }

        protected void onPostExecute(ArrayList<Video> s) {
            // Clears the flag that listVideo set before starting this task. Until now that flag
            // held back every thumbnail task.
            VideoAdapter.this.syn = false;
            // Only originalList takes the merged entries. videoList and folderList keep the rows
            // they already hold.
            VideoAdapter.this.originalList = s;
            Collections.sort(VideoAdapter.this.originalList, new Comparator<Video>() {
                public int compare(Video video, Video v1) {
                    // Sorts by full path, ignoring case, so every entry needs a non-null name
                    // here.
                    return video.getVideoName().compareToIgnoreCase(v1.getVideoName());
                }
            });
            // Persists the merged list so the next launch loads it without a full scan.
            VideoAdapter.this.save(VideoAdapter.this.originalList, VideoAdapter.this.root, "save.dat");
            VideoAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Thumbnails live at root + parent folder name + "/" + file name + ".jpg". For example,
     * /sdcard/Movies/a.mp4 maps to root + "Movies/a.mp4.jpg", so two folders with the same last
     * name share one thumbnail folder. An existing file is reused and its size recovered.
     * Otherwise a frame is grabbed, scaled and written.
     */
    public static Video createThumbnail(Video video, String root) {
        String videoName = video.getVideoName();
        String thumbnailName = root + getFolderName(videoName) + "/" + getName(videoName) + ".jpg";
        Bitmap bitmap = null;
        float videoHeight = 0.0f;
        float videoWidth = 0.0f;
        String orientation = "0";
        FFmpegMediaMetadataRetriever fFmpegMediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
        fFmpegMediaMetadataRetriever.setDataSource(videoName);
        // Duration is read in milliseconds. An absent key makes parseInt throw
        // NumberFormatException before anything is set.
        int duration = Integer.parseInt(fFmpegMediaMetadataRetriever.extractMetadata("duration"));
        File thumbnail = new File(thumbnailName);
        if (thumbnail.exists()) {
            video.setThumbnail(thumbnailName);
            // decodeFile gives null for an unreadable image, and then the getHeight call below
            // throws.
            Bitmap b = BitmapFactory.decodeFile(thumbnailName);
            // stored thumbnails are scaled to 20%, so scale back up
            videoHeight = (float) ((b.getHeight() * 100) / 20);
            // The integer math runs before the float cast. A 384×216 file gives 38400/20 = 1920
            // and 21600/20 = 1080.
            videoWidth = (float) ((b.getWidth() * 100) / 20);
            video.setVideoHeight(videoHeight);
            video.setVideoWidth(videoWidth);
            // Landscape frames get "90". Portrait and square frames keep "0".
            if (videoWidth > videoHeight) {
                orientation = "90";
            }
            video.setVideoOrientation(orientation);
            video.setDuration(duration);
        } else {
            // mkdir creates one level only, so root is made first and then the per-folder
            // directory inside it.
            File f = new File(root);
            if (!f.exists()) {
                f.mkdir();
            }
            f = new File(root + getFolderName(videoName));
            if (!f.exists()) {
                f.mkdir();
            }
            // For a path that is not a regular file, no setter runs, and the video comes back with
            // its thumbnail still null.
            if (new File(videoName).isFile()) {
                try {
                    // Takes the frame at half the reported duration, given in us. A failure leaves
                    // bitmap null, and the metadata branch below is used instead.
                    bitmap = fFmpegMediaMetadataRetriever.getFrameAtTime((long) (duration / 2) * 1000);
                } catch (Exception e) {
                }
                if (bitmap != null) {
                    try {
                        // A factor of 0.2 saves a 1920×1080 frame as 384×216.
                        // The branch above relies on this factor to recover the size.
                        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.2), (int) (bitmap.getHeight() * 0.2), true);
                        // Writes the scaled frame as JPEG at quality 100. An exception here is
                        // swallowed, and the path is still recorded further down.
                        FileOutputStream fos = new FileOutputStream(thumbnail);
                        if (scaled.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                            fos.flush();
                        }
                        fos.close();
                    } catch (Exception e) {
                    }
                }
                // Without a frame, the size comes from metadata and defaults to 1920 wide by 1080
                // tall when a key is absent. Orientation takes the "rotate" value, which may be
                // null.
                if (bitmap == null) {
                    String height = fFmpegMediaMetadataRetriever.extractMetadata("video_height");
                    if (height == null) {
                        videoHeight = 1080.0f;
                    } else {
                        videoHeight = Float.parseFloat(height);
                    }
                    String width = fFmpegMediaMetadataRetriever.extractMetadata("video_width");
                    if (width == null) {
                        videoWidth = 1920.0f;
                    } else {
                        videoWidth = Float.parseFloat(width);
                    }
                    orientation = fFmpegMediaMetadataRetriever.extractMetadata("rotate");
                } else {
                    // Uses the full frame size rather than the scaled copy, so it matches what the
                    // reuse branch recovers by multiplying by five.
                    videoHeight = (float) bitmap.getHeight();
                    videoWidth = (float) bitmap.getWidth();
                    if (videoWidth > videoHeight) {
                        orientation = "90";
                    }
                }
                // Both branches record thumbnailName, including when no frame was written.
                // onPostExecute therefore does not count such a video as failed.
                video.setThumbnail(thumbnailName);
                video.setVideoHeight(videoHeight);
                video.setVideoWidth(videoWidth);
                video.setVideoOrientation(orientation);
                video.setDuration(duration);
            }
        }
        // Reached only when nothing above threw.
        fFmpegMediaMetadataRetriever.release();
        return video;
    }

    /**
     * Walks directories depth first and turns each file with a video extension into a Video.
     * Hidden directories and the Android folder of primary storage are skipped. Each position is
     * the index in this call's own list, counting files already added from subfolders, and the
     * constructors renumber positions later.
     */
    private ArrayList<Video> getAllFilesOfDir(File directory) {
        ArrayList<Video> files = new ArrayList<>();
        // listFiles gives null for an unreadable path or a non-directory, and then the result is
        // empty.
        File[] fList = directory.listFiles();
        if (fList != null) {
            for (File file : fList) {
                if (file != null) {
                    // The Android folder is excluded by exact path, ignoring case. Hidden files
                    // that are not directories still go through the extension check.
                    if (file.isDirectory() && !file.isHidden() && !file.getAbsolutePath().equalsIgnoreCase("/storage/emulated/0/Android")) {
                        files.addAll(getAllFilesOfDir(file));
                    } else if (checkFile(file)) {
                        files.add(new Video(file.getAbsolutePath(), files.size()));
                    }
                }
            }
        }
        return files;
    }

    /**
     * Takes the text after the last dot of the lowercased path. For example, "/a/Clip.MP4" gives
     * "mp4", which matches. A path without a dot yields the whole path, which never matches. "zpv"
     * is included, so hidden videos are listed too.
     */
    public static boolean checkFile(File file) {
        List<String> videoExtensions = Arrays.asList(new String[]{"mkv", "webm", "mp4", "flv", "ts", "avi", "wmv", "mov", "zpv"});
        String[] extension = file.getAbsolutePath().toLowerCase().split("\\.");
        if (videoExtensions.contains(extension[extension.length - 1])) {
            return true;
        }
        return false;
    }

    /**
     * Returns the second-to-last path segment, for example "Movies" for "/sdcard/Movies/a.mp4". A
     * path with fewer than two segments throws ArrayIndexOutOfBoundsException.
     */
    public static String getFolderName(String path) {
        String[] part = path.split("/");
        return part[part.length - 2];
    }

    /**
     * Returns the last path segment, for example "a.mp4" for "/sdcard/Movies/a.mp4". split drops
     * trailing empty strings, so "/x/" gives "x".
     */
    public static String getName(String path) {
        String[] part = path.split("/");
        return part[part.length - 1];
    }

    /**
     * When it equals 1, a delete confirmed from the popup menu also removes the row from
     * videoList.
     */
    int backMode;
    int backPosition;
    ArrayList<Boolean> expand;
    HashMap<ArrayList<Video>, String> saveSubList;
    ArrayList<Video> searchList;
    ArrayList<Video> subList;
    ArrayList<Video> tempList;
    boolean synVideo = false;
    int count = 0;
    /**
     * True while a background task is running. Thumbnail tasks start only while it is false, and
     * listVideo raises it before the rescan.
     */
    boolean syn = false;
    /**
     * Videos whose thumbnail task gave no thumbnail. No new task is started for them.
     */
    ArrayList<Video> failedThumbnails = new ArrayList<>();
    /**
     * 0 means a click opens a video or toggles a folder. 1 means selection mode, where a click
     * toggles ticks.
     */
    private int clickMode = 0;
    int lastPosition = 0;
    /**
     * Counts non-empty searches since the last empty one. At 0, the search base is taken from
     * originalList again.
     */
    int searchTime = 0;
    /**
     * Becomes 1 after a delete made from the popup menu.
     */
    int change;
    Activity activity;
    Context context;
    /**
     * Set only by the first constructor. A cleared search in mode 0 shows these folder rows again.
     */
    ArrayList<Video> folderList;
    /**
     * Half the screen width in pixels, set by the second constructor. It sizes the mode-2
     * previews.
     */
    int itemWidth;
    LayoutInflater inflater;
    /**
     * 0 binds the folder grid with thumbnails and checkboxes. 2 binds previews with sized video
     * views and a popup menu. Any other value skips both binding branches.
     */
    int mode;
    /**
     * Every known video, sorted by path. This is the list written to save.dat.
     */
    ArrayList<Video> originalList;
    /**
     * A "search" broadcast carries the text to filter by in "key". A missing key gives null, and
     * filter's toLowerCase then throws.
     */
    public BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            VideoAdapter.this.filter(intent.getStringExtra("key"));
        }
    };
    /**
     * A "toVideoAdapter" broadcast leaves selection mode. deSelectAll clears every tick and
     * broadcasts the empty selection.
     */
    public BroadcastReceiver deselectReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            VideoAdapter.this.clickMode = 0;
            VideoAdapter.this.deSelectAll();
        }
    };
    /**
     * The boolean "private" extra chooses the direction: true hides the selected videos and false
     * unhides them. It acts on the adapter's own selectedList and does nothing while that is null.
     */
    public BroadcastReceiver privateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            boolean mode = intent.getBooleanExtra("private", false);
            if (mode && VideoAdapter.this.selectedList != null) {
                VideoAdapter.this.moveToPrivate();
            }
            if (!mode && VideoAdapter.this.selectedList != null) {
                VideoAdapter.this.moveOutPrivate();
            }
        }
    };
    /**
     * The selection comes from the intent's own "selectedList" extra and replaces the adapter's.
     * The dialog names only the first entry, so an empty list makes get(0) throw.
     */
    public BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            VideoAdapter.this.selectedList = (ArrayList<Video>) intent.getSerializableExtra("selectedList");
            if (VideoAdapter.this.selectedList != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoAdapter.this.activity);
                builder.setMessage("2131624002 " + VideoAdapter.getName(VideoAdapter.this.selectedList.get(0).getVideoName())).setTitle(R.string.delete_dialog_title);
                builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Iterator<Video> it = VideoAdapter.this.selectedList.iterator();
                        while (it.hasNext()) {
                            Video video = it.next();
                            // Unlike deleteVideo, this deletes only the video path and leaves its
                            // thumbnail file in place.
                            VideoAdapter.this.deleteRecursive(new File(video.getVideoName()));
                            VideoAdapter.this.originalList.remove(video);
                            VideoAdapter.this.videoList.remove(video);
                        }
                        // Clears ticks, broadcasts the empty selection and refreshes, and then the
                        // reduced list is saved.
                        VideoAdapter.this.deSelectAll();
                        VideoAdapter.this.save(VideoAdapter.this.originalList, VideoAdapter.this.root, "save.dat");
                    }
                });
                builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.create().show();
            }
        }
    };
    /**
     * Mode 0 writes originalList to save.dat. Other modes write videoList to save2.dat, which
     * listVideo reads as a backup.
     */
    public BroadcastReceiver saveReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (VideoAdapter.this.mode == 0) {
                VideoAdapter.this.save(VideoAdapter.this.originalList, VideoAdapter.this.root, "save.dat");
            } else {
                VideoAdapter.this.save(VideoAdapter.this.videoList, VideoAdapter.this.root, "save2.dat");
            }
        }
    };
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * The app's data directory plus "/.ZP Video Player/". It holds the save files and one
     * thumbnail folder per source folder.
     */
    private String root;
    int res;
    /**
     * Videos ticked in selection mode. It is null until the first long click or deselect, and it
     * is sent with each "custom-message".
     */
    private ArrayList<Video> selectedList;
    /**
     * The rows on screen. It can be originalList itself, folderList with expanded entries
     * inserted, or a filtered copy.
     */
    private ArrayList<Video> videoList;

    /**
     * Loads or scans through listVideo, numbers each video by its sorted index, and then shows one
     * folder row per parent directory. It registers all five receivers on the local broadcast
     * manager.
     */
    public VideoAdapter(Activity activity, Context context, int res, ArrayList<Video> files, int mode) {
        this.root = activity.getApplicationInfo().dataDir + "/.ZP Video Player/";
        this.videoList = listVideo(this.root);
        this.originalList = this.videoList;
        // The stored position is the index in the sorted originalList, and the mode-2 click passes
        // it to the player.
        for (int i = 0; i < this.originalList.size(); i++) {
            this.originalList.get(i).setPosition(i);
        }
        // Folder rows are new Video objects named by folder path. They are flagged as directories
        // so binding and clicks treat them as folders.
        this.videoList = listRawFolder(this.originalList);
        for (int i = 0; i < this.videoList.size(); i++) {
            this.videoList.get(i).setDirectory(true);
        }
        // videoList and folderList are the same list object here, so rows that setSublist inserts
        // also appear in folderList.
        this.folderList = this.videoList;
        this.context = context;
        this.res = res;
        this.activity = activity;
        this.mode = mode;
        this.inflater = LayoutInflater.from(context);
        this.change = 0;
        LocalBroadcastManager.getInstance(context).registerReceiver(this.searchReceiver, new IntentFilter("search"));
        LocalBroadcastManager.getInstance(context).registerReceiver(this.deselectReceiver, new IntentFilter("toVideoAdapter"));
        LocalBroadcastManager.getInstance(context).registerReceiver(this.privateReceiver, new IntentFilter("private"));
        LocalBroadcastManager.getInstance(context).registerReceiver(this.deleteReceiver, new IntentFilter("delete"));
        LocalBroadcastManager.getInstance(context).registerReceiver(this.saveReceiver, new IntentFilter("save"));
    }

    /**
     * Reads only save.dat, with no storage scan, and shows each video directly. It computes the
     * preview width and registers only the search receiver.
     */
    public VideoAdapter(Activity activity, Context context, int res, ArrayList<Video> files, int mode, StaggeredGridLayoutManager staggeredGridLayoutManager) {
        this.root = activity.getApplicationInfo().dataDir + "/.ZP Video Player/";
        this.videoList = load(this.root, "save.dat");
        // No save.dat yet: the grid starts empty.
        if (this.videoList == null) {
            this.videoList = new ArrayList<>();
        }
        this.originalList = this.videoList;
        for (int i = 0; i < this.originalList.size(); i++) {
            this.originalList.get(i).setPosition(i);
        }
        this.context = context;
        this.res = res;
        this.activity = activity;
        this.mode = mode;
        this.inflater = LayoutInflater.from(context);
        this.staggeredGridLayoutManager = staggeredGridLayoutManager;
        this.change = 0;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Two columns: a 1080 px wide screen gives 540 px items.
        this.itemWidth = width / 2;
        LocalBroadcastManager.getInstance(context).registerReceiver(this.searchReceiver, new IntentFilter("search"));
    }

    /**
     * Every row is inflated from layout res. There is a single view type.
     */
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(this.inflater.inflate(this.res, parent, false));
    }

    /**
     * Plays the platform fade-in on the given view. The position argument is not read.
     */
    private void setAnimation(View viewToAnimate, int position) {
        viewToAnimate.startAnimation(AnimationUtils.loadAnimation(this.context, android.R.anim.fade_in));
    }

    /**
     * Binds one row: it sets the name, sets the image according to mode, and starts a thumbnail
     * task when needed. It then attaches click and long-click listeners that capture this row's
     * video and position.
     */
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        boolean ini = true;
        final Video video = this.videoList.get(position);
        String filename = video.getVideoName();
        // The text after the last "/", or the whole path when there is no slash.
        String name = filename.substring(filename.lastIndexOf("/") + 1, filename.length());
        holder.textView.setText(name);
        filename = this.videoList.get(position).getVideoName();
        final String videoName = filename;
        // The text after the last dot, so "a.mp4.zpv" gives "zpv".
        String extension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
        if (this.mode == 0) {
            // In mode 0 the button shows only on hidden (.zpv) videos.
            if (extension.equals("zpv")) {
                holder.imageButton.setVisibility(View.VISIBLE);
            } else {
                holder.imageButton.setVisibility(View.INVISIBLE);
            }
            if (video.isDirectory()) {
                // A folder row shows the first entry of root + its last path segment. For
                // /sdcard/Movies that is root + "Movies". listFiles gives no guaranteed order, so
                // any stored thumbnail there may be picked.
                filename = getImageForFolder(filename);
                if (filename != null) {
                    holder.imageView.setImageURI(Uri.parse(filename));
                    ini = false;
                }
                if (ini) {
                    holder.imageView.setImageResource(R.drawable.ic_music);
                }
                // Expanded folders get a colored background, and collapsed ones get white.
                if (video.isFolderSelect()) {
                    holder.imageView.setBackgroundColor(Color.parseColor("#26a498"));
                } else {
                    holder.imageView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            } else if (video.getThumbnail() != null) {
                holder.imageView.setImageURI(Uri.parse(video.getThumbnail()));
            } else {
                holder.imageView.setImageResource(R.drawable.ic_music);
                // One task at a time, and never again for a video that already failed, so
                // rebinding does not restart work on it.
                if (!this.syn && !this.failedThumbnails.contains(video)) {
                    new SynThumbnail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, video);
                    this.syn = true;
                }
            }
            // The checkbox mirrors the video's tick in both visibility and checked state.
            if (video.isTick()) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.checkBox.setChecked(false);
            }
        }
        if (this.mode == 2) {
            if (video.getThumbnail() != null) {
                holder.imageView.setImageURI(Uri.parse(video.getThumbnail()));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // inJustDecodeBounds fills outWidth and outHeight without decoding pixels, which
                // is enough to tell portrait from landscape.
                BitmapFactory.decodeFile(new File(Uri.parse(video.getThumbnail()).getPath()).getAbsolutePath(), options);
                FrameLayout.LayoutParams imageParams;
                FrameLayout.LayoutParams videoParams;
                // 1.78 approximates 16:9. With 540 px items a portrait preview is 961 px tall and
                // a landscape one 303 px.
                if (options.outWidth < options.outHeight) {
                    // The image keeps the item width and wraps its height. Only the video view
                    // gets a fixed aspect.
                    imageParams = new FrameLayout.LayoutParams(this.itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    videoParams = new FrameLayout.LayoutParams(this.itemWidth, (int) (this.itemWidth * 1.78d));
                } else {
                    imageParams = new FrameLayout.LayoutParams(this.itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    videoParams = new FrameLayout.LayoutParams(this.itemWidth, (int) (this.itemWidth / 1.78d));
                }
                holder.imageView.setLayoutParams(imageParams);
                holder.videoView.setLayoutParams(videoParams);
            } else {
                holder.imageView.setImageResource(R.drawable.ic_music);
                if (!this.syn && !this.failedThumbnails.contains(video)) {
                    new SynThumbnail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, video);
                    this.syn = true;
                }
            }
        }
        // In normal mode a click opens the video or toggles the folder. In selection mode it
        // toggles the tick and rebroadcasts the selection.
        View.OnClickListener itemClick = new View.OnClickListener() {
            public void onClick(View v) {
                if (VideoAdapter.this.clickMode == 0) {
                    Intent intent;
                    if (video.isDirectory()) {
                        VideoAdapter.this.setSublist(video);
                    } else if (VideoAdapter.this.mode == 2) {
                        // Mode 2 passes all of originalList with the range 0 to size-1. If
                        // starting the player throws, it is started again with a one-entry list
                        // holding this video, while lastVideo is still taken from originalList's
                        // size.
                        try {
                            intent = new Intent(VideoAdapter.this.activity, Player2.class);
                            intent.putExtra("root", VideoAdapter.this.root);
                            intent.putExtra("videoName", videoName);
                            intent.putExtra("video", video);
                            intent.putExtra("position", video.getPosition());
                            intent.putExtra("videoList", VideoAdapter.this.originalList);
                            intent.putExtra("firstVideo", 0);
                            intent.putExtra("lastVideo", VideoAdapter.this.originalList.size() - 1);
                            intent.putExtra("rotation", video.getVideoOrientation());
                            intent.putExtra("duration", video.getDuration());
                            VideoAdapter.this.context.startActivity(intent);
                        } catch (Exception e) {
                            ArrayList<Video> temp = new ArrayList<>();
                            temp.add(video);
                            intent = new Intent(VideoAdapter.this.activity, Player2.class);
                            intent.putExtra("root", VideoAdapter.this.root);
                            intent.putExtra("videoName", videoName);
                            intent.putExtra("video", video);
                            intent.putExtra("position", video.getPosition());
                            intent.putExtra("videoList", temp);
                            intent.putExtra("firstVideo", 0);
                            intent.putExtra("lastVideo", VideoAdapter.this.originalList.size() - 1);
                            intent.putExtra("rotation", video.getVideoOrientation());
                            intent.putExtra("duration", video.getDuration());
                            VideoAdapter.this.context.startActivity(intent);
                        }
                    } else {
                        // the playable range is the run of videos between the surrounding folder entries
                        int firstVideo;
                        int lastVideo;
                        // Example: rows [F1, a, b, c, F2] with position 2 give firstVideo 1 and
                        // lastVideo 3. Search results hold no folder rows: the walk stops at row 0.
                        if (position > 0) {
                            for (firstVideo = position; firstVideo > 0 && !VideoAdapter.this.videoList.get(firstVideo - 1).isDirectory(); firstVideo--) {
                            }
                        } else {
                            firstVideo = position;
                        }
                        // Walks forward to the row before the next folder, or to the last row.
                        if (position < VideoAdapter.this.videoList.size() - 1) {
                            lastVideo = position;
                            while (lastVideo + 1 < VideoAdapter.this.videoList.size() && !VideoAdapter.this.videoList.get(lastVideo + 1).isDirectory()) {
                                lastVideo++;
                            }
                        } else {
                            lastVideo = VideoAdapter.this.videoList.size() - 1;
                        }
                        intent = new Intent(VideoAdapter.this.activity, Player2.class);
                        intent.putExtra("root", VideoAdapter.this.root);
                        intent.putExtra("videoName", videoName);
                        intent.putExtra("video", video);
                        // In this branch position is the row index in videoList, not the video's
                        // stored position.
                        intent.putExtra("position", position);
                        intent.putExtra("videoList", VideoAdapter.this.videoList);
                        intent.putExtra("firstVideo", firstVideo);
                        intent.putExtra("lastVideo", lastVideo);
                        VideoAdapter.this.context.startActivity(intent);
                    }
                } else {
                    // Unticking a folder unticks those of its direct children that are selected,
                    // then rebuilds selectedList from every ticked entry of originalList. Folder
                    // rows are not in originalList, so they never enter the rebuilt selection.
                    if (video.isTick()) {
                        video.setTick(false);
                        Iterator<Video> it;
                        Video folderVideos;
                        if (video.isDirectory()) {
                            it = VideoAdapter.this.originalList.iterator();
                            while (it.hasNext()) {
                                folderVideos = it.next();
                                // A video belongs to a folder row when its parent path equals the
                                // row's name exactly, which covers direct children only.
                                if (VideoAdapter.this.getFolderPath(folderVideos.getVideoName()).equals(video.getVideoName()) && VideoAdapter.this.selectedList.contains(folderVideos)) {
                                    folderVideos.setTick(false);
                                }
                            }
                            VideoAdapter.this.selectedList = new ArrayList<>();
                            it = VideoAdapter.this.originalList.iterator();
                            while (it.hasNext()) {
                                folderVideos = it.next();
                                if (folderVideos.isTick()) {
                                    VideoAdapter.this.selectedList.add(folderVideos);
                                }
                            }
                        } else {
                            // Removes by index. indexOf gives -1 when the video is absent, and
                            // remove(-1) throws.
                            VideoAdapter.this.selectedList.remove(VideoAdapter.this.selectedList.indexOf(video));
                        }
                    } else {
                        video.setTick(true);
                        Iterator<Video> it;
                        Video originalVideos;
                        // Ticking a folder adds each direct child not yet selected and ticks it.
                        // The folder row itself is not added.
                        if (video.isDirectory()) {
                            it = VideoAdapter.this.originalList.iterator();
                            while (it.hasNext()) {
                                originalVideos = it.next();
                                if (VideoAdapter.this.getFolderPath(originalVideos.getVideoName()).equals(video.getVideoName())) {
                                    if (!VideoAdapter.this.selectedList.contains(originalVideos)) {
                                        VideoAdapter.this.selectedList.add(originalVideos);
                                        originalVideos.setTick(true);
                                    }
                                }
                            }
                        } else {
                            VideoAdapter.this.selectedList.add(video);
                        }
                    }
                    // Tells the listener of "custom-message" the current mode and selection after
                    // each toggle.
                    Intent sendIntent = new Intent("custom-message");
                    sendIntent.putExtra("menuMode", VideoAdapter.this.clickMode);
                    sendIntent.putExtra("selectedList", VideoAdapter.this.selectedList);
                    LocalBroadcastManager.getInstance(VideoAdapter.this.context).sendBroadcast(sendIntent);
                    VideoAdapter.this.notifyDataSetChanged();
                }
            }
        };
        // Long click in mode 2 opens a popup with the Properties and delete actions for this file.
        View.OnLongClickListener menuLongClick = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                PopupMenu popup = new PopupMenu(VideoAdapter.this.context, v, Gravity.RIGHT);
                popup.getMenuInflater().inflate(R.menu.property_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent;
                        switch (item.getItemId()) {
                            case R.id.Properties:
                                File file = new File(videoName);
                                intent = new Intent(VideoAdapter.this.activity, Properties.class);
                                intent.putExtra("path", videoName);
                                // Size in whole MiB by integer division: 5,000,000 bytes gives 4.
                                // A missing file has length 0.
                                intent.putExtra("size", file.length() / 1048576);
                                VideoAdapter.this.activity.startActivity(intent);
                                break;
                            case R.id.delete:
                                AlertDialog.Builder builder = new AlertDialog.Builder(VideoAdapter.this.activity);
                                // The message is a fixed text followed by the file name.
                                builder.setMessage("2131624002 " + VideoAdapter.getName(videoName)).setTitle(R.string.delete_dialog_title);
                                builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        int i;
                                        // Deletes the file and its thumbnail, using the row at the
                                        // position captured when this row was bound.
                                        VideoAdapter.this.deleteVideo(VideoAdapter.this.videoList.get(position));
                                        ArrayList<Video> videos = VideoAdapter.this.originalList;
                                        // The deleted video leaves the list, and so the grid,
                                        // which shows that list unless a search made a copy.
                                        for (i = 0; i < videos.size(); i++) {
                                            if (videos.get(i).getVideoName().equals(videoName)) {
                                                videos.remove(i);
                                                VideoAdapter.this.notifyDataSetChanged();
                                            }
                                        }
                                        // backMode 1 also removes the row from the shown list.
                                        if (VideoAdapter.this.backMode == 1) {
                                            VideoAdapter.this.videoList.remove(position);
                                            VideoAdapter.this.notifyItemRemoved(position);
                                        }
                                        VideoAdapter.this.change = 1;
                                        i = 0;
                                        for (Video videos2 : VideoAdapter.this.originalList) {
                                            i++;
                                        }
                                    }
                                });
                                builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                builder.create().show();
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
                return true;
            }
        };
        // Enters selection mode and starts a fresh selection, holding either this video or the
        // direct children of a folder, and then broadcasts it.
        View.OnLongClickListener longClick = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                video.setTick(true);
                VideoAdapter.this.notifyDataSetChanged();
                VideoAdapter.this.clickMode = 1;
                VideoAdapter.this.selectedList = new ArrayList<>();
                Iterator<Video> it;
                Video originalVideos;
                if (video.isDirectory()) {
                    it = VideoAdapter.this.originalList.iterator();
                    while (it.hasNext()) {
                        originalVideos = it.next();
                        if (VideoAdapter.this.getFolderPath(originalVideos.getVideoName()).equals(video.getVideoName())) {
                            if (!VideoAdapter.this.selectedList.contains(originalVideos)) {
                                VideoAdapter.this.selectedList.add(originalVideos);
                                originalVideos.setTick(true);
                            }
                        }
                    }
                } else {
                    VideoAdapter.this.selectedList.add(video);
                }
                Intent sendIntent = new Intent("custom-message");
                sendIntent.putExtra("menuMode", VideoAdapter.this.clickMode);
                sendIntent.putExtra("selectedList", VideoAdapter.this.selectedList);
                LocalBroadcastManager.getInstance(VideoAdapter.this.context).sendBroadcast(sendIntent);
                return true;
            }
        };
        // The preview gets its source in mode 2, or in other modes when the row currently has
        // focus.
        if (this.mode == 2 || holder.itemView.isFocused()) {
            holder.videoView.setVideoURI(Uri.parse(videoName));
        }
        holder.itemView.setOnClickListener(itemClick);
        // Mode 2 uses the popup menu on long click. Other modes start a selection.
        if (this.mode != 2) {
            holder.itemView.setOnLongClickListener(longClick);
        } else {
            holder.itemView.setOnLongClickListener(menuLongClick);
        }
    }

    /**
     * Toggles a folder row in place. Expanding inserts the folder's direct children from
     * originalList right after the row and stores their count. Collapsing removes that many rows
     * after the row, so the expanded rows must still sit directly below it.
     */
    public void setSublist(Video video) {
        String videoName = video.getVideoName();
        if (video.isFolderSelect()) {
            // collapse: drop the entries that were inserted below the folder
            int index = this.videoList.indexOf(video);
            // With a stored count of 3, index + 1 is removed three times, and the later rows shift
            // up each time.
            for (int i = 0; i < this.videoList.get(index).getSubListSize(); i++) {
                this.videoList.remove(index + 1);
            }
            this.subList = new ArrayList<>();
            this.videoList.get(this.videoList.indexOf(video)).setFolderSelect(false);
        } else {
            this.subList = new ArrayList<>();
            // indexOf uses equals, so the folder row must be present in videoList.
            int index = this.videoList.indexOf(video);
            this.videoList.get(index).setFolderSelect(true);
            Iterator<Video> it = this.originalList.iterator();
            while (it.hasNext()) {
                Video originalVideos = it.next();
                // "/a/b/c.mp4" matches folder "/a/b" but not "/a".
                if (getFolderPath(originalVideos.getVideoName()).equals(videoName)) {
                    if (!this.subList.contains(originalVideos)) {
                        this.subList.add(originalVideos);
                    }
                }
            }
            Collections.sort(this.subList, new Comparator<Video>() {
                public int compare(Video video, Video v1) {
                    return video.getVideoName().compareToIgnoreCase(v1.getVideoName());
                }
            });
            for (int i = 0; i < this.subList.size(); i++) {
                // Each subList entry is inserted at index + 1 and pushes the earlier ones down,
                // so the rows appear in reverse of the sorted order. A sorted [a, b, c] shows as
                // folder, c, b, a.
                this.videoList.add(index + 1, this.subList.get(i));
            }
            // Stores how many rows were inserted so the collapse branch removes exactly those.
            this.videoList.get(index).setSubListSize(this.subList.size());
        }
        notifyDataSetChanged();
    }

    /**
     * One row per entry of videoList.
     */
    public int getItemCount() {
        return this.videoList.size();
    }

    /**
     * Copies the given videos into a new list, so later edits to videoList leave the source lists
     * unchanged.
     */
    public void setFilter(ArrayList<Video> files) {
        this.videoList = new ArrayList<>();
        this.videoList.addAll(files);
        notifyDataSetChanged();
    }

    /**
     * Matches the file name, ignoring case, against searchList, which is taken from originalList
     * when a search begins. For example, "CAT" becomes "cat" and matches "/x/Catalog.mp4". Empty
     * text ends the search and shows folderList in mode 0, or originalList otherwise.
     */
    public void filter(String charText) {
        ArrayList<Video> newList;
        charText = charText.toLowerCase();
        if (this.searchTime == 0) {
            // searchList becomes the same object as originalList, so matching walks the current
            // originalList.
            this.searchList = this.originalList;
        }
        newList = new ArrayList<>();
        if (charText.isEmpty()) {
            this.searchTime = 0;
            if (this.mode == 0) {
                // setFilter below replaces videoList with a copy, so after a cleared search
                // videoList no longer shares an object with folderList.
                newList = this.folderList;
                this.videoList = this.folderList;
            }
            if (this.mode != 0) {
                newList = this.originalList;
                this.videoList = this.originalList;
            }
        } else {
            this.searchTime++;
            Iterator<Video> it = this.searchList.iterator();
            while (it.hasNext()) {
                Video originalVideos = it.next();
                String name = originalVideos.getVideoName();
                // Only the part after the last "/" is matched, so folder names in the path do not
                // count.
                if (name.substring(name.lastIndexOf("/") + 1, name.length()).toLowerCase().contains(charText)) {
                    newList.add(originalVideos);
                }
            }
        }
        setFilter(newList);
    }

    /**
     * Looks in the thumbnail folder named after the path's last segment. It returns null when that
     * folder is empty or absent.
     */
    public String getImageForFolder(String path) {
        ArrayList<String> fileList = getAllFilesOfRaw(new File(this.root + getName(path)));
        if (fileList.size() > 0) {
            return fileList.get(0);
        }
        return null;
    }

    /**
     * Direct entries only, with no recursion and no filter by type.
     */
    private ArrayList<String> getAllFilesOfRaw(File directory) {
        ArrayList<String> files = new ArrayList<>();
        File[] fList = directory.listFiles();
        if (fList != null) {
            for (File file : fList) {
                if (file != null) {
                    files.add(file.getAbsolutePath());
                }
            }
        }
        return files;
    }

    /**
     * Builds one folder row per distinct parent path, in order of first appearance, numbered by
     * index. For example, [/a/x.mp4, /b/y.mp4, /a/z.mp4] gives [/a, /b].
     */
    public ArrayList<Video> listRawFolder(ArrayList<Video> videos) {
        ArrayList<Video> list = new ArrayList<>();
        Iterator<Video> it = videos.iterator();
        while (it.hasNext()) {
            String folderPath = getFolderPath(it.next().getVideoName());
            boolean isFound = false;
            Iterator<Video> it2 = list.iterator();
            while (it2.hasNext()) {
                if (it2.next().getVideoName().equals(folderPath)) {
                    isFound = true;
                }
            }
            if (!isFound) {
                list.add(new Video(folderPath, list.size()));
            }
        }
        return list;
    }

    /**
     * The text before the last "/", so "/a/b.mp4" gives "/a". A path without a slash makes
     * substring throw.
     */
    public String getFolderPath(String videoPath) {
        return videoPath.substring(0, videoPath.lastIndexOf("/"));
    }

    public int getBackMode() {
        return this.backMode;
    }

    public ArrayList<Video> getCurrentVideoList() {
        return this.videoList;
    }

    public ArrayList<Video> getFolderList() {
        return this.folderList;
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. listFiles
     * gives null for an unreadable directory, and the loop then throws NullPointerException.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        boolean deleted = fileOrDirectory.delete();
        // The result is only logged, not returned.
        Log.d("VideoAdapter", "permission " + deleted + " delete " + deleted);
    }

    /**
     * Removes the video file and its thumbnail from disk. The lists are left to the caller.
     */
    public void deleteVideo(Video video) {
        deleteRecursive(new File(video.getVideoName()));
        if (video.getThumbnail() != null) {
            deleteRecursive(new File(video.getThumbnail()));
        }
    }

    public int getClickMode() {
        return this.clickMode;
    }

    public ArrayList<Video> getSubList() {
        return this.subList;
    }

    /**
     * Collects the direct children in originalList of a path that is a directory on disk.
     * Otherwise the result is empty.
     */
    public ArrayList<Video> addSelectedFolder(Video video) {
        ArrayList<Video> aList = new ArrayList<>();
        String path = video.getVideoName();
        if (new File(path).isDirectory()) {
            for (Video v : this.originalList) {
                if (getFolderPath(v.getVideoName()).equals(path)) {
                    aList.add(v);
                }
            }
        }
        return aList;
    }

    /**
     * Appends the shown rows to searchList, which after a search is the same object as
     * originalList. It is null before the first filter call.
     */
    public void selectAll() {
        this.searchList.addAll(this.videoList);
    }

    public void setClickMode(int clickMode) {
        this.clickMode = clickMode;
    }

    /**
     * Empties the selection, clears ticks in both lists, returns to normal clicks, broadcasts the
     * empty selection and refreshes.
     */
    public void deSelectAll() {
        this.selectedList = new ArrayList<>();
        for (Video originalVideos : this.originalList) {
            originalVideos.setTick(false);
        }
        for (Video video : this.videoList) {
            video.setTick(false);
        }
        this.clickMode = 0;
        Intent sendIntent = new Intent("custom-message");
        sendIntent.putExtra("menuMode", this.clickMode);
        sendIntent.putExtra("selectedList", this.selectedList);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(sendIntent);
        notifyDataSetChanged();
    }

    // private videos are hidden by appending the ".zpv" extension
    public void moveToPrivate() {
        // For each selected video not already ending in zpv, renames the file and its thumbnail.
        // For example, "/m/a.mp4" becomes "/m/a.mp4.zpv", and root + "m/a.mp4.jpg" becomes root +
        // "m/a.mp4.zpv.jpg", which is the name createThumbnail gives the new path.
        Iterator<Video> it = this.selectedList.iterator();
        while (it.hasNext()) {
            Video v = it.next();
            String oldPath = v.getVideoName();
            String oldThumbnailPath = v.getThumbnail();
            File oldFile = new File(oldPath);
            String extension = oldPath.substring(oldPath.lastIndexOf(".") + 1, oldPath.length());
            if (!extension.equals("zpv")) {
                String newPath = oldPath + ".zpv";
                // The entry takes the new name before the rename runs. The rename result is only
                // logged, so the entry changes even when the rename fails.
                v.setVideoName(newPath);
                v.setTick(false);
                File newFile = new File(newPath);
                oldFile.setWritable(true);
                boolean renamed = oldFile.renameTo(newFile);
                if (oldThumbnailPath != null) {
                    File oldThumbnail = new File(oldThumbnailPath);
                    String newThumbnailPath = oldThumbnailPath.substring(0, oldThumbnailPath.lastIndexOf(".")) + ".zpv.jpg";
                    v.setThumbnail(newThumbnailPath);
                    oldThumbnail.renameTo(new File(newThumbnailPath));
                }
                Log.d("VideoAdapter", "change " + renamed + "name  " + newPath);
            }
            // Writes the entry back at its index in originalList. Its stored position can be stale
            // after a rescan or a delete.
            this.originalList.set(this.originalList.indexOf(v), v);
        }
        // Ticks are cleared before the save, so the stored list holds no ticks.
        deSelectAll();
        save(this.originalList, this.root, "save.dat");
    }

    /**
     * Strips the zpv extension from each selected hidden video and renames its thumbnail to match.
     * "/m/a.mp4.zpv" becomes "/m/a.mp4". The thumbnail root + "m/a.mp4.zpv.jpg" keeps its name
     * through the first step, loses ".jpg" in the second, and ends as root + "m/a.mp4.jpg" in the
     * third.
     */
    public void moveOutPrivate() {
        Iterator<Video> it = this.selectedList.iterator();
        while (it.hasNext()) {
            Video v = it.next();
            String oldPath = v.getVideoName();
            // Entries without a name are skipped entirely.
            if (oldPath != null) {
                File oldFile = new File(oldPath);
                String oldThumbnailPath = v.getThumbnail();
                String extension = oldPath.substring(oldPath.lastIndexOf(".") + 1, oldPath.length());
                if (extension.equals("zpv")) {
                    String newPath = oldPath.substring(0, oldPath.lastIndexOf("."));
                    oldFile.renameTo(new File(newPath));
                    String newThumbnailPath = oldThumbnailPath;
                    if (oldThumbnailPath != null) {
                        newThumbnailPath = oldThumbnailPath.substring(0, oldThumbnailPath.lastIndexOf(".")) + ".jpg";
                        newThumbnailPath = newThumbnailPath.substring(0, newThumbnailPath.lastIndexOf("."));
                        newThumbnailPath = newThumbnailPath.substring(0, newThumbnailPath.lastIndexOf(".")) + ".jpg";
                    }
                    v.setVideoName(newPath);
                    v.setThumbnail(newThumbnailPath);
                    v.setTick(false);
                    if (oldThumbnailPath != null) {
                        new File(oldThumbnailPath).renameTo(new File(newThumbnailPath));
                    }
                }
                // set with index -1 throws when the video is not in originalList.
                this.originalList.set(this.originalList.indexOf(v), v);
            }
        }
        save(this.originalList, this.root, "save.dat");
        deSelectAll();
    }

    /**
     * Uses the same path rule as createThumbnail, so it answers whether createThumbnail would
     * reuse a file.
     */
    public boolean checkThumbnail(String path) {
        return new File(this.root + getFolderName(path) + "/" + getName(path) + ".jpg").exists();
    }

    /**
     * Matches by path string and scans the whole list even after a hit.
     */
    public boolean inList(Video video, ArrayList<Video> list) {
        boolean result = false;
        Iterator<Video> it = list.iterator();
        while (it.hasNext()) {
            if (it.next().getVideoName().equals(video.getVideoName())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Without save.dat, scans storage synchronously. With it, patches entries from the save2.dat
     * backup and starts a background rescan. Either way the list is sorted and saved before being
     * returned.
     */
    public ArrayList<Video> listVideo(String root) {
        String extStorageState = Environment.getExternalStorageState();
        ArrayList<Video> list = load(root, "save.dat");
        ArrayList<Video> backup;
        if (list == null) {
            if (Environment.MEDIA_MOUNTED.equals(extStorageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
                list = getAllFilesOfDir(Environment.getExternalStorageDirectory());
                list.addAll(getAllFilesOfDir(new File("/storage")));
            } else {
                list = new ArrayList<>();
            }
        } else {
            load(root, "save0.dat");
            backup = load(root, "save2.dat");
            if (backup != null) {
                // restore entries without thumbnails from the backup list
                for (int i = 0; i < list.size(); i++) {
                    // Pairs entries by index. The bound i < backup.size() - 1 leaves out the
                    // backup's last index, so a backup of 5 entries can fill only i 0 to 3.
                    if (list.get(i).getThumbnail() == null && i < backup.size() - 1) {
                        list.set(i, backup.get(i));
                    }
                }
            }
            // Holds back thumbnail tasks until the rescan's onPostExecute clears the flag.
            this.syn = true;
            // The rescan adds to a copy: this thread goes on sorting and saving list.
            new SynVideoList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList<>(list));
        }
        // Sorts by path, ignoring case, so the entries in the same folder end up next to each
        // other.
        Collections.sort(list, new Comparator<Video>() {
            public int compare(Video video, Video v1) {
                return video.getVideoName().compareToIgnoreCase(v1.getVideoName());
            }
        });
        // Saves at once, so a first-launch scan is stored even before any thumbnail exists.
        save(list, root, "save.dat");
        return list;
    }

    /**
     * Writes the whole list with Java serialization, replacing the file. An IOException, including
     * a NotSerializableException from an element, is printed and not passed on.
     */
    public void save(ArrayList<Video> arrayList, String root, String fileName) {
        File folder = new File(root);
        if (!folder.exists()) {
            folder.mkdir();
        }
        File save = new File(root + fileName);
        try {
            FileOutputStream fos = new FileOutputStream(save);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(arrayList);
            os.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or cannot be read back. The cast is unchecked, and
     * try-with-resources closes both streams.
     */
    public ArrayList<Video> load(String root, String fileName) {
        ArrayList<Video> arrayList = null;
        File openFile = new File(root + fileName);
        if (openFile.exists()) {
            try (FileInputStream fis = new FileInputStream(openFile);
                 ObjectInputStream is = new ObjectInputStream(fis)) {
                arrayList = (ArrayList<Video>) is.readObject();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException c) {
                c.printStackTrace();
            }
        }
        return arrayList;
    }
}
