package app.core;

/**
 * One data-usage limit session: the mobile ("M"), Wi-Fi ("W") or hotspot ("B") limit with its
 * period (value and unit), its limit in MB, whether the limit is enforced and whether a warning
 * is shown, and the bytes used in the current period (startTime to endTime). Saved through
 * AppSettings; DownloadService keeps the three live sessions and stops downloads when the session
 * of the current network is used up.
 */
public class DataSession {

    /**
     * Which part of a session is saved: its settings, its usage data, or both.
     */
    public enum SessionScope {
        SESSION_SETTING,
        SESSION_DATA,
        BOTH
    }

    public String type;
    public int periodValue;
    public String periodUnit;
    public long limitMb;
    public boolean limitEnabled;
    public boolean notifyEnabled;
    public boolean active;
    public long startTime;
    public long endTime;
    public long usedBytes;

    /**
     * Runtime state, not saved: a stopped session no longer counts; a paused one counts again once
     * resumed; modified marks usage not yet saved.
     */
    public transient volatile boolean stopped;
    public transient volatile boolean paused;
    public transient volatile boolean modified;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPeriodValue() {
        return periodValue;
    }

    public void setPeriodValue(int periodValue) {
        this.periodValue = periodValue;
    }

    public String getPeriodUnit() {
        return periodUnit;
    }

    public void setPeriodUnit(String periodUnit) {
        this.periodUnit = periodUnit;
    }

    public long getLimitMb() {
        return limitMb;
    }

    public void setLimitMb(long limitMb) {
        this.limitMb = limitMb;
    }

    public boolean isLimitEnabled() {
        return limitEnabled;
    }

    public void setLimitEnabled(boolean limitEnabled) {
        this.limitEnabled = limitEnabled;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getUsedBytes() {
        return usedBytes;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Limit in bytes, or -1 when no limit is set.
     */
    public long getLimitBytes() {
        return limitMb > 0 ? limitMb * 1024 * 1024 : -1;
    }

    /**
     * True when the limit is enforced and the bytes used reach it.
     */
    public boolean isFinished() {
        return limitEnabled && limitMb > 0 && usedBytes >= getLimitBytes();
    }

    /**
     * Starts a new period now: usage back to 0, end time one period ahead.
     */
    public void resetUsage() {
        usedBytes = 0;
        startTime = System.currentTimeMillis();
        endTime = startTime + getPeriodMillis();
    }

    /**
     * Restarts the session after a settings reload: running (or stopped when running is false),
     * not paused, and a new period begins when the current one is over.
     */
    public void reset(boolean running) {
        stopped = !running;
        paused = false;
        if (endTime > 0 && System.currentTimeMillis() >= endTime) {
            resetUsage();
            modified = true;
        }
    }

    /**
     * Length of one period from periodValue and periodUnit ("D" days, "W" weeks, "M" months
     * counted as 30 days, "H" hours); 0 when no period is set.
     */
    public long getPeriodMillis() {
        if (periodValue <= 0 || periodUnit == null) {
            return 0;
        }
        long day = 24L * 60 * 60 * 1000;
        switch (periodUnit.toUpperCase()) {
            case "H":
                return periodValue * 60L * 60 * 1000;
            case "W":
                return periodValue * 7 * day;
            case "M":
                return periodValue * 30 * day;
            default:
                return periodValue * day;
        }
    }

    public void copyFrom(DataSession other) {
        if (other == null) {
            return;
        }
        type = other.type;
        periodValue = other.periodValue;
        periodUnit = other.periodUnit;
        limitMb = other.limitMb;
        limitEnabled = other.limitEnabled;
        notifyEnabled = other.notifyEnabled;
        active = other.active;
        startTime = other.startTime;
        endTime = other.endTime;
        usedBytes = other.usedBytes;
    }
}
