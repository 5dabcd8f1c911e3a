/*
 * Holds the app's fixed settings as public static constants and keeps the per-project editing
 * state in one private SharedPreferences file. Each instance opens that file once in its
 * constructor and keeps a single editor. Every setter writes one key and calls apply(), and every
 * getter reads the key back with a fixed fallback. The three reset methods are built only from
 * those setters, so each reset is a series of separate writes rather than one transaction. A
 * counter stored under its own key decides, together with INTERSTITIAL_SHOW_AD_INTERVAL, when
 * doShowInterstitial reports true.
 */
package my.talteren.bassedit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.Map;

/*
To save and retrieve information.
 */

public class SharedInformation {
    // Common information:
    public static final String FOLDER_FOR_WORK = "TuneforgeBass01";
    public static final String FINAL_AUDIO_FOLDER = "EditedTuneforge";

    public static final String GOOGLE_PLAY_URL_BEGINNING =
            "https://play.google.com/store/apps/details?id=";

    public static final String GOOGLE_PLAY_TALTEREN_DEVELOPERS_ID = "Tuneforge";
    public static final String GOOGLE_PLAY_TALTEREN_DEVELOPERS_PAGE_URL =
            "https://play.google.com/store/apps/developer?id=Tuneforge";

    public static final String PRIVACY_POLICY_URL = "https://tuneforge.example/privacy-policy";

    /**
     * Unlike the constants around them, the ad unit identifiers are plain static fields, so any
     * code can reassign them at run time, and a later read sees whatever the last assignment left.
     */
    public static String interstitial_id_for_this_project =
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"; // The same as the real interstitial.

    public static String interstitial_id_real =
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String interstitial_id_test =
            "ca-app-pub-3940256099942544/1033173712"; // For debugging and testing only.

    public static String banner_id_real =
            "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    public static String banner_id_test =
            "ca-app-pub-3940256099942544/6300978111"; // For debugging and testing only.

    /**
     * Parsed once, when the class is loaded, into a packed ARGB int; GET_STATUS_BAR_COLOR does not
     * read this field and looks up a color resource instead.
     */
    public static final int STATUS_BAR_COLOR = Color.parseColor("#2d2e31");

    public static final int TEXT_SIZE_IN_SP = 16;
    public static final int TEXT_SIZE_SMALL_IN_SP = 12;

    /**
     * Threshold for doShowInterstitial: once the stored counter reaches 3, that method returns
     * true until clearInterstitialIntervalCounter sets the counter back to 0.
     */
    public static final int INTERSTITIAL_SHOW_AD_INTERVAL = 3;

    public static final String DEVELOPERS_EMAIL = "support@tuneforge.example";

    public static final String MEDIA_INFO_TITLE_DEFAULT_VALUE = "Audio File";

    public static final String MEDIA_INFO_ARTIST_DEFAULT_VALUE = "Unknown Artist";
    /**
     * Each MEDIA_DATA_ value differs from the matching MEDIA_INFO_ default only in letter case, so
     * a case-sensitive equals() between "Unknown artist" and "Unknown Artist" returns false.
     */
    public static final String MEDIA_DATA_UNKNOWN_ARTIST = "Unknown artist";

    public static final String MEDIA_INFO_ALBUM_DEFAULT_VALUE = "Unknown Album";
    public static final String MEDIA_DATA_UNKNOWN_ALBUM = "Unknown album";

    /**
     * This is the four-character text "null", not a null reference; a check against an actual null
     * does not match it.
     */
    public static final String MEDIA_DATA_NULL = "null";

    /**
     * Limits for an app-rating prompt; no method in this class reads them.
     */
    public static final int APP_LAUNCHES_BEFORE_APP_RATE_DIALOG = 7;
    public static final int APP_RATE_STARS_THRESHOLD_NUMBER = 3;
    public static final int APP_RATE_FEEDBACK_MAX_LENGTH = 280;

    public static final String WAV_FILE_EXTENSION = "wav";
    public static final String SUBSCRIPTION_WEEK_KEY =
            "my.talteren.bassedit_week_vip";
    public static final String SUBSCRIPTION_MONTH_KEY =
            "my.talteren.bassedit_month_vip";
    public static final String SUBSCRIPTION_YEAR_KEY =
            "my.talteren.bassedit_year_vip";

    // milliseconds, 48 hours
    public static final long SUBSCRIPTION_OFFLINE_WINDOW_IN_MILLIS =
            172800000;

    public static final String EDITED_AUDIO_PREFIX = "Bass";

    // milliseconds, 10 min
    public static final int ALLOWED_MEDIA_DURATION_IN_MILLIS_WITHOUT_VIP =
            600000;

    /**
     * Returned by getDoShowTutorial while the key has never been written, so the flag reads true
     * until setDoShowTutorial(false) stores otherwise.
     */
    public static final boolean DO_SHOW_TUTORIAL_DEFAULT_VALUE = true;

