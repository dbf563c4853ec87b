package app.core;

import kotlinx.coroutines.channels.ChannelSegment;

/**
 * Callback told which index of a channel segment changed.
 */
public interface ItemChangeListener {
    void onItemChanged(ChannelSegment segment, int index);
}
