// Stand-in for the mobile FFmpeg library's FFprobe: hands on to Debian's ffprobe program (on the PATH).
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FFprobe {

    /**
     * Returns the file's duration and bit rate, or null when ffprobe fails. A value ffprobe can't
     * tell ("N/A") is null, as the library's JSON reading leaves it out.
     */
    public static MediaInformation getMediaInformation(String path) {
        String duration = null;
        String bitrate = null;
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error",
                    "-show_entries", "format=duration,bit_rate",
                    "-of", "default=noprint_wrappers=1", path)
                    .redirectErrorStream(true) // error text has no '=' lines we look for
                    .start();
            process.getOutputStream().close();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.startsWith("duration=")) {
                        duration = line.substring("duration=".length()).trim();
                    } else if (line.startsWith("bit_rate=")) {
                        bitrate = line.substring("bit_rate=".length()).trim();
                    }
                }
            }
            if (process.waitFor() != 0) return null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return new MediaInformation(known(duration), known(bitrate));
    }

    private static String known(String value) {
        return value == null || value.isEmpty() || value.equals("N/A") ? null : value;
    }
}
