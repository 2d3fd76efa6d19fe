/*
 * Shows the user's own playlists in a RecyclerView as name rows, each with an overflow button that
 * may be hidden. Row taps go to the registered OnItemClickListener. Every so many taps, the tap is
 * instead wrapped in a Callable inside an OnShowIntersAds event and posted to EventBus, so the
 * tap's action runs only when that Callable is invoked. The overflow button opens a popup menu:
 * rename opens a text dialog, and remove goes straight to the listener. The adapter never edits
 * its list itself; the shown rows change only through updateList.
 */
package com.dorvilix.binhtd.musicplayer.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.ServerConfig;
import com.dorvilix.binhtd.musicplayer.event.OnShowIntersAds;
import com.dorvilix.binhtd.musicplayer.model.Playlist;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class MyPlaylistAdapter extends RecyclerView.Adapter<MyPlaylistAdapter.ViewHolder> {
    /**
     * Static, so the tap tally is shared by every instance of this adapter; it is separate from
     * the tallies kept by the other adapter classes.
     */
    private static int count = 0;
    /**
     * Starts as the immutable empty list; the constructor and updateList replace it with the
     * caller's list, kept by reference, so the caller's later edits appear only after a notify
     * call.
     */
    private List<Playlist> list = Collections.emptyList();
    private OnItemClickListener itemClickListener;
    /**
     * Read only when a holder is built, so setHideOption must be called before the RecyclerView
     * creates rows; true by default, meaning the button stays hidden unless the caller passes
     * false first.
     */
    private boolean isHideOption = true;
    private Context context;

    public MyPlaylistAdapter(Context context, List<Playlist> list) {
        this.list = list;
        this.context = context;
    }

    public void updateList(List<Playlist> list) {
        this.list = list;
        // Redraws every row, because no diff between the old and new lists is computed.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_playlist_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Playlist playlist = list.get(position);
        holder.bind(playlist);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setHideOption(boolean isHide) {
        this.isHideOption = isHide;
    }

    /**
     * Callbacks carry playlist ids rather than adapter positions, so the receiver looks playlists
     * up by id.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int playlistId);

        void removeMyPlaylist(int playlistId);

        void renamePlaylist(int playlistId, String newName);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView playlistName;
        private ImageView playlistThumbnail;
        private ImageView playlistOption;

        ViewHolder(View itemView) {
            super(itemView);
            playlistName = itemView.findViewById(R.id.playlist_name);
            playlistThumbnail = itemView.findViewById(R.id.playlist_thumbnail);
            playlistOption = itemView.findViewById(R.id.playlist_option);

            // Only ever hides the button; nothing here makes it visible again, and recycled
            // holders keep the visibility they were built with.
            if (isHideOption) {
                playlistOption.setVisibility(View.GONE);
            }
        }

        private void bind(final Playlist playlist) {
            playlistName.setText(playlist.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Worked example: with ADS_RATE 3 the threshold is 8, so taps one to seven
                    // call the listener directly, and the eighth resets the tally to 0 and posts
                    // the event instead.
                    count++;
                    int adsRate = ServerConfig.getConfigInt(context, "ADS_RATE");
                    if (count >= adsRate + 5) {
                        count = 0;
                        // In this branch the adapter does not call the listener itself; the click
                        // reaches it only when the event's Callable is invoked.
                        OnShowIntersAds event = new OnShowIntersAds(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // setOnItemClickListener must have been called before any tap,
                                // because itemClickListener is used here and below without a
                                // check.
                                itemClickListener.onItemClick(v, playlist.id);
                                return null;
                            }
                        });
                        EventBus.getDefault().post(event);
                    } else {
                        itemClickListener.onItemClick(v, playlist.id);
                    }
                }
            });
            playlistOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playlistOptionClickHandler(v, playlist.id);
                }
            });
        }
    }

    private void playlistOptionClickHandler(final View view, final int playlistId) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.getMenuInflater().inflate(R.menu.popup_menu_playlist, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                optionItemClickHandle(view, item, playlistId);
                // Returning true marks every menu item as handled, including unknown ids that only
                // show a toast.
                return true;
            }
        });
        popup.show();
    }

    private void optionItemClickHandle(View view, MenuItem item, int playlistId) {
        int id = item.getItemId();
        switch (id) {
            case R.id.rename_playlist:
                renamePlaylist(playlistId);
                break;
            case R.id.remove_playlist:
                removePlaylist(playlistId);
                break;
            default:
                Toast.makeText(context, "No option selected", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void renamePlaylist(final int playlistId) {
        // The field starts blank rather than holding the current name. Whatever text is in it goes
        // to the listener unchanged when Update is pressed. Cancel has a null listener, so it only
        // closes the dialog.
        final EditText playlistNameEditText = new EditText(context);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Change playlist name")
                .setView(playlistNameEditText)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String name = String.valueOf(playlistNameEditText.getText());
                        itemClickListener.renamePlaylist(playlistId, name);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
    }

    private void removePlaylist(final int playlistId) {
        // Removal is handed to the listener at once, with no confirmation step, and the shown rows
        // stay as they are until updateList is called.
        itemClickListener.removeMyPlaylist(playlistId);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }
}