    /**
     * Fallback for getAudioQualityItemNumber and the value both full resets write back; nothing
     * here checks it against the eight entries of AUDIO_QUALITY_AVAILABLE_NUMBERS.
     */
    public static final int AUDIO_QUALITY_DEFAULT_ITEM_NUMBER = 5;

    /**
     * Serves both as the getter fallback and as the value clearProjectInfo stores, so after a
     * reset either duration reads as 1 millisecond rather than 0.
     */
    public static final long MEDIA_DURATION_MILLIS_DEFAULT_VALUE = 1;

    /**
     * Bit rates are kept as strings in ascending order, eight entries at indexes 0 to 7.
     */
    public static final String[] AUDIO_QUALITY_AVAILABLE_NUMBERS = {
            "32", "48", "64", "96",
            "128", "192", "256", "320"
    }; // kbps
    /**
     * With true as the fallback, getIsOriginalAudioQuality reports original quality until
     * something stores false.
     */
    public static final boolean IS_ORIGINAL_AUDIO_QUALITY_DEFAULT_VALUE = true;

    // Audio effects information:
    public static final int BASS_LEVEL_SEEK_BAR_MAX = 40;
    /**
     * Bass level starts at 0 and, with BASS_LEVEL_SEEK_BAR_MAX of 40, spans 41 integer steps;
     * setBassLevel stores whatever int it is given without clamping to that range.
     */
    public static final int BASS_LEVEL_DEFAULT_VALUE = 0;

    public static final boolean IS_SUBWOOFER_BASS_ON_DEFAULT_VALUE = false;

    /**
     * Each effect below has MIN, MAX, INTERVAL and DEFAULT values; here 0.0 to 1.0 in steps of 0.1
     * gives 11 values. The setters do not enforce any of these bounds, so range checks must happen
     * before a value is stored.
     */
    public static final float SUBWOOFER_BASS_ORIGINAL_MIN_VALUE = 0.0f;
    public static final float SUBWOOFER_BASS_ORIGINAL_MAX_VALUE = 1.0f;
    public static final float SUBWOOFER_BASS_ORIGINAL_INTERVAL_VALUE = 0.1f;
    public static final float SUBWOOFER_BASS_ORIGINAL_DEFAULT_VALUE = 0.5f;

    public static final float SUBWOOFER_BASS_OVERLAID_MIN_VALUE = 0.0f;
    public static final float SUBWOOFER_BASS_OVERLAID_MAX_VALUE = 1.0f;
    public static final float SUBWOOFER_BASS_OVERLAID_INTERVAL_VALUE = 0.1f;
    public static final float SUBWOOFER_BASS_OVERLAID_DEFAULT_VALUE = 0.7f;

    /**
     * 0.1 to 2.0 in steps of 0.1 gives 20 values, with the default 1.0 at the tenth step.
     */
    public static final float VOLUME_BOOST_MIN_VALUE = 0.1f;
    public static final float VOLUME_BOOST_MAX_VALUE = 2.0f;
    public static final float VOLUME_BOOST_INTERVAL_VALUE = 0.1f;
    public static final float VOLUME_BOOST_DEFAULT_VALUE = 1.0f;

    /**
     * 0.5 to 3.0 in steps of 0.1 gives 26 values, and the default 1.0 is the sixth of them.
     */
    public static final float TEMPO_MIN_VALUE = 0.5f;
    public static final float TEMPO_MAX_VALUE = 3.0f;
    public static final float TEMPO_INTERVAL_VALUE = 0.1f;
    public static final float TEMPO_DEFAULT_VALUE = 1.0f;

    public static final boolean IS_EQUALIZER_ON_DEFAULT_VALUE = false;

    /**
     * Integer band values from -15 to 15 give 31 positions with 0 in the middle; each band is
     * stored under its own key by setEqualizerBandValue.
     */
    public static final int EQUALIZER_BAND_MIN_VALUE = -15;
    public static final int EQUALIZER_BAND_MAX_VALUE = 15;
    public static final int EQUALIZER_BAND_INTERVAL_VALUE = 1;
    public static final int EQUALIZER_BAND_DEFAULT_VALUE = 0;

    /**
     * The 152 dp seek bar height is 8 dp less than the 160 dp frame height.
     */
    public static final int EQUALIZER_BANDS_SEEK_BAR_HEIGHT_IN_DP = 152;
    public static final int EQUALIZER_BANDS_FRAME_LAYOUT_HEIGHT_IN_DP = 160;

    /**
     * The three view-id start values are 1000 apart, so while an offset added to a start stays
     * below 1000, the seek-bar, dB and Hz ranges cannot overlap.
     */
    public static final int EQUALIZER_VERTICAL_SEEK_BARS_START_ID = 2000;
    public static final int EQUALIZER_DB_TEXT_VIEWS_START_ID = 1000;
    public static final int EQUALIZER_HZ_TEXT_VIEWS_START_ID = 3000;

    public static final boolean IS_ECHO_ON_DEFAULT_VALUE = false;

