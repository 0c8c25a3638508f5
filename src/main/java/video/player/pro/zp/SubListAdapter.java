/*
 * Lists the videos of one playlist, chosen by listPosition from the full list of playlists, in a
 * RecyclerView. Each row shows the last segment of the video's path and its thumbnail. A tap opens
 * Player2 with the playlist and the tapped index. A long press opens a menu whose remove action
 * asks for confirmation, removes the row, notifies the RecyclerView and saves all playlists
 * through PlayList.save. Both handlers read the row's current adapter position when they run, not
 * the position the row was bound at.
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
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;

public class SubListAdapter extends RecyclerView.Adapter<SubListAdapter.MyViewHolder> {
    /**
     * playlist is the full list of playlists, and videoList holds the videos of the one at
     * listPosition that this adapter shows.
     */
    private ArrayList<VideoList>  playlist;
    private ArrayList<Video>  videoList, addList;
    int res, mode, listPosition;
    Context context;
    LayoutInflater inflater;
    private int clickMode;
    private String root;


    /**
     * listPosition must be a valid index into playlist, or playlist.get throws here.
     */
    public SubListAdapter(Context context,  int res, ArrayList<VideoList> playlist , String root , int listPosition) {
        this.playlist=playlist;
        this.listPosition=listPosition;
        this.videoList = playlist.get(listPosition).getList();
        this.context=context;
        this.res =res;
        this.mode=mode;
        this.inflater=LayoutInflater.from(context);
        this.clickMode=clickMode;
        this.root=root;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is inflated with the parent for layout parameters but not attached, since
        // the RecyclerView adds the row itself.
        View view = inflater.inflate(res, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Kept final so the remove dialog can show the name later.
        final String videoName = videoList.get(position).getVideoName();
        holder.textView.setText(getName(videoName));

        String thumbnail = videoList.get(position).getThumbnail();
        // A video without a thumbnail shows the placeholder icon, not a recycled row's image.
        holder.imageView.setImageResource(R.drawable.ic_music);
        if (thumbnail != null) {
            Uri thumbnailUri = Uri.parse(thumbnail);
            holder.imageView.setImageURI(thumbnailUri);

        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Current position, as earlier removals shift the items
                int pos = holder.getAdapterPosition();
                // NO_POSITION means the row is being removed or not yet laid out, so the tap is
                // ignored rather than opening a wrong or missing index.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                Intent intent = new Intent(context, Player2.class);
                // The list is read again from playlist when the row is tapped, so the intent
                // carries its contents at that moment.
                ArrayList<Video> videoList = playlist.get(listPosition).getList();
                Video video = videoList.get(pos);
                intent.putExtra("videoList", videoList);
                intent.putExtra("videoName", video.getVideoName());
                intent.putExtra("position", pos);
                intent.putExtra("root", root);
                intent.putExtra("video", video);
                intent.putExtra("firstVideo", 0);
                // The player gets the full range of indices: with five videos, firstVideo is 0 and
                // lastVideo is 4.
                intent.putExtra("lastVideo", videoList.size() - 1);
                intent.putExtra("rotation", video.getVideoOrientation());
                intent.putExtra("duration", video.getDuration());
                context.startActivity(intent);
            }
        };

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                    // The popup is anchored to the long-pressed row and aligned to its right.
                    PopupMenu popup = new PopupMenu(context, v, Gravity.RIGHT);

                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.sublist_menu, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only the remove item does anything, but true is returned for every
                            // item, so each click counts as handled.
                            if (item.getItemId() == R.id.remove) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(videoName)
                                        .setTitle(R.string.remove_list_dialog_title);
                                builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The position is read again when the dialog is confirmed,
                                        // because other rows may have moved while the dialog was
                                        // open.
                                        int pos = holder.getAdapterPosition();
                                        if (pos == RecyclerView.NO_POSITION) {
                                            return;
                                        }
                                        videoList.remove(pos);
                                        // notifyItemRemoved follows the removal so later rows
                                        // shift up by one without a full rebind; saving comes last
                                        // so the file matches the updated list.
                                        notifyItemRemoved(pos);
                                        PlayList.save(playlist, root);

                                    }
                                });
                                builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                            return true;
                        }
                    });
                    popup.show();


                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        };

        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener);
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * Returns the text after the last slash: "/sdcard/Movies/a.mp4" gives "a.mp4". A name with no
     * slash comes back whole, and a trailing slash is dropped by split, so "dir/" gives "dir". A
     * null name throws.
     */
    public String getName(String fileName) {
        String result = "";
        String[] temp = fileName.split("/");
        result = temp[temp.length - 1];
        return result;
    }


    /**
     * Caches the row's text and image views once, so binding does not search the layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.playlist_name);
            imageView = (ImageView) itemView.findViewById(R.id.thumbnail);
        }
    }
}
