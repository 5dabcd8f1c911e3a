/*
 * Checks three rules in the app against Robolectric's application: the 48-hour offline window kept
 * by SubsSettings, the launch count in AppRateShared that decides when the rating dialog is due,
 * and the quality item CommonUtils picks from an audio file's bit rate. The first two store their
 * state in the subscription preferences file, which the tests read and write directly through the
 * subs field. The quality test builds real audio files with the TestProject helpers.
 */
package my.talteren.bassedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import my.talteren.bassedit.apprate.AppRateShared;
import my.talteren.bassedit.subs.SubsSettings;

/** The rules the screens rest on: the offline window, launch counting, original quality. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * One hour in milliseconds, so the tests can set a saved time a given number of hours before
     * or after System.currentTimeMillis().
     */
    private static final long HOUR = 60L * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences subs =
            app.getSharedPreferences(SubsSettings.SUBS_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

    /**
     * Writes the saved time directly rather than through setSubscriptionLastInternetUpdate, which
     * stamps the current time; commit() is synchronous, so the next read sees the value.
     */
    private void lastOnlineUpdate(long millis) {
        subs.edit().putLong(SubsSettings.SUBSCRIPTION_LAST_INTERNET_UPDATE_KEY_NAME, millis).commit();
    }

    @Test
    public void offlineWindowLastsFortyEightHoursAfterTheLastOnlineUpdate() {
        // With no time saved yet, the window is closed and no reconnection is requested.
        assertFalse(SubsSettings.isSubscriptionInsideOfflineWindow(app));
        assertFalse(SubsSettings.isFirstInternetConnectionRequest(app));

        SubsSettings.setSubscriptionLastInternetUpdate(app);
        assertTrue(SubsSettings.isSubscriptionInsideOfflineWindow(app));
        // 47 hours back is still inside the 48-hour window; 49 hours back, two lines down, is
        // outside it.
        lastOnlineUpdate(System.currentTimeMillis() - 47 * HOUR);
        assertTrue(SubsSettings.isSubscriptionInsideOfflineWindow(app));

        lastOnlineUpdate(System.currentTimeMillis() - 49 * HOUR);
        assertFalse(SubsSettings.isSubscriptionInsideOfflineWindow(app));
        // Leaving the window raises the reconnection flag and resets the stored time to 0, as the
        // next assertion expects.
        assertTrue(SubsSettings.isFirstInternetConnectionRequest(app));
        assertEquals(0, subs.getLong(SubsSettings.SUBSCRIPTION_LAST_INTERNET_UPDATE_KEY_NAME, -1));
        // Reset to "never updated", the next check clears the reconnection flag.
        assertFalse(SubsSettings.isSubscriptionInsideOfflineWindow(app));
        assertFalse(SubsSettings.isFirstInternetConnectionRequest(app));

        // A clock set back before the saved time is outside the window too.
        lastOnlineUpdate(System.currentTimeMillis() + HOUR);
        assertFalse(SubsSettings.isSubscriptionInsideOfflineWindow(app));
    }

    @Test
    public void rateDialogIsDueOnEverySeventhLaunchUntilTheUserOptsOut() {
        // Two rounds show that the count starts over after each due launch: six calls return
        // false, then the seventh returns true.
        for (int round = 0; round < 2; round++) {
            for (int launch = 1; launch < 7; launch++) {
                assertFalse(AppRateShared.getIsAppRateDialogNeededNow(app));
            }
            assertTrue(AppRateShared.getIsAppRateDialogNeededNow(app));
        }
        // One more launch after the second due one; after opting out, seven further calls must all
        // return false and the stored count must read 1.
        AppRateShared.getIsAppRateDialogNeededNow(app);
        AppRateShared.setIsAppRateDialogNeededToFalse(app);
        for (int launch = 0; launch < 7; launch++) {
            assertFalse(AppRateShared.getIsAppRateDialogNeededNow(app));
        }
        assertEquals(1, subs.getInt(AppRateShared.NUMBER_OF_APP_LAUNCHES_KEY_NAME, -1));
    }

    @Test
    public void originalQualityIsTheNearestListedBitrateOrTheDefaultWhenUnreadable() throws Exception {
        // 8 kHz, 16-bit mono PCM is 128 kbps: item 4 of the list.
        assertEquals(4, CommonUtils.getOriginalAudioQualityItemNumber(TestProject.tone("pcm.wav", 1)));

        // A text file under an .mp3 name gives ffprobe nothing to read, so no bit rate is found
        // and the default item is returned.
        File broken = TestProject.notAudio("broken.mp3");
        assertEquals(SharedInformation.AUDIO_QUALITY_DEFAULT_ITEM_NUMBER,
                CommonUtils.getOriginalAudioQualityItemNumber(broken));
        // An m4a with no samples: ffprobe gives a duration of 0 and no bit rate.
        assertEquals(SharedInformation.AUDIO_QUALITY_DEFAULT_ITEM_NUMBER,
                CommonUtils.getOriginalAudioQualityItemNumber(TestProject.tone("empty.m4a", 0)));
    }
}