    /**
     * 100 to 3000 in steps of 100 gives 30 delay values, and the default 500 is the fifth.
     */
    public static final int ECHO_DELAY_MIN_VALUE = 100;
    public static final int ECHO_DELAY_MAX_VALUE = 3000;
    public static final int ECHO_DELAY_INTERVAL_VALUE = 100;
    public static final int ECHO_DELAY_DEFAULT_VALUE = 500;

    /**
     * 0.1 to 1.0 in steps of 0.1 gives 10 volume values, and the default 0.2 is the second.
     */
    public static final float ECHO_VOLUME_MIN_VALUE = 0.1f;
    public static final float ECHO_VOLUME_MAX_VALUE = 1.0f;
    public static final float ECHO_VOLUME_INTERVAL_VALUE = 0.1f;
    public static final float ECHO_VOLUME_DEFAULT_VALUE = 0.2f;

    public static final boolean IS_MOVE_AUDIO_ON_DEFAULT_VALUE = false;

    /**
     * 1 to 20 in steps of 1 gives 20 period values, with 8 as the default.
     */
    public static final int MOVE_AUDIO_PERIOD_MIN_VALUE = 1;
    public static final int MOVE_AUDIO_PERIOD_MAX_VALUE = 20;
    public static final int MOVE_AUDIO_PERIOD_INTERVAL_VALUE = 1;
    public static final int MOVE_AUDIO_PERIOD_DEFAULT_VALUE = 8;

    /**
     * 0 to 100 in steps of 10 gives 11 values, and the default is the lowest one.
     */
    public static final int CONTRAST_MIN_VALUE = 0;
    public static final int CONTRAST_MAX_VALUE = 100;
    public static final int CONTRAST_INTERVAL_VALUE = 10;
    public static final int CONTRAST_DEFAULT_VALUE = 0;

    /**
     * The length of this array, 5, sets the band count in all three reset loops, so they reset the
     * band keys for indexes 0 to 4; adding or removing a frequency changes which keys get reset.
     */
    public static final int[] EQUALIZER_BAND_FREQUENCIES = new int[]{
            60, 230, 910, 3600, 14000
    }; // Hz

    /**
     * Lower-case extensions only; each of the seven has an explicit entry in
     * media_extensions_to_mime_types below. The field is not final, so other code can replace the
     * whole array.
     */
    public static String[] media_extensions = {
            "mp3",
            "wav",
            "wma",
            "m4a",
            "flac",
            "aac",
            "ogg"
    };

    // Unknown extensions fall back to "audio/mpeg".
    public static Map<String, String> media_extensions_to_mime_types =
            new DefaultHashMap<String, String>("audio/mpeg") {
                {
                    // These entries are added by an instance initializer of an anonymous subclass,
                    // so they are present as soon as the field is assigned when the class loads;
                    // only lower-case keys are put here.
                    put("mp3", "audio/mpeg");
                    put("wav", "audio/wav");
                    put("wma", "audio/x-ms-wma");
                    put("m4a", "audio/m4a");
                    put("flac", "audio/flac");
                    put("aac", "audio/aac");
                    put("ogg", "audio/ogg");
                }
            };

    /**
     * Name of the single preferences file that every instance opens, so all instances read and
     * write the same stored values.
     */
    private final String GLOBAL_SHARED_PREFERENCES_KEY = "globalSharedPreferencesKey";
    // Files information:
    private final String DO_SHOW_TUTORIAL_KEY =
            "doShowTutorialKey";
    /**
     * The key names are constant for every instance; renaming one leaves data stored under the old
     * name unreachable, and its getter then returns its fallback.
     */
    private final String INPUT_FILE_PATH_KEY = "inputFilePath";
    private final String OUTPUT_AUDIO_FILE_NAME_KEY = "outputAudioFileNameKey";
    private final String AUDIO_FILE_EXTENSION_KEY = "audioFileExtensionKey";
    private final String INPUT_FILE_WAV_VERSION_PATH_KEY =
            "inputFileWavVersionPathKey";
    private final String TRANSFORMED_FILE_TEMP_PATH_KEY =
            "transformedFileTempPathKey";
    // Audio effects information:
    private final String BASS_LEVEL_KEY = "bassLevelKey";
    private final String IS_SUBWOOFER_BASS_ON_KEY = "isSubwooferBassOnKey";
    private final String SUBWOOFER_BASS_ORIGINAL_KEY = "subwooferBassOriginalKey";
    private final String SUBWOOFER_BASS_OVERLAID_KEY = "subwooferBassOverlaidKey";

    private final String VOLUME_BOOST_KEY = "volumeBoostKey";

    private final String TEMPO_KEY = "tempoKey";

    private final String IS_EQUALIZER_ON_KEY = "isEqualizerOnKey";
    /**
     * Used as a prefix: the band number is appended, so band 2 is stored under
     * "equalizerBandValueKey2".
     */
    private final String EQUALIZER_BAND_VALUE_KEY = "equalizerBandValueKey";

