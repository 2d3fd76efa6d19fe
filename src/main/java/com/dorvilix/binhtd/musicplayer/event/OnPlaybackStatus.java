/*
 * Carries a single PlaybackStatus, set once in the constructor, to EventBus subscribers.
 */
package com.dorvilix.binhtd.musicplayer.event;

import com.dorvilix.binhtd.musicplayer.constant.PlaybackStatus;

public class OnPlaybackStatus {
    public final PlaybackStatus status;

    public OnPlaybackStatus(PlaybackStatus status) {
        this.status = status;
    }
}
