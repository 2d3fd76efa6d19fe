/*
 * Player screen that mirrors and drives the MediaPlayerService it gets from the host activity in
 * onAttach. It reads the current track from StorageUtil, shows the service's playback status,
 * position, repeat and shuffle flags, and sends button and seek bar actions back to the service.
 * Two Handlers run repeating work: updateSongTime refreshes the position every 100 ms, and
 * switchBannerRect flips the EasyFlipView, holding the back face 20 s and the front 3.4 s.
 * EventBus events from the service and the sliding panel restart or stop these loops; registration
 * happens in onCreateView and unregistration in onDestroy. Play and navigation clicks are counted
 * to post an interstitial-ad event.
 */
package com.dorvilix.binhtd.musicplayer.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.ServerConfig;
import com.dorvilix.binhtd.musicplayer.constant.PlaybackStatus;
import com.dorvilix.binhtd.musicplayer.dialog.AddPlaylistDialog;
import com.dorvilix.binhtd.musicplayer.event.OnAddedToPlaylist;
import com.dorvilix.binhtd.musicplayer.event.OnNewTrack;
import com.dorvilix.binhtd.musicplayer.event.OnPanelCollapsed;
import com.dorvilix.binhtd.musicplayer.event.OnPanelExpanded;
import com.dorvilix.binhtd.musicplayer.event.OnPlaybackStatus;
import com.dorvilix.binhtd.musicplayer.event.OnShowIntersAds;
import com.dorvilix.binhtd.musicplayer.model.Track;
import com.dorvilix.binhtd.musicplayer.service.MediaPlayerService;
import com.dorvilix.binhtd.musicplayer.util.Ads.AdManager;
import com.dorvilix.binhtd.musicplayer.util.Ads.AdsNetwork;
import com.dorvilix.binhtd.musicplayer.util.EvenLog;
import com.dorvilix.binhtd.musicplayer.util.Helper;
import com.dorvilix.binhtd.musicplayer.util.StorageUtil;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 */


