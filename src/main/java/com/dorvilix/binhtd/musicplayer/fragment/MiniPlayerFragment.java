/*
 * Shows a compact player bar with the current track's artwork and title and a play/pause control,
 * and passes taps to the host activity. Track details come from the playlist and index saved in
 * StorageUtil, and are refreshed on resume and on each OnNewTrack event. The control icon follows
 * MediaPlayerService's status: on resume or bind it is read straight from the service, and after
 * that OnPlaybackStatus events update it. Events arrive only between onStart and onStop, so
 * onResume reads the state again to catch up on anything missed. The host must implement the
 * listener interface, or attaching throws.
 */
package com.dorvilix.binhtd.musicplayer.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.ServerConfig;
import com.dorvilix.binhtd.musicplayer.constant.PlaybackStatus;
import com.dorvilix.binhtd.musicplayer.event.OnBoundMediaService;
import com.dorvilix.binhtd.musicplayer.event.OnNewTrack;
import com.dorvilix.binhtd.musicplayer.event.OnPlaybackStatus;
import com.dorvilix.binhtd.musicplayer.event.OnShowIntersAds;
import com.dorvilix.binhtd.musicplayer.model.Track;
import com.dorvilix.binhtd.musicplayer.service.MediaPlayerService;
import com.dorvilix.binhtd.musicplayer.util.Helper;
import com.dorvilix.binhtd.musicplayer.util.StorageUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MiniPlayerFragment extends Fragment implements View.OnClickListener {
    private ImageView selectedTrackImageView;
    private TextView selectedTrackTitleView;
    private ImageView playerControl;
    /**
     * Static, so every instance shares one press count, and the count survives the fragment being
     * recreated while the process lives.
     */
    private static int countPressPlay = 0;
    /**
     * Host activity, set in onAttach; both clicks and the service lookup in onResume go through
     * it.
     */
    private OnMiniPlayerFragmentInteractionListener mListener;


    /**
     * Callbacks the host activity must provide; onResume accepts a null result from getService.
     */
    public interface OnMiniPlayerFragmentInteractionListener {
        void onPressMiniPlayerFragment();
        void onPressPlayerControl(View v);
        MediaPlayerService getService();
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means the subscriber methods below run only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_mini_player, container, false);
        selectedTrackImageView = view.findViewById(R.id.selected_track_image);
        selectedTrackTitleView = view.findViewById(R.id.selected_track_title);
        playerControl = view.findViewById(R.id.player_control);
        playerControl.setOnClickListener(this);
        view.setOnClickListener(this);
        // Starts with the busy icon until a real status arrives from onResume, onBoundService or a
        // status event.
        playerControl.setImageResource(R.drawable.ic_update_black_24dp);
        setTrackInformation();
        return view;
    }

    /**
     * Reads the saved playlist and index and shows that track; with an empty list the views keep
     * what they already showed. An out-of-range index, such as 5 for a 3-track list, is replaced
     * by 0 for display only and is not written back to storage.
     */
    private void setTrackInformation() {
        StorageUtil storage = new StorageUtil(getActivity());
        int activeIndex = storage.loadAudioIndex();
        List<Track> trackList = storage.loadAudio();
        if (trackList.size() != 0) {
            if (activeIndex < 0 || activeIndex >= trackList.size()) {
                activeIndex = 0;
                Helper.showMessage(getActivity(), "Somethings went wrong, reset media player...");
            }
            Track selectedTrack = trackList.get(activeIndex);
            String selectedTrackImage = selectedTrack.artworkUrl;
            String selectedTrackTitle =  selectedTrack.title;
            // Glide shows the headphone drawable while the artwork loads, and Glide.with(this)
            // ties the load to this fragment's lifecycle.
            Glide.with(this).load(selectedTrackImage).
                    placeholder(R.drawable.headphone).
                    into(selectedTrackImageView);
            selectedTrackTitleView.setText(selectedTrackTitle);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnMiniPlayerFragmentInteractionListener) {
            mListener = (OnMiniPlayerFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnMiniPlayerFragmentInteractionListener");
        }
    }

    /**
     * Older platform versions call this Activity overload instead of the Context one; both apply
     * the same check, and when both run, the same object is assigned twice.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnMiniPlayerFragmentInteractionListener) {
            mListener = (OnMiniPlayerFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnMiniPlayerFragmentInteractionListener");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reads the status from the service directly, because status events posted while the
        // fragment was stopped were not received.
        MediaPlayerService service = mListener.getService();
        if (service != null) {
            changePlayerControlImage(service.playbackStatus, playerControl);
        }
        setTrackInformation();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.fragment_mini_player:
                mListener.onPressMiniPlayerFragment();
                break;
            case R.id.player_control:
                mListener.onPressPlayerControl(v);

                //Show ads after pressing play or pause several times
                countPressPlay++;
                int rate = ServerConfig.getConfigInt(getActivity(), "ADS_RATE");
                if (countPressPlay >= rate + 2) {
                    countPressPlay = 0;
                    EventBus.getDefault().post(new OnShowIntersAds(null));
                }
                break;
        }
    }
    /**
     * Delivered on the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnPlaybackStatusChange(OnPlaybackStatus onPlaybackStatus) {
        changePlayerControlImage(onPlaybackStatus.status, playerControl);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoundService(OnBoundMediaService onBoundMediaService) {
        MediaPlayerService service = onBoundMediaService.service;
        changePlayerControlImage(service.playbackStatus, playerControl);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnNewTrack(OnNewTrack onNewTrack) {
        setTrackInformation();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * PREPARING disables the control while the stream loads; PAUSED and STOP both show the play
     * icon. Any other status, such as PREPARED, COMPLETE or RELEASED, leaves the icon and enabled
     * state unchanged.
     */
    public void changePlayerControlImage(PlaybackStatus currentStatus, ImageView playerControl) {
        if (currentStatus == PlaybackStatus.PLAYING) {
            playerControl.setEnabled(true);
            playerControl.setImageResource(R.drawable.ic_pause_white_24dp);
        } else if (currentStatus == PlaybackStatus.PAUSED) {
            playerControl.setEnabled(true);
            playerControl.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        } else if (currentStatus == PlaybackStatus.PREPARING) {
            playerControl.setEnabled(false);
            playerControl.setImageResource(R.drawable.ic_update_black_24dp);
        } else if (currentStatus == PlaybackStatus.STOP) {
            playerControl.setEnabled(true);
            playerControl.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        }
    }
}
