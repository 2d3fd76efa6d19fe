/*
 * Shows a track list under a single header row, using two view types: row 0 is a premium header
 * whose layout depends on the PREMIUM_TEXT config string, and rows 1 to n map to list indexes 0 to
 * n-1. Track taps go to the OnItemClickListener and are logged, and every ADS_RATE-th tap also
 * posts an OnShowIntersAds event with no Callable. Each track's overflow menu offers adding to a
 * playlist for REMOTE lists, or removing from the current playlist otherwise. The adapter
 * registers itself on EventBus when built, so it can close the add-to-playlist dialog when an
 * OnAddedToPlaylist event arrives; the owner must call unregisterEventBus when done with it.
 */
package com.dorvilix.binhtd.musicplayer.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.ServerConfig;
import com.dorvilix.binhtd.musicplayer.constant.TrackListType;
import com.dorvilix.binhtd.musicplayer.dialog.AddPlaylistDialog;
import com.dorvilix.binhtd.musicplayer.event.OnAddedToPlaylist;
import com.dorvilix.binhtd.musicplayer.event.OnShowIntersAds;
import com.dorvilix.binhtd.musicplayer.model.Track;
import com.dorvilix.binhtd.musicplayer.util.EvenLog;
import com.dorvilix.binhtd.musicplayer.util.FormatNumber;
import com.dorvilix.binhtd.musicplayer.util.Helper;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Serves both as the header's view type and as its row position, and getItemViewType and
     * onBindViewHolder rely on that.
     */
    public static final int FIRST_ITEM = 0;
    public static final int NORMAL_ITEM = 1;
    /**
     * Static tally of track taps, shared by all TrackAdapter instances.
     */
    private static int count = 0;
    private List<Track> list = Collections.emptyList();
    private Activity context;
    private OnItemClickListener itemClickListener;
    private TrackListType trackListType;
    /**
     * Stays 0 until setCurrentPlaylistId is called; it is the id passed along when a track is
     * removed.
     */
    private int playlistId;
    /**
     * The last dialog opened, kept so the OnAddedToPlaylist subscriber can dismiss it.
     */
    private AddPlaylistDialog dialog;

    public TrackAdapter(Activity context, List<Track> list, TrackListType trackListType) {
        this.list = list;
        this.context = context;
        this.trackListType = trackListType;

        // Registering here ties this adapter to the default EventBus, which keeps a reference to
        // it until unregisterEventBus runs.
        EventBus.getDefault().register(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == FIRST_ITEM) {
            View v;
            // The header layout is fixed when the holder is created: an empty PREMIUM_TEXT gives
            // the empty layout, and anything else gives the upgrade layout.
            boolean isTextEmpty = ServerConfig.getConfigString(context, "PREMIUM_TEXT").equals("");
            if (isTextEmpty) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_ads, parent, false);
            }
            holder = new FirstViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_item, parent, false);
            holder = new SecondViewHolder(v);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only row 0 is the header; every other row is a track.
        return (position == FIRST_ITEM) ? FIRST_ITEM : NORMAL_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Read again at bind time, so a header built with the upgrade layout shows the current
        // text.
        String text = ServerConfig.getConfigString(context, "PREMIUM_TEXT");

        if (position == FIRST_ITEM) {
            FirstViewHolder firstHolder = (FirstViewHolder) holder;
            // A header made with the empty layout has no upgrade views, so it stays empty even
            // after the text arrives.
            if (!text.equals("") && firstHolder.upgradeText != null) {
                firstHolder.upgradeText.setText(text);
                firstHolder.updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Helper.goToPremiumApp(context);
                        EvenLog.getPremium(context);
                    }
                });
            }
        } else {
            // Row n shows list index n - 1, the header taking row 0.
            Track track = list.get(position - 1);

            // FormatNumber turns both counts into display strings before they are set.
            String favoriteCount = FormatNumber.format(track.favoritingsCount);
            String playCount = FormatNumber.format(track.playbackCount);

            SecondViewHolder myHolder = (SecondViewHolder) holder;
            myHolder.title.setText(track.title);
            myHolder.trackFavoriteCount.setText(favoriteCount);
            myHolder.trackPlayCount.setText(playCount);
            Glide.with(context)
                    .load(track.artworkUrl)
                    .placeholder(R.drawable.headphone)
                    .centerCrop()
                    .into(myHolder.trackImage);
            myHolder.trackOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The position is read when the button is tapped, not captured at bind time,
                    // so a row that has moved since binding still maps to its current list index.
                    trackOptionClickHandler(v, holder.getAdapterPosition() - 1);
                }
            });
        }
    }

    /**
     * The tracks and the header.
     */
    @Override
    public int getItemCount() {
        // An empty list still yields one row, the header.
        return list.size() + 1;
    }

    public void setTracks(List<Track> trackList) {
        this.list = trackList;
        // Redraws all rows, header included, because no diff is computed.
        notifyDataSetChanged();
    }

    public void setCurrentPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public void unregisterEventBus() {
        // The isRegistered check lets this be called more than once.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    class SecondViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView trackImage;
        ImageView trackOption;
        TextView trackPlayCount;
        TextView trackFavoriteCount;

        SecondViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.track_title);
            trackImage = itemView.findViewById(R.id.track_image);
            trackOption = itemView.findViewById(R.id.track_option);
            trackPlayCount = itemView.findViewById(R.id.play_count);
            trackFavoriteCount = itemView.findViewById(R.id.favorite_count);

            // One listener covers the whole row; onClick then filters by the clicked view's id.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Acts only when the clicked view's id is track_wrapper, so the row layout's root must
            // carry that id for taps to do anything.
            switch (view.getId()) {
                case R.id.track_wrapper:
                    // The listener runs first and the ad event follows, so the tap's action never
                    // waits on the ad. With ADS_RATE 3, every third tap also posts the event, with
                    // a null Callable because nothing is deferred.
                    itemClickListener.onPlaylistItemClick(view, getAdapterPosition() - 1);
                    Track track = list.get(getAdapterPosition() - 1);
                    EvenLog.chooseTrack(track.id, track.title, context);

                    count++;
                    int adsRate = ServerConfig.getConfigInt(context, "ADS_RATE");
                    if (count >= adsRate) {
                        count = 0;
                        EventBus.getDefault().post(new OnShowIntersAds(null));
                    }
                    break;
            }
        }
    }

    class FirstViewHolder extends RecyclerView.ViewHolder {
        Button updateButton;
        TextView upgradeText;

        public FirstViewHolder(View itemView) {
            super(itemView);
            updateButton = itemView.findViewById(R.id.up_premium);
            upgradeText = itemView.findViewById(R.id.desc_upgrade);
        }
    }

    public interface OnItemClickListener {
        void onPlaylistItemClick(View view, int position);

        void removeTrackFromPlaylistLocal(int trackId, int playlistId);
    }

    private void trackOptionClickHandler(final View view, final int position) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.getMenuInflater().inflate(R.menu.popup_menu_track, popup.getMenu());

        // REMOTE lists show only the add item and every other type shows only the remove item, so
        // each list offers exactly one playlist action.
        if (trackListType == TrackListType.REMOTE) {
            popup.getMenu().findItem(R.id.remove_playlist_option).setVisible(false);
            popup.getMenu().findItem(R.id.add_playlist_option).setVisible(true);
        } else {
            popup.getMenu().findItem(R.id.remove_playlist_option).setVisible(true);
            popup.getMenu().findItem(R.id.add_playlist_option).setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                optionItemClickHandle(view, item, position);
                return true;
            }
        });
        popup.show();
    }

    private void optionItemClickHandle(View view, MenuItem item, int position) {
        int id = item.getItemId();
        switch (id) {
            case R.id.add_playlist_option:
                // position is already a list index, because the caller has removed the header
                // offset.
                Track track = list.get(position);
                showAddPlaylistDialog(track);
                break;
            case R.id.remove_playlist_option:
                removeTrackFromPlaylist(position, playlistId);
                break;
            default:
                Toast.makeText(context, "No option selected", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void removeTrackFromPlaylist(int position, int playlistId) {
        Track track = list.get(position);
        // Uses the id set by setCurrentPlaylistId. The list itself is not changed here, so the row
        // stays until setTracks is called.
        itemClickListener.removeTrackFromPlaylistLocal(track.id, playlistId);
    }

    private void showAddPlaylistDialog(Track track) {
        dialog = new AddPlaylistDialog(context, track);
        dialog.show();
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, where the dialog can be dismissed.
     * Nothing happens if this adapter never opened a dialog, and the field is not cleared after
     * dismissing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnAddedToPlaylist(OnAddedToPlaylist onAddedToPlaylist) {
        if (dialog != null) {
            dialog.dismiss();
            Helper.showMessage(context, "Added to playlist");
        }
    }
}