    private final String IS_ECHO_ON_KEY = "isEchoOnKey";
    private final String ECHO_DELAY_KEY = "echoDelayKey";
    private final String ECHO_VOLUME_KEY = "echoVolumeKey";
    private final String IS_MOVE_AUDIO_ON_KEY = "isMoveAudioOnKey";
    private final String MOVE_AUDIO_PERIOD_KEY = "moveAudioPeriodKey";

    private final String CONTRAST_KEY = "contrastKey";

    private final String IS_ORIGINAL_AUDIO_QUALITY_KEY = "isOriginalAudioQualityKey";
    private final String AUDIO_QUALITY_ITEM_NUMBER_KEY = "audioQualityItemNumberKey";
    private final String OUTPUT_FILE_FULL_PATH_KEY = "outputFileFullPathKey";

    private final String INPUT_FILE_MEDIA_DURATION_MILLIS_KEY =
            "inputFileMediaDurationMillisKey";
    private final String OUTPUT_FILE_MEDIA_DURATION_MILLIS_KEY =
            "outputFileMediaDurationMillisKey";

    private final String MEDIA_INFO_TITLE_KEY = "mediaInfoTitleKey";
    private final String MEDIA_INFO_MODIFIED_TITLE_KEY =
            "mediaInfoModifiedTitleKey";
    private final String MEDIA_INFO_ARTIST_KEY = "mediaInfoArtistKey";
    private final String MEDIA_INFO_ALBUM_KEY = "mediaInfoAlbumKey";

    /**
     * Holds how many times addInterstitialInterval has run since the last clear.
     */
    private final String INTERSTITIAL_CURRENT_INTERVAL_KEY =
            "interstitialCurrentIntervalKey";
    /**
     * Both fields are set once in the constructor; the null checks in every accessor mean that if
     * either were null, setters would do nothing and getters would return their fallbacks.
     */
    private SharedPreferences globalSharedPreferences;
    private SharedPreferences.Editor globalSharedPreferencesEditor;

    /**
     * Looks up R.color.colorPrimaryDark through the given context's resources on each call, so the
     * result comes from the resource set and not from the STATUS_BAR_COLOR constant.
     */
    public static int GET_STATUS_BAR_COLOR(Context context) {

        return context.getResources().getColor(R.color.colorPrimaryDark);
    }

    /**
     * Opens the file in MODE_PRIVATE, which makes it accessible only to this app, and creates one
     * editor that all setters share for the life of the instance.
     */
    public SharedInformation(Context context) {

        globalSharedPreferences = context.getSharedPreferences(
                GLOBAL_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        globalSharedPreferencesEditor = globalSharedPreferences.edit();
    }

    public void setDoShowTutorial(Boolean doShow) {

        // Every setter has this shape: put one value, then apply(), with nothing done when the
        // editor is missing.
        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putBoolean(
                    DO_SHOW_TUTORIAL_KEY, doShow);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a getter called right afterwards already sees the new value.
            globalSharedPreferencesEditor.apply();

        }
    }

    /**
     * Returns the stored flag, or DO_SHOW_TUTORIAL_DEFAULT_VALUE when the key is absent.
     */
    public boolean getDoShowTutorial() {

        // The null branch returns the same fallback as a missing key, so a caller cannot tell an
        // unset value from unavailable storage.
        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getBoolean(DO_SHOW_TUTORIAL_KEY,
                            DO_SHOW_TUTORIAL_DEFAULT_VALUE);
        else return DO_SHOW_TUTORIAL_DEFAULT_VALUE;
    }

