// Stand-in for the mobile FFmpeg library's MediaInformation: duration and bit rate as ffprobe prints them.
package com.arthenica.mobileffmpeg;

public class MediaInformation {

    private final String duration;
    private final String bitrate;

    public MediaInformation(String duration, String bitrate) {
        this.duration = duration;
        this.bitrate = bitrate;
    }

    /** Duration in seconds, e.g. "3.000000", or null when ffprobe knows none. */
    public String getDuration() {
        return duration;
    }

    /** Bit rate in bits per second, or null when ffprobe knows none. */
    public String getBitrate() {
        return bitrate;
    }
}
