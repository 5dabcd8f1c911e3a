/*
 * Robolectric tests for the BassProcessing editing screen. They cover preparing a non-WAV input
 * into a WAV copy, setting effects through sliders, switches and a checkbox, running processing,
 * and previewing the result. Each test chooses a generated tone through TestProject and opens the
 * activity. It then clicks or moves views and runs the started service through ServiceRunner.
 * Finally it checks view visibility, shown texts and the values that a separate SharedInformation
 * reads back, which shows that the screen stores its settings where other components can read
 * them.
 */
package my.talteren.bassedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static my.talteren.bassedit.TestProject.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import my.talteren.bassedit.services.FfmpegProcessingService;
import my.talteren.bassedit.services.ServiceRunner;
import my.talteren.bassedit.subs.SubsSettings;

/** Preparation, effect settings, processing and preview on the editing screen. */
@RunWith(RobolectricTestRunner.class)
public class BassProcessingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedInformation info;

    /**
     * Every test gets its own SharedInformation over the Robolectric application, and
     * ServiceRunner is reset so no service state carries over from an earlier test.
     */
    @Before
    public void setUp() {
        info = new SharedInformation(app);
        ServiceRunner.reset();
    }

    /**
     * setup() drives the activity through create, start and resume, so its layout is inflated and
     * its listeners are attached before a test touches any view.
     */
    private static BassProcessing open() {
        return Robolectric.buildActivity(BassProcessing.class).setup().get();
    }

    private static int visibility(BassProcessing bass, int id) {
        return bass.findViewById(id).getVisibility();
    }

    @Test
    public void preparationConvertsTheInputToWavWithPercentageThenShowsTheSettings() throws Exception {
        // An MP3 input needs conversion, so the screen opens in its preparation state with the
        // settings hidden.
        TestProject.chosenTone("song.mp3", 2);
        BassProcessing bass = open();
        assertEquals(View.VISIBLE, visibility(bass, R.id.audio_file_preparation_cl));
        assertEquals(View.GONE, visibility(bass, R.id.bass_settings_cl_wrapper_for_nsv));

        // The progress arrives as a local broadcast on the preparation filter, carrying 42 as its
        // percent extra.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(
                FfmpegProcessingService.AUDIO_PREPARATION_INTENT_FILTER_KEY)
                .putExtra(FfmpegProcessingService.SERVICE_PERCENT_MESSAGE_KEY, 42));
        // LocalBroadcastManager.sendBroadcast delivers through a handler on the main looper, so
        // the looper is idled before the percentage label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42%", text(bass, R.id.audio_file_preparation_percentage_tv));

        FfmpegProcessingService service = ServiceRunner.runStartedService(1);

        File wav = new File(info.getInputFileWavVersionPath());
        // The converted WAV must last about as long as the 2-second source, within 0.3 s.
        assertEquals(2.0, TestProject.seconds(wav), 0.3);
        assertEquals(View.GONE, visibility(bass, R.id.audio_file_preparation_cl));
        assertEquals(View.VISIBLE, visibility(bass, R.id.bass_settings_cl_wrapper_for_nsv));
        assertEquals(View.VISIBLE, visibility(bass, R.id.bass_settings_bottom_green_cl));
        // The same id that started the service in the foreground is used to look up its
        // notification, whose text reports that preparation is done.
        assertEquals(1122, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1122);
        assertEquals("Preparation: done", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void wavInputIsUsedAsItIsWithoutPreparation() throws Exception {
        File song = TestProject.chosenTone("song.wav", 1);
        BassProcessing bass = open();

        // No service is started for a WAV input, and the chosen file's own path becomes the WAV
        // version path.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(song.getAbsolutePath(), info.getInputFileWavVersionPath());
        assertEquals(View.VISIBLE, visibility(bass, R.id.bass_settings_cl_wrapper_for_nsv));
    }

    @Test
    public void closingThePreparationCancelsItDeletesTheWavAndReturnsToMain() throws Exception {
        TestProject.chosenTone("song.mp3", 1);
        BassProcessing bass = open();
        // A file is created at the WAV path and the preparation service is marked as running, so
        // the close click meets both and must stop the service and delete the file.
        File partialWav = new File(info.getInputFileWavVersionPath());
        assertTrue(partialWav.createNewFile());
        ServiceRunner.markRunning(1);

        bass.findViewById(R.id.audio_file_preparation_close_iv).performClick();

        assertFalse(partialWav.exists());
        assertNotNull(shadowOf(app).getNextStoppedService());
        // After cancelling, the screen returns to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void slidersSwitchesAndCheckBoxStoreAndShowTheirValues() throws Exception {
        TestProject.chosenTone("song.wav", 1);
        BassProcessing bass = open();

        ((SeekBar) bass.findViewById(R.id.bass_settings_tempo_sb)).setProgress(15);
        // Tempo progress 15 stores a tempo of 2.0 and shows "2.0".
        assertEquals(2.0f, info.getTempo(), 0.001f);
        assertEquals("2.0", text(bass, R.id.bass_settings_tempo_value_tv));
        ((SeekBar) bass.findViewById(R.id.bass_settings_bass_strength_sb)).setProgress(30);
        // Bass strength progress 30 stores level 10, while the label shows "50%".
        assertEquals(10, info.getBassLevel());
        assertEquals("50%", text(bass, R.id.bass_settings_bass_strength_value_tv));
        ((SeekBar) bass.findViewById(R.id.bass_settings_volume_boost_sb)).setProgress(0);
        // Volume progress 0 stores a factor of 0.1, shown as -90%: (0.1 − 1) × 100 = −90.
        assertEquals(0.1f, info.getVolumeBoost(), 0.001f);
        assertEquals("-90%", text(bass, R.id.bass_settings_volume_boost_value_tv));

        // Turning the subwoofer switch on also reveals its own controllers.
        bass.findViewById(R.id.bass_settings_subwoofer_bass_switch).performClick();
        assertTrue(info.getIsSubwooferBassOn());
        assertEquals(View.VISIBLE, visibility(bass, R.id.bass_settings_subwoofer_bass_controllers_ll));
        ((SeekBar) bass.findViewById(R.id.bass_settings_subwoofer_bass_overlaid_sb)).setProgress(3);
        // Overlaid progress 3 stores 0.3 and shows "30%".
        assertEquals(0.3f, info.getSubwooferBassOverlaid(), 0.001f);
        assertEquals("30%", text(bass, R.id.bass_settings_subwoofer_bass_overlaid_value_tv));

        // Original quality starts on, so this click turns it off and shows the quality picker.
        bass.findViewById(R.id.bass_settings_original_quality_cb).performClick();
        assertFalse(info.getIsOriginalAudioQuality());
        assertEquals(View.VISIBLE, visibility(bass, R.id.audio_quality_picker));
    }

    @Test
    public void vipControlsAreDisabledForFreeUsersAndWorkForSubscribers() throws Exception {
        TestProject.chosenTone("song.wav", 1);
        BassProcessing free = open();
        // For a free user the VIP controls are present but disabled, and tapping the VIP area
        // opens SubscriptionActivity instead.
        assertFalse(free.findViewById(R.id.bass_settings_equalizer_switch).isEnabled());
        assertFalse(free.findViewById(R.id.bass_settings_contrast_sb).isEnabled());
        free.findViewById(R.id.vip_functions_cl).performClick();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With the subscription flag set, a newly opened screen hides the VIP header and enables
        // the controls.
        SubsSettings.setIsSubsActive(app, true);
        BassProcessing vip = open();
        assertEquals(View.GONE, visibility(vip, R.id.bass_processing_vip_header_tv));
        vip.findViewById(R.id.bass_settings_equalizer_switch).performClick();
        assertTrue(info.getIsEqualizerOn());
        assertEquals(View.VISIBLE, visibility(vip, R.id.bass_settings_equalizer_ll));
        // Equalizer views are found by a start id plus the band index. Band 4 is labelled 14.0kHz
        // and band 0 is labelled 60Hz.
        SeekBar highestBand = vip.findViewById(SharedInformation.EQUALIZER_VERTICAL_SEEK_BARS_START_ID + 4);
        assertTrue(highestBand.isEnabled());
        highestBand.setProgress(18);
        // Band progress 18 stores 3 and shows "3dB".
        assertEquals(3, info.getEqualizerBandValue(4));
        assertEquals("3dB", text(vip, SharedInformation.EQUALIZER_DB_TEXT_VIEWS_START_ID + 4));
        assertEquals("14.0kHz", text(vip, SharedInformation.EQUALIZER_HZ_TEXT_VIEWS_START_ID + 4));
        assertEquals("60Hz", text(vip, SharedInformation.EQUALIZER_HZ_TEXT_VIEWS_START_ID));
        ((SeekBar) vip.findViewById(R.id.bass_settings_echo_delay_sb)).setProgress(24);
        // Echo delay progress 24 stores 2500 and shows "2.5".
        assertEquals(2500, info.getEchoDelay());
        assertEquals("2.5", text(vip, R.id.bass_settings_echo_delay_value_tv));
    }

    @Test
    public void processingWithTempoTwoWritesHalfTheDurationAndShowsThePreview() throws Exception {
        // With a 4-second WAV and tempo 2.0, the processed file should last about 2 seconds.
        TestProject.chosenTone("song.wav", 4);
        BassProcessing bass = open();
        ((SeekBar) bass.findViewById(R.id.bass_settings_tempo_sb)).setProgress(15);

        bass.findViewById(R.id.bass_settings_bottom_green_cl).performClick();
        // While processing runs, the bottom bar turns orange and the sliders are disabled.
        assertEquals(View.VISIBLE, visibility(bass, R.id.bass_settings_bottom_orange_cl));
        assertFalse(bass.findViewById(R.id.bass_settings_tempo_sb).isEnabled());
        ServiceRunner.runStartedService(2);

        assertEquals(2.0, TestProject.seconds(new File(info.getTransformedFileTempPath())), 0.1);
        assertEquals(View.VISIBLE, visibility(bass, R.id.audio_preview_cl));
        assertEquals(View.GONE, visibility(bass, R.id.bass_settings_cl_wrapper_for_nsv));
        assertEquals("00:00:0", text(bass, R.id.audio_preview_left_time_tv));
        // The right-hand time may read 00:01:9 or 00:02:0, so a result a little under 2 seconds
        // also passes.
        assertTrue(text(bass, R.id.audio_preview_right_time_tv).matches("00:0(1:9|2:0)"));
    }

    @Test
    public void processingWithEveryEffectOnSucceeds() throws Exception {
        // The subscription is turned on first, because the equalizer switch and contrast slider
        // stay disabled for free users.
        SubsSettings.setIsSubsActive(app, true);
        TestProject.chosenTone("song.wav", 2);
        BassProcessing bass = open();
        // Each click flips its control: four effect switches are turned on and original quality is
        // turned off.
        for (int id : new int[]{R.id.bass_settings_subwoofer_bass_switch, R.id.bass_settings_equalizer_switch,
                R.id.bass_settings_echo_switch, R.id.bass_settings_move_audio_switch, R.id.bass_settings_original_quality_cb}) {
            bass.findViewById(id).performClick();
        }
        ((SeekBar) bass.findViewById(SharedInformation.EQUALIZER_VERTICAL_SEEK_BARS_START_ID)).setProgress(25);
        ((SeekBar) bass.findViewById(R.id.bass_settings_contrast_sb)).setProgress(5);
        ((SeekBar) bass.findViewById(R.id.bass_settings_bass_strength_sb)).setProgress(35);

        bass.findViewById(R.id.bass_settings_bottom_green_cl).performClick();
        ServiceRunner.runStartedService(2);

        // The echo adds its 0.5 s delay to the end.
        assertEquals(2.5, TestProject.seconds(new File(info.getTransformedFileTempPath())), 0.1);
        assertEquals(View.VISIBLE, visibility(bass, R.id.audio_preview_cl));
    }

    @Test
    public void failedProcessingSendsMinusOneDeletesItsOutputAndShowsTheSettings() throws Exception {
        TestProject.chosenTone("song.wav", 1);
        BassProcessing bass = open();
        // A one-element array lets the anonymous receiver record the last percent. If the extra
        // were missing it would read 0, so −1 can only come from the service itself.
        int[] lastMessage = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lastMessage[0] = intent.getIntExtra(FfmpegProcessingService.SERVICE_PERCENT_MESSAGE_KEY, 0);
            }
        }, new IntentFilter(FfmpegProcessingService.AUDIO_PROCESSING_INTENT_FILTER_KEY));
        // A file already at the output path: ffmpeg, with no terminal to ask, refuses and fails.
        File leftover = new File(info.getTransformedFileTempPath());
        assertTrue(leftover.createNewFile());

        // The service is started directly rather than through the green button, so the only cause
        // of failure is the existing file.
        CommonUtils.startFfmpegProcessingService(bass, 2);
        ServiceRunner.runStartedService(2);

        assertEquals(-1, lastMessage[0]);
        // On failure the service removes the file at the output path, and the screen goes back to
        // the settings with no preview.
        assertFalse(leftover.exists());
        assertEquals(View.VISIBLE, visibility(bass, R.id.bass_settings_cl_wrapper_for_nsv));
        assertEquals(View.GONE, visibility(bass, R.id.audio_preview_cl));
    }

    @Test
    public void closeIconDuringProcessingCancelsAndDeletesTheTempFile() throws Exception {
        TestProject.chosenTone("song.wav", 1);
        BassProcessing bass = open();
        // The green click starts processing. A file then placed at the temp path, with the service
        // marked running, is what the close icon must clean up.
        bass.findViewById(R.id.bass_settings_bottom_green_cl).performClick();
        File partial = new File(info.getTransformedFileTempPath());
        assertTrue(partial.createNewFile());
        ServiceRunner.markRunning(2);

        bass.findViewById(R.id.bass_settings_close_iv).performClick();

        assertFalse(partial.exists());
        assertNotNull(shadowOf(app).getNextStoppedService());
        // After cancelling, the bottom bar switches back from orange to green.
        assertEquals(View.VISIBLE, visibility(bass, R.id.bass_settings_bottom_green_cl));
        assertEquals(View.GONE, visibility(bass, R.id.bass_settings_bottom_orange_cl));
    }

    /**
     * Drawables loaded from the same resource share one ConstantState, so an identity comparison
     * tells which icon is currently set.
     */
    private static boolean showsIcon(BassProcessing bass, int drawableId) {
        ImageView icon = bass.findViewById(R.id.audio_preview_play_pause_iv);
        return icon.getDrawable().getConstantState() == bass.getDrawable(drawableId).getConstantState();
    }

    @Test
    public void previewPlaysAndStopsAndClosingItDeletesTheTempFile() throws Exception {
        TestProject.chosenTone("song.wav", 1);
        BassProcessing bass = open();
        bass.findViewById(R.id.bass_settings_bottom_green_cl).performClick();
        ServiceRunner.runStartedService(2);
        File temp = new File(info.getTransformedFileTempPath());
        // A 1000 ms duration is registered for the temp file's data source, so the shadow media
        // player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(temp.getPath())),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertEquals(View.VISIBLE, visibility(bass, R.id.audio_preview_cl));

        bass.findViewById(R.id.audio_preview_play_pause_iv).performClick();
        assertTrue(showsIcon(bass, R.drawable.ic_stop_button));
        // The playback seek bar's maximum is the media duration, here 1000.
        assertEquals(1000, ((SeekBar) bass.findViewById(R.id.play_audio_seek_bar)).getMax());
        bass.findViewById(R.id.audio_preview_play_pause_iv).performClick();
        assertTrue(showsIcon(bass, R.drawable.ic_play_button));

        // Closing the preview deletes the temp file and shows the settings again.
        bass.findViewById(R.id.audio_preview_close_iv).performClick();
        assertFalse(temp.exists());
        assertEquals(View.GONE, visibility(bass, R.id.audio_preview_cl));
        assertEquals(View.VISIBLE, visibility(bass, R.id.bass_settings_cl_wrapper_for_nsv));

        // performClick runs the listener even though the preview panel is now hidden, and the
        // click leads to SuccessActivity.
        bass.findViewById(R.id.audio_preview_bottom_green_cl).performClick();
        assertEquals(SuccessActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeUsersProcessingRunsCountTowardTheInterstitial() throws Exception {
        TestProject.chosenTone("song.wav", 1);
        BassProcessing bass = open();
        View green = bass.findViewById(R.id.bass_settings_bottom_green_cl);

        // Each green click starts a processing run for a free user. Two runs leave the
        // interstitial off, and the third turns it on.
        green.performClick();
        green.performClick();
        assertFalse(info.doShowInterstitial());
        green.performClick();
        assertTrue(info.doShowInterstitial());
    }
}
