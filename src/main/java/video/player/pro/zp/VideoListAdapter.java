/*
 * Shows saved playlists in a RecyclerView, each row with its name and its first video's thumbnail.
 * A tap either appends the pending videos in addList to that playlist (clickMode 1) or starts
 * Player2 on the playlist from its first video. A long press opens a menu to delete the playlist,
 * open it in SubList, or rename it. Every change writes the whole playlist collection through
 * PlayList.save with root and then refreshes the rows. clickMode is shared state: a successful add
 * resets it to 0, so later taps play until setClickMode sets it to 1 again.
 */
package video.player.pro.zp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

//declare class and initial variable
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.MyViewHolder> {
    /**
     * The adapter's data, changed in place by add, delete and rename; row positions index straight
     * into it.
     */
    private ArrayList<VideoList> playlist;
    /**
     * Passed to PlayList.save on every change and handed to Player2 as the "root" extra.
     */
    private String root;
    /**
     * 1 makes a tap append addList to the tapped playlist; any other value makes a tap play it.
     */
    private int clickMode;
    Context context;
    LayoutInflater inflater;
    /**
     * res is the layout resource inflated for every row in onCreateViewHolder.
     */
    int res, mode;
    ArrayList<Video> subList;
    /**
     * Set only by the seven-argument constructor; the six-argument one leaves it null.
     */
    private ArrayList<Video> addList;

    //constructor
    public VideoListAdapter(Context context, int res, ArrayList<VideoList> playlist, int mode, int clickMode, String root, ArrayList<Video> addList) {
        this.playlist = playlist;
        this.context = context;
        this.res = res;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
        this.clickMode = clickMode;
        this.root = root;
        this.addList = addList;
    }


    /**
     * Same setup as the constructor above but without a list of videos to add.
     */
    public VideoListAdapter(Context context, int res, ArrayList<VideoList> playlist, int mode, int clickMode, String root) {
        this.playlist = playlist;
        this.context = context;
        this.res = res;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
        this.clickMode = clickMode;
        this.root = root;
    }

    //inflate layout for each row of the playlist
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout params.
        View view = inflater.inflate(res, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Captured at bind time and used later as the delete dialog's message; rename calls
        // notifyDataSetChanged, which rebinds rows and refreshes this value.
        final String playlistName = playlist.get(position).getName();
        holder.textView.setText(playlistName);
                // Only the first video's thumbnail is used. A null or empty list, or a null
                // thumbnail, shows the placeholder icon.
                holder.imageView.setImageResource(R.drawable.ic_music);
                if (playlist.get(position).getList() != null&&playlist.get(position).getList().size() > 0) {
                    String thumbnail = playlist.get(position).getList().get(0).getThumbnail();
                    if (thumbnail != null) {
                        holder.imageView.setImageURI(Uri.parse(thumbnail));
                    }
                }
        //in add mode append the pending videos, otherwise play the playlist
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's current position, as removals above it shift the rows
                int position = holder.getAdapterPosition();
                // NO_POSITION means the row is no longer in the adapter, e.g. it was just removed,
                // so the tap is ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (clickMode == 1) {
                    if (playlist.get(position).getList()!=null){
                        // Appends after the existing videos; videos already in the playlist are
                        // not filtered, so duplicates can appear.
                        playlist.get(position).getList().addAll(addList);
                    }else {
                        playlist.get(position).setList(addList);
                    }
                    // Saves the whole collection before refreshing, so the stored playlists match
                    // what the rows show.
                    PlayList.save(playlist,root);
                    notifyDataSetChanged();
                    // Leaves add mode after one add, so the next tap on any row plays that
                    // playlist instead.
                    clickMode = 0;
                    Toast.makeText(context, "Added to " + playlist.get(position).getName(), Toast.LENGTH_SHORT).show();
                } else {
                    if (playlist.get(position).getList()!=null&&(playlist.get(position).getList().size()>0)) {
                        // Player2 starts at the first video and is given the range bounds; for a
                        // 5-video playlist the extras are position 0, firstVideo 0 and lastVideo
                        // 4.
                        Intent intent = new Intent(context, Player2.class);
                        ArrayList<Video> list = playlist.get(position).getList();
                        Video video = list.get(0);
                        intent.putExtra("videoList", list);
                        intent.putExtra("videoName", video.getVideoName());
                        intent.putExtra("position", 0);
                        intent.putExtra("root", root);
                        intent.putExtra("video", video);
                        intent.putExtra("position", 0);
                        intent.putExtra("firstVideo", 0);
                        intent.putExtra("lastVideo", list.size()-1);
                        context.startActivity(intent);
                    }else {
                        // Reached when the list is null or has no videos, so Player2 is never
                        // started without a first video.
                        Toast.makeText(context, playlist.get(position).getName()+" is empty "
                                , Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        //view.setOnLongClickListener with pop up menu
        final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //pop up menu to delete, open or rename the playlist
                PopupMenu popup = new PopupMenu(context, v, Gravity.RIGHT);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.playlist_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Read when the menu item is chosen rather than at bind time, because
                        // deletions above this row may have shifted it.
                        final int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return true;
                        }
                        switch (item.getItemId()) {
                            //remove the playlist after confirmation and save
                            case R.id.delete:
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(playlistName)
                                        .setTitle(R.string.delete_list_dialog_title);
                                builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //delete item
                                        playlist.remove(position);
                                        PlayList.save(playlist,root);
                                        // Animates only this row's removal; later rows move up one
                                        // place, which is why the listeners look up
                                        // getAdapterPosition instead of using the bound position.
                                        notifyItemRemoved(position);
                                    }
                                });

                                builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();

                                break;
                            case R.id.details:
                                //open the playlist's videos
                                if (playlist.get(position).getList() != null&&playlist.get(position).getList().size() > 0) {
                                    Intent intent = new Intent(context, SubList.class);
                                    // Sends the index and the whole collection so SubList can pick
                                    // out this playlist.
                                    intent.putExtra("listPosition", position);
                                    intent.putExtra("playlist", playlist);
                                    context.startActivity(intent);
                                } else {
                                    Toast.makeText(context, "This list is empty", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.rename:

                                LayoutInflater inflaterV = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                final AlertDialog.Builder builderV = new AlertDialog.Builder(context);
                                // Inflated with no parent because the view becomes the dialog's
                                // content through setView below.
                                View dialogView = inflaterV.inflate(R.layout.rename_playlist, null);
                                final EditText text = (EditText) dialogView.findViewById(R.id.playlist_name);
                                TextView textV = (TextView) dialogView.findViewById(R.id.old_playlist);
                                textV.setText(playlist.get(position).getName());
                                builderV.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //rename the playlist
                                        playlist.get(position).setName(text.getText().toString());
                                        PlayList.save(playlist, root);
                                        // Rebinds every row so the new name shows and the
                                        // listeners capture it.
                                        notifyDataSetChanged();
                                    }
                                });
                                builderV.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                    }
                                });
                                // Must be set before create(), since the dialog is built from the
                                // builder's state at that point.
                                builderV.setView(dialogView);
                                AlertDialog d = builderV.create();
                                d.show();
                                break;

                        }

                        return true;
                    }
                });
                popup.show();
                return true;
            }
        };

        // Listeners are rebuilt on each bind so they close over this holder and the current
        // playlistName.
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener);
    }


    /**
     * Looks up a row's views once when the row is inflated, so binding only sets text, image and
     * listeners.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView imageView;
        RelativeLayout relativeLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.playlist_name);
            imageView = (ImageView) itemView.findViewById(R.id.thumbnail);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.expand_playlist);


        }
    }

    public int getItemCount() {
        // Row count follows the live list, so it has to be updated before each notify call, as the
        // listeners do.
        return playlist.size();
    }

    /**
     * Set to 1 to make the next tap add addList to the tapped playlist.
     */
    public void setClickMode(int clickMode) {
        this.clickMode = clickMode;
    }
}
