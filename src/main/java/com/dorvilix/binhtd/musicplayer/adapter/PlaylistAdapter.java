/*
 * Lists remote playlists with a name and thumbnail and opens TrackActivity for the tapped one.
 * Each tap bumps a class-wide tally. When the tally reaches ADS_RATE, the opening is wrapped in a
 * Callable inside an OnShowIntersAds event posted to EventBus instead of running directly, so it
 * happens only when that Callable is invoked. The opened screen receives the playlist id, the name
 * and a REMOTE track-list type under the public key constants.
 */
package com.dorvilix.binhtd.musicplayer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.ServerConfig;
import com.dorvilix.binhtd.musicplayer.UI.TrackActivity;
import com.dorvilix.binhtd.musicplayer.constant.TrackListType;
import com.dorvilix.binhtd.musicplayer.event.OnShowIntersAds;
import com.dorvilix.binhtd.musicplayer.model.Playlist;
import com.dorvilix.binhtd.musicplayer.util.EvenLog;

import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {
    /**
     * Public so that other code can read the extras under the same keys this adapter writes them
     * with.
     */
    public static final String PLAYLIST_ID = "PLAYLIST_ID";
    public static final String PLAYLIST_NAME = "PLAYLIST_NAME";
    public static final String TRACK_LIST_TYPE = "TRACK_LIST_TYPE";
    /**
     * Static, so the tally counts taps across every PlaylistAdapter instance.
     */
    private static int count = 0;
    private final Activity context;
    /**
     * Held by reference; setPlaylists swaps it and redraws all rows.
     */
    private List<Playlist> playlists;

    public PlaylistAdapter(Activity context, List<Playlist> playlists) {
        this.context = context;
        this.playlists = playlists;
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.playlist_item, parent, false);
        return new PlaylistViewHolder(v, context);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        final Playlist playlistGrid = playlists.get(position);
        holder.bind(playlistGrid);
    }

    public void setPlaylists(List<Playlist> playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        private ImageView playlistThumbnail;
        private TextView playlistName;
        /**
         * The same Activity the adapter holds, passed in so the click handler can read server
         * config through it.
         */
        private Activity context;

        private PlaylistViewHolder(View itemView, Activity context) {
            super(itemView);
            this.context = context;
            playlistThumbnail = itemView.findViewById(R.id.playlist_grid_thumbnail);
            playlistName = itemView.findViewById(R.id.playlist_name);
        }

        private void bind(final Playlist playlistGrid) {
            playlistName.setText(playlistGrid.name);
            // The headphone drawable shows while the image loads and stays if the load fails, so a
            // missing thumbnail still fills the cell.
            Glide.with(itemView.getContext()).load(playlistGrid.thumbnail)
                    .placeholder(R.drawable.headphone)
                    .centerCrop().error(R.drawable.headphone).into(playlistThumbnail);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    count++;
                    int adsRate = ServerConfig.getConfigInt(context, "ADS_RATE");
                    // There is no offset here: with ADS_RATE 3, the first two taps open the
                    // playlist at once, and the third resets the tally and posts the event.
                    if (count >= adsRate) {
                        count = 0;
                        OnShowIntersAds event = new OnShowIntersAds(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                goToTrackActivity(playlistGrid);
                                return null;
                            }
                        });
                        EventBus.getDefault().post(event);
                    } else {
                        goToTrackActivity(playlistGrid);
                    }
                }
            });
        }
    }

    private void goToTrackActivity(Playlist playlistGrid) {
        // Logging lives here rather than in the click handler, so on the ad path it happens only
        // when the Callable is invoked, together with the navigation.
        EvenLog.choosePlaylist(playlistGrid.id, playlistGrid.name, context);
        Intent intent = new Intent(context, TrackActivity.class);

        intent.putExtra(PLAYLIST_ID, playlistGrid.id);
        intent.putExtra(PLAYLIST_NAME, playlistGrid.name);
        intent.putExtra(TRACK_LIST_TYPE, TrackListType.REMOTE);

        // Started from the adapter's Activity, so no new-task flag is needed.
        context.startActivity(intent);
    }
}
