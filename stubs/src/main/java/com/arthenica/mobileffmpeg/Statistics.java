// Stand-in for the mobile FFmpeg library's Statistics: the output time reached so far.
package com.arthenica.mobileffmpeg;

public class Statistics {

    private final long time;

    public Statistics(long time) {
        this.time = time;
    }

    /** Time of output written so far, in milliseconds. */
    public long getTime() {
        return time;
    }
}
