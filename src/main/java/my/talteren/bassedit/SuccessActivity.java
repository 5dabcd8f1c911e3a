/*
 * Runs the last step of an edit: saving the processed audio to its output path, then showing the
 * finished file. Each onResume registers a local broadcast receiver for FfmpegProcessingService.
 * It then checks the service state, the temporary transformed file and the output file, and either
 * restores the saving view, starts a new save or shows the finished view. A success message adds
 * the file to MediaStore, deletes the temporary file and clears the project data. An error message
 * sends the user back to BassProcessing. State lives in SharedInformation, so a screen created
 * again during a save can pick up where it left off.
 */
package my.talteren.bassedit;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import my.talteren.bassedit.ad.AdManager;
import my.talteren.bassedit.services.FfmpegProcessingService;
import my.talteren.bassedit.subs.SubsSettings;

public class SuccessActivity extends AppCompatActivity implements View.OnClickListener{

    TextView outputAudioInfoTitleTextView, outputAudioInfoPathTextView, outputAudioInfoSavingTextView;
    ImageView outputAudioInfoTopLeftImageView, outputAudioInfoCloseImageView, outputAudioInfoBottomGreenPlayImageView,
            outputAudioInfoBottomGreenNewImageView, outputAudioInfoBottomGreenShareImageView,
            outputAudioInfoBottomGreenExitImageView;
    ProgressBar outputAudioInfoProgressBar;
    ConstraintLayout outputAudioInfoBottomGreenConstraintLayout, outputAudioInfoBottomOrangeConstraintLayout;
    TextView audioFileSavingDescriptionTitleTextView, audioFileSavingDescriptionTextView, audioFileSavingPercentageTextView;
    /**
     * Copied from SharedInformation once in onCreate; the play and share buttons use this copy,
     * not a fresh read.
     */
    private String createdFilePath="";
    Thread ffmpegThread;
    /**
     * The output duration in milliseconds, written to the MediaStore DURATION column;
     * setUpActivePhaseForCurrentActivity replaces it with the stored or measured duration.
     */
    long audioCurrentTime = 1, outputFileAudioDurationMillis = 1;
    private SharedInformation sharedInformation = null;
    /**
     * A new receiver is built on every onResume and unregistered in onPause, so service messages
     * are handled only while this screen is in the foreground.
     */
    private BroadcastReceiver audioSavingServiceMessagesReceiver = null;
    AdView successActivityBannerAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is hidden and the status bar colored before the layout is inflated.
        CommonUtils.hideActionBar(getSupportActionBar());
        CommonUtils.setStatusBarColor(getWindow(), SharedInformation.GET_STATUS_BAR_COLOR(this));

        setContentView(R.layout.activity_success);

        sharedInformation = new SharedInformation(this);
        createdFilePath = sharedInformation.getOutputFileFullPath();

        setUpOnCreateViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Builds the helper again if it is null, because every later step in onResume reads it.
        if(sharedInformation == null){sharedInformation = new SharedInformation(this);}

        // Registered before the next call, which may start the saving service, so percent messages
        // sent right after that start already have a receiver.
        registerServiceMessagesReceiver();

        setUpActivePhaseForCurrentActivity();

