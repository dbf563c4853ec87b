/*
 * Builds an Android NotificationChannel from an id, display name and importance level, with no
 * further configuration.
 */
package app.core;

import android.app.NotificationChannel;

public abstract class ChannelFactory {
    public static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }
}
