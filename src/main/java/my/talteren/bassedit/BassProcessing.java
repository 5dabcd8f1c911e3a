/*
 * Takes one chosen audio file through four phases on a single screen: converting it to WAV when
 * needed, editing effect parameters, running the main processing job, and previewing the result
 * before it is saved. Every slider, switch and picker turns its raw position into a real parameter
 * value and writes it straight into the SharedInformation store. Processing is started through
 * CommonUtils with a type number, and its progress comes back through two local broadcast
 * receivers that exist only between onResume and onPause. setUpActivePhaseForCurrentActivity picks
 * the phase from the service's static state and from which result files exist on disk, so it is
 * re-run on resume, on errors and after cancelling. Subscription status decides whether ads run
 * and whether the VIP controls (equalizer, echo, move audio, contrast) are enabled.
 */
package my.talteren.bassedit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBarWrapper;
import com.shawnlin.numberpicker.NumberPicker;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;

import my.talteren.bassedit.ad.AdManager;
import my.talteren.bassedit.services.FfmpegProcessingService;
import my.talteren.bassedit.subs.SubsSettings;

/**
 * Implements View.OnClickListener itself, so every view that setUpOnCreateViews registers with
 * setOnClickListener(this) is handled by the single onClick switch on view id.
 */
public class BassProcessing extends AppCompatActivity implements View.OnClickListener {

    private SharedInformation sharedInformation = null;
    private long inputFileMediaDurationMillis = 1L;  //in millis (set up in setUpOnCreateViews)
    /**
     * Duration of the processed temp file, refreshed by setUpModifiedTempFileMediaDuration. It
     * scales the preview seek bar and the time labels, and it keeps its previous value (1 at
     * start) whenever the temp file is missing.
     */
    private long modifiedTempFileMediaDurationMillis = 1L;  //in millis

    /**
     * The three equalizer lists are index-aligned with EQUALIZER_BAND_FREQUENCIES: entry i of each
     * list belongs to band i. This is what lets a band seek bar find its dB label from its id
     * offset.
     */
    ArrayList<TextView> equalizerDbTextViewsList;
    ArrayList<SeekBar> equalizerBandSeekBarsList;
    ArrayList<TextView> equalizerHzTextViewsList;

    /**
     * Both receivers are rebuilt and registered on every onResume and unregistered in onPause, so
     * progress updates reach the screen only while it is in the foreground.
     */
    private BroadcastReceiver audioPreparationServiceMessagesReceiver = null;
    private BroadcastReceiver audioMainProcessingServiceMessagesReceiver = null;

    ConstraintLayout bassProcessingMainConstraintLayout;

    AdView bassProcessingActivityBannerAdView;   // in onCreate view init

    ConstraintLayout audioFilePreparationConstraintLayout;
    ConstraintLayout audioFilePreparationBottomOrangeConstraintLayout;
    ImageView audioFilePreparationCloseImageView;
    TextView audioFilePreparationDescriptionTextView;
    TextView audioFilePreparationPercentageTextView;

    NestedScrollView bassSettingsNestedScrollView;   //in nestedScrollView for constraintLayout

    ConstraintLayout bassSettingsConstraintLayoutWrapperForNestedScrollView;
    ConstraintLayout bassSettingsConstraintLayout;
    ProgressBar bassSettingsProgressBar;
    ImageView bassSettingsEditImageView;
    ImageView bassSettingsCloseImageView;   //cancel ffmpeg service
    TextView bassSettingsAudioTitleTextView;
    ConstraintLayout bassSettingsBottomGreenConstraintLayout;     //common bottom button
    ConstraintLayout bassSettingsBottomOrangeConstraintLayout;    //percentages (display bottom only)
    TextView bassSettingsBottomGreenProgressTextView;   //only for percentage of ffmpeg service display


    ConstraintLayout audioPreviewConstraintLayout;
    ConstraintLayout audioPreviewBottomGreenConstraintLayout;

    ImageView audioPreviewPlayPauseImageView;
    ImageView audioPreviewCloseImageView;
    TextView audioPreviewAudioTitleTextView;
    /**
     * Created here so the null checks in the lifecycle methods pass. clearMediaPlayer releases it
     * and sets it to null, and playCurrentAudio builds a new one with a completion listener
     * whenever it finds null.
     */
    volatile MediaPlayer playAudioMediaPlayer = new MediaPlayer();
    /**
     * Set by playCurrentAudio when a click arrives while audio is playing, so that same call stops
     * playback instead of starting it again. It is set back to false at the end of every call.
     */
    boolean wasAudioPlaying = false;
    /**
     * True while the polling thread may push the player position into playAudioSeekBar. It is
     * cleared while the user drags the bar, so the thread does not overwrite the finger's
     * position, and set again after a seek on a playing player.
     */
    private volatile boolean isPlayingPositionChangeable = false;
    SeekBar playAudioSeekBar;
    TextView audioPreviewLeftTimeTextView;
    TextView audioPreviewRightTimeTextView;


    TextView bassSettingsBassStrengthValueTextView;
    SeekBar bassSettingsBassStrengthSeekBar;

    LinearLayout bassSettingsSubwooferBassControllersLinearLayout;

    Switch bassSettingsSubwooferBassSwitch;
    TextView bassSettingsSubwooferBassOriginalValueTextView;
    SeekBar bassSettingsSubwooferBassOriginalSeekBar;

    TextView bassSettingsSubwooferBassOverlaidValueTextView;
    SeekBar bassSettingsSubwooferBassOverlaidSeekBar;

    TextView bassSettingsVolumeBoostValueTextView;
    SeekBar bassSettingsVolumeBoostSeekBar;

    TextView bassSettingsTempoValueTextView;
    SeekBar bassSettingsTempoSeekBar;

    ConstraintLayout vipFunctionsConstraintLayout;
    View bassSettingsDelimiter5;
    TextView bassProcessingVipHeaderTextView;  // message to get VIP

    LinearLayout bassSettingsEqualizerLinearLayout;
        LinearLayout bassSettingsEqualizerDbLinearLayout;
        LinearLayout bassSettingsEqualizerBandsLinearLayout;
            //VERTICAL SEEK BARS ADDED IN CODE (for band)
        LinearLayout bassSettingsEqualizerHzLinearLayout;
    Switch bassSettingsEqualizerSwitch;

    LinearLayout bassSettingsEchoControllersLinearLayout;
    Switch bassSettingsEchoSwitch;
    TextView bassSettingsEchoDelayValueTextView;
    SeekBar bassSettingsEchoDelaySeekBar;
    TextView bassSettingsEchoVolumeValueTextView;
    SeekBar bassSettingsEchoVolumeSeekBar;

    LinearLayout bassSettingsMoveAudioControllersLinearLayout;
    Switch bassSettingsMoveAudioSwitch;
    TextView bassSettingsMoveAudioPeriodValueTextView;
    SeekBar bassSettingsMoveAudioPeriodSeekBar;

    TextView bassSettingsContrastValueTextView;
    SeekBar bassSettingsContrastSeekBar;

    TextView bassSettingsAudioQualityTextView;
    NumberPicker audioQualityPicker;


    CheckBox bassSettingsOriginalQualityCheckBox;

    /**
     * These hold raw dp numbers only until setUpOnCreateViews converts them to pixels. The title's
     * end margin switches between them depending on whether the close icon is shown next to it.
     */
    private int margin4DP = 4;
    private int margin16DP = 16;

    /**
     * Separate from the AdManager created in loadInterstitialAdForSuccessActivity. This ad is
     * loaded and shown around the start of main processing, and the interval counter in
     * SharedInformation decides when.
     */
    private InterstitialAd bassProcessingInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.hideActionBar(getSupportActionBar());
        CommonUtils.setStatusBarColor(getWindow(), SharedInformation.GET_STATUS_BAR_COLOR(this));
        setContentView(R.layout.activity_bass_processing);

        // Must exist before setUpOnCreateViews, which reads the title and every stored parameter
        // from it to initialise the controls.
        sharedInformation = new SharedInformation(this);
        loadInterstitialAdForSuccessActivity();

        setUpOnCreateViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MyLogs", "BassProcessing OnResume()");

        // Every call below reads or writes the store, so a null store is replaced before any of
        // them runs.
        if (sharedInformation == null) {
            sharedInformation = new SharedInformation(this);
        }

        // Order matters. The receivers are registered before the phase is resolved, so progress
        // from a service that is already running is not missed. Non-subscribers get their VIP
        // parameters reset to defaults before setUpActivePhaseForCurrentActivity redraws the
        // controls from the store.
        registerServiceMessagesReceivers();
        checkSubscriptionAndSetVipParametersValues();
        setIsVipParametersActive();
        updateBannerAd();

