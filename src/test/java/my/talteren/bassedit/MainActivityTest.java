/*
 * Robolectric tests for the main screen and the screens reached from it. They cover the
 * first-launch tutorial, choosing an audio file and deriving the project's names and paths,
 * refusing unreadable or too long files with dialogs, opening editing or settings, and the rating
 * dialog shown on repeated launches. Launching and choosing files go through TestProject helpers.
 * SharedInformation reads back what the screens store, and values kept between launches in one
 * test drive the tutorial and rating checks.
 */
package my.talteren.bassedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static my.talteren.bassedit.TestProject.choose;
import static my.talteren.bassedit.TestProject.launch;
import static my.talteren.bassedit.TestProject.launchWithStorage;
import static my.talteren.bassedit.TestProject.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import my.talteren.bassedit.apprate.AppRateShared;
import my.talteren.bassedit.apprate.CustomAppRateDialog;
import my.talteren.bassedit.dialogs.MetaDataProblemDialog;
import my.talteren.bassedit.dialogs.TimeLimitDialog;

/** Launch, tutorial, choosing a file, going to editing, settings and app rating. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedInformation info;

    @Before
    public void setUp() {
        info = new SharedInformation(app);
    }

    /** Prints the texts the screen shows, so a run of this test shows the launched app. */
    private static void printShownTexts(View view) {
        // A view that is not VISIBLE ends the walk at that point, so the children of an invisible
        // or gone group are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Subclasses of TextView, such as buttons and edit texts, print their text too.
        if (view instanceof TextView) System.out.println("[screen] " + ((TextView) view).getText());
        // Children are visited depth-first, so the output follows the layout's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printShownTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void launchShowsSelectStateAndStartsTutorialOnlyUntilDismissed() {
        MainActivity main = launch();
        printShownTexts(main.getWindow().getDecorView());

        assertEquals("Select an audio", text(main, R.id.select_audio_first_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.select_audio_bottom_orange_cl).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.select_audio_bottom_green_cl).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_activity_title_vip_tv).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_activity_banner_ad_view).getVisibility());
        // The permission request holds at least two permissions, and the second must be write
        // access to external storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);
        // While the tutorial flag is on, launching starts TutorialActivity.
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        info.setDoShowTutorial(false);
        MainActivity again = launch();
        // Every intent started by the second launch is drained. None may name a component, so no
        // screen of the app opens, although implicit intents are allowed.
        for (Intent intent; (intent = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertNull(intent.getComponent());
        }
    }

    @Test
    public void tutorialNextMovesOnLastSlideShowsContinueOnlyAndLeavingStoresDontShowAgain() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_content_vp);
        View next = tutorial.findViewById(R.id.tutorial_next_tv);
        View skip = tutorial.findViewById(R.id.tutorial_skip_tv);
        View continueView = tutorial.findViewById(R.id.tutorial_continue_tv);
        assertEquals(View.GONE, continueView.getVisibility());

        // Next moves the pager one slide at a time. On slide index 2 only Continue stays visible,
        // so this tutorial has three slides.
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, continueView.getVisibility());
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(View.VISIBLE, continueView.getVisibility());

        // Continue finishes the tutorial and stores that it should not be shown again.
        continueView.performClick();
        assertTrue(tutorial.isFinishing());
        assertFalse(info.getDoShowTutorial());

        info.setDoShowTutorial(true);
        // Going back also stores that the tutorial should not be shown again.
        Robolectric.buildActivity(TutorialActivity.class).setup().get().onBackPressed();
        assertFalse(info.getDoShowTutorial());
    }

    /** Launches the app and tells whether that launch showed a new dialog. */
    private boolean launchShowsDialog() {
        // Dialogs are compared by identity, so a null before the launch still counts any new
        // dialog as shown.
        Dialog before = ShadowDialog.getLatestDialog();
        launchWithStorage();
        return ShadowDialog.getLatestDialog() != before;
    }

    @Test
    public void choosingAGoodFileSetsTheProjectAndShowsTheGreenState() throws Exception {
        File song = TestProject.tone("Music/song.mp3", 2);
        File root = Environment.getExternalStorageDirectory();
        MainActivity main = launchWithStorage();

        // The file picker is walked through the Music folder to song.mp3.
        choose(main, "Music", "song.mp3");

        assertEquals(song.getAbsolutePath(), info.getInputFilePath());
        // The output name is "Bass " plus the file's base name, and the extension is kept
        // separately.
        assertEquals("Bass song", info.getOutputAudioFileName());
        assertEquals("mp3", info.getAudioFileExtension());
        // The final file goes to an output folder. The WAV copy of the input and the edited temp
        // file go to a working folder, named with the _original and _edited suffixes.
        assertEquals(root + "/EditedTalteRen/Bass song.mp3", info.getOutputFileFullPath());
        assertEquals(root + "/AbyKabyBass01/Bass song_original.wav", info.getInputFileWavVersionPath());
        assertEquals(root + "/AbyKabyBass01/Bass song_edited.wav", info.getTransformedFileTempPath());
        // The measured duration may differ from the tone's 2 seconds by up to 250 ms.
        assertEquals(2000, info.getInputFileMediaDurationMillis(), 250);
        assertEquals("song", info.getMediaInfoTitle());
        assertEquals("Bass song", info.getMediaInfoModifiedTitle());
        // Choosing a file also creates the output folder.
        assertTrue(new File(root, "EditedTalteRen").isDirectory());
        assertEquals("song", text(main, R.id.select_audio_first_tv));
        assertEquals(song.getAbsolutePath(), text(main, R.id.select_audio_second_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.select_audio_bottom_green_cl).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.select_audio_bottom_orange_cl).getVisibility());

        // A second file of the same name gets a counter, as "Bass song.mp3" now exists.
        new File(info.getOutputFileFullPath()).createNewFile();
        choose(main, "Music", "song.mp3");
        assertEquals("Bass(1) song", info.getOutputAudioFileName());
        assertEquals("Bass(1) song", info.getMediaInfoModifiedTitle());
    }

    @Test
    public void unreadableFileShowsMetaDataProblemDialogAndLeavesTheProjectEmpty() throws Exception {
        TestProject.notAudio("broken.mp3");
        MainActivity main = launchWithStorage();

        // The unreadable file is chosen through the orange select panel.
        TestProject.chooseFrom(R.id.select_audio_bottom_orange_cl, main, "broken.mp3");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MetaDataProblemDialog);
        // Idling the looper lets the dialog lay out, and a title width above zero shows its layout
        // is really displayed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.findViewById(R.id.info_dialog_title_tv).getWidth() > 0);
        // A refused file leaves the input path empty.
        assertEquals("", info.getInputFilePath());
        dialog.findViewById(R.id.info_dialog_close_iv).performClick();
        assertFalse(dialog.isShowing());

        // A WAV with no samples: ffprobe reads it but gives no duration.
        TestProject.tone("empty.wav", 0);
        choose(main, "empty.wav");
        // The zero-length WAV must bring up a new MetaDataProblemDialog, not the old one again.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof MetaDataProblemDialog);
        assertEquals("", info.getInputFilePath());
    }

    @Test
    public void fileOverTenMinutesShowsTimeLimitDialogForFreeUser() throws Exception {
        // At 601 seconds the file is just over the ten-minute limit for a free user.
        TestProject.tone("long.mp3", 601);
        MainActivity main = launchWithStorage();

        choose(main, "long.mp3");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TimeLimitDialog);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.findViewById(R.id.time_limit_dialog_title_tv).getWidth() > 0);
        assertEquals("", info.getInputFilePath());
        // The dialog's green button dismisses it and opens SubscriptionActivity.
        dialog.findViewById(R.id.time_limit_dialog_bottom_green_cl).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void greenPanelWarnsWithoutAFileAndOpensEditingWithOne() throws Exception {
        MainActivity main = launchWithStorage();
        View green = main.findViewById(R.id.select_audio_bottom_green_cl);

        // The green panel gives one toast when no path is set and another when the path points at
        // a missing file. Only an existing file opens BassProcessing.
        green.performClick();
        assertEquals("Please select an audio file", ShadowToast.getTextOfLatestToast());

        info.setInputFilePath(new File(Environment.getExternalStorageDirectory(), "gone.mp3").getPath());
        green.performClick();
        assertEquals("Audio file not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        info.setInputFilePath(TestProject.tone("here.mp3", 1).getPath());
        green.performClick();
        assertEquals(BassProcessing.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsIconOpensSettingsWhoseRowsSendTheirLinks() {
        MainActivity main = launchWithStorage();
        main.findViewById(R.id.main_activity_settings_iv).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        settings.findViewById(R.id.settings_privacy_policy_tv).performClick();
        assertEquals(SharedInformation.PRIVACY_POLICY_URL, shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.settings_contact_us_tv).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + SharedInformation.DEVELOPERS_EMAIL, mail.getDataString());
        settings.findViewById(R.id.settings_rate_app_tv).performClick();
        // The rate link is the store prefix followed by this app's package name.
        assertEquals(SharedInformation.GOOGLE_PLAY_URL_BEGINNING + "my.talteren.bassedit",
                shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.settings_close_iv).performClick();
        assertTrue(settings.isFinishing());
    }

    private CustomAppRateDialog launchUntilRateDialog() {
        // Launches one to six show no dialog and the seventh shows the rating dialog. The count
        // persists from launch to launch within a test.
        for (int launch = 1; launch < 7; launch++) {
            assertFalse(launchShowsDialog());
        }
        assertTrue(launchShowsDialog());
        return (CustomAppRateDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void seventhLaunchShowsRatingAndLowRatingSubmitEmailsTheFeedback() {
        // A mail activity is registered for SENDTO with the mailto scheme, so the feedback intent
        // has an activity to resolve to.
        ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);

        CustomAppRateDialog dialog = launchUntilRateDialog();
        assertTrue(dialog.isShowing());
        // A two-star rating reveals the feedback field.
        dialog.findViewById(R.id.rate_star2).performClick();
        EditText feedback = dialog.findViewById(R.id.app_rate_feedback_et);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        feedback.setText("Too quiet");
        // "Too quiet" has 9 characters, and the counter shows them against a limit of 280.
        assertEquals("9/280", ((TextView) dialog.findViewById(R.id.app_rate_feedback_length_tv)).getText().toString());
        dialog.findViewById(R.id.submit_app_rate_tv).performClick();

        // Submitting a low rating sends the typed feedback as the mail text, closes the dialog and
        // stops it from being needed now.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Too quiet", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());
        assertFalse(AppRateShared.getIsAppRateDialogNeededNow(app));
    }

    @Test
    public void highRatingSubmitOpensTheStoreAndLaterOnlyDismisses() {
        CustomAppRateDialog dialog = launchUntilRateDialog();
        dialog.findViewById(R.id.maybe_later_app_rate_tv).performClick();
        assertFalse(dialog.isShowing());

        // Six quiet launches are needed again, so "maybe later" starts the count from the
        // beginning.
        dialog = launchUntilRateDialog();
        // A five-star rating hides the feedback field, and submitting opens the app's store page.
        dialog.findViewById(R.id.rate_star5).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.app_rate_feedback_et).getVisibility());
        dialog.findViewById(R.id.submit_app_rate_tv).performClick();
        assertEquals("market://details?id=my.talteren.bassedit", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void neverStopsTheRatingDialogForGood() {
        launchUntilRateDialog().findViewById(R.id.never_app_rate_tv).performClick();
        // Fourteen launches, two full seven-launch cycles, show no dialog after "never" is tapped.
        for (int launch = 0; launch < 14; launch++) {
            assertFalse(launchShowsDialog());
        }
    }
}