        updateBannerAd();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Null only if onPause runs before any onResume has registered a receiver.
        if(audioSavingServiceMessagesReceiver!=null){
            LocalBroadcastManager.getInstance(this).
                    unregisterReceiver(audioSavingServiceMessagesReceiver);
        }
    }

    private void registerServiceMessagesReceiver(){
        audioSavingServiceMessagesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A message without the extra reads as 0 and shows "0%". Any value other than the
                // error and success numbers is a percent, so 42 is shown as "42%".
                int percent = intent.getIntExtra(FfmpegProcessingService.SERVICE_PERCENT_MESSAGE_KEY, 0);
                if(percent!=FfmpegProcessingService.ERROR_NUMBER_FOR_MESSAGE) {
                    if(percent!=FfmpegProcessingService.SUCCESS_NUMBER_FOR_MESSAGE){
                        String percentStr = percent+"%";
                        textViewSetText(audioFileSavingPercentageTextView, percentStr);
                    }else{
                        // On success the service is stopped first; then the finished-file view is
                        // built and the project data cleared.
                        CommonUtils.stopFfmpegProcessingService(SuccessActivity.this);
                        showInfoUIElementsAboutSavedFileAndDeleteProjectData();
                    }
                } else{
                    // On error the service is stopped and the user goes back to BassProcessing to
                    // try again.
                    CommonUtils.stopFfmpegProcessingService(SuccessActivity.this);
                    returnToBassProcessingActivity();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).
                registerReceiver(audioSavingServiceMessagesReceiver, new IntentFilter(FfmpegProcessingService.AUDIO_SAVING_INTENT_FILTER_KEY));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Acts only when the service is both running and saving. It stops the service, then deletes
     * the output file, which may be partly written. Other processing types are left running.
     */
    private void cancelFfmpegProcessingServiceIfAlive(){
        if(CommonUtils.isMyServiceRunning(this, FfmpegProcessingService.class)){
            if(FfmpegProcessingService.current_processing_type == FfmpegProcessingService.PROCESSING_TYPE_SAVING){
                CommonUtils.stopFfmpegProcessingService(this);
                deleteSavingFiles();
            }
        }
    }

    private void deleteSavingFiles(){
        // Returns early for a null or empty path or a missing file; the result of delete is not
        // checked.
        if(sharedInformation.getOutputFileFullPath()==null){return;}
        if(sharedInformation.getOutputFileFullPath().isEmpty()){return;}
        File outputFile = new File(sharedInformation.getOutputFileFullPath());
        if(!outputFile.exists()){return;}
        outputFile.delete();
    }

    @SuppressLint("SdCardPath")
    private void prepareExistingFinalAudio(String finalFilePath) {
        File finalFile = new File(finalFilePath);
        if (!finalFile.exists()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, finalFile.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, sharedInformation.getMediaInfoModifiedTitle());
        // Looked up by the chosen extension; an extension absent from the map gives the map's
        // default, audio/mpeg.
        String currentMediaType = SharedInformation.media_extensions_to_mime_types.get(
                sharedInformation.getAudioFileExtension());
        values.put(MediaStore.Audio.Media.MIME_TYPE, currentMediaType);
        Log.d("MyLogs", "Current mime type = "+currentMediaType);
        values.put(MediaStore.Audio.Media.ARTIST, sharedInformation.getMediaInfoArtist());
        values.put(MediaStore.Audio.Media.ALBUM, sharedInformation.getMediaInfoAlbum());
        values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis());
        // Holds the stored or measured duration only after setUpActivePhaseForCurrentActivity has
        // run; before that it is still the initial 1.
        values.put(MediaStore.Audio.Media.DURATION, outputFileAudioDurationMillis);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().insert(uri, values);
    }

    /**
     * Binds every view used later and makes this activity the click listener for the close button
     * and the four green-bar buttons. It must run in onCreate, before onResume shows or hides any
     * of these views.
     */
    private void setUpOnCreateViews(){

        successActivityBannerAdView = findViewById(R.id.success_activity_banner_ad_view);

        outputAudioInfoBottomGreenConstraintLayout = findViewById(R.id.output_audio_info_bottom_green_cl);
        outputAudioInfoBottomOrangeConstraintLayout = findViewById(R.id.output_audio_info_bottom_orange_cl);

        outputAudioInfoTopLeftImageView = findViewById(R.id.output_audio_info_top_left_iv);

        outputAudioInfoCloseImageView =  findViewById(R.id.output_audio_info_close_iv);
        outputAudioInfoCloseImageView.setOnClickListener(this);

        outputAudioInfoSavingTextView = findViewById(R.id.output_audio_info_saving_tv);
        audioFileSavingPercentageTextView = findViewById(R.id.audio_file_saving_percentage_tv);
        audioFileSavingDescriptionTitleTextView =  findViewById(R.id.audio_file_saving_description_title_tv);
        audioFileSavingDescriptionTextView =  findViewById(R.id.audio_file_saving_description_tv);

        outputAudioInfoTitleTextView = findViewById(R.id.output_audio_info_title_tv);
        outputAudioInfoPathTextView = findViewById(R.id.output_audio_info_path_tv);

        outputAudioInfoBottomGreenPlayImageView = findViewById(R.id.output_audio_info_bottom_green_play_iv);
        outputAudioInfoBottomGreenPlayImageView.setOnClickListener(this);
        outputAudioInfoBottomGreenNewImageView = findViewById(R.id.output_audio_info_bottom_green_new_iv);
        outputAudioInfoBottomGreenNewImageView.setOnClickListener(this);
        outputAudioInfoBottomGreenShareImageView = findViewById(R.id.output_audio_info_bottom_green_share_iv);
        outputAudioInfoBottomGreenShareImageView.setOnClickListener(this);
        outputAudioInfoBottomGreenExitImageView = findViewById(R.id.output_audio_info_bottom_green_exit_iv);
        outputAudioInfoBottomGreenExitImageView.setOnClickListener(this);

        outputAudioInfoProgressBar = findViewById(R.id.output_audio_info_pb);
    }

    private void setUpActivePhaseForCurrentActivity(){
        // With no output path there is nothing to save or show, so the screen keeps its layout
        // defaults.
        if(sharedInformation.getOutputFileFullPath().isEmpty()){return;}
        // The duration stored when the save started, for a screen made again while or after saving.
        outputFileAudioDurationMillis = sharedInformation.getOutputFileMediaDurationMillis();

        // A service that is running but has no FFmpeg work in progress is left over, so it is
        // stopped before the state is judged.
        if(CommonUtils.isMyServiceRunning(this, FfmpegProcessingService.class)){
            if(!FfmpegProcessingService.isFfmpegProcessingInProgress){
                CommonUtils.stopFfmpegProcessingService(this);
            }
        }

        // A save in progress only brings back the saving view; the receiver registered earlier
        // supplies its progress. Work in progress of any other type leaves the screen as it is.
        if(FfmpegProcessingService.isFfmpegProcessingInProgress){
            if(FfmpegProcessingService.current_processing_type == FfmpegProcessingService.PROCESSING_TYPE_SAVING) {
                showFileSavingUIElements();
            }
        }else{
            // Makes sure the output folder exists before a save can start.
            MainActivity.createEditedAudioFolder();

            File file = new File(sharedInformation.getTransformedFileTempPath());
            // The temporary transformed file is the input to the save; without it the edit cannot
            // be written.
            if(file.exists()){
                // Output missing: a new save starts. The duration is measured from the temporary
                // file and stored, so a screen made again during the save reuses it. The saving
                // view and the interstitial come before the service starts.
                if(!CommonUtils.doFileWithThisPathExist(sharedInformation.getOutputFileFullPath())) {
                    outputFileAudioDurationMillis = CommonUtils.getDuration(file);
                    sharedInformation.setOutputFileMediaDurationMillis(outputFileAudioDurationMillis);
                    showFileSavingUIElements();
                    showInterstitialAd();
                    CommonUtils.startFfmpegProcessingService(this, FfmpegProcessingService.PROCESSING_TYPE_SAVING);
                }else{
                    // The output already exists, so the save finished while this screen was not
                    // listening; only the finished view is shown.
                    showInfoUIElementsAboutSavedFileAndDeleteProjectData();
                }
            } else{
                // No temporary file: the user is told to try again and sent to a fresh
                // MainActivity.
                Toast.makeText(this, getString(R.string.please_try_one_more_time), Toast.LENGTH_SHORT).show();
                startMainActivity();
            }
        }//END ELSE IF SERVICE IS NOT IN PROGRESS

    }

    /**
     * Skipped for subscribers. The ad is shown only if it has already loaded; otherwise nothing is
     * shown and nothing waits for it. The manager is told once the ad is shown.
     */
    private void showInterstitialAd(){
        if(SubsSettings.getIsSubsActive(this)){return;}
        AdManager adManager = new AdManager(this);
        InterstitialAd ad = adManager.getAd();
        if(ad==null){return;}
        if (ad.isLoaded()) {
            Log.d("MyLogs", "Success Activity interstitial is loaded");
            ad.show();
            adManager.setInterstitialIsShown();
        } else {
            Log.d("MyLogs", "Success Activity interstitial is not loaded");
        }
    }

    /**
     * Subscribers get the banner hidden and disabled. Everyone else gets a new ad request on every
     * onResume.
     */
    private void updateBannerAd(){
        if(SubsSettings.getIsSubsActive(this)){
            successActivityBannerAdView.setEnabled(false);
            successActivityBannerAdView.setVisibility(View.GONE);
        } else{
            successActivityBannerAdView.setVisibility(View.VISIBLE);
            successActivityBannerAdView.setEnabled(true);
            AdRequest adRequest = new AdRequest.Builder().build();
            successActivityBannerAdView.loadAd(adRequest);
        }
    }

    /**
     * Swaps the green result bar for the orange saving bar and shows the progress bar. The
     * description line shows the output path, while the title and path views are hidden until the
     * save ends.
     */
    private void showFileSavingUIElements(){
        outputAudioInfoSavingTextView.setVisibility(View.VISIBLE);
        audioFileSavingPercentageTextView.setVisibility(View.VISIBLE);
        outputAudioInfoBottomGreenConstraintLayout.setVisibility(View.GONE);
        audioFileSavingDescriptionTitleTextView.setVisibility(View.VISIBLE);
        audioFileSavingDescriptionTextView.setVisibility(View.VISIBLE);
        audioFileSavingDescriptionTitleTextView.setText(getString(R.string.audio_file_saving));
        audioFileSavingDescriptionTextView.setText(sharedInformation.getOutputFileFullPath());
        outputAudioInfoBottomOrangeConstraintLayout.setVisibility(View.VISIBLE);
        outputAudioInfoTitleTextView.setVisibility(View.INVISIBLE);
        outputAudioInfoTopLeftImageView.setVisibility(View.INVISIBLE);
        outputAudioInfoProgressBar.setVisibility(View.VISIBLE);
        outputAudioInfoPathTextView.setVisibility(View.INVISIBLE);
    }

    private void saveFinalFileToTheStorage() {
        Config.enableStatisticsCallback(new StatisticsCallback() {
            public void apply(Statistics newStatistics) {
                audioCurrentTime = newStatistics.getTime();

                if (audioCurrentTime > 1 && outputFileAudioDurationMillis > 1 && audioCurrentTime < outputFileAudioDurationMillis) {
                    int currentPercentage = (int)(audioCurrentTime /(double)outputFileAudioDurationMillis*100);
                    if(currentPercentage>100) currentPercentage=100;
                    String audioCurrentPercentageStr = String.valueOf(currentPercentage)+"%";
                    textViewSetText(audioFileSavingPercentageTextView, audioCurrentPercentageStr);
                }
            }
        });
        ffmpegThread = new Thread(new Runnable() {
            public void run() {
                List<String> list = new LinkedList<>();

                list.add("-i");
                list.add(sharedInformation.getTransformedFileTempPath());

                list.add(sharedInformation.getOutputFileFullPath());

                String[] commands = list.toArray(new String[list.size()]);
                int returnCode = FFmpeg.execute(commands);
                // A cancel produces no action. Any other failure returns to MainActivity.
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    Log.i("mobile-ffmpeg", "Command execution completed successfully.");
                    showInfoUIElementsAboutSavedFileAndDeleteProjectData();
                } else if (returnCode == Config.RETURN_CODE_CANCEL) {

                } else {
                    Intent startIntent = new Intent(SuccessActivity.this, MainActivity.class);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startIntent);
                }
            }
        });
        ffmpegThread.start();
    }

    /**
     * Sets text through runOnUiThread, so code running off the main thread can update views.
     */
    private void textViewSetText(final TextView tv, final String str) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv.setText(str);
            }
        });
    }

    /**
     * All work runs on the UI thread because it changes views. The MediaStore insert, the
     * CommonUtils call and the title and path labels all read sharedInformation before
     * clearProjectInfo runs at the end.
     */
    private void showInfoUIElementsAboutSavedFileAndDeleteProjectData() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prepareExistingFinalAudio(sharedInformation.getOutputFileFullPath());
                CommonUtils.prepareExistingFinalAudio(SuccessActivity.this,
                        sharedInformation.getInputFilePath(), sharedInformation.getOutputFileFullPath());
                outputAudioInfoSavingTextView.setVisibility(View.INVISIBLE);
                audioFileSavingPercentageTextView.setVisibility(View.GONE);
                audioFileSavingDescriptionTextView.setVisibility(View.GONE);
                audioFileSavingDescriptionTitleTextView.setVisibility(View.GONE);
                outputAudioInfoBottomOrangeConstraintLayout.setVisibility(View.GONE);
                outputAudioInfoBottomGreenConstraintLayout.setVisibility(View.VISIBLE);
                outputAudioInfoTitleTextView.setVisibility(View.VISIBLE);
                outputAudioInfoProgressBar.setVisibility(View.INVISIBLE);
                // The close button is hidden once the file is saved, leaving the green-bar buttons
                // and back as the ways out.
                outputAudioInfoCloseImageView.setVisibility(View.INVISIBLE);
                outputAudioInfoTopLeftImageView.setVisibility(View.VISIBLE);
                outputAudioInfoTitleTextView.setText(sharedInformation.getMediaInfoModifiedTitle());
                outputAudioInfoTitleTextView.setSelected(true);
                outputAudioInfoPathTextView.setVisibility(View.VISIBLE);
                outputAudioInfoPathTextView.setText(getString(R.string.location)+
                        ": "+sharedInformation.getOutputFileFullPath());
                // The temporary file is deleted only after the output exists and is registered.
                deleteTempFile();
                sharedInformation.clearProjectInfo();
            }
        });
    }

    /**
     * Deletes without an existence check; delete just returns false for a missing file, and that
     * result is not used.
     */
    private void deleteTempFile(){
        Log.d("MyLogs", "Inside deleteTempFile()");
        File tempFile = new File(sharedInformation.getTransformedFileTempPath());
        tempFile.delete();
    }

    private void shareOutputAudioFile(){
        File audioFile = new File(createdFilePath);
        // The content URI uses the authority "<package name>.provider". Its MIME type comes from
        // the same extension map as the MediaStore row.
        Uri contentUri = FileProvider.getUriForFile(SuccessActivity.this, getApplicationContext()
                .getPackageName()+".provider", audioFile);
        String currentMediaType = SharedInformation.media_extensions_to_mime_types.get(sharedInformation.getAudioFileExtension());
        @SuppressLint("Recycle") ShareCompat.IntentBuilder build = ShareCompat.IntentBuilder.from(SuccessActivity.this);
        build.setStream(contentUri)
                .setType(currentMediaType)
                .setChooserTitle(getString(R.string.share_audio))
                .startChooser();
    }

    @Override
    public void onBackPressed() {
        // With a non-empty input path, back cancels any running save and returns to
        // BassProcessing. A null or empty input path sends the user to a fresh MainActivity
        // instead.
        if(sharedInformation.getInputFilePath()!=null){
            if (!sharedInformation.getInputFilePath().isEmpty()) {
                cancelFfmpegProcessingServiceIfAlive();
                returnToBassProcessingActivity();
            }else {
                startMainActivity();
            }
        } else{
            startMainActivity();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the close button and the four green-bar buttons, matched by view id.
        switch (v.getId()){
            case R.id.output_audio_info_close_iv:
                outputAudioInfoCloseImageViewClicked();
                break;
            case R.id.output_audio_info_bottom_green_play_iv:
                // Plays the file at the path copied in onCreate, if that file exists.
                CommonUtils.playFinalProcessedAudioIfExists(this, createdFilePath);
                break;
            case R.id.output_audio_info_bottom_green_new_iv:
                startMainActivity();
                break;
            case R.id.output_audio_info_bottom_green_share_iv:
                shareOutputAudioFile();
                break;
            case R.id.output_audio_info_bottom_green_exit_iv:
                finish();
                System.exit(0);
                break;
        }
    }

    private void outputAudioInfoCloseImageViewClicked(){
        // Closing during a save stops it and deletes the partial output before going back.
        cancelFfmpegProcessingServiceIfAlive();
        returnToBassProcessingActivity();
    }

    private void returnToBassProcessingActivity(){
        Intent startIntent = new Intent(this, BassProcessing.class);
        // CLEAR_TOP brings back a BassProcessing already in the task and finishes the activities
        // above it, this one included.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startIntent);
    }

    private void startMainActivity(){
        Intent startIntent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes the whole current task, so MainActivity becomes its
        // only activity and back cannot return here.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startIntent);
    }

}
