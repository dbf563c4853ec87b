/*
 * Holds one set of scheduling and download preferences: an enabled flag, start and stop values, an
 * alarm clock flag, three wifi flags, notification, vibration, sound and ringtone settings, a
 * retry count and a speed limit. It is a plain value object with getters and void setters. The
 * only logic lies in isValid, getDownLimit and equals, which compares all fourteen fields. A
 * no-argument instance starts disabled, with start, stop and retryCount at -1, wifi on and a limit
 * of 10240.
 */
package com.aspsine.multithreaddownload.util;

import core.AppUtils;

public class Scheduler {

    private boolean enabled = false;

    private boolean alarmClock = false;

    private boolean wifi = true;

    private boolean wifiOn = false;

    private boolean wifiOff = false;

    private boolean notificationDisabled = false;

    private boolean vibration = false;

    private boolean sound = false;

    /**
     * The default of -1 lies outside the range isValid accepts, so a fresh Scheduler stays invalid
     * until setStart gives a value from 0 to 1440.
     */
    private int start = -1;

    private int stop = -1;

    private String ringtone = "";

    private int retryCount = -1;

    private boolean speedLimitEnabled = false;

    /**
     * getDownLimit returns this value unless the call asks for the speed-limit check and the limit
     * is switched off.
     */
    private int downLimit = 10240;


    /**
     * Arguments come in a different order from the fields: start and stop follow enabled directly,
     * before alarmClock.
     */
    public Scheduler(boolean enabled, int start, int stop, boolean alarmClock, boolean wifi, boolean wifiOn, boolean wifiOff, boolean notificationDisabled, boolean vibration, boolean sound, String ringtone, int retryCount, boolean speedLimitEnabled, int downLimit) {
        this.enabled = enabled;
        this.start = start;
        this.stop = stop;
        this.alarmClock = alarmClock;
        this.wifi = wifi;
        this.wifiOn = wifiOn;
        this.wifiOff = wifiOff;
        this.notificationDisabled = notificationDisabled;
        this.vibration = vibration;
        this.sound = sound;
        this.ringtone = ringtone;
        this.retryCount = retryCount;
        this.speedLimitEnabled = speedLimitEnabled;
        this.downLimit = downLimit;
    }

    public Scheduler() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only enabled and start decide the result, and both bounds are inclusive: start 0 or 1440
     * passes, while -1 or 1441 fails. stop plays no part.
     */
    public boolean isValid() {
        return (enabled) && (start >= 0) && (start <= 1440);
    }

    public int getStart() {
        return start;
    }

    public int getStop() {
        return stop;
    }

    public boolean isAlarmClock() {
        return alarmClock;
    }

    public boolean isWifi() {
        return wifi;
    }

    public boolean isWifiOn() {
        return wifiOn;
    }

    public boolean isWifiOff() {
        return wifiOff;
    }

    public boolean isNotificationDisabled() {
        return notificationDisabled;
    }

    public boolean isVibration() {
        return vibration;
    }

    public boolean isSound() {
        return sound;
    }

    public String getRingtone() {
        return ringtone;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isSpeedLimitEnabled() {
        return speedLimitEnabled;
    }

    /**
     * With checkSpeedLimitOn true and the limit switched off, the result is -1; in every other
     * case it is downLimit. For a default instance getDownLimit(true) gives -1 and
     * getDownLimit(false) gives 10240.
     */
    public int getDownLimit(boolean checkSpeedLimitOn) {
        return ((checkSpeedLimitOn) && (!this.speedLimitEnabled) ? -1 : this.downLimit);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    public void setAlarmClock(boolean alarmClock) {
        this.alarmClock = alarmClock;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public void setWifiOn(boolean wifiOn) {
        this.wifiOn = wifiOn;
    }

    public void setWifiOff(boolean wifiOff) {
        this.wifiOff = wifiOff;
    }

    public void setNotificationDisabled(boolean notificationDisabled) {
        this.notificationDisabled = notificationDisabled;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setSpeedLimitEnabled(boolean speedLimitEnabled) {
        this.speedLimitEnabled = speedLimitEnabled;
    }

    public void setDownLimit(int downLimit) {
        this.downLimit = downLimit;
    }

    /**
     * Compares every field. The getClass check means a subclass instance never equals a Scheduler,
     * and ringtone goes through AppUtils.isEqual while the primitive fields are compared directly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Scheduler scheduler = (Scheduler) o;
        if (this.enabled != scheduler.enabled) return false;
        if (this.start != scheduler.start) return false;
        if (this.stop != scheduler.stop) return false;
        if (this.alarmClock != scheduler.alarmClock) return false;
        if (this.wifi != scheduler.wifi) return false;
        if (this.wifiOn != scheduler.wifiOn) return false;
        if (this.wifiOff != scheduler.wifiOff) return false;
        if (this.notificationDisabled != scheduler.notificationDisabled) return false;
        if (this.sound != scheduler.sound) return false;
        if (!AppUtils.isEqual(this.ringtone, scheduler.ringtone)) return false;
        if (this.retryCount != scheduler.retryCount) return false;
        if (this.speedLimitEnabled != scheduler.speedLimitEnabled) return false;
        if (this.downLimit != scheduler.downLimit) return false;
        return this.vibration == scheduler.vibration;
    }
}