        setUpActivePhaseForCurrentActivity();
    }

    private void registerServiceMessagesReceivers() {
        audioPreparationServiceMessagesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 100 = done, -1 = error, other values = progress percentage
                int servicePercentMessage = intent.getIntExtra(FfmpegProcessingService.SERVICE_PERCENT_MESSAGE_KEY, 0);

                // Stops the service and swaps the preparation panel for the settings panel. The
                // parameter values on screen are the ones setUpOnCreateViews already loaded.
                if (servicePercentMessage == FfmpegProcessingService.SUCCESS_NUMBER_FOR_MESSAGE) { //audio preparation is done
                    CommonUtils.stopFfmpegProcessingService(BassProcessing.this);
                    hideAudioPreparationConstraintLayout();

                } else if (servicePercentMessage != FfmpegProcessingService.ERROR_NUMBER_FOR_MESSAGE) {   //progress
                    String percentMessage = servicePercentMessage + "%";
                    textViewSetText(audioFilePreparationPercentageTextView, percentMessage);

                } else {  //error
                    CommonUtils.stopFfmpegProcessingService(BassProcessing.this);

                    // On a preparation error the user is sent back to MainActivity to pick a file
                    // again.
                    returnToMainActivity();
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(
                audioPreparationServiceMessagesReceiver,
                new IntentFilter(FfmpegProcessingService.AUDIO_PREPARATION_INTENT_FILTER_KEY)
        );

        audioMainProcessingServiceMessagesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 100 = done, -1 = error, other values = progress percentage
                int servicePercentMessage = intent.getIntExtra(FfmpegProcessingService.SERVICE_PERCENT_MESSAGE_KEY, 0);

                if (servicePercentMessage == FfmpegProcessingService.SUCCESS_NUMBER_FOR_MESSAGE) { //processing is complete
                    CommonUtils.stopFfmpegProcessingService(BassProcessing.this);
                    // Runs in this order on the UI thread: processingSucceedHidePercentage first
                    // restores the settings header and the green button. Then
                    // setProcessingClickable(true, true) re-reads the temp file's duration and
                    // switches to the preview panel.
                    processingSucceedHidePercentage();
                    setProcessingClickable(true, true);   //enable controls and show the audio preview

                } else if (servicePercentMessage != FfmpegProcessingService.ERROR_NUMBER_FOR_MESSAGE) {   //progress
                    String percentMessage = servicePercentMessage + "%";
                    textViewSetText(bassSettingsBottomGreenProgressTextView, percentMessage);

                } else {  //error
                    CommonUtils.stopFfmpegProcessingService(BassProcessing.this);

                    // The phase check picks the screen from whatever files now exist, which is the
                    // parameters phase when only the WAV version is present.
                    setUpActivePhaseForCurrentActivity();   //need to return to the correct phase
                }
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(
                audioMainProcessingServiceMessagesReceiver,
                new IntentFilter(FfmpegProcessingService.AUDIO_PROCESSING_INTENT_FILTER_KEY)
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MyLogs", "BassProcessing OnPause()");

        // Pairs with the registration in onResume. Because both receivers are rebuilt on every
        // resume, removing them here keeps only one instance of each registered at a time.
        if (audioPreparationServiceMessagesReceiver != null) {   LocalBroadcastManager.getInstance(this).unregisterReceiver(audioPreparationServiceMessagesReceiver);   }
        if (audioMainProcessingServiceMessagesReceiver != null) {   LocalBroadcastManager.getInstance(this).unregisterReceiver(audioMainProcessingServiceMessagesReceiver);   }

        // Only a player that is playing is released here. clearMediaPlayer also resets the preview
        // bar, the time labels and the play icon.
        if (playAudioMediaPlayer != null && playAudioMediaPlayer.isPlaying()) {
            clearMediaPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("MyLogs", "BassProcessing OnDestroy()");

        // The player is released whether or not it still plays when the activity is destroyed.
        if (playAudioMediaPlayer != null) {
            clearMediaPlayer();
        }
    }

    @Override
    public void onBackPressed() {
        cancelFfmpegProcessingServiceIfAlive();
        returnToMainActivity();
    }

    /**
     * Acts only when the service is running and its static type is 1 or 2. Each type deletes the
     * file that this activity looks for after that job (the WAV version for type 1, the
     * transformed temp file for type 2), so setUpActivePhaseForCurrentActivity cannot later take a
     * half-written file for a finished one.
     */
    private void cancelFfmpegProcessingServiceIfAlive() {
        if (CommonUtils.isMyServiceRunning(this, FfmpegProcessingService.class)) {
            if (FfmpegProcessingService.current_processing_type == FfmpegProcessingService.PROCESSING_TYPE_PREPARATION) {   //audio preparation
                CommonUtils.stopFfmpegProcessingService(this);

                deletePreparationFiles();
            } else if (FfmpegProcessingService.current_processing_type == FfmpegProcessingService.PROCESSING_TYPE_MAIN) {   //main processing
                CommonUtils.stopFfmpegProcessingService(this);

                deleteMainProcessingFiles();
            }
        }
    }

    /**
     *  Creates the ad manager unless the subscription is active.
     */
    private void loadInterstitialAdForSuccessActivity() {
        if (SubsSettings.getIsSubsActive(this)) return;     //is VIP

        // The AdManager is not stored; this method only calls createAd on it.
        AdManager adManager = new AdManager(BassProcessing.this);
        adManager.createAd();
    }

    private void setUpOnCreateViews() {
        // Converted first because the phase setup at the end of this method already uses
        // margin16DP.
        margin4DP = CommonUtils.dpToPx(4);
        margin16DP = CommonUtils.dpToPx(16);

        inputFileMediaDurationMillis = sharedInformation.getInputFileMediaDurationMillis();

        // Of all the listener callbacks, only onAdOpened does anything. It resets the interval
        // counter that showInterstitialIfNeeded and addIntervalAndLoadInterstitialIfNeeded check,
        // so counting restarts after every shown ad.
        bassProcessingInterstitialAd = new InterstitialAd(this);
        bassProcessingInterstitialAd.setAdUnitId(SharedInformation.interstitial_id_for_this_project);
        bassProcessingInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

            @Override
            public void onAdOpened() {
                sharedInformation.clearInterstitialIntervalCounter();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdClicked() {
            }
        });

        bassProcessingMainConstraintLayout = findViewById(R.id.bass_processing_main_cl);
        bassProcessingActivityBannerAdView = findViewById(R.id.bass_processing_activity_banner_ad_view);


        //===========================================================================================================
        audioFilePreparationConstraintLayout = findViewById(R.id.audio_file_preparation_cl);
        audioFilePreparationBottomOrangeConstraintLayout = findViewById(R.id.audio_file_preparation_bottom_orange_cl);
        audioFilePreparationCloseImageView = findViewById(R.id.audio_file_preparation_close_iv);
        audioFilePreparationCloseImageView.setOnClickListener(this);
        audioFilePreparationDescriptionTextView = findViewById(R.id.audio_file_preparation_description_tv);
        audioFilePreparationPercentageTextView = findViewById(R.id.audio_file_preparation_percentage_tv);
        //===========================================================================================================

        bassSettingsConstraintLayoutWrapperForNestedScrollView = findViewById(R.id.bass_settings_cl_wrapper_for_nsv);
        bassSettingsNestedScrollView = findViewById(R.id.bass_settings_nsv);
        bassSettingsConstraintLayout = findViewById(R.id.bass_settings_cl);
        bassSettingsProgressBar = findViewById(R.id.bass_settings_pb);
        bassSettingsEditImageView = findViewById(R.id.bass_settings_edit_iv);
        bassSettingsEditImageView.setOnClickListener(this);
        bassSettingsCloseImageView = findViewById(R.id.bass_settings_close_iv);
        bassSettingsCloseImageView.setOnClickListener(this);
        bassSettingsAudioTitleTextView = findViewById(R.id.bass_settings_audio_title_tv);
        // The title comes from the stored media info and is set once here; the preview panel sets
        // the same title below.
        bassSettingsAudioTitleTextView.setText(sharedInformation.getMediaInfoTitle());
        bassSettingsBottomGreenConstraintLayout = findViewById(R.id.bass_settings_bottom_green_cl);
        bassSettingsBottomGreenConstraintLayout.setOnClickListener(this);
        bassSettingsBottomOrangeConstraintLayout = findViewById(R.id.bass_settings_bottom_orange_cl);
        bassSettingsBottomGreenProgressTextView = findViewById(R.id.bass_settings_bottom_green_progress_tv);

        //===========================================================================================================
        audioPreviewPlayPauseImageView = findViewById(R.id.audio_preview_play_pause_iv);
        audioPreviewPlayPauseImageView.setOnClickListener(this);
        audioPreviewCloseImageView = findViewById(R.id.audio_preview_close_iv);
        audioPreviewCloseImageView.setOnClickListener(this);
        audioPreviewAudioTitleTextView = findViewById(R.id.audio_preview_audio_title_tv);
        audioPreviewAudioTitleTextView.setText(sharedInformation.getMediaInfoTitle());
        audioPreviewConstraintLayout = findViewById(R.id.audio_preview_cl);
        audioPreviewBottomGreenConstraintLayout = findViewById(R.id.audio_preview_bottom_green_cl);
        audioPreviewBottomGreenConstraintLayout.setOnClickListener(this);
        audioPreviewLeftTimeTextView = findViewById(R.id.audio_preview_left_time_tv);
        audioPreviewRightTimeTextView = findViewById(R.id.audio_preview_right_time_tv);

        //===========================================================================================================


        bassSettingsBassStrengthValueTextView = findViewById(R.id.bass_settings_bass_strength_value_tv);
        bassSettingsBassStrengthSeekBar = findViewById(R.id.bass_settings_bass_strength_sb);
        // Positions 0..40 map to levels -20..20, so the midpoint 20 is level 0.
        // setUpCurrentAudioSettingsValues adds 20 to turn a stored level back into a position.
        bassSettingsBassStrengthSeekBar.setMax(SharedInformation.BASS_LEVEL_SEEK_BAR_MAX);
        bassSettingsBassStrengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int actualValue = progress - 20;    //set to negative also

                // The value is stored on every change, including changes made in code by
                // setUpCurrentAudioSettingsValues, so the store and the slider stay in agreement.
                sharedInformation.setBassLevel(actualValue);
                updateBassStrengthValue(actualValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        CommonUtils.setSeekBarStyle(this, bassSettingsBassStrengthSeekBar);

        //========================================================
        bassSettingsSubwooferBassControllersLinearLayout = findViewById(R.id.bass_settings_subwoofer_bass_controllers_ll);
        bassSettingsSubwooferBassSwitch = findViewById(R.id.bass_settings_subwoofer_bass_switch);
        // Flipping the switch stores the flag and shows or hides the two subwoofer sliders. The
        // sliders keep their values while they are hidden.
        bassSettingsSubwooferBassSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                sharedInformation.setIsSubwooferBassOn(isChecked);
                updateSubwooferBassControllersVisibility(isChecked);
            }
        });

        bassSettingsSubwooferBassOriginalValueTextView = findViewById(R.id.bass_settings_subwoofer_bass_original_value_tv);
        bassSettingsSubwooferBassOriginalSeekBar = findViewById(R.id.bass_settings_subwoofer_bass_original_sb);
        // Ten steps of 0.1 give 0.0 to 1.0. For example, position 7 stores 0.7, which is displayed
        // as 70%.
        bassSettingsSubwooferBassOriginalSeekBar.setMax(10);
        bassSettingsSubwooferBassOriginalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float actualValue = progress * SharedInformation.SUBWOOFER_BASS_ORIGINAL_INTERVAL_VALUE;

                sharedInformation.setSubwooferBassOriginal(actualValue);
                updateSubwooferBassOriginalValue(actualValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        CommonUtils.setSeekBarStyle(this, bassSettingsSubwooferBassOriginalSeekBar);

        bassSettingsSubwooferBassOverlaidValueTextView = findViewById(R.id.bass_settings_subwoofer_bass_overlaid_value_tv);
        bassSettingsSubwooferBassOverlaidSeekBar = findViewById(R.id.bass_settings_subwoofer_bass_overlaid_sb);
        // Same 0.0 to 1.0 scale in steps of 0.1 as the original-level slider above.
        bassSettingsSubwooferBassOverlaidSeekBar.setMax(10);
        bassSettingsSubwooferBassOverlaidSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float actualValue = progress * SharedInformation.SUBWOOFER_BASS_OVERLAID_INTERVAL_VALUE;

                sharedInformation.setSubwooferBassOverlaid(actualValue);
                updateSubwooferBassOverlaidValue(actualValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        CommonUtils.setSeekBarStyle(this, bassSettingsSubwooferBassOverlaidSeekBar);

        bassSettingsVolumeBoostValueTextView = findViewById(R.id.bass_settings_volume_boost_value_tv);
        bassSettingsVolumeBoostSeekBar = findViewById(R.id.bass_settings_volume_boost_sb);
        // 19 steps starting at 0.1: position 0 stores 0.1 (shown as -90%), position 9 stores about
        // 1.0 (shown as 0%), and position 19 stores 2.0 (shown as 100%). updateVolumeBoostValue
        // displays the change relative to 1.0.
        bassSettingsVolumeBoostSeekBar.setMax(19);
        bassSettingsVolumeBoostSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float actualValue = progress * SharedInformation.VOLUME_BOOST_INTERVAL_VALUE + SharedInformation.VOLUME_BOOST_MIN_VALUE;

                sharedInformation.setVolumeBoost(actualValue);
                updateVolumeBoostValue(actualValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        CommonUtils.setSeekBarStyle(this, bassSettingsVolumeBoostSeekBar);

        bassSettingsTempoValueTextView = findViewById(R.id.bass_settings_tempo_value_tv);
        bassSettingsTempoSeekBar = findViewById(R.id.bass_settings_tempo_sb);
        // Positions 0..25 give a tempo of 0.5 to 3.0. Position 5 is 1.0.
        bassSettingsTempoSeekBar.setMax(25);
        bassSettingsTempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float actualValue = progress * SharedInformation.TEMPO_INTERVAL_VALUE + SharedInformation.TEMPO_MIN_VALUE;

                sharedInformation.setTempo(actualValue);
                updateTempoValue(actualValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        CommonUtils.setSeekBarStyle(this, bassSettingsTempoSeekBar);

        vipFunctionsConstraintLayout = findViewById(R.id.vip_functions_cl);
        bassSettingsDelimiter5 = findViewById(R.id.bass_settings_delimiter5);
        bassProcessingVipHeaderTextView =  findViewById(R.id.bass_processing_vip_header_tv);
        // The VIP header opens the subscription screen. setProcessingClickable makes it
        // unclickable while a job runs.
        bassProcessingVipHeaderTextView.setOnClickListener(this);


        //========================================================
        bassSettingsEqualizerLinearLayout = findViewById(R.id.bass_settings_equalizer_ll);
        bassSettingsEqualizerDbLinearLayout = findViewById(R.id.bass_settings_equalizer_db_ll);
        // The three equalizer rows are built in code, one entry per band frequency, before the
        // switch is wired. setIsVipParametersActive and setUpEqualizerBandValues later index into
        // these lists and expect every one of them to be filled.
        addTextViewsToBassSettingsEqualizerDbLinearLayout();

        bassSettingsEqualizerBandsLinearLayout = findViewById(R.id.bass_settings_equalizer_bands_ll);
        addSeekBarsToBassSettingsEqualizerBandsLinearLayout();

        bassSettingsEqualizerHzLinearLayout = findViewById(R.id.bass_settings_equalizer_hz_ll);
        addTextViewsToBassSettingsEqualizerHzLinearLayout();

        bassSettingsEqualizerSwitch = findViewById(R.id.bass_settings_equalizer_switch);
        // Stores the flag and shows or hides the band panel. For non-subscribers,
        // setIsVipParametersActive disables the switch, so its state only follows the stored
        // value.
        bassSettingsEqualizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedInformation.setIsEqualizerOn(isChecked);
                updateEqualizerVisibility(isChecked);
            }
        });

        //========================================================
        bassSettingsEchoControllersLinearLayout = findViewById(R.id.bass_settings_echo_controllers_ll);
        bassSettingsEchoSwitch = findViewById(R.id.bass_settings_echo_switch);
        bassSettingsEchoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedInformation.setIsEchoOn(isChecked);
                updateEchoVisibility(isChecked);
            }
        });

        bassSettingsEchoDelayValueTextView = findViewById(R.id.bass_settings_echo_delay_value_tv);
        bassSettingsEchoDelaySeekBar = findViewById(R.id.bass_settings_echo_delay_sb);
        // Positions 0..29 give 100..3000 in steps of 100. updateEchoDelayValue shows the value
        // divided by 1000, so 2500 appears as 2.5.
        bassSettingsEchoDelaySeekBar.setMax(29);
        bassSettingsEchoDelaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int actualValue = progress * SharedInformation.ECHO_DELAY_INTERVAL_VALUE + SharedInformation.ECHO_DELAY_MIN_VALUE;

                sharedInformation.setEchoDelay(actualValue);
                updateEchoDelayValue(actualValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        CommonUtils.setSeekBarStyle(this, bassSettingsEchoDelaySeekBar);

        bassSettingsEchoVolumeValueTextView = findViewById(R.id.bass_settings_echo_volume_value_tv);
        bassSettingsEchoVolumeSeekBar = findViewById(R.id.bass_settings_echo_volume_sb);
        // Positions 0..9 give 0.1..1.0, so zero echo volume cannot be selected.
        bassSettingsEchoVolumeSeekBar.setMax(9);
        bassSettingsEchoVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float actualValue = progress * SharedInformation.ECHO_VOLUME_INTERVAL_VALUE + SharedInformation.ECHO_VOLUME_MIN_VALUE;

                sharedInformation.setEchoVolume(actualValue);
                updateEchoVolumeValue(actualValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        CommonUtils.setSeekBarStyle(this, bassSettingsEchoVolumeSeekBar);

        //========================================================
        bassSettingsMoveAudioControllersLinearLayout = findViewById(R.id.bass_settings_move_audio_controllers_ll);
        bassSettingsMoveAudioSwitch = findViewById(R.id.bass_settings_move_audio_switch);
        bassSettingsMoveAudioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedInformation.setIsMoveAudioOn(isChecked);
                updateMoveAudioVisibility(isChecked);
            }
        });

        bassSettingsMoveAudioPeriodValueTextView = findViewById(R.id.bass_settings_move_audio_period_value_tv);
        bassSettingsMoveAudioPeriodSeekBar = findViewById(R.id.bass_settings_move_audio_period_sb);
        // Positions 0..19 give periods 1..20, so a period of zero cannot be selected.
        bassSettingsMoveAudioPeriodSeekBar.setMax(19);
        bassSettingsMoveAudioPeriodSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int actualValue = progress + SharedInformation.MOVE_AUDIO_PERIOD_MIN_VALUE;

                sharedInformation.setMoveAudioPeriod(actualValue);
                updateMoveAudioPeriodValue(actualValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        CommonUtils.setSeekBarStyle(this, bassSettingsMoveAudioPeriodSeekBar);


        //========================================================
        bassSettingsContrastValueTextView = findViewById(R.id.bass_settings_contrast_value_tv);
        bassSettingsContrastSeekBar = findViewById(R.id.bass_settings_contrast_sb);
        // Positions 0..10 give 0..100 in steps of 10; updateContrastValue shows the value directly
        // as a percentage.
        bassSettingsContrastSeekBar.setMax(10);
        bassSettingsContrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int actualValue = progress * SharedInformation.CONTRAST_INTERVAL_VALUE;

                sharedInformation.setContrast(actualValue);
                updateContrastValue(actualValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        CommonUtils.setSeekBarStyle(this, bassSettingsContrastSeekBar);


        //========================================================
        bassSettingsAudioQualityTextView = findViewById(R.id.bass_settings_audio_quality_tv);
        audioQualityPicker = findViewById(R.id.audio_quality_picker);
        // The picker is 1-based and the stored item number is 0-based, hence +1 here and -1 in the
        // listener. With N quality strings, picker values 1..N map to indexes 0..N-1.
        audioQualityPicker.setMinValue(1);
        audioQualityPicker.setMaxValue(SharedInformation.AUDIO_QUALITY_AVAILABLE_NUMBERS.length);
        audioQualityPicker.setDisplayedValues(SharedInformation.AUDIO_QUALITY_AVAILABLE_NUMBERS);
        audioQualityPicker.setValue(sharedInformation.getAudioQualityItemNumber() + 1);
        audioQualityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                sharedInformation.setAudioQualityItemNumber(newVal - 1);
            }
        });


        bassSettingsOriginalQualityCheckBox = findViewById(R.id.bass_settings_original_quality_cb);
        // Checking original quality hides the picker and its label. The stored picker index is
        // kept, so it comes back unchanged when the box is unchecked.
        bassSettingsOriginalQualityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedInformation.setIsOriginalAudioQuality(isChecked);
                doShowAudioQualityPicker(isChecked);
            }
        });



        //=====================================================================
        audioFilePreparationBottomOrangeConstraintLayout.setVisibility(View.GONE);
        audioFilePreparationConstraintLayout.setVisibility(View.GONE);


        //play audio seek bar =================================================
        playAudioSeekBar = findViewById(R.id.play_audio_seek_bar);
        CommonUtils.setSeekBarStyle(this, playAudioSeekBar);
        playAudioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("MyLogs", "onProgressChanged progress = " + progress);

                // playCurrentAudio sets the bar's max to the player's duration, so progress is
                // normally in milliseconds; the ratio form also gives a time before any player has
                // set the max. For example, progress 30000 of max 120000 with a 120000 ms file
                // shows 30000 ms on the left and 90000 ms on the right.
                double currentMillis = (double) modifiedTempFileMediaDurationMillis * ((double) progress / seekBar.getMax());

                setLeftAndRightTimeTexts((int) currentMillis, (int) modifiedTempFileMediaDurationMillis);

                //'progress > 0' skips the very beginning
                if (playAudioMediaPlayer != null && progress > 0 && !playAudioMediaPlayer.isPlaying()) {
                    clearMediaPlayer();
                }

                // Reaching the end while the polling thread is driving the bar ends playback and
                // resets the preview.
                if (progress == seekBar.getMax() && isPlayingPositionChangeable) {
                    clearMediaPlayer();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("MyLogs", "onStartTrackingTouch");
                // Stops the polling thread from overwriting the bar while the finger is on it.
                isPlayingPositionChangeable = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("MyLogs", "onStopTrackingTouch");
                // Seeking is applied only to a playing player. Because the max equals the
                // duration, the progress is used directly as the position in milliseconds.
                // Dropping the thumb at the very end stops playback instead.
                if (playAudioMediaPlayer != null && playAudioMediaPlayer.isPlaying()) {
                    isPlayingPositionChangeable = true;
                    int currentPosition = seekBar.getProgress();
                    playAudioMediaPlayer.seekTo(currentPosition);

                    if (currentPosition == seekBar.getMax()) {
                        clearMediaPlayer();
                    }
                }
            }
        });


        //setting up activity
        audioPreviewBottomGreenConstraintLayout.setVisibility(View.GONE);
        audioPreviewConstraintLayout.setVisibility(View.GONE);
        bassSettingsConstraintLayoutWrapperForNestedScrollView.setVisibility(View.VISIBLE);
        bassSettingsBottomGreenConstraintLayout.setVisibility(View.VISIBLE);
        bassSettingsBottomOrangeConstraintLayout.setVisibility(View.GONE);

        bassSettingsProgressBar.setVisibility(View.INVISIBLE);
        bassSettingsCloseImageView.setVisibility(View.GONE);
        CommonUtils.setViewMarginEnd(bassSettingsAudioTitleTextView, margin16DP);
        bassSettingsEditImageView.setVisibility(View.VISIBLE);

        checkSubscriptionAndSetVipParametersValues();
        setIsVipParametersActive();
        setProcessingClickable(true, false);
        setUpCurrentAudioSettingsValues();

    }

    private void addTextViewsToBassSettingsEqualizerDbLinearLayout() {
        // One params object is shared by all labels. Weight 1 gives equal-width columns that line
        // up with the seek bar row and the Hz row, which use the same weight.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        equalizerDbTextViewsList = new ArrayList<>();

        for (int i = 0; i < SharedInformation.EQUALIZER_BAND_FREQUENCIES.length; i++) {
            TextView textView = new TextView(BassProcessing.this);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedInformation.TEXT_SIZE_SMALL_IN_SP);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.textColor));
            textView.setSingleLine(true);
            textView.setLayoutParams(params);
            textView.setText(getString(R.string.db));

            // The ids i+1000, i+2000 and i+3000 keep the generated ids of the three rows apart.
            // Only the seek bar ids are ever read back.
            textView.setId(i + SharedInformation.EQUALIZER_DB_TEXT_VIEWS_START_ID);

            bassSettingsEqualizerDbLinearLayout.addView(textView);
            equalizerDbTextViewsList.add(textView);
        }
    }

    private void addSeekBarsToBassSettingsEqualizerBandsLinearLayout() {
        equalizerBandSeekBarsList = new ArrayList<>();

        for (int i = 0; i < SharedInformation.EQUALIZER_BAND_FREQUENCIES.length; i++) {
            FrameLayout frameLayout = new FrameLayout(BassProcessing.this);
            LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(SharedInformation.EQUALIZER_BANDS_FRAME_LAYOUT_HEIGHT_IN_DP), 1);
            // A fixed 160dp frame holds a 152dp wrapper, which gives every band the same height
            // regardless of screen width.
            frameLayout.setLayoutParams(frameLayoutParams);

            VerticalSeekBarWrapper verticalSeekBarWrapper = new VerticalSeekBarWrapper(BassProcessing.this);
            LinearLayout.LayoutParams verticalSeekBarWrapperParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(SharedInformation.EQUALIZER_BANDS_SEEK_BAR_HEIGHT_IN_DP));
            verticalSeekBarWrapper.setLayoutParams(verticalSeekBarWrapperParams);

            VerticalSeekBar verticalSeekBar = new VerticalSeekBar(BassProcessing.this);
            // The zero-size params leave the bar's size to the VerticalSeekBarWrapper it is added
            // to, and the rotation angle sets its vertical orientation.
            LinearLayout.LayoutParams verticalSeekBarParams = new LinearLayout.LayoutParams(0, 0);
            verticalSeekBar.setLayoutParams(verticalSeekBarParams);
            verticalSeekBar.setRotationAngle(270);
            verticalSeekBar.setId(i + SharedInformation.EQUALIZER_VERTICAL_SEEK_BARS_START_ID);   //band index is recovered from the id

            // Positions 0..30 map to -15..15 dB in steps of 1. For example, position 18 stores 3.
            verticalSeekBar.setMax(30);
            verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int actualValue = progress - 15;    //set to negative also
                    int bandNumber = seekBar.getId() - SharedInformation.EQUALIZER_VERTICAL_SEEK_BARS_START_ID;       //band index

                    sharedInformation.setEqualizerBandValue(bandNumber, actualValue);
                    updateEqualizerBandValue(bandNumber, actualValue);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            CommonUtils.setSeekBarStyle(BassProcessing.this, verticalSeekBar);
            // Bars are added in band order, so the list index, the band index and id - 2000 are
            // all the same number.
            equalizerBandSeekBarsList.add(verticalSeekBar);

            verticalSeekBarWrapper.addView(verticalSeekBar);

            frameLayout.addView(verticalSeekBarWrapper);

            bassSettingsEqualizerBandsLinearLayout.addView(frameLayout);
        }
    }

    private void addTextViewsToBassSettingsEqualizerHzLinearLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        equalizerHzTextViewsList = new ArrayList<>();

        for (int i = 0; i < SharedInformation.EQUALIZER_BAND_FREQUENCIES.length; i++) {
            TextView textView = new TextView(BassProcessing.this);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedInformation.TEXT_SIZE_SMALL_IN_SP);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.textColor));
            textView.setSingleLine(true);
            textView.setLayoutParams(params);
            textView.setText(CommonUtils.getHzValueString(BassProcessing.this, SharedInformation.EQUALIZER_BAND_FREQUENCIES[i]));

            textView.setId(i + SharedInformation.EQUALIZER_HZ_TEXT_VIEWS_START_ID);

            bassSettingsEqualizerHzLinearLayout.addView(textView);
            equalizerHzTextViewsList.add(textView);
        }
    }

    /**
     * For non-subscribers every VIP parameter is forced back to its default on each resume and at
     * creation, so values set during a past subscription stop applying once it ends.
     */
    private void checkSubscriptionAndSetVipParametersValues() {
        if (!SubsSettings.getIsSubsActive(this)) {
            //set all parameters default
            sharedInformation.setVipAudioParametersToDefaultValues();
        }
    }

    /**
     * Besides changing the look of the VIP panel, this enables or disables every VIP control from
     * the subscription flag. setProcessingClickable later toggles those controls only for
     * subscribers, so for free users they stay disabled throughout.
     */
    private void setIsVipParametersActive() {
        ConstraintLayout.LayoutParams newLayoutParams = (ConstraintLayout.LayoutParams)
                vipFunctionsConstraintLayout.getLayoutParams();
        boolean isSubscribed = SubsSettings.getIsSubsActive(this);

        if (isSubscribed) {
            vipFunctionsConstraintLayout.setOnClickListener(null);
            vipFunctionsConstraintLayout.setBackgroundResource(0);      //remove background
            newLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.bass_processing_space_between_functions);
            bassSettingsDelimiter5.setBackgroundColor(getResources().getColor(R.color.delimiterColor));
            bassProcessingVipHeaderTextView.setVisibility(View.GONE);

        } else {    //free version
            // For free users the whole panel becomes a click target, and onClick maps its id to
            // goToSubscriptionActivity. Subscribers get a null listener.
            vipFunctionsConstraintLayout.setOnClickListener(this);      //go to buy vip
            vipFunctionsConstraintLayout.setBackgroundResource(R.drawable.vip_functions_background);
            newLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.vip_functions_panel_margin_top);
            bassSettingsDelimiter5.setBackgroundColor(Color.TRANSPARENT);
            bassProcessingVipHeaderTextView.setVisibility(View.VISIBLE);
        }

        // The margin edits above act on the object returned by getLayoutParams; assigning it back
        // makes the view request a new layout with the new margin.
        vipFunctionsConstraintLayout.setLayoutParams(newLayoutParams);

        bassSettingsEqualizerSwitch.setEnabled(isSubscribed);
        updateEqualizerSeekBarsIsEnabled(isSubscribed);
        bassSettingsEchoSwitch.setEnabled(isSubscribed);
        bassSettingsEchoDelaySeekBar.setEnabled(isSubscribed);
        bassSettingsEchoVolumeSeekBar.setEnabled(isSubscribed);
        bassSettingsMoveAudioSwitch.setEnabled(isSubscribed);
        bassSettingsMoveAudioPeriodSeekBar.setEnabled(isSubscribed);
        bassSettingsContrastSeekBar.setEnabled(isSubscribed);
    }

    /**
     * Shows the banner ad unless the subscription is active.
     */
    private void updateBannerAd() {
        if (SubsSettings.getIsSubsActive(this)) {
            bassProcessingActivityBannerAdView.setEnabled(false);
            bassProcessingActivityBannerAdView.setVisibility(View.GONE);

        } else {
            bassProcessingActivityBannerAdView.setVisibility(View.VISIBLE);
            bassProcessingActivityBannerAdView.setEnabled(true);

            // A new ad request is made on every resume for non-subscribers.
            AdRequest adRequest = new AdRequest.Builder().build();
            bassProcessingActivityBannerAdView.loadAd(adRequest);
        }
    }

    /**
     * Each block sets the value text first, then moves the slider using the inverse of that
     * slider's listener formula. A changed position fires the listener, which writes the same
     * value back and redraws the text. Math.round absorbs float error, for example tempo 1.2 gives
     * (1.2 - 0.5) / 0.1 ≈ 7.
     */
    private void setUpCurrentAudioSettingsValues() {
        //bass strength

        updateBassStrengthValue(sharedInformation.getBassLevel());
        bassSettingsBassStrengthSeekBar.setProgress(sharedInformation.getBassLevel() + 20);

        //subwoofer bass
        bassSettingsSubwooferBassSwitch.setChecked(sharedInformation.getIsSubwooferBassOn());
        updateSubwooferBassControllersVisibility(sharedInformation.getIsSubwooferBassOn());

        updateSubwooferBassOriginalValue(sharedInformation.getSubwooferBassOriginal());
        bassSettingsSubwooferBassOriginalSeekBar.setProgress(Math.round((sharedInformation.getSubwooferBassOriginal() - SharedInformation.SUBWOOFER_BASS_ORIGINAL_MIN_VALUE) / SharedInformation.SUBWOOFER_BASS_ORIGINAL_INTERVAL_VALUE));

        updateSubwooferBassOverlaidValue(sharedInformation.getSubwooferBassOverlaid());
        bassSettingsSubwooferBassOverlaidSeekBar.setProgress(Math.round((sharedInformation.getSubwooferBassOverlaid() - SharedInformation.SUBWOOFER_BASS_OVERLAID_MIN_VALUE) / SharedInformation.SUBWOOFER_BASS_OVERLAID_INTERVAL_VALUE));

        //volume boost

        updateVolumeBoostValue(sharedInformation.getVolumeBoost());
        bassSettingsVolumeBoostSeekBar.setProgress(Math.round((sharedInformation.getVolumeBoost() - SharedInformation.VOLUME_BOOST_MIN_VALUE) / SharedInformation.VOLUME_BOOST_INTERVAL_VALUE));

        //tempo

        updateTempoValue(sharedInformation.getTempo());
        bassSettingsTempoSeekBar.setProgress(Math.round((sharedInformation.getTempo() - SharedInformation.TEMPO_MIN_VALUE) / SharedInformation.TEMPO_INTERVAL_VALUE));

        //equalizer
        bassSettingsEqualizerSwitch.setChecked(sharedInformation.getIsEqualizerOn());
        updateEqualizerVisibility(sharedInformation.getIsEqualizerOn());
        setUpEqualizerBandValues();

        //echo
        bassSettingsEchoSwitch.setChecked(sharedInformation.getIsEchoOn());
        updateEchoVisibility(sharedInformation.getIsEchoOn());

        updateEchoDelayValue(sharedInformation.getEchoDelay());
        // Integer division inverts the listener's progress * 100 + 100. For example, delay 2500
        // gives position 24.
        bassSettingsEchoDelaySeekBar.setProgress((sharedInformation.getEchoDelay() - SharedInformation.ECHO_DELAY_MIN_VALUE) / SharedInformation.ECHO_DELAY_INTERVAL_VALUE);
        updateEchoVolumeValue(sharedInformation.getEchoVolume());
        bassSettingsEchoVolumeSeekBar.setProgress(Math.round((sharedInformation.getEchoVolume() - SharedInformation.ECHO_VOLUME_MIN_VALUE) / SharedInformation.ECHO_VOLUME_INTERVAL_VALUE));

        //move audio
        bassSettingsMoveAudioSwitch.setChecked(sharedInformation.getIsMoveAudioOn());
        updateMoveAudioVisibility(sharedInformation.getIsMoveAudioOn());
        updateMoveAudioPeriodValue(sharedInformation.getMoveAudioPeriod());
        bassSettingsMoveAudioPeriodSeekBar.setProgress(sharedInformation.getMoveAudioPeriod() - SharedInformation.MOVE_AUDIO_PERIOD_MIN_VALUE);

        //contrast
        updateContrastValue(sharedInformation.getContrast());
        // Contrast 70 gives position 7.
        bassSettingsContrastSeekBar.setProgress(sharedInformation.getContrast() / SharedInformation.CONTRAST_INTERVAL_VALUE);


        audioQualityPicker.setValue(sharedInformation.getAudioQualityItemNumber() + 1);

        bassSettingsOriginalQualityCheckBox.setChecked(sharedInformation.getIsOriginalAudioQuality());
        // Visibility is set directly as well, because setChecked on an unchanged box does not fire
        // its listener.
        doShowAudioQualityPicker(sharedInformation.getIsOriginalAudioQuality());
    }

    private void setUpEqualizerBandValues() {

        // Returns early when the band rows have not been built. Otherwise it indexes both lists
        // once per band frequency, so each must hold one entry per band.
        if (equalizerBandSeekBarsList == null || equalizerDbTextViewsList == null
                || equalizerBandSeekBarsList.size() < 1 || equalizerDbTextViewsList.size() < 1) return;

        int equalizerActualBandValue;
        for (int i = 0; i < SharedInformation.EQUALIZER_BAND_FREQUENCIES.length; i++) {
            equalizerActualBandValue = sharedInformation.getEqualizerBandValue(i);
            // Converts -15..15 dB back to 0..30, for example -4 dB gives position 11. The dB label
            // is also written directly, because setProgress does not fire the listener when the
            // position is unchanged.
            equalizerBandSeekBarsList.get(i).setProgress(equalizerActualBandValue + 15);   //+15 to display correctly
            equalizerDbTextViewsList.get(i).setText(equalizerActualBandValue + getString(R.string.db));
        }

    }

    private void updateBassStrengthValue(int strengthValue) {
        // Scaled so the slider range -20..20 reads -100%..100%. For example, level 7 gives 7 / 20
        // * 100 = 35%. The float cast keeps 7 / 20 from becoming 0.
        int percentageValue = Math.round((float) strengthValue / 20 * 100);

        bassSettingsBassStrengthValueTextView.setText(percentageValue + "%");
    }

    private void updateSubwooferBassControllersVisibility(boolean isOn) {
        if (isOn) {
            bassSettingsSubwooferBassControllersLinearLayout.setVisibility(View.VISIBLE);

        } else {
            bassSettingsSubwooferBassControllersLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * For example, 0.7 is displayed as 70%.
     */
    private void updateSubwooferBassOriginalValue(float value) {
        String stringValue = Math.round(value * 100) + "%";   //convert to percent string
        bassSettingsSubwooferBassOriginalValueTextView.setText(stringValue);
    }

    private void updateSubwooferBassOverlaidValue(float value) {
        String stringValue = Math.round(value * 100) + "%";   //convert to percent string
        bassSettingsSubwooferBassOverlaidValueTextView.setText(stringValue);
    }

    private void updateVolumeBoostValue(float value) {
        // Shows the change relative to 1.0: 0.1 gives -90%, 1.0 gives 0%, and 2.0 gives 100%.
        int percentageValue = Math.round((value - 1) * 100);

        bassSettingsVolumeBoostValueTextView.setText(percentageValue + "%");
    }

    /**
     * String.format uses the default locale, which is why a decimal comma can appear at all.
     */
    private void updateTempoValue(float value) {
        String stringValue = String.format("%.1f", value).replace(",", ".");      //to format .1 instead of ,1

        bassSettingsTempoValueTextView.setText(stringValue);
    }

    private void updateEqualizerVisibility(boolean isOn) {
        if (isOn) {
            bassSettingsEqualizerLinearLayout.setVisibility(View.VISIBLE);

        } else {
            bassSettingsEqualizerLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The index is the seek bar id minus 2000, so it matches positions in
     * equalizerDbTextViewsList.
     */
    private void updateEqualizerBandValue(int bandNumber, int valueDb) {
        equalizerDbTextViewsList.get(bandNumber).setText(valueDb + getString(R.string.db));
    }

    private void updateEchoVisibility(boolean isOn) {
        if (isOn) {
            bassSettingsEchoControllersLinearLayout.setVisibility(View.VISIBLE);

        } else {
            bassSettingsEchoControllersLinearLayout.setVisibility(View.GONE);
        }
    }

    private void updateEchoDelayValue(int value) {
        // Divides by 1000 and keeps one decimal: 100 shows as 0.1 and 3000 as 3.0.
        String stringValue = String.format("%.1f", (float) value / 1000).replace(",", ".");      //to format .1 instead of ,1

        bassSettingsEchoDelayValueTextView.setText(stringValue);
    }

    private void updateEchoVolumeValue(float value) {
        String stringValue = Math.round(value * 100) + "%";   //convert to percent string
        bassSettingsEchoVolumeValueTextView.setText(stringValue);
    }

    private void updateMoveAudioVisibility(boolean isOn) {
        if (isOn) {
            bassSettingsMoveAudioControllersLinearLayout.setVisibility(View.VISIBLE);

        } else {
            bassSettingsMoveAudioControllersLinearLayout.setVisibility(View.GONE);
        }
    }

    private void updateMoveAudioPeriodValue(int value) {
        bassSettingsMoveAudioPeriodValueTextView.setText("" + value);
    }

    private void updateContrastValue(int value) {
        bassSettingsContrastValueTextView.setText(value + "%");
    }

    /**
     * The picker and its label are visible only when original quality is not selected.
     */
    private void doShowAudioQualityPicker(boolean isOriginalAudioQuality) {
        if (!isOriginalAudioQuality) {
            audioQualityPicker.setVisibility(View.VISIBLE);
            bassSettingsAudioQualityTextView.setVisibility(View.VISIBLE);
        } else {
            audioQualityPicker.setVisibility(View.GONE);
            bassSettingsAudioQualityTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the visible phase in priority order: a job in progress comes first, then a finished
     * temp result (preview), then an existing WAV version (parameters), then a WAV input used as
     * it is, and otherwise a fresh preparation. Files on disk are the state here, so deleting a
     * file is enough to move back a phase.
     */
    private void setUpActivePhaseForCurrentActivity() {
        // A service that is still alive but no longer in progress is stopped first, so later
        // isMyServiceRunning checks do not treat it as a live job.
        if (CommonUtils.isMyServiceRunning(this, FfmpegProcessingService.class) && !FfmpegProcessingService.isFfmpegProcessingInProgress) {
            CommonUtils.stopFfmpegProcessingService(this);
        }

        // current_processing_type is a static field on the service. Values other than 1, 2 and 3
        // leave the screen unchanged.
        if (FfmpegProcessingService.isFfmpegProcessingInProgress) {
            if (FfmpegProcessingService.current_processing_type == FfmpegProcessingService.PROCESSING_TYPE_PREPARATION) {   //audio preparation
                setUpUIForAudioPreparation();

            } else if (FfmpegProcessingService.current_processing_type == FfmpegProcessingService.PROCESSING_TYPE_MAIN) {   //main processing
                setUpUIForMainProcessing();

            } else if (FfmpegProcessingService.current_processing_type == FfmpegProcessingService.PROCESSING_TYPE_SAVING) {   //audio preview
                setUpUIForAudioPreview();
            }

        } else {    //no processing is running

            if (doTempTransformedFileExist()) {

                setUpUIForAudioPreview();

            } else if (doWavVersionOfTheFileExist()) {  //file already converted to wav

                setUpUIForChangingAudioParameters();
            } else {
                // A WAV input needs no conversion. Its own path is recorded as the WAV version and
                // the method returns, leaving the layout already on screen in place. The next call
                // finds the file through doWavVersionOfTheFileExist.
                if (CommonUtils.getExt(sharedInformation.getInputFilePath()).toLowerCase().equals(SharedInformation.WAV_FILE_EXTENSION)) {
                    sharedInformation.setInputFileWavVersionPath(sharedInformation.getInputFilePath());
                    return;
                }

                // The UI switches before the service starts, so the percentage label is already
                // visible when the first progress broadcast arrives.
                setUpUIForAudioPreparation();
                checkIfInputFileExistsAndStartAudioFilePreparation();
            }
        }
    }

    private void setUpUIForAudioPreparation() {
        // The full input path is shown as the description.
        audioFilePreparationDescriptionTextView.setText(sharedInformation.getInputFilePath());
        audioFilePreparationConstraintLayout.setVisibility(View.VISIBLE);
        audioFilePreparationBottomOrangeConstraintLayout.setVisibility(View.VISIBLE);

        audioPreviewBottomGreenConstraintLayout.setVisibility(View.GONE);
        audioPreviewConstraintLayout.setVisibility(View.GONE);
        bassSettingsBottomGreenConstraintLayout.setVisibility(View.GONE);

        bassSettingsConstraintLayoutWrapperForNestedScrollView.setVisibility(View.GONE);
    }

    private void checkIfInputFileExistsAndStartAudioFilePreparation() {
        if (CommonUtils.doFileWithThisPathExist(sharedInformation.getInputFilePath())) {

            CommonUtils.startFfmpegProcessingService(this, FfmpegProcessingService.PROCESSING_TYPE_PREPARATION);   //audio preparation

        } else { //file does not exist
            String stringMessage = getString(R.string.audio_file_not_found);

            // After the warning the user goes back to MainActivity, since there is nothing to
            // convert.
            Toasty.warning(BassProcessing.this, stringMessage, Toast.LENGTH_SHORT).show();

            returnToMainActivity();
        }
    }

    /**
     * Restores the same layout that setUpOnCreateViews ends with, then unlocks the controls and
     * reloads their values from the store.
     */
    private void setUpUIForChangingAudioParameters() {
        audioFilePreparationBottomOrangeConstraintLayout.setVisibility(View.GONE);
        audioFilePreparationConstraintLayout.setVisibility(View.GONE);

        audioPreviewBottomGreenConstraintLayout.setVisibility(View.GONE);
        audioPreviewConstraintLayout.setVisibility(View.GONE);
        bassSettingsConstraintLayoutWrapperForNestedScrollView.setVisibility(View.VISIBLE);
        bassSettingsBottomGreenConstraintLayout.setVisibility(View.VISIBLE);
        bassSettingsBottomOrangeConstraintLayout.setVisibility(View.GONE);
        bassSettingsProgressBar.setVisibility(View.INVISIBLE);
        bassSettingsCloseImageView.setVisibility(View.GONE);
        CommonUtils.setViewMarginEnd(bassSettingsAudioTitleTextView, margin16DP);
        bassSettingsEditImageView.setVisibility(View.VISIBLE);

        setProcessingClickable(true, false);
        setUpCurrentAudioSettingsValues();
    }

    /**
     * Matches the layout of startMainProcessing without starting the service. It is used when the
     * screen comes back to a job that is already running.
     */
    private void setUpUIForMainProcessing() {
        bassSettingsBottomGreenConstraintLayout.setVisibility(View.GONE);
        bassSettingsBottomOrangeConstraintLayout.setVisibility(View.VISIBLE);
        bassSettingsEditImageView.setVisibility(View.INVISIBLE);
        bassSettingsProgressBar.setVisibility(View.VISIBLE);
        bassSettingsCloseImageView.setVisibility(View.VISIBLE);
        CommonUtils.setViewMarginEnd(bassSettingsAudioTitleTextView, margin4DP);

        setProcessingClickable(false, false);
    }

    /**
     * Controls are refreshed from the store and the duration is re-read before the time labels are
     * drawn, so the right label shows the full length of the temp file.
     */
    private void setUpUIForAudioPreview() {
        setUpCurrentAudioSettingsValues();
        setUpModifiedTempFileMediaDuration();
        setLeftAndRightTimeTexts(0, (int) modifiedTempFileMediaDurationMillis);
        audioPreviewConstraintLayout.setVisibility(View.VISIBLE);
        audioPreviewBottomGreenConstraintLayout.setVisibility(View.VISIBLE);
        bassSettingsBottomGreenConstraintLayout.setVisibility(View.GONE);
        bassSettingsConstraintLayoutWrapperForNestedScrollView.setVisibility(View.GONE);
    }

    private void hideAudioPreparationConstraintLayout() {
        // Posted to the UI thread so it can be called from whatever thread delivers the broadcast.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioFilePreparationBottomOrangeConstraintLayout.setVisibility(View.GONE);
                audioFilePreparationConstraintLayout.setVisibility(View.GONE);
                bassSettingsConstraintLayoutWrapperForNestedScrollView.setVisibility(View.VISIBLE);
                bassSettingsBottomGreenConstraintLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Works as a play/stop toggle. If audio is playing it is stopped, and wasAudioPlaying blocks a
     * restart. Otherwise a player is built if needed, loaded from the temp path and started, and a
     * polling thread copies its position into the bar.
     */
    public void playCurrentAudio() {
        // There is nothing to play unless the processed temp file exists.
        if (!doTempTransformedFileExist()) {
            return;
        }

        try {
            if (playAudioMediaPlayer != null && playAudioMediaPlayer.isPlaying()) {     //just for security
                clearMediaPlayer();     //stop music
                wasAudioPlaying = true;
            }

            if (!wasAudioPlaying) {
                // Only a newly built player gets the completion listener, which releases it and
                // resets the bar when playback ends.
                if (playAudioMediaPlayer == null) {
                    playAudioMediaPlayer = new MediaPlayer();
                    playAudioMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            clearMediaPlayer();
                        }
                    });
                }

                audioPreviewPlayPauseImageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_stop_button));
                try {
                    playAudioMediaPlayer.setDataSource(BassProcessing.this, Uri.parse(sharedInformation.getTransformedFileTempPath()));
                } catch (Exception e) {
                }
                try {
                    playAudioMediaPlayer.prepare();
                } catch (Exception e) {
                }

                playAudioMediaPlayer.setLooping(false);
                // The bar's max is the duration in milliseconds, so bar progress and seekTo
                // positions use the same unit.
                playAudioSeekBar.setMax(playAudioMediaPlayer.getDuration());

                playAudioMediaPlayer.start();

                // Lets the polling thread drive the bar until the user grabs it.
                isPlayingPositionChangeable = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the position every 100 ms until the player is gone, stopped or at
                        // its end. An exception while sleeping or reading the position ends the
                        // thread.
                        int currentPosition, audioFileDuration;
                        try {
                            currentPosition = playAudioMediaPlayer.getCurrentPosition();
                            audioFileDuration = playAudioMediaPlayer.getDuration();
                        } catch (Exception e) {
                            return;
                        }
                        while (playAudioMediaPlayer != null && isMediaPlayerInitializedAndPlaying(playAudioMediaPlayer) && currentPosition < audioFileDuration) {
                            try {
                                Thread.sleep(100);      //one tenth of a second
                                currentPosition = playAudioMediaPlayer.getCurrentPosition();
                            } catch (Exception e) {
                                return;
                            }

                            // Skips updates while the user drags, so the thread does not move the
                            // thumb under the finger.
                            if (isPlayingPositionChangeable) {
                                playAudioSeekBar.setProgress(currentPosition);
                            }
                        }

                        // Whenever the loop ends, the bar goes back to 0 and position tracking is
                        // switched off.
                        playAudioSeekBar.setProgress(0);
                        isPlayingPositionChangeable = false;
                    }
                }).start();

            }

            // Reset so the next click starts playback again.
            wasAudioPlaying = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isPlaying throws IllegalStateException on a player in an invalid state, and that case is
     * reported as not playing.
     */
    private boolean isMediaPlayerInitializedAndPlaying(MediaPlayer mediaPlayer) {
        boolean isPlaying = true;
        try {
            isPlaying = mediaPlayer.isPlaying();
        } catch (IllegalStateException mediaIsNotInitializedException) {
            isPlaying = false;
        }

        return isPlaying;
    }

    /**
     * True only for a non-empty stored path whose file exists; a null or empty path counts as no
     * file.
     */
    private boolean doWavVersionOfTheFileExist() {
        return sharedInformation.getInputFileWavVersionPath() != null
                && !sharedInformation.getInputFileWavVersionPath().isEmpty()
                && new File(sharedInformation.getInputFileWavVersionPath()).exists();
    }

    /**
     * Same rule as the WAV check. A true result here is what sends
     * setUpActivePhaseForCurrentActivity into the preview phase.
     */
    private boolean doTempTransformedFileExist() {
        return sharedInformation.getTransformedFileTempPath() != null
                && !sharedInformation.getTransformedFileTempPath().isEmpty()
                && new File(sharedInformation.getTransformedFileTempPath()).exists();
    }

    /**
     * Removing the temp result is what moves setUpActivePhaseForCurrentActivity out of the preview
     * phase.
     */
    private void deleteTempTransformedFileIfExist() {
        File tempTransformedFileTemp = new File(sharedInformation.getTransformedFileTempPath());
        if (tempTransformedFileTemp.exists()) {
            tempTransformedFileTemp.delete();
        }
    }

    /**
     * Locks the settings and swaps the green button for the orange percentage bar before starting
     * type 2, then handles the interstitial ad.
     */
    private void startMainProcessing() {
        bassSettingsBottomGreenConstraintLayout.setVisibility(View.GONE);
        bassSettingsBottomOrangeConstraintLayout.setVisibility(View.VISIBLE);
        bassSettingsEditImageView.setVisibility(View.INVISIBLE);
        bassSettingsProgressBar.setVisibility(View.VISIBLE);
        bassSettingsCloseImageView.setVisibility(View.VISIBLE);
        CommonUtils.setViewMarginEnd(bassSettingsAudioTitleTextView, margin4DP);

        setProcessingClickable(false, false);
        CommonUtils.startFfmpegProcessingService(this, FfmpegProcessingService.PROCESSING_TYPE_MAIN);   //main processing

        // The show check runs before the counter is incremented. The load that follows prepares an
        // ad for a later run once the incremented counter says one is due.
        showInterstitialIfNeeded();
        addIntervalAndLoadInterstitialIfNeeded();
    }

    /**
     * Runs on the UI thread. When both flags are set, the temp file's duration is re-read before
     * the preview panel and time labels are shown. When showPreview is false, the settings panel
     * is brought back.
     */
    private void setProcessingClickable(boolean setClickable, boolean showPreview) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (setClickable && showPreview) {
                    setUpModifiedTempFileMediaDuration();
                }

                bassSettingsBottomGreenConstraintLayout.setClickable(setClickable);
                bassSettingsOriginalQualityCheckBox.setEnabled(setClickable);
                bassSettingsBassStrengthSeekBar.setEnabled(setClickable);
                bassSettingsSubwooferBassSwitch.setEnabled(setClickable);
                bassSettingsSubwooferBassOriginalSeekBar.setEnabled(setClickable);
                bassSettingsSubwooferBassOverlaidSeekBar.setEnabled(setClickable);
                bassSettingsVolumeBoostSeekBar.setEnabled(setClickable);
                bassSettingsTempoSeekBar.setEnabled(setClickable);
                bassProcessingVipHeaderTextView.setClickable(setClickable);
                vipFunctionsConstraintLayout.setClickable(setClickable);

                // VIP controls are toggled only for subscribers. For everyone else they stay
                // disabled, as setIsVipParametersActive left them.
                if (SubsSettings.getIsSubsActive(BassProcessing.this)) {    //if VIP
                    bassSettingsEqualizerSwitch.setEnabled(setClickable);
                    updateEqualizerSeekBarsIsEnabled(setClickable);
                    bassSettingsEchoSwitch.setEnabled(setClickable);
                    bassSettingsEchoDelaySeekBar.setEnabled(setClickable);
                    bassSettingsEchoVolumeSeekBar.setEnabled(setClickable);
                    bassSettingsMoveAudioSwitch.setEnabled(setClickable);
                    bassSettingsMoveAudioPeriodSeekBar.setEnabled(setClickable);
                    bassSettingsContrastSeekBar.setEnabled(setClickable);
                }

                audioQualityPicker.setEnabled(setClickable);

                if (!showPreview) {
                    audioPreviewBottomGreenConstraintLayout.setVisibility(View.GONE);
                    audioPreviewConstraintLayout.setVisibility(View.GONE);
                    bassSettingsConstraintLayoutWrapperForNestedScrollView.setVisibility(View.VISIBLE);
                    bassSettingsBottomGreenConstraintLayout.setVisibility(View.VISIBLE);

                } else {     //audio preview should be shown

                    setLeftAndRightTimeTexts(0, (int) modifiedTempFileMediaDurationMillis);

                    bassSettingsBottomGreenConstraintLayout.setVisibility(View.GONE);
                    bassSettingsConstraintLayoutWrapperForNestedScrollView.setVisibility(View.GONE);
                    audioPreviewConstraintLayout.setVisibility(View.VISIBLE);
                    audioPreviewBottomGreenConstraintLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showInterstitialIfNeeded() {
        if (SubsSettings.getIsSubsActive(this)) return;     //is VIP

        // The ad is shown only when the counter says it is due and the ad has finished loading;
        // otherwise this run passes without one.
        if (sharedInformation.doShowInterstitial()) {
            if (bassProcessingInterstitialAd.isLoaded()) {
                bassProcessingInterstitialAd.show();
            } else {
                Log.d("MyLogs", "The interstitial wasn't loaded yet.");
            }

        }
    }

    private void addIntervalAndLoadInterstitialIfNeeded() {
        boolean isVip = SubsSettings.getIsSubsActive(this);
        if (isVip) return;      //the current subscription is vip

        // Counts one processing run for non-subscribers before deciding whether to load an ad.
        sharedInformation.addInterstitialInterval();
        if (sharedInformation.doShowInterstitial()) {
            bassProcessingInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Uses equalizerBandSeekBarsList by index, so it must already hold one bar per band frequency.
     */
    private void updateEqualizerSeekBarsIsEnabled(boolean isEnabled) {
        for (int i = 0; i < SharedInformation.EQUALIZER_BAND_FREQUENCIES.length; i++) {
            equalizerBandSeekBarsList.get(i).setEnabled(isEnabled);
        }
    }

    /**
     * If the file is missing, the previous duration stays.
     */
    private void setUpModifiedTempFileMediaDuration() {
        String tempTransformedFilePath = sharedInformation.getTransformedFileTempPath();
        if ((CommonUtils.doFileWithThisPathExist(tempTransformedFilePath))) {
            modifiedTempFileMediaDurationMillis = CommonUtils.getDuration(new File(tempTransformedFilePath));
        }
    }

    /**
     * Posts the update so it can be called from a receiver or from background code.
     */
    private void textViewSetText(TextView textView, String text) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }

    private void processingSucceedHidePercentage() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bassSettingsBottomGreenConstraintLayout.setVisibility(View.VISIBLE);
                bassSettingsBottomOrangeConstraintLayout.setVisibility(View.GONE);
                bassSettingsProgressBar.setVisibility(View.INVISIBLE);
                bassSettingsEditImageView.setVisibility(View.VISIBLE);
                bassSettingsCloseImageView.setVisibility(View.GONE);
                CommonUtils.setViewMarginEnd(bassSettingsAudioTitleTextView, margin16DP);
            }
        });
    }

    /**
     * Always sets the field to null and resets the bar, the labels and the icon, even when the
     * player was already null. The setProgress(0) call also fires the bar listener with progress
     * 0.
     */
    private void clearMediaPlayer() {
        if (playAudioMediaPlayer != null) {
            if (playAudioMediaPlayer.isPlaying()) {
                playAudioMediaPlayer.stop();
            }
            playAudioMediaPlayer.release();     //release() method to release media player resources for other programs to use.
        }
        // Setting null is what makes playCurrentAudio build a new player next time and what ends
        // the polling loop's condition.
        playAudioMediaPlayer = null;

        playAudioSeekBar.setProgress(0);
        setLeftAndRightTimeTexts(0, (int) modifiedTempFileMediaDurationMillis);
        audioPreviewPlayPauseImageView.setImageDrawable(AppCompatResources.getDrawable(BassProcessing.this, R.drawable.ic_play_button));
    }

    /**
     * Deletes the WAV version only when a path is stored. Once it is gone, the next phase check
     * goes back to preparation.
     */
    private void deletePreparationFiles() {
        //prepared wav version
        if (sharedInformation.getInputFileWavVersionPath() != null && !sharedInformation.getInputFileWavVersionPath().isEmpty()) {
            File preparedFileTemp = new File(sharedInformation.getInputFileWavVersionPath());
            if (preparedFileTemp.exists()) {
                preparedFileTemp.delete();
            }
        }
    }

    /**
     * Deletes the temp result only when a path is stored, so a cancelled run cannot be shown as a
     * preview.
     */
    private void deleteMainProcessingFiles() {
        //transformed temp file
        if (sharedInformation.getTransformedFileTempPath() != null && !sharedInformation.getTransformedFileTempPath().isEmpty()) {
            File transformedFileTemp = new File(sharedInformation.getTransformedFileTempPath());
            if (transformedFileTemp.exists()) {
                transformedFileTemp.delete();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Only views that were registered with this listener arrive here.
        switch (v.getId()) {
            case R.id.audio_file_preparation_close_iv: cancelAudioPreparation();    break;

            case R.id.bass_settings_edit_iv: bassSettingsEditImageViewClicked();    break;
            case R.id.bass_settings_close_iv: bassSettingsCloseImageViewClicked();    break;

            case R.id.vip_functions_cl: goToSubscriptionActivity();  break;
            case R.id.bass_processing_vip_header_tv: goToSubscriptionActivity();  break;

            case R.id.bass_settings_bottom_green_cl: startBassProcessingClicked();   break;

            case R.id.audio_preview_play_pause_iv: playCurrentAudio();   break;
            case R.id.audio_preview_close_iv: closeAudioPreview();   break;
            case R.id.audio_preview_bottom_green_cl: saveOutputFile();   break;
        }
    }

    /**
     * Cancelling from the preparation panel also leaves the screen, because no WAV version exists
     * to edit yet.
     */
    private void cancelAudioPreparation() {
        cancelFfmpegProcessingServiceIfAlive();

        returnToMainActivity();
    }

    /**
     * With a job running, cancels it and refreshes the phase before leaving for MainActivity to
     * pick another file. Without a job, it just leaves.
     */
    private void bassSettingsEditImageViewClicked() {
        if (CommonUtils.isMyServiceRunning(this, FfmpegProcessingService.class)) { //probably phase of audio preparation or audio main processing
            cancelFfmpegProcessingServiceIfAlive();
            setUpActivePhaseForCurrentActivity();

            returnToMainActivity();

        } else {    //to select another audio file
            returnToMainActivity();
        }
    }

    /**
     * Cancels the running job and returns to whichever phase the remaining files point to. Does
     * nothing when no service is running.
     */
    private void bassSettingsCloseImageViewClicked() {
        if (CommonUtils.isMyServiceRunning(this, FfmpegProcessingService.class)) { //probably phase of audio preparation or audio main processing
            cancelFfmpegProcessingServiceIfAlive();

            setUpActivePhaseForCurrentActivity();
        }
    }

    private void goToSubscriptionActivity() {
        startActivity(new Intent(this, SubscriptionActivity.class));
    }

    /**
     * CLEAR_TOP brings an existing MainActivity to the front and finishes the activities above it
     * in the task, this one included. This method does not call finish itself.
     */
    private void returnToMainActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Stops any preview, then requires both stored paths and an existing input file before
     * starting. Any failure sends the user back to choose a file.
     */
    private void startBassProcessingClicked() {
        if (playAudioMediaPlayer != null && playAudioMediaPlayer.isPlaying()) {     //just for security
            clearMediaPlayer();     //stop music
        }

        if (sharedInformation.getInputFilePath() == null || sharedInformation.getInputFilePath().isEmpty()
                || sharedInformation.getTransformedFileTempPath() == null || sharedInformation.getTransformedFileTempPath().isEmpty()) { //paths are missing
            Toast.makeText(this, getString(R.string.try_to_choose_file), Toast.LENGTH_SHORT).show();
            returnToMainActivity();
            return;
        }

        File inputFile = new File(sharedInformation.getInputFilePath());
        if (!inputFile.exists()) { //input file was moved or deleted --> return to main activity to choose again
            Toast.makeText(this, getString(R.string.try_to_choose_file), Toast.LENGTH_SHORT).show();
            returnToMainActivity();
            return;
        }

        // The old temp result is deleted first, so if the run fails the phase check does not find
        // the previous result and open the preview.
        deleteTempTransformedFileIfExist();
        startMainProcessing();
    }

    /**
     * Discarding the temp result drops the phase check back to the parameters phase when the WAV
     * version exists.
     */
    private void closeAudioPreview() {
        if (playAudioMediaPlayer != null && playAudioMediaPlayer.isPlaying()) {     //just for security
            clearMediaPlayer();     //stop music
        }

        deleteTempTransformedFileIfExist();
        setUpActivePhaseForCurrentActivity();
    }


    /**
     * Formats the elapsed time on the left and the remaining time on the right as
     * minutes:seconds:tenths. For example, 75430 of 200000 ms gives 124570 remaining, so the left
     * shows 01:15:4 and the right shows 02:04:5.
     */
    private void setLeftAndRightTimeTexts(int progressForTime, int audioDurationMillis) {
        int progressRemaining = audioDurationMillis - progressForTime;

        int millis;

        //progress
        millis = progressForTime % 1000;
        // Only tenths of a second are shown, so 430 ms becomes 4.
        String millisStringToFormat = (millis / 100) + "";
        String secondsStringToFormat = String.format("%02d", (progressForTime % 60000 / 1000));
        String minutesStringToFormat = String.format("%02d", (progressForTime % 3600000 / 60000));
        String hoursStringToFormat = (progressForTime / 3600000) + "";

        //remaining
        millis = progressRemaining % 1000;
        String remainingMillisStringToFormat = (millis / 100) + "";
        String remainingSecondsStringToFormat = String.format("%02d", (progressRemaining % 60000 / 1000));
        String remainingMinutesStringToFormat = String.format("%02d", (progressRemaining % 3600000 / 60000));
        String remainingHoursStringToFormat = (progressRemaining / 3600000) + "";

        //common
        String leftTimeResult = minutesStringToFormat + ":" + secondsStringToFormat + ":" + millisStringToFormat;
        String rightTimeResult = remainingMinutesStringToFormat + ":" + remainingSecondsStringToFormat + ":" + remainingMillisStringToFormat;
        // Hours are added as a prefix only from 3,600,000 ms up. Below that the label starts with
        // the minutes.
        if (progressForTime / 3600000 > 0) {
            leftTimeResult = hoursStringToFormat + ":" + leftTimeResult;
        }
        if (progressRemaining / 3600000 > 0) {
            rightTimeResult = remainingHoursStringToFormat + ":" + rightTimeResult;
        }
        audioPreviewLeftTimeTextView.setText(leftTimeResult);
        audioPreviewRightTimeTextView.setText(rightTimeResult);
    }

    /**
     * Stops the preview and opens SuccessActivity. The temp file is not deleted here.
     */
    private void saveOutputFile() {
        if (playAudioMediaPlayer != null && playAudioMediaPlayer.isPlaying()) {     //just for security
            clearMediaPlayer();     //stop music
        }

        //last step
        startActivity(new Intent(BassProcessing.this, SuccessActivity.class));
    }


}