    public void setInputFilePath(String inputFilePath) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putString(
                    INPUT_FILE_PATH_KEY, inputFilePath);
            globalSharedPreferencesEditor.apply();

        }
    }

    /**
     * String getters fall back to "" rather than null, and clearProjectInfo writes "" back.
     * Passing null to putString removes the key, so a setter given null also makes this return "".
     */
    public String getInputFilePath() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getString(INPUT_FILE_PATH_KEY, "");
        else return "";
    }

    public void setOutputAudioFileName(String outputAudioFileName) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putString(
                    OUTPUT_AUDIO_FILE_NAME_KEY, outputAudioFileName);
            globalSharedPreferencesEditor.apply();

        }
    }

    public String getOutputAudioFileName() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getString(OUTPUT_AUDIO_FILE_NAME_KEY, "");
        else return "";
    }

    public void setAudioFileExtension(String audioFileExtension) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putString(
                    AUDIO_FILE_EXTENSION_KEY, audioFileExtension);
            globalSharedPreferencesEditor.apply();

        }
    }

    public String getAudioFileExtension() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getString(AUDIO_FILE_EXTENSION_KEY, "");
        else return "";
    }

    public void setInputFileWavVersionPath(String inputFileWavVersionPath) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putString(
                    INPUT_FILE_WAV_VERSION_PATH_KEY, inputFileWavVersionPath);
            globalSharedPreferencesEditor.apply();

        }
    }

    public String getInputFileWavVersionPath() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getString(INPUT_FILE_WAV_VERSION_PATH_KEY, "");
        else return "";
    }

    public void setTransformedFileTempPath(String transformedFileTempPath) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putString(
                    TRANSFORMED_FILE_TEMP_PATH_KEY, transformedFileTempPath);
            globalSharedPreferencesEditor.apply();

        }
    }

    public String getTransformedFileTempPath() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getString(TRANSFORMED_FILE_TEMP_PATH_KEY, "");
        else return "";
    }

    /**
     * The int, float, long and boolean accessors follow the same pattern; each key must be read
     * with the type it was written with, because SharedPreferences throws ClassCastException when
     * a stored key holds a different type.
     */
    public void setBassLevel(int bassLevel) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putInt(
                    BASS_LEVEL_KEY, bassLevel);
            globalSharedPreferencesEditor.apply();

        }
    }

    public int getBassLevel() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getInt(BASS_LEVEL_KEY, BASS_LEVEL_DEFAULT_VALUE);
        else return BASS_LEVEL_DEFAULT_VALUE;
    }

    public void setIsSubwooferBassOn(boolean isOn) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putBoolean(
                    IS_SUBWOOFER_BASS_ON_KEY, isOn);
            globalSharedPreferencesEditor.apply();
        }
    }

    public boolean getIsSubwooferBassOn() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getBoolean(IS_SUBWOOFER_BASS_ON_KEY,
                            IS_SUBWOOFER_BASS_ON_DEFAULT_VALUE);
        else return IS_SUBWOOFER_BASS_ON_DEFAULT_VALUE;
    }

    public void setSubwooferBassOriginal(float bassOriginal) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putFloat(
                    SUBWOOFER_BASS_ORIGINAL_KEY, bassOriginal);
            globalSharedPreferencesEditor.apply();
        }
    }

    public float getSubwooferBassOriginal() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getFloat(SUBWOOFER_BASS_ORIGINAL_KEY,
                            SUBWOOFER_BASS_ORIGINAL_DEFAULT_VALUE);
        else return SUBWOOFER_BASS_ORIGINAL_DEFAULT_VALUE;
    }

    public void setSubwooferBassOverlaid(float bassOverlaid) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putFloat(
                    SUBWOOFER_BASS_OVERLAID_KEY, bassOverlaid);
            globalSharedPreferencesEditor.apply();
        }
    }

    public float getSubwooferBassOverlaid() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getFloat(SUBWOOFER_BASS_OVERLAID_KEY,
                            SUBWOOFER_BASS_OVERLAID_DEFAULT_VALUE);
        else return SUBWOOFER_BASS_OVERLAID_DEFAULT_VALUE;
    }

    public void setVolumeBoost(float volumeBoost) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putFloat(
                    VOLUME_BOOST_KEY, volumeBoost);
            globalSharedPreferencesEditor.apply();
        }
    }

    public float getVolumeBoost() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getFloat(VOLUME_BOOST_KEY,
                            VOLUME_BOOST_DEFAULT_VALUE);
        else return VOLUME_BOOST_DEFAULT_VALUE;
    }

    public void setTempo(float tempo) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putFloat(
                    TEMPO_KEY, tempo);
            globalSharedPreferencesEditor.apply();
        }
    }

    public float getTempo() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getFloat(TEMPO_KEY,
                            TEMPO_DEFAULT_VALUE);
        else return TEMPO_DEFAULT_VALUE;
    }

    public void setIsEqualizerOn(boolean isOn) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putBoolean(
                    IS_EQUALIZER_ON_KEY, isOn);
            globalSharedPreferencesEditor.apply();
        }
    }

    public boolean getIsEqualizerOn() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getBoolean(IS_EQUALIZER_ON_KEY,
                            IS_EQUALIZER_ON_DEFAULT_VALUE);
        else return IS_EQUALIZER_ON_DEFAULT_VALUE;
    }

    /**
     * bandNumber is not checked against EQUALIZER_BAND_FREQUENCIES, so any int gets its own key;
     * band 7, for example, would be stored as "equalizerBandValueKey7", and the reset loops, which
     * cover only 0 to 4, would never touch it.
     */
    public void setEqualizerBandValue(int bandNumber, int bandValue) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putInt(
                    EQUALIZER_BAND_VALUE_KEY + bandNumber, bandValue);
            globalSharedPreferencesEditor.apply();
        }
    }

    /**
     * Reads the per-band key built the same way as in setEqualizerBandValue; a band never written
     * returns 0.
     */
    public int getEqualizerBandValue(int bandNumber) {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getInt(EQUALIZER_BAND_VALUE_KEY + bandNumber,
                            EQUALIZER_BAND_DEFAULT_VALUE);
        else return EQUALIZER_BAND_DEFAULT_VALUE;
    }

    public void setIsEchoOn(boolean isOn) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putBoolean(
                    IS_ECHO_ON_KEY, isOn);
            globalSharedPreferencesEditor.apply();
        }
    }

    public boolean getIsEchoOn() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getBoolean(IS_ECHO_ON_KEY,
                            IS_ECHO_ON_DEFAULT_VALUE);
        else return IS_ECHO_ON_DEFAULT_VALUE;
    }

    public void setEchoDelay(int delay) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putInt(
                    ECHO_DELAY_KEY, delay);
            globalSharedPreferencesEditor.apply();
        }
    }

    public int getEchoDelay() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getInt(ECHO_DELAY_KEY,
                            ECHO_DELAY_DEFAULT_VALUE);
        else return ECHO_DELAY_DEFAULT_VALUE;
    }

    public void setEchoVolume(float volume) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putFloat(
                    ECHO_VOLUME_KEY, volume);
            globalSharedPreferencesEditor.apply();
        }
    }

    public float getEchoVolume() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getFloat(ECHO_VOLUME_KEY,
                            ECHO_VOLUME_DEFAULT_VALUE);
        else return ECHO_VOLUME_DEFAULT_VALUE;
    }

    public void setIsMoveAudioOn(boolean isOn) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putBoolean(
                    IS_MOVE_AUDIO_ON_KEY, isOn);
            globalSharedPreferencesEditor.apply();
        }
    }

    public boolean getIsMoveAudioOn() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getBoolean(IS_MOVE_AUDIO_ON_KEY,
                            IS_MOVE_AUDIO_ON_DEFAULT_VALUE);
        else return IS_MOVE_AUDIO_ON_DEFAULT_VALUE;
    }

    public void setMoveAudioPeriod(int period) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putInt(
                    MOVE_AUDIO_PERIOD_KEY, period);
            globalSharedPreferencesEditor.apply();
        }
    }

    public int getMoveAudioPeriod() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getInt(MOVE_AUDIO_PERIOD_KEY,
                            MOVE_AUDIO_PERIOD_DEFAULT_VALUE);
        else return MOVE_AUDIO_PERIOD_DEFAULT_VALUE;
    }

    public void setContrast(int contrast) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putInt(
                    CONTRAST_KEY, contrast);
            globalSharedPreferencesEditor.apply();
        }
    }

    public int getContrast() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getInt(CONTRAST_KEY,
                            CONTRAST_DEFAULT_VALUE);
        else return CONTRAST_DEFAULT_VALUE;
    }

    public void setIsOriginalAudioQuality(boolean isOriginalAudioQuality) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putBoolean(
                    IS_ORIGINAL_AUDIO_QUALITY_KEY, isOriginalAudioQuality);
            globalSharedPreferencesEditor.apply();
        }
    }

    public boolean getIsOriginalAudioQuality() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getBoolean(IS_ORIGINAL_AUDIO_QUALITY_KEY,
                            IS_ORIGINAL_AUDIO_QUALITY_DEFAULT_VALUE);
        else return IS_ORIGINAL_AUDIO_QUALITY_DEFAULT_VALUE;
    }

    public void setAudioQualityItemNumber(int audioQualityItemNumber) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putInt(
                    AUDIO_QUALITY_ITEM_NUMBER_KEY, audioQualityItemNumber);
            globalSharedPreferencesEditor.apply();
        }
    }

    public int getAudioQualityItemNumber() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getInt(AUDIO_QUALITY_ITEM_NUMBER_KEY,
                            AUDIO_QUALITY_DEFAULT_ITEM_NUMBER);
        else return AUDIO_QUALITY_DEFAULT_ITEM_NUMBER;
    }

    public void setOutputFileFullPath(String outputFileFullPath) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putString(
                    OUTPUT_FILE_FULL_PATH_KEY, outputFileFullPath);
            globalSharedPreferencesEditor.apply();

        }
    }

    public String getOutputFileFullPath() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getString(OUTPUT_FILE_FULL_PATH_KEY, "");
        else return "";
    }

    public void setInputFileMediaDurationMillis(
            long inputFileMediaDurationMillis) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putLong(
                    INPUT_FILE_MEDIA_DURATION_MILLIS_KEY,
                    inputFileMediaDurationMillis);
            globalSharedPreferencesEditor.apply();

        }
    }

    /**
     * Returns 1 when nothing has been stored, which is also what clearProjectInfo writes.
     */
    public long getInputFileMediaDurationMillis() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getLong(INPUT_FILE_MEDIA_DURATION_MILLIS_KEY,
                            MEDIA_DURATION_MILLIS_DEFAULT_VALUE);
        else return MEDIA_DURATION_MILLIS_DEFAULT_VALUE;
    }

    public void setOutputFileMediaDurationMillis(
            long outputFileMediaDurationMillis) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putLong(
                    OUTPUT_FILE_MEDIA_DURATION_MILLIS_KEY,
                    outputFileMediaDurationMillis);
            globalSharedPreferencesEditor.apply();

        }
    }

    public long getOutputFileMediaDurationMillis() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getLong(OUTPUT_FILE_MEDIA_DURATION_MILLIS_KEY,
                            MEDIA_DURATION_MILLIS_DEFAULT_VALUE);
        else return MEDIA_DURATION_MILLIS_DEFAULT_VALUE;
    }

    public void setMediaInfoTitle(String mediaInfoTitle) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putString(
                    MEDIA_INFO_TITLE_KEY, mediaInfoTitle);
            globalSharedPreferencesEditor.apply();

        }
    }

    /**
     * Unlike the path getters, the title falls back to "Audio File", and the artist and album fall
     * back to their "Unknown" defaults; only the modified title falls back to "".
     */
    public String getMediaInfoTitle() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getString(MEDIA_INFO_TITLE_KEY,
                            MEDIA_INFO_TITLE_DEFAULT_VALUE);
        else return MEDIA_INFO_TITLE_DEFAULT_VALUE;
    }

    public void setMediaInfoModifiedTitle(String modifiedTitle) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putString(
                    MEDIA_INFO_MODIFIED_TITLE_KEY, modifiedTitle);
            globalSharedPreferencesEditor.apply();

        }
    }

    public String getMediaInfoModifiedTitle() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getString(MEDIA_INFO_MODIFIED_TITLE_KEY, "");
        else return "";
    }

    public void setMediaInfoArtist(String mediaInfoArtist) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putString(
                    MEDIA_INFO_ARTIST_KEY, mediaInfoArtist);
            globalSharedPreferencesEditor.apply();

        }
    }

    public String getMediaInfoArtist() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getString(MEDIA_INFO_ARTIST_KEY,
                            MEDIA_INFO_ARTIST_DEFAULT_VALUE);
        else return MEDIA_INFO_ARTIST_DEFAULT_VALUE;
    }

    public void setMediaInfoAlbum(String mediaInfoAlbum) {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putString(
                    MEDIA_INFO_ALBUM_KEY, mediaInfoAlbum);
            globalSharedPreferencesEditor.apply();

        }
    }

    public String getMediaInfoAlbum() {

        if (null != globalSharedPreferences)
            return globalSharedPreferences
                    .getString(MEDIA_INFO_ALBUM_KEY,
                            MEDIA_INFO_ALBUM_DEFAULT_VALUE);
        else return MEDIA_INFO_ALBUM_DEFAULT_VALUE;
    }

    /**
     * Read-modify-write: the current count is fetched, with 0 if it is missing, then incremented
     * and stored. For example, from a stored 2, one call stores 3, after which doShowInterstitial
     * returns true.
     */
    public void addInterstitialInterval() {

        int interstitialInterval = 0;

        if (null != globalSharedPreferences)
            interstitialInterval = globalSharedPreferences.getInt(INTERSTITIAL_CURRENT_INTERVAL_KEY,
                    0);

        // If the preferences are unavailable, the count still starts from 0 and becomes 1, but it
        // is kept only when the editor exists.
        interstitialInterval++;

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putInt(
                    INTERSTITIAL_CURRENT_INTERVAL_KEY, interstitialInterval);
            globalSharedPreferencesEditor.apply();
        }
    }

    /**
     * Writes 0 instead of removing the key; both read back as 0, because every read of this key
     * uses 0 as its fallback.
     */
    public void clearInterstitialIntervalCounter() {

        if (null != globalSharedPreferencesEditor) {

            globalSharedPreferencesEditor.putInt(
                    INTERSTITIAL_CURRENT_INTERVAL_KEY, 0);
            globalSharedPreferencesEditor.apply();
        }
    }

    /**
     * Leaves the counter unchanged: stored counts of 0, 1 and 2 give false, while 3 or more give
     * true on every check until clearInterstitialIntervalCounter runs.
     */
    public boolean doShowInterstitial() {

        return (null != globalSharedPreferences) &&
                (globalSharedPreferences.getInt(INTERSTITIAL_CURRENT_INTERVAL_KEY, 0)
                        >= INTERSTITIAL_SHOW_AD_INTERVAL);
    }

    /**
     * Restores every effect and both output-quality settings, but leaves file paths, durations,
     * media info, the tutorial flag and the ad counter as they are; the calls apply one by one, 20
     * writes in all.
     */
    public void setAudioEffectsDefaultSettings() {

        setBassLevel(BASS_LEVEL_DEFAULT_VALUE);
        setIsSubwooferBassOn(IS_SUBWOOFER_BASS_ON_DEFAULT_VALUE);
        setSubwooferBassOriginal(SUBWOOFER_BASS_ORIGINAL_DEFAULT_VALUE);
        setSubwooferBassOverlaid(SUBWOOFER_BASS_OVERLAID_DEFAULT_VALUE);
        setVolumeBoost(VOLUME_BOOST_DEFAULT_VALUE);
        setTempo(TEMPO_DEFAULT_VALUE);
        setIsEqualizerOn(IS_EQUALIZER_ON_DEFAULT_VALUE);

        // Resets bands 0 to 4, one for each entry of EQUALIZER_BAND_FREQUENCIES.
        for (int i = 0; i < EQUALIZER_BAND_FREQUENCIES.length; i++)
            setEqualizerBandValue(i, EQUALIZER_BAND_DEFAULT_VALUE);

        setIsEchoOn(IS_ECHO_ON_DEFAULT_VALUE);
        setEchoDelay(ECHO_DELAY_DEFAULT_VALUE);
        setEchoVolume(ECHO_VOLUME_DEFAULT_VALUE);
        setIsMoveAudioOn(IS_MOVE_AUDIO_ON_DEFAULT_VALUE);
        setMoveAudioPeriod(MOVE_AUDIO_PERIOD_DEFAULT_VALUE);
        setContrast(CONTRAST_DEFAULT_VALUE);
        setIsOriginalAudioQuality(IS_ORIGINAL_AUDIO_QUALITY_DEFAULT_VALUE);
        setAudioQualityItemNumber(AUDIO_QUALITY_DEFAULT_ITEM_NUMBER);
    }

    /**
     * Resets only the equalizer, echo, move-audio and contrast settings; bass level, subwoofer,
     * volume boost, tempo and audio quality keep their stored values.
     */
    public void setVipAudioParametersToDefaultValues() {

        setIsEqualizerOn(IS_EQUALIZER_ON_DEFAULT_VALUE);

        for (int i = 0; i < EQUALIZER_BAND_FREQUENCIES.length; i++)
            setEqualizerBandValue(i, EQUALIZER_BAND_DEFAULT_VALUE);

        setIsEchoOn(IS_ECHO_ON_DEFAULT_VALUE);
        setEchoDelay(ECHO_DELAY_DEFAULT_VALUE);
        setEchoVolume(ECHO_VOLUME_DEFAULT_VALUE);
        setIsMoveAudioOn(IS_MOVE_AUDIO_ON_DEFAULT_VALUE);
        setMoveAudioPeriod(MOVE_AUDIO_PERIOD_DEFAULT_VALUE);
        setContrast(CONTRAST_DEFAULT_VALUE);
    }

    /**
     * Resets everything tied to the current project: paths and extension to "", both durations to
     * 1, all effects and quality settings, and the media info to its fallbacks. The tutorial flag
     * and the interstitial counter keep their values. The work is done as 32 separate apply()
     * calls.
     */
    public void clearProjectInfo() {

        setInputFilePath("");
        setOutputAudioFileName("");
        setAudioFileExtension("");
        setInputFileWavVersionPath("");
        setTransformedFileTempPath("");
        setOutputFileFullPath("");
        setInputFileMediaDurationMillis(MEDIA_DURATION_MILLIS_DEFAULT_VALUE);
        setOutputFileMediaDurationMillis(MEDIA_DURATION_MILLIS_DEFAULT_VALUE);
        setBassLevel(BASS_LEVEL_DEFAULT_VALUE);
        setIsSubwooferBassOn(IS_SUBWOOFER_BASS_ON_DEFAULT_VALUE);
        setSubwooferBassOriginal(SUBWOOFER_BASS_ORIGINAL_DEFAULT_VALUE);
        setSubwooferBassOverlaid(SUBWOOFER_BASS_OVERLAID_DEFAULT_VALUE);
        setVolumeBoost(VOLUME_BOOST_DEFAULT_VALUE);
        setTempo(TEMPO_DEFAULT_VALUE);
        setIsEqualizerOn(IS_EQUALIZER_ON_DEFAULT_VALUE);

        for (int i = 0; i < EQUALIZER_BAND_FREQUENCIES.length; i++)
            setEqualizerBandValue(i, EQUALIZER_BAND_DEFAULT_VALUE);

        setIsEchoOn(IS_ECHO_ON_DEFAULT_VALUE);
        setEchoDelay(ECHO_DELAY_DEFAULT_VALUE);
        setEchoVolume(ECHO_VOLUME_DEFAULT_VALUE);
        setIsMoveAudioOn(IS_MOVE_AUDIO_ON_DEFAULT_VALUE);
        setMoveAudioPeriod(MOVE_AUDIO_PERIOD_DEFAULT_VALUE);
        setContrast(CONTRAST_DEFAULT_VALUE);
        setIsOriginalAudioQuality(IS_ORIGINAL_AUDIO_QUALITY_DEFAULT_VALUE);
        setAudioQualityItemNumber(AUDIO_QUALITY_DEFAULT_ITEM_NUMBER);
        // Title, artist and album return to the same values their getters use as fallbacks, while
        // the modified title is emptied.
        setMediaInfoTitle(MEDIA_INFO_TITLE_DEFAULT_VALUE);
        setMediaInfoModifiedTitle("");
        setMediaInfoArtist(MEDIA_INFO_ARTIST_DEFAULT_VALUE);
        setMediaInfoAlbum(MEDIA_INFO_ALBUM_DEFAULT_VALUE);
    }
}
