package app.core;

/**
 * Mutable record of one session's figures: frame number, fps, quality, size, time, bitrate and
 * speed. The constructor fills every field, which is public and read through toString; only time
 * has a getter.
 */
public class Statistics {

	public Statistics(long sessionId, int n, float q, float t, long s, int r, double b, double speed) {
		this.sessionId = sessionId;
		this.videoFrameNumber = n;
		this.videoFps = q;
		this.videoQuality = t;
		this.size = s;
		this.time = r;
		this.bitrate = b;
		this.speed = speed;
	}

	public long sessionId;

	public int videoFrameNumber;
	public float videoFps;
	public float videoQuality;
	public long size;
	/**
	 * time is an int, unlike size and sessionId, which are longs; getTime returns it unchanged.
	 */
	public int time;
	public double bitrate;
	public double speed;

	@Override
    public String toString() {
        return "Statistics{" +
                "sessionId=" + sessionId +
                ", videoFrameNumber=" + videoFrameNumber +
                ", videoFps=" + videoFps +
                ", videoQuality=" + videoQuality+
                ", size=" + size +
                ", time=" + time +
                ", bitrate=" + bitrate +
                ", speed=" + speed +
                '}';
    }

    public int getTime() {
		return this.time;
	}

}
