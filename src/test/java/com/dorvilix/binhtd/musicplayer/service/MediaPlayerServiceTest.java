/*
 * Robolectric tests of the playback service, driven through TrackActivity. play opens the "Top 50
 * Pop" playlist with the remote list type, waits for the list and the bound service, taps a track
 * row and idles until the service reports PLAYING. Each test then acts through the activity's
 * player buttons, the audio focus listener or AppTestCase's service controller. It checks the
 * service status, the shadow MediaPlayer's data source and position, the index saved by
 * StorageUtil and the titles shown. The playlist field is set by play and read by the helpers, so
 * play must run before them.
 */
package com.dorvilix.binhtd.musicplayer.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvilix.binhtd.musicplayer.Api.SoundCloudApiBuilder;
import com.dorvilix.binhtd.musicplayer.AppTestCase;
import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.UI.SplashActivity;
import com.dorvilix.binhtd.musicplayer.UI.TrackActivity;
import com.dorvilix.binhtd.musicplayer.adapter.PlaylistAdapter;
import com.dorvilix.binhtd.musicplayer.constant.PlaybackStatus;
import com.dorvilix.binhtd.musicplayer.constant.TrackListType;
import com.dorvilix.binhtd.musicplayer.fragment.MediaPlayerFragment;
import com.dorvilix.binhtd.musicplayer.util.StorageUtil;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaPlayerServiceTest extends AppTestCase {
    /** "Top 50 Pop" on the stub server: 7 tracks. */
    private static final String[] TOP_50 = {"Love Me Again", "Summer Love", "Love Song for You", "Lost in Love",
            "Love Is Blue", "Endless Love", "Love Story"};

    /**
     * Set on each call to play; shownText and assertPlaying read it, so they only work after play.
     */
    private TrackActivity playlist;

    /**
     * Opens "Top 50 Pop" from the program's start, taps its track at the index, and idles until it plays.
     */
    private MediaPlayerService play(int index) {
        startProgram();
        Intent intent = new Intent()
                .putExtra(PlaylistAdapter.PLAYLIST_ID, 2)
                .putExtra(PlaylistAdapter.PLAYLIST_NAME, "Top 50 Pop")
                .putExtra(PlaylistAdapter.TRACK_LIST_TYPE, TrackListType.REMOTE);
        playlist = Robolectric.buildActivity(TrackActivity.class, intent).setup().get();
        RecyclerView tracks = find(playlist, R.id.track_list);
        // Eight adapter items for seven tracks: the test expects one row before the tracks, so
        // every track index is shifted by one below (index 1 is position 2).
        idleUntil(() -> tracks.getAdapter().getItemCount() == 8 && playlist.getService() != null);
        // Scrolling first lets the row get a view holder; layout runs on the looper, hence the
        // wait before the tap.
        tracks.scrollToPosition(index + 1);
        idleUntil(() -> tracks.findViewHolderForAdapterPosition(index + 1) != null);
        tracks.findViewHolderForAdapterPosition(index + 1).itemView.performClick();
        MediaPlayerService player = playlist.getService();
        idleUntil(() -> player.playbackStatus == PlaybackStatus.PLAYING);
        return player;
    }

    /**
     * The stream that the service sets for "Summer Love" (track 1002).
     */
    private static DataSource summerLoveStream() {
        // Built from the base URL system property plus track 1002's stream path and client id, so
        // it equals the data source the shadow player records for that track.
        return DataSource.toDataSource(System.getProperty(SoundCloudApiBuilder.BASE_URL_SETTING)
                + "tracks/1002/stream?client_id=stub-client-id");
    }

    private String shownText(int id) {
        return ((TextView) find(playlist, id)).getText().toString();
    }

    /**
     * Status, stored index and both title views must all agree on the same track.
     */
    private void assertPlaying(MediaPlayerService player, int index) {
        idleUntil(() -> player.playbackStatus == PlaybackStatus.PLAYING);
        assertEquals(index, new StorageUtil(playlist).loadAudioIndex());
        assertEquals(TOP_50[index], shownText(R.id.mediaPlayerTitle));
        assertEquals(TOP_50[index], shownText(R.id.selected_track_title));
    }

    @Test
    public void aTappedTrackPlaysWithItsNotificationAndBothPlayers() {
        MediaPlayerService player = play(1);
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(summerLoveStream(), shadowOf(player.mediaPlayer).getDataSource());
        assertPlaying(player, 1);

        // The end time shows the track's length as minutes and seconds; the completion test idles
        // 181 s to get past these three minutes.
        assertEquals("03:00", shownText(R.id.endTimeText));

        // The service runs in the foreground with a notification whose text is the track title and
        // whose tap opens MainActivity.
        Notification notification = shadowOf(player).getLastForegroundNotification();
        assertEquals("Summer Love", shadowOf(notification).getContentText());
        assertEquals("com.dorvilix.binhtd.musicplayer.UI.MainActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pauseAndResumeKeepThePositionAndSeekMovesIt() {
        MediaPlayerService player = play(0);
        // Moving the main looper clock five seconds advances the shadow player's position by at
        // least 5000 ms before the pause.
        shadowOf(playlist.getMainLooper()).idleFor(Duration.ofSeconds(5));
        find(playlist, R.id.player_control).performClick();
        assertEquals(PlaybackStatus.PAUSED, player.playbackStatus);
        int paused = player.mediaPlayer.getCurrentPosition();
        assertTrue(paused >= 5000);

        // Five more seconds while paused must not move the position, so resume starts exactly
        // where the pause left it.
        shadowOf(playlist.getMainLooper()).idleFor(Duration.ofSeconds(5));
        find(playlist, R.id.playBtn).performClick();
        assertEquals(PlaybackStatus.PLAYING, player.playbackStatus);
        assertEquals(paused, player.mediaPlayer.getCurrentPosition());

        SeekBar seekBar = find(playlist, R.id.seekbar);
        // Setting the progress alone does not seek; calling the fragment's onStopTrackingTouch
        // acts as the end of a drag, and the idle lets the seek run, leaving the position at
        // 60_000 ms.
        seekBar.setProgress(60_000);
        ((MediaPlayerFragment) playlist.getFragmentManager().findFragmentById(R.id.media_player_container))
                .onStopTrackingTouch(seekBar);
        shadowOf(playlist.getMainLooper()).idle();
        assertEquals(60_000, player.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void nextAndPreviousWrapAtTheEnds() {
        // Starting at the last index 6: next wraps to 0, previous from 0 wraps back to 6, and
        // another previous steps normally to 5.
        MediaPlayerService player = play(6);
        find(playlist, R.id.nextBtn).performClick();
        assertPlaying(player, 0);
        find(playlist, R.id.prevBtn).performClick();
        assertPlaying(player, 6);
        find(playlist, R.id.prevBtn).performClick();
        assertPlaying(player, 5);
    }

    @Test
    public void completionRepeatsShufflesOrMovesOn() {
        MediaPlayerService player = play(6);
        // 181 s passes the three-minute track, so completion with no mode set moves from the last
        // index to 0.
        shadowOf(playlist.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertPlaying(player, 0);

        // The first repeat tap turns repeat on, so completion replays index 0; the second tap
        // turns it off before shuffle is turned on.
        find(playlist, R.id.repeatBtn).performClick();
        shadowOf(playlist.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertPlaying(player, 0);

        find(playlist, R.id.repeatBtn).performClick();
        find(playlist, R.id.shuffleBtn).performClick();
        // Records which of the seven indices 30 shuffled completions land on; more than two
        // distinct indices rules out a shuffle stuck on one or two tracks.
        boolean[] picked = new boolean[7];
        for (int i = 0; i < 30; i++) {
            shadowOf(playlist.getMainLooper()).idleFor(Duration.ofSeconds(181));
            idleUntil(() -> player.playbackStatus == PlaybackStatus.PLAYING);
            picked[new StorageUtil(playlist).loadAudioIndex()] = true;
        }
        int different = 0;
        for (boolean p : picked) {
            different += p ? 1 : 0;
        }
        assertTrue(different > 2);
    }

    @Test
    public void audioFocusLossPausesAndItsReturnResumes() {
        MediaPlayerService player = play(0);
        AudioManager audio = (AudioManager) playlist.getSystemService(Context.AUDIO_SERVICE);
        // Takes the listener from the service's last audio focus request and calls it directly.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // Transient loss pauses and gain resumes with the wake lock held; permanent loss stops
        // playback and releases the wake lock.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlaybackStatus.PAUSED, player.playbackStatus);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlaybackStatus.PLAYING, player.playbackStatus);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(PlaybackStatus.STOP, player.playbackStatus);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aStoredIndexOutsideTheListCrashesNeitherTheServiceNorThePlayer() {
        // An empty track list with stored index 0 gives prepareMedia no track at that index; the
        // test expects no data source set and no exception.
        StorageUtil storage = new StorageUtil(RuntimeEnvironment.getApplication());
        storage.storeTracks(new ArrayList<>());
        storage.storeAudioIndex(0);
        service.get().prepareMedia();
        assertNull(shadowOf(service.get().mediaPlayer).getDataSource());

        MediaPlayerService player = play(0);
        // Index 7 is past the last of the seven tracks; the repeat tap must still set isRepeat
        // without throwing.
        storage.storeAudioIndex(7);
        find(playlist, R.id.repeatBtn).performClick();
        assertTrue(player.isRepeat);
    }

    @Test
    public void aStreamThatCannotBeSetLeavesTheNextTrackPlayable() {
        // Setting Summer Love's stream throws, so the step from track 0 to 1 fails; the second
        // next tap must still reach index 2 and play.
        ShadowMediaPlayer.addException(summerLoveStream(), new IOException("unreachable"));
        MediaPlayerService player = play(0);
        // EMULATE makes calls in a wrong player state follow the shadow's emulation of the
        // platform player instead of being ignored.
        shadowOf(player.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        find(playlist, R.id.nextBtn).performClick();
        find(playlist, R.id.nextBtn).performClick();
        assertPlaying(player, 2);
    }

    @Test
    public void afterTheLastUnbindTheLocksAreFreeAndANewPlayerPlays() {
        MediaPlayerService player = play(0);
        shadowOf(player.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Unbinding the last client must release the wake lock.
        service.unbind();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // a screen comes back: it starts the service again, and the user taps next
        service.startCommand(0, 2);
        find(playlist, R.id.nextBtn).performClick();
        assertPlaying(player, 1);
    }

    @Test
    public void shareSendsTheTrackAndTheCardFlips() {
        play(2);
        find(playlist, R.id.share_app).performClick();
        // Share opens a chooser wrapping an ACTION_SEND intent with the title in its text, and
        // logs a share event for track 1004; only the last Answers entry is checked because
        // earlier events log under the same tag.
        Intent chooser = shadowOf(playlist).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Love Song for You"));
        assertTrue(ShadowLog.getLogsForTag("Answers").get(ShadowLog.getLogsForTag("Answers").size() - 1)
                .msg.startsWith("Share track {Track ID=1004, Track name=Love Song for You,"));

        EasyFlipView card = find(playlist, R.id.easyFlipView2);
        // Tapping the activity_media_player view flips the card, so its side differs from the one
        // recorded before the tap.
        boolean front = card.isFrontSide();
        find(playlist, R.id.activity_media_player).performClick();
        assertNotEquals(front, card.isFrontSide());
    }

    @Test
    public void resetAppStopsTheServiceAndRestartsTheLauncher() {
        MediaPlayerService player = play(0);
        MediaPlayerFragment fullPlayer = (MediaPlayerFragment) playlist.getFragmentManager()
                .findFragmentById(R.id.media_player_container);
        // resetApp must stop the service by itself, finish the activity and start SplashActivity.
        fullPlayer.resetApp();
        assertTrue(shadowOf(player).isStoppedBySelf());
        assertTrue(playlist.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(playlist).getNextStartedActivity().getComponent().getClassName());
    }
}
