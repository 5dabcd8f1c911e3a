// Stand-in for the mobile FFmpeg library: hands on to Debian's ffmpeg program (on the PATH).
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public class FFmpeg {

    private static final Object LOCK = new Object();
    private static Process running;
    private static boolean cancelled;

    /** Runs ffmpeg with the given arguments and waits for it; returns its exit code. */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>(Arrays.asList(
                "ffmpeg", "-nostdin", "-hide_banner", "-nostats", "-progress", "pipe:1"));
        command.addAll(Arrays.asList(arguments));

        Process process;
        synchronized (LOCK) {
            cancelled = false;
            try {
                process = new ProcessBuilder(command).start();
            } catch (IOException e) {
                System.err.println("FFmpeg: cannot start ffmpeg: " + e);
                return 1;
            }
            running = process;
        }

        // stderr is drained on its own thread; only the last lines are kept.
        final Deque<String> lastErrors = new ArrayDeque<>();
        final Process p = process;
        Thread errThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (BufferedReader err = new BufferedReader(new InputStreamReader(p.getErrorStream()))) {
                    String line;
                    while ((line = err.readLine()) != null) {
                        synchronized (lastErrors) {
                            lastErrors.addLast(line);
                            if (lastErrors.size() > 20) lastErrors.removeFirst();
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        });
        errThread.start();

        // stdout carries -progress blocks of key=value lines, each ended by "progress=...".
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            long timeUs = -1;
            String line;
            while ((line = out.readLine()) != null) {
                if (line.startsWith("out_time_us=") || line.startsWith("out_time_ms=")) {
                    // Both keys hold microseconds in ffmpeg.
                    try {
                        timeUs = Long.parseLong(line.substring(line.indexOf('=') + 1).trim());
                    } catch (NumberFormatException ignored) {
                        // "N/A" before any output is written
                    }
                } else if (line.startsWith("progress=")) {
                    StatisticsCallback callback = Config.getStatisticsCallback();
                    if (callback != null && timeUs >= 0) {
                        callback.apply(new Statistics(timeUs / 1000));
                    }
                    timeUs = -1;
                }
            }
        } catch (IOException ignored) {
            // the stream closes when the process is destroyed
        }

        int rc;
        try {
            rc = process.waitFor();
            errThread.join();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            rc = 1;
        }

        synchronized (LOCK) {
            if (running == process) running = null;
            if (cancelled) return Config.RETURN_CODE_CANCEL;
        }
        if (rc != Config.RETURN_CODE_SUCCESS) {
            System.err.println("FFmpeg: ffmpeg " + String.join(" ", arguments) + " exited with " + rc);
            synchronized (lastErrors) {
                for (String l : lastErrors) System.err.println("  " + l);
            }
        }
        return rc;
    }

    /** Stops the ffmpeg run started by execute(), which then returns RETURN_CODE_CANCEL. */
    public static void cancel() {
        synchronized (LOCK) {
            if (running != null) {
                cancelled = true;
                running.destroy();
            }
        }
    }
}
