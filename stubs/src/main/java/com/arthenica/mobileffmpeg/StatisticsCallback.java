// Stand-in for the mobile FFmpeg library's StatisticsCallback: receives progress while FFmpeg runs.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
