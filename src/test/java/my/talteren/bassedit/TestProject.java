package my.talteren.bassedit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.arthenica.mobileffmpeg.FFprobe;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

/**
 * Test helpers: short audio files made with Debian's ffmpeg (a sine from its lavfi source), and
 * the main screen started as the launcher does, with a file chosen through its chooser.
 */
public final class TestProject {

    private TestProject() {}

    /** Starts MainActivity as the launcher does. */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Starts MainActivity with storage granted and the tutorial already seen. */
    public static MainActivity launchWithStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new SharedInformation(app).setDoShowTutorial(false);
        return launch();
    }

    /** Opens the chooser from the select panel and taps the entries named, folder by folder. */
    public static void choose(MainActivity main, String... names) {
        chooseFrom(R.id.select_audio_cl, main, names);
    }

    /** Opens the chooser from that view of the main screen and taps the entries named. */
    public static void chooseFrom(int viewId, MainActivity main, String... names) {
        main.findViewById(viewId).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        for (String name : names) {
            ListView list = chooser.getListView();
            int position = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(list.getAdapter().getItem(i))) position = i;
            }
            assertTrue("no entry " + name, position >= 0);
            shadowOf(list).performItemClick(position);
        }
    }

    /** Makes a tone of that name in external storage and chooses it on the main screen. */
    public static File chosenTone(String name, double seconds) throws Exception {
        File file = tone(name, seconds);
        choose(launchWithStorage(), name);
        return file;
    }

    /** A sine of the given length in the external storage folder, in the format of the name's extension. */
    public static File tone(String name, double seconds) throws Exception {
        return tone(new File(Environment.getExternalStorageDirectory(), name), seconds);
    }

    /** A sine of the given length in that file, in the format of its extension; 0 s gives no samples. */
    public static File tone(File file, double seconds) throws Exception {
        file.getParentFile().mkdirs();
        Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi",
                "-i", "sine=frequency=220:sample_rate=8000", "-t", String.valueOf(seconds), file.getAbsolutePath())
                .inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("ffmpeg failed for " + file);
        return file;
    }

    /** A file of that name in external storage that holds text, not audio. */
    public static File notAudio(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("not audio");
        }
        return file;
    }

    /** The text a TextView of that activity shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Duration in seconds as ffprobe reads it. */
    public static double seconds(File file) {
        return Double.parseDouble(FFprobe.getMediaInformation(file.getAbsolutePath()).getDuration());
    }
}
