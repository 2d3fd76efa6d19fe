/*
 * setUpPlayerPanel stores trackLayout, and every lifecycle hook here checks that field, so a
 * subclass must call it in onCreate after setContentView, before onStart runs. From then on,
 * onStart registers with EventBus and starts and binds MediaPlayerService. The connection callback
 * keeps the service in player, posts it as OnBoundMediaService and adds the player fragments.
 * playTrack stores the queue through StorageUtil before asking the service to prepare, and onStop
 * unregisters and unbinds again.
 */
package com.dorvilix.binhtd.musicplayer.UI;

import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.constant.PlaybackStatus;
import com.dorvilix.binhtd.musicplayer.event.OnBoundMediaService;
import com.dorvilix.binhtd.musicplayer.event.OnNewTrack;
import com.dorvilix.binhtd.musicplayer.event.OnPanelCollapsed;
import com.dorvilix.binhtd.musicplayer.event.OnPanelExpanded;
import com.dorvilix.binhtd.musicplayer.event.OnShowIntersAds;
import com.dorvilix.binhtd.musicplayer.fragment.MediaPlayerFragment;
import com.dorvilix.binhtd.musicplayer.fragment.MiniPlayerFragment;
import com.dorvilix.binhtd.musicplayer.model.Track;
import com.dorvilix.binhtd.musicplayer.service.MediaPlayerService;
import com.dorvilix.binhtd.musicplayer.util.Ads.AdManager;
import com.dorvilix.binhtd.musicplayer.util.Ads.AdsNetwork;
import com.dorvilix.binhtd.musicplayer.util.StorageUtil;
import com.dorvilix.binhtd.musicplayer.util.TimeManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens. A screen that calls setUpPlayerPanel gets the player panel as
 * SearchResultActivity has it: the sliding panel with the mini and full players, the bound
 * MediaPlayerService, interstitials on OnShowIntersAds and the resume interstitial. Without that
 * call, none of it runs.
 */
