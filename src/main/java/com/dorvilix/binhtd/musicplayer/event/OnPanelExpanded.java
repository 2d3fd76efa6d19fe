/*
 * Data-free event BaseActivity posts when the sliding panel settles fully expanded.
 */
package com.dorvilix.binhtd.musicplayer.event;

public class OnPanelExpanded {
}
