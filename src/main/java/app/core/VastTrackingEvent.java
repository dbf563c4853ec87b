/*
 * Names of VAST ad tracking events, from creative view through quartiles to close.
 */
package app.core;

public enum VastTrackingEvent {
    creativeView,
    start,
    firstQuartile,
    midpoint,
    thirdQuartile,
    complete,
    mute,
    unmute,
    skip,
    pause,
    rewind,
    resume,
    fullscreen,
    expand,
    collapse,
    acceptInvitation,
    close
}