public class BaseActivity extends AppCompatActivity implements
        MiniPlayerFragment.OnMiniPlayerFragmentInteractionListener, MediaPlayerFragment.OnFragmentInteractionListener {

    /**
     * Read when the activity object is constructed, so AdManager must already be initialised; the
     * application's onCreate does that first.
     */
    protected AdsNetwork adsNetwork = AdManager.getInstance().getNetwork();
    /**
     * Set only in onServiceConnected; serviceBound tells whether the binding is currently live.
     */
    private MediaPlayerService player;
    private boolean serviceBound = false;
    /**
     * Becomes true once the mini and full player fragments are in place, so playTrack adds them
     * only once.
     */
    private boolean isAddFragments = false;
    private SlidingUpPanelLayout trackLayout;
    private LinearLayout miniPlayerContainer;
    private View playerContent;

    private SlidingUpPanelLayout.PanelSlideListener panelListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View view, float slideOffset) {
            // The mini player hides once the panel is more than half open and shows again below
            // half: 0.7 hides it, 0.3 shows it. At exactly 0.5 neither branch runs, so it keeps
            // its current visibility.
            if (slideOffset > 0.5) {
                miniPlayerContainer.setVisibility(View.GONE);
            }

            if (slideOffset < 0.5) {
                miniPlayerContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            // Only settled states post events; DRAGGING and the other states post nothing.
            if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                EventBus.getDefault().post(new OnPanelExpanded());
            }

            if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                EventBus.getDefault().post(new OnPanelCollapsed());
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast holds because the service hands out its LocalBinder in the same process.
            player = ((MediaPlayerService.LocalBinder) iBinder).getService();
            serviceBound = true;

            // Subscribers receive the service first; addFragments then shows the players only if a
            // track index was stored earlier.
            EventBus.getDefault().post(new OnBoundMediaService(player));
            addFragments();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Android calls this only when the service is lost unexpectedly, not after
            // unbindService, so onStop clears the flag itself.
            serviceBound = false;
        }
    };

    /**
     * Takes the panel of the content view (track_layout, holding mini_player_container and
     * media_player_container); content is the view the mini player must not cover.
     */
    protected void setUpPlayerPanel(View content) {
        // Looked up in the current content view, so this fails if setContentView has not run yet.
        trackLayout = findViewById(R.id.track_layout);
        miniPlayerContainer = findViewById(R.id.mini_player_container);
        playerContent = content;
        trackLayout.addPanelSlideListener(panelListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A null trackLayout means no panel was set up; each lifecycle hook below then does
        // nothing beyond the superclass call.
        if (trackLayout == null) {
            return;
        }
        // EventBus throws if an already registered subscriber registers again, so the check guards
        // against repeated onStart calls.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (!serviceBound) {
            // Starting the service before binding keeps it running after onStop unbinds, so
            // playback can continue while no screen is visible.
            Intent playerIntent = new Intent(this, MediaPlayerService.class);
            startService(playerIntent);
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (trackLayout == null) {
            return;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (serviceBound) {
            unbindService(serviceConnection);
            // Cleared here rather than in the connection callback, so the next onStart binds
            // again.
            serviceBound = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (trackLayout != null) {
            // Only screens that have the panel reset the open-app time on pause and ask for the
            // resume interstitial in onResume.
            TimeManager.getInstance().resetTimeOpenApp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (trackLayout != null) {
            // Runs on every resume, including the first one right after onCreate.
            adsNetwork.showResumeInterstitial();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trackLayout != null) {
            // Removes the listener that setUpPlayerPanel added.
            trackLayout.removePanelSlideListener(panelListener);
        }
    }

    /**
     * Plays tracks[position] through the service and opens the full player.
     */
    protected void playTrack(List<Track> tracks, int position) {
        // Order matters: the queue and index are stored before prepareMedia, which takes no track,
        // and addFragments below reads that stored index.
        StorageUtil storageUtil = new StorageUtil(getApplicationContext());
        storageUtil.storeTracks(tracks);
        storageUtil.storeAudioIndex(position);
        // Needs the service to have connected already, since player is assigned only in
        // onServiceConnected.
        player.prepareMedia();

        // This covers the first play after a connection that found no stored index and so added no
        // fragments.
        if (!isAddFragments) {
            addFragments();
        }
        // Lets fragments that already exist refresh for the new track.
        EventBus.getDefault().post(new OnNewTrack());
        trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    private void addFragments() {
        // An index of -1 means no track has been stored; the players then stay out and the content
        // keeps its padding.
        if (new StorageUtil(this).loadAudioIndex() != -1) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.mini_player_container, new MiniPlayerFragment());
            fragmentTransaction.replace(R.id.media_player_container, new MediaPlayerFragment());
            // The connection callback can arrive at any time after onStart, so the commit
            // tolerates saved state instead of throwing.
            fragmentTransaction.commitAllowingStateLoss();

            isAddFragments = true;

            // 45dp, the mini player's height
            int pixels = (int) (45 * getResources().getDisplayMetrics().density + 0.5f);
            // The pixel count is rounded to the nearest value: at density 2.625, 45 * 2.625 + 0.5
            // = 118.625 gives 118 px of bottom padding, which keeps the content's last rows above
            // the mini player.
            playerContent.setPadding(0, 0, 0, pixels);
        }
    }

    @Override
    public void onPressPlayerControl(View view) {
        // While the service is unbound, presses are ignored.
        if (serviceBound) {
            // STOP prepares the stored track again, PAUSED resumes and PLAYING pauses; any other
            // status leaves playback as it is.
            if (player.playbackStatus == PlaybackStatus.STOP) {
                player.prepareMedia();
            } else if (player.playbackStatus == PlaybackStatus.PAUSED) {
                player.resumeMedia();
            } else if (player.playbackStatus == PlaybackStatus.PLAYING) {
                player.pauseMedia();
            }
        }
    }

    @Override
    public void onPressMiniPlayerFragment() {
        trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public MediaPlayerService getService() {
        // Null until the first connection.
        return player;
    }

    @Override
    public void onBackPressed() {
        // Back collapses an expanded or dragging panel first; only a collapsed or missing panel
        // lets the screen close.
        if (trackLayout != null && (trackLayout.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING
                || trackLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)) {
            trackLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Named as SearchResultActivity's handler of the same event, which overrides it, so EventBus
     * delivers each event to one of them only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setOnShowIntersAds(OnShowIntersAds onShowIntersAds) {
        // The event's callback, which may be null, is passed straight to the ad network.
        adsNetwork.showInterstitial(onShowIntersAds.callback, null, null);
    }
}
