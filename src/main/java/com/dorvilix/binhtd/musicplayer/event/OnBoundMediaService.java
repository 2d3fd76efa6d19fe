package com.dorvilix.binhtd.musicplayer.event;

import com.dorvilix.binhtd.musicplayer.service.MediaPlayerService;

/**
 * Posted when a screen has bound the player service.
 */
public class OnBoundMediaService {
    public final MediaPlayerService service;

    public OnBoundMediaService(MediaPlayerService service) {
        this.service = service;
    }
}
