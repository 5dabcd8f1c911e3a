/*
 * Covers saving on the result screen, SuccessActivity, and its actions. The full path runs the
 * FFmpeg service twice from BassProcessing and then a third time from SuccessActivity to write the
 * output file. The other tests skip processing: they write the temp and output files directly with
 * TestProject.tone before opening the screen. File paths come from SharedInformation.
 * ServiceRunner.reset clears the service's static flags before each test.
 */
package my.talteren.bassedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static my.talteren.bassedit.TestProject.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import my.talteren.bassedit.services.FfmpegProcessingService;
import my.talteren.bassedit.services.ServiceRunner;

/** Saving the processed audio and the actions on the result screen. */
@RunWith(RobolectricTestRunner.class)
public class SuccessActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the paths the screens stored, such as the temp and output file paths.
     */
    private SharedInformation info;

    @Before
    public void setUp() {
        info = new SharedInformation(app);
        // The service's static flags outlive a test, so a running flag or job type left by an
        // earlier test would otherwise change what the screens do.
        ServiceRunner.reset();
    }

    private static SuccessActivity open() {
        return Robolectric.buildActivity(SuccessActivity.class).setup().get();
    }

    @Test
    public void savingWritesTheOutputInItsFormatShowsItAndClearsTheProject() throws Exception {
        // Makes a 2 s tone, starts the main screen with storage granted and chooses the file.
        TestProject.chosenTone("song.mp3", 2);
        ActivityController<BassProcessing> editing = Robolectric.buildActivity(BassProcessing.class).setup();
        BassProcessing bass = editing.get();
        // The first run is requested by the editing screen on setup; the green settings button
        // then requests the second, and the temp path is read only after both.
        ServiceRunner.runStartedService(1);
        bass.findViewById(R.id.bass_settings_bottom_green_cl).performClick();
        ServiceRunner.runStartedService(2);
        File temp = new File(info.getTransformedFileTempPath());
        // The output keeps the input's extension and gets a "Bass " prefix in the EditedTalteRen
        // folder: song.mp3 becomes EditedTalteRen/Bass song.mp3.
        File output = new File(Environment.getExternalStorageDirectory(), "EditedTalteRen/Bass song.mp3");
        assertEquals(output.getPath(), info.getOutputFileFullPath());

        bass.findViewById(R.id.audio_preview_bottom_green_cl).performClick();
        editing.pause().stop();   // as Android does when the result screen covers it
        // Opens the result screen with the intent the preview button actually started.
        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Before the saving run, the orange panel is shown and its description gives the target
        // path.
        assertEquals(View.VISIBLE, success.findViewById(R.id.output_audio_info_bottom_orange_cl).getVisibility());
        assertEquals(output.getPath(), text(success, R.id.audio_file_saving_description_tv));
        // The saving run is the third start request; only after it does the output file exist.
        ServiceRunner.runStartedService(3);

        // The 2 s tone must come out within 0.2 s of its length, and an "ID3" header shows that an
        // MP3 was written, matching the .mp3 name.
        assertEquals(2.0, TestProject.seconds(output), 0.2);
        byte[] header = new byte[3];
        try (FileInputStream in = new FileInputStream(output)) {
            assertEquals(3, in.read(header));
        }
        assertEquals("ID3", new String(header, "US-ASCII"));
        assertEquals("Bass song", text(success, R.id.output_audio_info_title_tv));
        assertEquals("Location: " + output.getPath(), text(success, R.id.output_audio_info_path_tv));
        assertEquals(View.VISIBLE, success.findViewById(R.id.output_audio_info_bottom_green_cl).getVisibility());
        // Once saving finishes, the temp file is gone and the input and output paths are cleared
        // to empty strings.
        assertFalse(temp.exists());
        assertEquals("", info.getInputFilePath());
        assertEquals("", info.getOutputFileFullPath());
        // The first insert into the content resolver registers the saved file, with its path, its
        // title without the extension and its MIME type.
        ContentValues added = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(output.getPath(), added.getAsString(MediaStore.Audio.Media.DATA));
        assertEquals("Bass song", added.getAsString(MediaStore.Audio.Media.TITLE));
        assertEquals("audio/mpeg", added.getAsString(MediaStore.Audio.Media.MIME_TYPE));
    }

    @Test
    public void resultActionsPlayShareAndStartNew() throws Exception {
        TestProject.chosenTone("song.mp3", 1);
        // Both files are written directly, so no service runs and the screen opens as if saving
        // had already finished.
        TestProject.tone(new File(info.getTransformedFileTempPath()), 1);
        TestProject.tone(new File(info.getOutputFileFullPath()), 1);
        // The play and share intents carry this content URI instead of a file path; the space in
        // the file name appears as %20.
        Uri provided = Uri.parse("content://my.talteren.bassedit.provider/external_files/EditedTalteRen/Bass%20song.mp3");

        SuccessActivity success = open();
        assertEquals("Bass song", text(success, R.id.output_audio_info_title_tv));

        success.findViewById(R.id.output_audio_info_bottom_green_play_iv).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(provided, play.getData());
        assertEquals("audio/*", play.getType());

        success.findViewById(R.id.output_audio_info_bottom_green_share_iv).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(provided, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("audio/mpeg", share.getType());

        success.findViewById(R.id.output_audio_info_bottom_green_new_iv).performClick();
        Intent fresh = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), fresh.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so a new project starts the main
        // screen on a cleared task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, fresh.getFlags());
    }

    @Test
    public void withoutATempFileItAsksToTryAgainAndReturnsToMain() throws Exception {
        // No temp file is written here, so opening the result screen shows the retry toast and
        // starts the main screen again.
        TestProject.chosenTone("song.mp3", 1);

        open();

        assertEquals("Please try one more time", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closeIconCancelsTheSavingAndReturnsToEditing() throws Exception {
        TestProject.chosenTone("song.mp3", 1);
        TestProject.tone(new File(info.getTransformedFileTempPath()), 1);
        SuccessActivity success = open();
        File partial = new File(info.getOutputFileFullPath());
        // The empty file stands for a partly written output, and markRunning makes the app see a
        // saving job in progress.
        assertTrue(partial.createNewFile());
        ServiceRunner.markRunning(FfmpegProcessingService.PROCESSING_TYPE_SAVING);

        // Close deletes the partial output, stops the service and returns to BassProcessing.
        success.findViewById(R.id.output_audio_info_close_iv).performClick();

        assertFalse(partial.exists());
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals(BassProcessing.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