public class MediaPlayerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Set in onAttach from the host's getService and read by the view setup, the ticker and the
     * click handlers.
     */
    private MediaPlayerService mediaPlayerService;
    private ImageView playBtn, repeatBtn, shuffleBtn, mediaPlayerImage;
    private SeekBar seekBar;
    private TextView startTimeText, endTimeText, trackTitle;
    /**
     * Last position read from the service, in milliseconds.
     */
    private double startTime = 0;
    /**
     * Runs updateSongTime; every restart clears its queue first so only one ticker is pending.
     */
    private Handler mediaPlayerHandler = new Handler();
    private OnFragmentInteractionListener mListener;
    private EasyFlipView easyFlipView;
    /**
     * Runs switchBannerRect.
     */
    private Handler switchBannerRectHandler = new Handler();
    private AddPlaylistDialog dialog;
    /**
     * Makes the banner load once per fragment instance, whichever of onCreateView or
     * onPanelExpanded comes first.
     */
    private boolean isLoadBannerRect = false;
    private LinearLayout bannerContainer;
    private AdsNetwork adsNetwork = AdManager.getInstance().getNetwork();
    /**
     * Static, so the counts carry over between fragment instances and the ad cadence is not reset
     * when the screen is rebuilt.
     */
    private static int countPlay = 0, countNav = 0;

    /**
     * Stops the service if present, then finishes the current activity and starts the package's
     * launch intent with FLAG_ACTIVITY_CLEAR_TOP.
     */
    public void resetApp(){
        Log.d("PlayerDebug", "errrrr");
        if(mediaPlayerService != null){
            mediaPlayerService.stopSelf();
        }
        Intent i = getActivity().getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getActivity().getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().finish();
        startActivity(i);
    }

    public MediaPlayerFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_player, container, false);

        playBtn = view.findViewById(R.id.playBtn);
        ImageView prevBtn = view.findViewById(R.id.prevBtn);
        ImageView nextBtn = view.findViewById(R.id.nextBtn);
        shuffleBtn = view.findViewById(R.id.shuffleBtn);
        repeatBtn = view.findViewById(R.id.repeatBtn);
        seekBar = view.findViewById(R.id.seekbar);
        startTimeText = view.findViewById(R.id.startTimeText);
        endTimeText = view.findViewById(R.id.endTimeText);
        mediaPlayerImage = view.findViewById(R.id.mediaPlayerImage);
        trackTitle = view.findViewById(R.id.mediaPlayerTitle);
        ImageView addFavorite = view.findViewById(R.id.add_favorite);
        ImageView shareApp = view.findViewById(R.id.share_app);
        bannerContainer = view.findViewById(R.id.banner_container);
        easyFlipView = view.findViewById(R.id.easyFlipView2);

        //initiate SeekBar listener
        seekBar.setOnSeekBarChangeListener(this);

        //initiate OnCLickListener
        playBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        prevBtn.setOnClickListener(this);
        repeatBtn.setOnClickListener(this);
        shuffleBtn.setOnClickListener(this);
        addFavorite.setOnClickListener(this);
        shareApp.setOnClickListener(this);
        view.setOnClickListener(this);

        //show the current player state and register for player events
        try {
            // With a null service this read throws, and the catch below then skips every later
            // step in the block, EventBus registration and banner loading included.
            PlaybackStatus playbackStatus = mediaPlayerService.playbackStatus;
            setTrackInformation();
            setSeekBarInformation();
            setIconBackground(playbackStatus);
            setToggleAndShuffleState();

            // Registered after the views are bound, so event handlers that touch them find them
            // set.
            EventBus.getDefault().register(this);
            if(!isLoadBannerRect){
                loadBannerAd();
                isLoadBannerRect = true;
            }
        }catch (Exception e){
            Log.e("My eror", "on create media fragmenterr", e);
        }
        return view;
    }

    private void loadBannerAd(){
        // Banners are loaded only when the IS_ADS config value is exactly 1.
        if(ServerConfig.getConfigInt(getActivity(), "IS_ADS") == 1){
            adsNetwork.loadBannerRect(bannerContainer);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The ticker restarts only if the service is already playing; otherwise it waits for a
        // play click or a panel expand.
        if(mediaPlayerService != null && mediaPlayerService.playbackStatus == PlaybackStatus.PLAYING){
            mediaPlayerHandler.postDelayed(updateSongTime, 500);
        }
    }

    /**
     * Schedules the next flip from the face now showing: 20 s when the back is up, 3.4 s when the
     * front is up.
     */
    private void setDelaytime() {
        if(easyFlipView.isBackSide()){
            switchBannerRectHandler.postDelayed(switchBannerRect, 20000);
        }
        else{
            switchBannerRectHandler.postDelayed(switchBannerRect, 3400);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Both loops stop while the fragment is stopped; onStart restarts only the ticker, and the
        // flip loop waits for the next panel expand.
        mediaPlayerHandler.removeCallbacksAndMessages(null);
        switchBannerRectHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView; both handler queues are cleared as well.
        EventBus.getDefault().unregister(this);

        mediaPlayerHandler.removeCallbacksAndMessages(null);
        switchBannerRectHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The branch is empty, so resuming never reacquires the service.
        if(mediaPlayerService == null){
        }
    }

    /**
     * Shows the title and artwork of the stored current track,
     * resetting an invalid stored index to the first track
     */
    public void setTrackInformation(){
        // Each call reads the stored index and track list afresh, so the title follows whatever
        // the service last stored.
        StorageUtil storage = new StorageUtil(getActivity());
        int audioIndex = storage.loadAudioIndex();
        List<Track> trackList = storage.loadAudio();

        // An empty track list leaves the title and artwork unchanged.
        if(trackList.size() != 0){
            // For example, index 5 with 3 stored tracks is reset to 0, saved back, and the user is
            // told the player was reset.
            if ((audioIndex < 0) || (audioIndex >= trackList.size())) {
                audioIndex = 0;
                storage.storeAudioIndex(audioIndex);
                Helper.showMessage(getActivity(), "Somethings went wrong, reset media player...");
            }
            Track track = trackList.get(audioIndex);
            trackTitle.setText(track.title);
            Glide.with(this)
                    .load(track.getHighArtworkUrl())
                    .placeholder(R.drawable.headphone)
                    .into(mediaPlayerImage);
        }
    }

    /**
     * Method for setting Repeat and Shuffle button
     */

    private void setToggleAndShuffleState(){
        // With no service the icons keep their layout defaults.
        if(mediaPlayerService != null) {
            if (mediaPlayerService.isRepeat) {
                repeatBtn.setImageResource(R.drawable.ic_repeat_one_red_24dp);
            } else {
                repeatBtn.setImageResource(R.drawable.ic_repeat_one_white_24dp);
            }

            if (mediaPlayerService.isShuffle) {
                shuffleBtn.setImageResource(R.drawable.ic_shuffle_red_24dp);
            } else {
                shuffleBtn.setImageResource(R.drawable.ic_shuffle_white_24dp);
            }
        }
    }

    //Interface for communication between activity and fragment
    public interface OnFragmentInteractionListener {
        MediaPlayerService getService();
    }

    /**
     * Attach the fragment with the context
     * @param context parameter
     */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads do the same assignment, so whichever runs, or both, leaves the
        // same service.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mediaPlayerService = mListener.getService();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Attach the fragment with the activity
     * @param context parameter
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mediaPlayerService = mListener.getService();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is cleared; mediaPlayerService keeps its reference after detach.
        mListener = null;
    }


    /**
     * Method to implement media player seekbar
     * Have to make seekbar move according to the song duration
     * and update endTime and startTime TextView.
     */
    private void setSeekBarInformation(){
        // Only a playing service updates the bar, so after a pause or stop it keeps its last max
        // and progress.
        if(mediaPlayerService != null && mediaPlayerService.playbackStatus == PlaybackStatus.PLAYING){
            startTime = mediaPlayerService.getCurrentPosition();
            double endTime = mediaPlayerService.getDuration();

            // A negative position or duration is clamped to 0 so the bar and labels never go below
            // zero.
            startTime = (startTime < 0) ? 0 : startTime;
            endTime = (endTime < 0) ? 0 : endTime;

            // The bar's range is in milliseconds, so its progress can be passed straight to
            // seekTo.
            seekBar.setMax((int)endTime);
            seekBar.setProgress((int)startTime);

            startTimeText.setText(getTimeMediaPlayer(startTime));
            endTimeText.setText(getTimeMediaPlayer(endTime));
        }
    }

    /**
     * Multiples of milliseconds converted into mm:ss format
     * @param time - time as Double Value
     * @return Time as String with mm:ss format
     */

    private String getTimeMediaPlayer(double time) {
        // Example: 185000 ms gives 3 minutes and 185 − 180 = 5 seconds, shown as "03:05"; minutes
        // do not wrap at an hour, so 3720000 ms shows "62:00".
        long minute = TimeUnit.MILLISECONDS.toMinutes((long) time);
        long second = TimeUnit.MILLISECONDS.toSeconds((long) time) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) time));

        return String.format("%02d:%02d", minute, second);
    }


    //Runnable is responsible for move seekbar according to the
    //start and end time
    private Runnable updateSongTime = new Runnable() {
        // Reposts itself every 100 ms whether or not the service is playing; it stops only when
        // the handler's callbacks are removed.
        public void run() {
            if(mediaPlayerService != null && mediaPlayerService.playbackStatus == PlaybackStatus.PLAYING){
                startTime = mediaPlayerService.getCurrentPosition();
                startTime = (startTime < 0) ? 0 : startTime;
                startTimeText.setText(getTimeMediaPlayer(startTime));
                seekBar.setProgress((int)startTime);
            }
            mediaPlayerHandler.postDelayed(this, 100);
        }
    };

    private Runnable switchBannerRect = new Runnable() {
        @Override
        public void run() {
            // Flips first, then picks the delay by the face now showing, so the back stays up 20 s
            // and the front 3.4 s.
            easyFlipView.flipTheView();
            if(easyFlipView.isBackSide()){
                switchBannerRectHandler.postDelayed(this, 20000);
            }else{
                switchBannerRectHandler.postDelayed(this, 3400);
            }
        }
    };


    /**
     * Media player have to performe media player play icon depends on song play icon
     * @param playbackStatus - Current status of the song
     */

    private void setIconBackground(PlaybackStatus playbackStatus){

        // COMPLETE and RELEASED match no branch, so the button keeps its previous icon and enabled
        // state.
        if(playbackStatus == PlaybackStatus.PLAYING){
            playBtn.setEnabled(true);
            playBtn.setImageResource(R.drawable.ic_pause_white_24dp);
        }
        else if(playbackStatus == PlaybackStatus.PAUSED){
            playBtn.setEnabled(true);
            playBtn.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        }
        else if(playbackStatus == PlaybackStatus.PREPARING){
            // Disabled while preparing, so a click cannot reach playBtnHandler before the track is
            // ready.
            playBtn.setEnabled(false);
            playBtn.setImageResource(R.drawable.ic_update_black_24dp);
        }
        else if(playbackStatus == PlaybackStatus.STOP){
            playBtn.setEnabled(true);
            playBtn.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The bar's progress is in milliseconds, the same unit as the service's position, so it is
        // passed on unchanged.
        if(mediaPlayerService != null){
            int goToProgress = seekBar.getProgress();
            seekBar.setProgress(goToProgress);
            mediaPlayerService.seekTo(goToProgress);
        }
    }

    @Override
    public void onClick(View view) {
        // Storage is read on every click, including repeat, shuffle and flip. Only the add and
        // share cases use currentTrack, which is null when the stored index is outside the list.
        int adsRate = ServerConfig.getConfigInt(getActivity(), "ADS_RATE");

        StorageUtil storage = new StorageUtil(getActivity());
        int audioIndex = storage.loadAudioIndex();
        List<Track> trackList = storage.loadAudio();
        Track currentTrack = (audioIndex >= 0 && audioIndex < trackList.size()) ? trackList.get(audioIndex) : null;

        switch (view.getId()){
            case R.id.playBtn:
                playBtnHandler();
                countPlay++;
                // Example: with ADS_RATE 3 the fifth play click posts the ad event and resets the
                // count; play and navigation clicks keep separate counts.
                if(countPlay >= adsRate + 2){
                    countPlay = 0;
                    EventBus.getDefault().post(new OnShowIntersAds(null));
                }
                break;
            case R.id.prevBtn:
                prevBtnHandler();
                countNav++;
                if(countNav >= adsRate + 2){
                    countNav = 0;
                    EventBus.getDefault().post(new OnShowIntersAds(null));
                }
                break;
            case R.id.nextBtn:
                nextBtnHandler();
                countNav++;
                if(countNav >= adsRate + 2){
                    countNav = 0;
                    EventBus.getDefault().post(new OnShowIntersAds(null));
                }
                break;
            case R.id.repeatBtn:
                toggleRepeat();
                break;
            case R.id.shuffleBtn:
                toggleShuffle();
                break;
            case R.id.add_favorite:
                // Add and share do nothing when no valid current track is stored.
                if (currentTrack != null) {
                    dialog = new AddPlaylistDialog(getActivity(), currentTrack);
                    dialog.show();
                }
                break;
            case R.id.share_app:
                if (currentTrack != null) {
                    EvenLog.shareTrack(currentTrack.id, currentTrack.title, getActivity());
                    Helper.shareAppWithTrack(getActivity(), currentTrack.title);
                }
                break;
            // This id belongs to the fragment's root view, so tapping the background flips the
            // card by hand.
            case R.id.activity_media_player:
                easyFlipView.flipTheView();
                break;
            default:
                break;
        }
    }

    private void toggleRepeat(){
        if(mediaPlayerService != null) {
            // The service flag and the icon are changed together so the icon always matches the
            // flag.
            if (mediaPlayerService.isRepeat) {
                repeatBtn.setImageResource(R.drawable.ic_repeat_one_white_24dp);
                mediaPlayerService.isRepeat = false;
            } else {
                repeatBtn.setImageResource(R.drawable.ic_repeat_one_red_24dp);
                mediaPlayerService.isRepeat = true;
            }
        }
    }

    private void toggleShuffle(){
        if(mediaPlayerService != null) {
            if (mediaPlayerService.isShuffle) {
                shuffleBtn.setImageResource(R.drawable.ic_shuffle_white_24dp);
                mediaPlayerService.isShuffle = false;
            }else{
                shuffleBtn.setImageResource(R.drawable.ic_shuffle_red_24dp);
                mediaPlayerService.isShuffle = true;
            }
        }
    }

    private void prevBtnHandler(){
        mediaPlayerService.skipToPrevious();
    }

    private void nextBtnHandler(){
        mediaPlayerService.skipToNext();
    }

    private void playBtnHandler(){
        // Acts on one snapshot of the status, so at most one of the branches below runs; the icon
        // is drawn from that old status and later redrawn by setOnPlaybackStatusChange.
        PlaybackStatus playbackStatus = mediaPlayerService.playbackStatus;
        setIconBackground(playbackStatus);

        if(playbackStatus == PlaybackStatus.STOP) {

            // Restarts the ticker before preparing so the position starts updating 500 ms later
            // without a duplicate loop.
            mediaPlayerHandler.removeCallbacksAndMessages(null);
            mediaPlayerHandler.postDelayed(updateSongTime, 500);

            mediaPlayerService.prepareMedia();
        }
        if(playbackStatus == PlaybackStatus.PLAYING) {
            mediaPlayerService.pauseMedia();
        }
        if(playbackStatus == PlaybackStatus.PAUSED){
            mediaPlayerService.playMedia();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnPlaybackStatusChange(OnPlaybackStatus event){
        setIconBackground(event.status);
        // On PLAYING the bar's max and position and the title are refreshed from the service and
        // storage.
        if(event.status == PlaybackStatus.PLAYING){
            setSeekBarInformation();
            setTrackInformation();
        }
        if(event.status == PlaybackStatus.PREPARING){
            // While preparing, the duration label shows "00:00" until PLAYING sets the real
            // length.
            endTimeText.setText(getTimeMediaPlayer(0));
        }
        if(event.status == PlaybackStatus.COMPLETE){
            setTrackInformation();
        }
        if(event.status == PlaybackStatus.RELEASED){
            // RELEASED stops both loops; they restart only on a later panel expand, play-from-stop
            // or onStart.
            mediaPlayerHandler.removeCallbacksAndMessages(null);
            switchBannerRectHandler.removeCallbacksAndMessages(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnNextTrack(OnNewTrack event){
        setTrackInformation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPanelExpanded(OnPanelExpanded event){
        // Clears pending flips and schedules the next one from the face showing before the flip,
        // so if the front was up, the newly shown back first stays 3.4 s, not 20 s.
        flipViewAndResetHandler();
        if(!isLoadBannerRect){
            loadBannerAd();
            isLoadBannerRect = true;
        }
        // Clears the ticker queue before reposting so expanding twice never leaves two tickers
        // running.
        mediaPlayerHandler.removeCallbacksAndMessages(null);
        mediaPlayerHandler.postDelayed(updateSongTime, 500);

    }

    private void resetSwitchBannerRectHandler(){
        switchBannerRectHandler.removeCallbacksAndMessages(null);
        setDelaytime();
    }

    private void flipViewAndResetHandler(){
        resetSwitchBannerRectHandler();
        if(easyFlipView.isFrontSide()){
            easyFlipView.flipTheView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnPanelCollapsed(OnPanelCollapsed event){
        // Collapsing stops both loops, so nothing updates while the panel is hidden.
        switchBannerRectHandler.removeCallbacksAndMessages(null);
        mediaPlayerHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnAddedToPlaylist(OnAddedToPlaylist event){
        // The dialog field is set once any add dialog has been opened, so the event dismisses the
        // last one and confirms the add.
        if(dialog != null){
            dialog.dismiss();
            Helper.showMessage(getActivity(), "Added to playlist");
        }
    }

}
