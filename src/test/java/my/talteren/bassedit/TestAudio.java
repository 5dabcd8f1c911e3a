package my.talteren.bassedit;

import android.os.Environment;

import com.arthenica.mobileffmpeg.FFprobe;

import java.io.File;

/** Makes short audio files for the tests with Debian's ffmpeg (a sine from its lavfi source). */
public final class TestAudio {

    private TestAudio() {}

    /** A sine of the given length in the external storage folder, in the format of the name's extension. */
    public static File tone(String name, double seconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi",
                "-i", "sine=frequency=220:sample_rate=8000:duration=" + seconds, file.getAbsolutePath())
                .inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("ffmpeg failed for " + file);
        return file;
    }

    /** Duration in seconds as ffprobe reads it. */
    public static double seconds(File file) {
        return Double.parseDouble(FFprobe.getMediaInformation(file.getAbsolutePath()).getDuration());
    }
}
