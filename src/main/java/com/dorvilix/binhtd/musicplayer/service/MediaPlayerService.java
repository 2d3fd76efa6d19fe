/*
 * Plays a saved playlist of streamed tracks in a bound service, with the list and current index
 * kept in StorageUtil so the UI and the service share them. A start loads them, takes audio focus
 * and sets up a MediaPlayer. prepareMedia resets the player, sets the stream URL, shows a
 * foreground notification and prepares asynchronously; onPrepared then starts playback. State
 * changes update the public playbackStatus and post OnPlaybackStatus, and track changes post
 * OnNewTrack. Completion, skips and focus changes all route back through these methods, which take
 * or drop the Wi-Fi and wake locks.
 */
package com.dorvilix.binhtd.musicplayer.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.ServerConfig;
import com.dorvilix.binhtd.musicplayer.UI.MainActivity;
import com.dorvilix.binhtd.musicplayer.constant.PlaybackStatus;
import com.dorvilix.binhtd.musicplayer.event.OnNewTrack;
import com.dorvilix.binhtd.musicplayer.event.OnPlaybackStatus;
import com.dorvilix.binhtd.musicplayer.model.Track;
import com.dorvilix.binhtd.musicplayer.util.StorageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class MediaPlayerService extends Service implements
       MediaPlayer.OnCompletionListener,
       MediaPlayer.OnPreparedListener,
       MediaPlayer.OnErrorListener,
       MediaPlayer.OnInfoListener,
       MediaPlayer.OnBufferingUpdateListener,
       MediaPlayer.OnSeekCompleteListener,
       AudioManager.OnAudioFocusChangeListener {
    /**
     * Id passed to startForeground; because each track rebuilds the notification under this id,
     * one notification is replaced rather than a new one added.
     */
    private static final int NOTIFICATION_ID = 101;

    /**
     * Public, and null after releaseMedia until initMediaPlayer creates a new player.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Read directly by the UI and kept in step with the OnPlaybackStatus events the methods below
     * post.
     */
    public PlaybackStatus playbackStatus = PlaybackStatus.STOP;
    private final IBinder iBinder = new LocalBinder();
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    /**
     * Loaded from StorageUtil by onStartCommand and prepareToPlay, then walked in memory by the
     * skip methods.
     */
    private ArrayList<Track> audioList;
    /**
     * -1 until an index is loaded from storage.
     */
    private int audioIndex = -1;
    private Track activeAudio; // an object on the currently playing audio
    /**
     * Set from outside; onCompletion reads both flags to choose the next track.
     */
    public boolean isRepeat = false;
    public boolean isShuffle = false;
    /**
     * Milliseconds saved by pauseMedia and sought to by resumeMedia.
     */
    private int resumePosition;

    /**
     * Set only when a transient focus loss paused playback, so regaining focus resumes in that
     * case and not after a pause by the user.
     */
    private boolean isResumeAfterLossFocus = false;

    /**
     * Binding returns this binder, so clients in the same process call the service's methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The locks are created once here. They are acquired by prepareToPlay, playMedia and
        // resumeMedia, and released by pauseMedia, stopMedia and onUnbind.
        wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "myWifiLock");
        wakeLock = ((PowerManager) getApplicationContext().getSystemService(POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MusicService");
    }
    /**
     * Loads the saved playlist and index, requests audio focus and sets up the player; playback
     * does not start until prepareMedia is called. START_STICKY asks the system to restart the
     * service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.e("My error", "on start command");
        try {
            //Load data from SharedPreferences
            StorageUtil storage = new StorageUtil(getApplicationContext());
            audioList = storage.loadAudio();
            audioIndex = storage.loadAudioIndex();

            // A valid index selects the active track; otherwise stopSelf is requested, but the
            // method still goes on to request focus and create the player.
            if (audioIndex != -1 && audioIndex < audioList.size()) {
                //index is in a valid range
                activeAudio = audioList.get(audioIndex);
            } else {
                Log.e("ERROR", "Stop self");
                stopSelf();
            }
        } catch (NullPointerException e) {
            Log.e("ERROR", "Stop self");
            stopSelf();
        }

        //Request audio focus
        if (requestAudioFocus() == false) {
            //Couldn't get focus, stop the service
            Log.e("Error", "cannot request focus");
            Log.e("ERROR", "Stop self");
            stopSelf();
        }

        //initiate media player
        initMediaPlayer();
        return START_STICKY;
    }

    /**
     * Builds an ongoing notification with the app name and the active track's title, and runs the
     * service in the foreground with it; tapping it opens MainActivity as a launcher entry.
     * activeAudio must be set first, which prepareToPlay ensures.
     */
    private void buildNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

          //Set notification info (Not using custom layout)
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(activeAudio.title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }


    /**
     * Requests lasting focus on the music stream; only a GRANTED result counts as success.
     */
    private boolean requestAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("My error", "on unbind");
        mediaPlayer.stop();
        releaseMedia();
        if (wifiLock.isHeld()) wifiLock.release();
        if (wakeLock.isHeld()) wakeLock.release();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        stopForeground(true);
        return false;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        StorageUtil storage = new StorageUtil(this);
        int activeIndex = storage.loadAudioIndex();
        List<Track> trackList = storage.loadAudio();
        if (isRepeat || isShuffle) {
            if (!isRepeat && isShuffle) {
               //Shuffle track
                  Random rn = new Random();
                  activeIndex = rn.nextInt(trackList.size());
                  storage.storeAudioIndex(activeIndex);
            }
        } else {
            if (activeIndex == audioList.size() - 1) {
                activeIndex = 0;
            } else {
                activeIndex++;
            }
            storage.storeAudioIndex(activeIndex);
        }
        mediaPlayer.reset();
        EventBus.getDefault().post(new OnPlaybackStatus(PlaybackStatus.COMPLETE));
        EventBus.getDefault().post(new OnNewTrack());
        // The index must be stored before this call, because prepareToPlay reloads it from
        // storage.
        prepareMedia();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch(what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
        }
        return true;
    }
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // False: no info event is handled here.
        return false;
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e("ERROR", "prepared");
        playbackStatus = PlaybackStatus.PREPARED;
        playMedia();
    }

    @Override
    public void onAudioFocusChange(int focusState) {
        Log.e("ERROR", Integer.toString(focusState));
        switch (focusState) {
            case AudioManager.AUDIOFOCUS_GAIN:
                //resume playback
                try {
                    // Resumes only if a transient loss paused playback; full volume is restored in
                    // any case, which undoes a duck.
                    if (!mediaPlayer.isPlaying() && isResumeAfterLossFocus) resumeMedia();
                    mediaPlayer.setVolume(1.0f, 1.0f);
                } catch (Exception e) {
                    Log.e("ERROR", "Throw exception");
                }

                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                //Lost focus for unpredictable time.
                //stop playback
                 try {
                     // A lasting loss stops playback instead of pausing it, so a later gain does
                     // not resume it.
                     if (mediaPlayer.isPlaying()) stopMedia();
                } catch (Exception e) {
                     Log.e("ERROR", "Throw exception");
                 }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                //Lost focus for short time
                try {
                    if (mediaPlayer.isPlaying()) {
                        pauseMedia();
                        // Must come after pauseMedia, because pauseMedia clears this flag.
                        isResumeAfterLossFocus = true;
                    }
                } catch (Exception e) {
                    Log.e("ERROR", "Throw exception");
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                //Lost focus for short time but allow volume loss.
                //lower volume
                try {
                    // Ducks to 20% volume; the GAIN branch restores it to 1.0.
                    if (mediaPlayer.isPlaying()) mediaPlayer.setVolume(0.2f, 0.2f);
                } catch (Exception e) {
                    Log.e("ERROR", "Throw exception");
                }
                break;

        }
    }
    /**
     * Creates the player only when none exists, and attaches this service as the listener for
     * completion, errors, preparation, buffering and info; seek completion is not registered.
     */
    public void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // Set up Media player listeners
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnInfoListener(this);
    }

    public void seekTo(int msec) {
        mediaPlayer.seekTo(msec);
    }

    public int getCurrentPosition() {
        // Returns 0 unless playing, so a paused track reports position 0.
        if (mediaPlayer != null && playbackStatus == PlaybackStatus.PLAYING) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Reloads the list and index from storage each time, so a selection the UI saved is picked up.
     * The stream URL gets the ACCESS_TOKEN config value as a client_id query parameter. On a bad
     * index, a storage failure or an IOException the service stops itself and returns without
     * preparing.
     */
    public void prepareToPlay() {
        try {
            //Load data from SharedPreferences
            StorageUtil storage = new StorageUtil(getApplicationContext());
            audioList = storage.loadAudio();
            audioIndex = storage.loadAudioIndex();

            if (audioIndex != -1 && audioIndex < audioList.size()) {
                //index is in a valid range
                activeAudio = audioList.get(audioIndex);
            } else {
                Log.e("ERROR", "Stop self");
                stopSelf();
                return;
            }
        } catch (NullPointerException e) {
            Log.e("ERROR", "null");
            Log.e("ERROR", "Stop self");
            stopSelf();
            return;
        }

        mediaPlayer.reset();
        Log.e("ERROR","reset");
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            // Set the data source to the stream location
            mediaPlayer.setDataSource(activeAudio.streamUrl + "?client_id=" + ServerConfig.getConfigString(getApplicationContext(), "ACCESS_TOKEN"));
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ERROR", "Stop self");
            stopSelf();
            return;
        }

        // Only the Wi-Fi lock is held while buffering; the wake lock is taken by playMedia.
        if (!wifiLock.isHeld()) wifiLock.acquire();
        Log.e("ERROR", "preparing");
        // The notification comes before prepareAsync, so the service is in the foreground while
        // the stream loads.
        buildNotification();
        mediaPlayer.prepareAsync();
    }

    public void prepareMedia() {
        // PREPARING is set and posted before loading, so the UI disables its control first.
        playbackStatus = PlaybackStatus.PREPARING;
        EventBus.getDefault().post(new OnPlaybackStatus(PlaybackStatus.PREPARING));
        prepareToPlay();
    }

    public void playMedia() {
        // Does nothing if the player is already playing, so repeated calls post no duplicate
        // PLAYING events.
        if (!mediaPlayer.isPlaying()) {
            playbackStatus = PlaybackStatus.PLAYING;
            EventBus.getDefault().post(new OnPlaybackStatus(PlaybackStatus.PLAYING));
            if (!wifiLock.isHeld()) wifiLock.acquire();
            if (!wakeLock.isHeld()) wakeLock.acquire();
            mediaPlayer.start();
        }
    }

    public void releaseMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // initMediaPlayer makes a new player on the next start. playbackStatus keeps its
            // previous value here.
            mediaPlayer = null;
            EventBus.getDefault().post(new OnPlaybackStatus(PlaybackStatus.RELEASED));
        }
    }

    public void stopMedia() {
        if (mediaPlayer != null) {
            // No position is saved, and the STOP status keeps resumeMedia from acting afterwards.
            playbackStatus = PlaybackStatus.STOP;
            EventBus.getDefault().post(new OnPlaybackStatus(PlaybackStatus.STOP));
            mediaPlayer.stop();
            if (wifiLock.isHeld()) wifiLock.release();
            if (wakeLock.isHeld()) wakeLock.release();
        }
    }

    public void pauseMedia() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isResumeAfterLossFocus = false;
            playbackStatus = PlaybackStatus.PAUSED;
            EventBus.getDefault().post(new OnPlaybackStatus(PlaybackStatus.PAUSED));
            // The position is read after pausing, for resumeMedia; the flag cleared above keeps a
            // pause by the user in place when focus returns.
            resumePosition = mediaPlayer.getCurrentPosition();
            if (wifiLock.isHeld()) wifiLock.release();
            if (wakeLock.isHeld()) wakeLock.release();
        }
    }

    public void resumeMedia() {
        // Acts only from PAUSED, and continues from the position saved by pauseMedia. As in
        // playMedia, both locks are taken before start.
        if (!mediaPlayer.isPlaying() && playbackStatus == PlaybackStatus.PAUSED) {
            playbackStatus = PlaybackStatus.PLAYING;
            if (!wifiLock.isHeld()) wifiLock.acquire();
            if (!wakeLock.isHeld()) wakeLock.acquire();
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();
            EventBus.getDefault().post(new OnPlaybackStatus(PlaybackStatus.PLAYING));
        }
    }

    /**
     * Moves to the next track in the in-memory list and wraps from last to first, so index 2 of 3
     * becomes 0. The index is stored before prepareMedia because prepareToPlay reloads it from
     * storage.
     */
    public void skipToNext() {
        if (audioIndex == audioList.size() - 1) {
            //if last in playlist
            audioIndex = 0;
            activeAudio = audioList.get(audioIndex);
        } else {
            //get next in playlist
            activeAudio = audioList.get(++audioIndex);
        }
        new StorageUtil(getApplicationContext()).storeAudioIndex(audioIndex);
        mediaPlayer.reset();
        prepareMedia();
        EventBus.getDefault().post(new OnNewTrack());

    }

    public void skipToPrevious() {
        // Index 0 wraps to size-1, so it becomes 2 for a 3-track list; as in skipToNext, the index
        // is stored before preparing.
        if (audioIndex == 0) {
            //if first in playlist
            //set index to the last of audioList
            audioIndex = audioList.size() - 1;
            activeAudio = audioList.get(audioIndex);
        } else {
            //get previous in playlist
            activeAudio = audioList.get(--audioIndex);
        }
        //Update stored index
        new StorageUtil(getApplicationContext()).storeAudioIndex(audioIndex);

        mediaPlayer.reset();

        prepareMedia();
        // Posted after preparation starts; the fragment then reads the newly stored index to show
        // the track.
        EventBus.getDefault().post(new OnNewTrack());

    }

}
