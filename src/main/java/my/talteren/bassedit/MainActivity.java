/*
 * Runs the app's start screen, where the user picks an audio file and then opens the bass
 * processing screen. A picked file is checked for a readable duration and, without a subscription,
 * for a length limit. The path, derived output names, working WAV paths and tag metadata are then
 * written into SharedInformation, which later screens read. On every resume a new BillingClient
 * connects, reads the device's subscriptions and updates isSubsActive, the VIP label and the
 * banner ad; that client is ended in onPause and onDestroy. If FfmpegProcessingService is already
 * running at creation, the screen for its current phase is opened.
 */
package my.talteren.bassedit;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obsez.android.lib.filechooser.ChooserDialog;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.List;

import my.talteren.bassedit.apprate.AppRateShared;
import my.talteren.bassedit.apprate.CustomAppRateDialog;
import my.talteren.bassedit.dialogs.MetaDataProblemDialog;
import my.talteren.bassedit.dialogs.PurchaseCompletedDialog;
import my.talteren.bassedit.dialogs.TimeLimitDialog;
import my.talteren.bassedit.services.FfmpegProcessingService;
import my.talteren.bassedit.subs.SubsSettings;

/**
 * Acts as the purchase listener of each BillingClient built in checkSubscription, and as the
 * single click handler for the five views wired in setUpOnCreateViews.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener, View.OnClickListener {

    /**
     * Result of the latest getReadWritePermissions call. It is refreshed on each tap of the select
     * area, so a grant made in the system dialog takes effect on the next tap.
     */
    Boolean isPermissionsGranted=false;
    /**
     * Request codes for requestPermissions, one for each set of missing permissions: 1 when only
     * read is asked, 2 when only write is asked, 3 when both are asked.
     */
    public static int REQUEST_READ_EXTERNAL_STORAGE = 1;
    public static int REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    public static int REQUEST_READ_WRITE_STORAGE = 3;

    ConstraintLayout selectAudioConstraintLayout;
    ConstraintLayout selectAudioBottomOrangeConstraintLayout;
    ConstraintLayout selectAudioBottomGreenConstraintLayout;
    ConstraintLayout mainActivityMainConstraintLayout;
    ImageView selectAudioFirstImageView;
    ImageView mainActivityVipImageView;
    ImageView mainActivitySettingsImageView;
    TextView selectAudioFirstTextView;
    TextView selectAudioSecondTextView;
    TextView mainActivityTitleVipTextView;
    AdView mainActivityBannerAdView;


    /**
     * Holds the chosen input path, the derived names and the metadata. It must exist before
     * checkIsFileChosen runs, because that method reads the input path from it.
     */
    private SharedInformation sharedInformation = null;
    /**
     * Cached subscription flag that decides the duration limit, the banner and the VIP label. It
     * is seeded from SubsSettings and overwritten by the billing checks.
     */
    private boolean isSubsActive = false;

    /**
     * Null until the first onResume. A new client is built on each resume and its connection is
     * ended when the activity pauses.
     */
    BillingClient billingClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.hideActionBar(getSupportActionBar());
        CommonUtils.setStatusBarColor(getWindow(),SharedInformation.GET_STATUS_BAR_COLOR(this));

        setContentView(R.layout.activity_main);
        // Asking in onCreate makes the system prompt appear on first launch, before the user taps
        // anything.
        isPermissionsGranted=getReadWritePermissions();

        // Order matters: setUpOnCreateViews ends in checkIsFileChosen, which reads
        // sharedInformation. checkForAppropriateInitialActivity may start another activity, but
        // this one still finishes building its views.
        sharedInformation = new SharedInformation(this);
        checkForAppropriateInitialActivity();
        setUpOnCreateViews();


        // Read before the first visibility update so the label shows the last stored state until
        // the billing query answers.
        isSubsActive = SubsSettings.getIsSubsActive(this);
        setMainActivityTitleVipVisibility();
        checkIfUserSeenTutorialAndStartTutorial();
        setUpAppRateDialogBuilder();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MyLogs", "MainActivity onResume()");

        // Recreated here if missing, because checkIsFileChosen below reads from it.
        if (this.sharedInformation==null) {
            this.sharedInformation = new SharedInformation(this);
        }
        // Re-read on resume so a path changed while another screen was open shows up here.
        checkIsFileChosen();
        // Billing answers asynchronously, so the two calls below use the cached flag and the
        // billing callbacks refresh the UI again later.
        checkSubscription();
        setMainActivityTitleVipVisibility();
        updateBannerAd();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Ending the connection here pairs with the new client that checkSubscription builds on
        // the next resume.
        stopBillingClientConnection();
        Log.d("MyLogs", "MainActivity OnPause()");
    }


    private void stopBillingClientConnection() {
        if (billingClient!=null){
            billingClient.endConnection();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopBillingClientConnection();
        Log.d("MyLogs", "MainActivity onDestroy()");
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
    }


    /**
     * Returns true when both storage permissions are held, or on API levels below 23 where they
     * are granted at install. Otherwise it requests only the missing ones and returns false.
     * Example: with write granted and read missing, it asks for read with code 1 and returns
     * false.
     */
    private boolean getReadWritePermissions(){
        //Getting the permissions
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)  == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)  == PackageManager.PERMISSION_GRANTED) {

                //permissions are already granted
                return true;
            }
            else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)  == PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
            }
            else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)  == PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
            }
            else{

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_WRITE_STORAGE);
            }

            // False even right after a request, because requestPermissions only shows the prompt
            // and the user's answer comes later.
            return false;
        }

        // runtime permissions do not exist below API 23
        return true;

    }



    /**
     * With the service running, the preparation and main phases open BassProcessing and the saving
     * phase opens SuccessActivity. In any other phase, or with no service running, the user stays
     * on this screen.
     */
    private void checkForAppropriateInitialActivity() {

        if (CommonUtils.isMyServiceRunning(this, FfmpegProcessingService.class)){
            Log.d("MyLogs", "ffmpeg current processing type = " + FfmpegProcessingService.current_processing_type);

            if (FfmpegProcessingService.current_processing_type == FfmpegProcessingService.PROCESSING_TYPE_PREPARATION || FfmpegProcessingService.current_processing_type == FfmpegProcessingService.PROCESSING_TYPE_MAIN) {

                goToBassProcessingActivity();

            } else if (FfmpegProcessingService.current_processing_type == FfmpegProcessingService.PROCESSING_TYPE_SAVING) {

                goToSuccessActivity();

            }
        }

    }

    private void checkIfUserSeenTutorialAndStartTutorial() {

        if(sharedInformation.getDoShowTutorial()) {

            startActivity(new Intent(this, TutorialActivity.class));

        }

    }

    /**
     * AppRateShared decides whether the rating dialog is due. The window background is made
     * transparent so only the dialog's own layout is visible, the same pattern the three other
     * dialog methods use.
     */
    private void setUpAppRateDialogBuilder() {

        if(AppRateShared.getIsAppRateDialogNeededNow(this)) {

            CustomAppRateDialog customAppRateDialog = new CustomAppRateDialog(this);
            if(customAppRateDialog.getWindow() != null) {

                customAppRateDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));

            }
            customAppRateDialog.show();

        }
    }

    private void goToBassProcessingActivity() {
        Intent intent = new Intent(this, BassProcessing.class);
        // With CLEAR_TOP, an instance of the target that is already in the task is brought forward
        // and the activities above it are cleared instead of another copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    private void goToSuccessActivity() {
        Intent intent = new Intent(this, SuccessActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }



    /**
     * Binds the views and routes the three select-audio layouts and the VIP and settings icons to
     * onClick. It ends by drawing the file state once.
     */
    private void setUpOnCreateViews() {

        mainActivityTitleVipTextView = findViewById(R.id.main_activity_title_vip_tv);
        mainActivityMainConstraintLayout = findViewById(R.id.main_activity_main_cl);
        mainActivityBannerAdView = findViewById(R.id.main_activity_banner_ad_view);
        mainActivityVipImageView = findViewById(R.id.main_activity_vip_iv);
        mainActivityVipImageView.setOnClickListener(this);
        mainActivitySettingsImageView = findViewById(R.id.main_activity_settings_iv);
        mainActivitySettingsImageView.setOnClickListener(this);
        selectAudioConstraintLayout = findViewById(R.id.select_audio_cl);
        selectAudioBottomOrangeConstraintLayout = findViewById(R.id.select_audio_bottom_orange_cl);
        selectAudioBottomGreenConstraintLayout = findViewById(R.id.select_audio_bottom_green_cl);
        selectAudioFirstImageView = findViewById(R.id.select_audio_first_iv);
        selectAudioFirstTextView = findViewById(R.id.select_audio_first_tv);
        selectAudioSecondTextView = findViewById(R.id.select_audio_second_tv);
        selectAudioConstraintLayout.setOnClickListener(this);
        selectAudioBottomOrangeConstraintLayout.setOnClickListener(this);
        selectAudioBottomGreenConstraintLayout.setOnClickListener(this);
        checkIsFileChosen();
    }




    /**
     * Switches between two states. With a null or empty path it shows the add icon, the orange bar
     * that opens the chooser and the prompt texts. Otherwise it shows the done icon, the green bar
     * that starts processing, the stored title and the path.
     */
    private void checkIsFileChosen() {
        if (sharedInformation.getInputFilePath() == null || sharedInformation.getInputFilePath().isEmpty() ) {
            selectAudioFirstImageView.setImageDrawable(AppCompatResources.getDrawable(MainActivity.this, R.drawable.ic_add));
            selectAudioBottomGreenConstraintLayout.setVisibility(View.GONE);
            selectAudioBottomOrangeConstraintLayout.setVisibility(View.VISIBLE);
            selectAudioFirstTextView.setText(getString(R.string.select_an_audio));
            selectAudioSecondTextView.setText(getString(R.string.available_extensions));
        }
        else{
            selectAudioFirstImageView.setImageDrawable(AppCompatResources.getDrawable(MainActivity.this, R.drawable.ic_done));
            selectAudioBottomGreenConstraintLayout.setVisibility(View.VISIBLE);
            selectAudioBottomOrangeConstraintLayout.setVisibility(View.GONE);
            selectAudioFirstTextView.setText(sharedInformation.getMediaInfoTitle());
            // Selecting the view lets a TextView whose layout uses marquee ellipsizing scroll a
            // long title.
            selectAudioFirstTextView.setSelected(true);
            selectAudioSecondTextView.setText(sharedInformation.getInputFilePath());
        }
    }



    private void checkSubscription() {

        // Seeds the flag from storage in case the billing connection never reaches setup.
        isSubsActive = SubsSettings.getIsSubsActive(this);

        // setListener routes purchases made during this connection to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On any other setup code neither query runs, so the flag read from SubsSettings
                // stays in force.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    checkSubscriptionsFromInternet();
                    checkSubscriptionFromGPLocally();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Clears only the stored flag. The field and the UI pick it up when the next
                // resume calls checkSubscription.
                SubsSettings.setIsSubsActive(MainActivity.this, false);
            }
        });
    }


    /**
     * Only logs the time of each subscription purchase in the account history. The subscription
     * state is decided by checkSubscriptionFromGPLocally.
     */
    private void checkSubscriptionsFromInternet() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

                    for (PurchaseHistoryRecord purchase : list) {

                        // the full JSON carries the purchase token, so only the time is logged
                        long purchaseTime = purchase.getPurchaseTime();
                        Log.d("MyLogs", "PURCHASE: " + purchaseTime);
                    }
                }
            }
        });
    }


    /**
     * Reads the subscriptions cached on the device and has three outcomes. The first PURCHASED
     * entry marks the user active, gets acknowledged if needed and refreshes the UI. A non-empty
     * list with no PURCHASED entry marks the user inactive and refreshes the UI. An empty list or
     * a non-OK code clears only the stored flag.
     */
    private void checkSubscriptionFromGPLocally() {
        //query all active subs from the device
        Purchase.PurchasesResult subsPurchaseResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (subsPurchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d("MyLogs", "queryPurchases result = OK");
            if (subsPurchaseResult.getPurchasesList().size() > 0) {//user bought something
                for (Purchase purchase : subsPurchaseResult.getPurchasesList()) {

                    Log.d("MyLogs", "Checking existing purchases");
                    // Returns at the first valid purchase, so later entries in the list are not
                    // handled.
                    if (checkIsPurchaseValid(purchase)) { //now check if purchase is valid
                        SubsSettings.setIsSubsActive(this, true);
                        handlePurchase(purchase); //handle purchase
                        isSubsActive = true;
                        updateBannerAd();
                        setMainActivityTitleVipVisibility();
                        return;
                    }
                }
                //purchases were invalid
                SubsSettings.setIsSubsActive(this, false);
                isSubsActive = false;
                updateBannerAd();
                setMainActivityTitleVipVisibility();
            }
            else {//user has not purchased anything
                Log.d("MyLogs", "List size of purchases from GP is 0");
                SubsSettings.setIsSubsActive(this, false);
            }
        }
        else {
            Log.d("MyLogs", "queryPurchases result = NOT OK");
            SubsSettings.setIsSubsActive(this, false);
        }
    }


    /**
     * True only for PURCHASED. PENDING and every other state count as not valid.
     */
    private boolean checkIsPurchaseValid(Purchase purchase) {
        boolean isValid;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            isValid = true;
            return isValid;
        }
        else {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            }
            isValid = false;
            return isValid;
        }
    }


    /**
     * Lists files ending in SharedInformation.media_extensions. The metadata check runs first, so
     * a file whose duration cannot be read gets the metadata dialog rather than the time-limit
     * dialog.
     */
    public void chooseFilePath() {


        new ChooserDialog(this)

                .withFilter(false, false, SharedInformation.media_extensions)
                .withStartFile("")
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String path, File pathFile) {

                        if (isAnyProblemWithMetaData(pathFile)){

                            showMetaDataProblemDialog();

                        }
                        else if (isFileDurationTooLong(pathFile)){

                            showTimeLimitDialog();

                        }
                        else{

                            // Resets effect settings so values from the previous track do not
                            // carry over to the new file.
                            sharedInformation.setAudioEffectsDefaultSettings();

                            // Stored before setTempFilePath, because setAudioFileNames reads the
                            // input path back from sharedInformation.
                            sharedInformation.setInputFilePath(path);

                            // Also removes files left in the working folder from an earlier track.
                            createAppFolder();

                            createEditedAudioFolder();

                            setTempFilePath(path);

                            checkIsFileChosen();

                        }
                    }
                })
                .withOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.d("CANCEL", "CANCEL");
                        dialog.cancel();
                    }
                })
                .build()
                .show();


    }

    /**
     * A duration of zero or less is treated as unreadable metadata.
     */
    private boolean isAnyProblemWithMetaData(File file) {

        long duration = CommonUtils.getDuration(file);
        return duration <= 0;

    }


    /**
     * Subscribers skip the limit. For others the comparison is strict, so a file exactly at
     * ALLOWED_MEDIA_DURATION_IN_MILLIS_WITHOUT_VIP passes and one a millisecond longer is
     * rejected.
     */
    private boolean isFileDurationTooLong(File file) {
        if (isSubsActive){
            return false;
        }
        else{
            long duration = CommonUtils.getDuration(file);
            return duration > SharedInformation.ALLOWED_MEDIA_DURATION_IN_MILLIS_WITHOUT_VIP;
        }
    }

    /**
     * Working folder at the external storage root. If it already exists, the plain files inside it
     * are deleted and subfolders are kept.
     */
    public void createAppFolder() {
        File dir = new File(Environment.getExternalStorageDirectory(), "AbyKabyBass01");
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            deletePreviousFiles(dir);
        }
    }

    /**
     * Output folder, which is never emptied. That is why setAudioFileNames numbers names that are
     * already taken.
     */
    public static void createEditedAudioFolder() {
        File dir = new File(Environment.getExternalStorageDirectory(), "EditedTalteRen");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Deletes only the direct children that are files and does not descend into subfolders.
     */
    private void deletePreviousFiles(File dir) {

        String[] children = dir.list();
        for (int i = 0; i < children.length; i++) {
            File currentFile = new File(dir, children[i]);
            if (currentFile.isFile()) {
                currentFile.delete();
            }
        }
    }


    /**
     * The extension is stored first because setAudioFileNames builds the output path from it. The
     * WAV names come last because they are built from the output name.
     */
    public void setTempFilePath(String path) {

        sharedInformation.setAudioFileExtension(CommonUtils.getExt(path));

        if (sharedInformation.getAudioFileExtension() != null) {

            sharedInformation.setAudioFileExtension(sharedInformation.getAudioFileExtension());

        }

        setAudioFileNames();
        generateWavFileNames();
    }


    /**
     * Both working WAV paths derive from the output name. With output name "P song" they become "P
     * song_original.wav" and "P song_edited.wav" in the working folder.
     */
    private void generateWavFileNames() {

        sharedInformation.setInputFileWavVersionPath(Environment.getExternalStorageDirectory().toString()
                + "/AbyKabyBass01/" + sharedInformation.getOutputAudioFileName() + "_original.wav");

        sharedInformation.setTransformedFileTempPath(Environment.getExternalStorageDirectory().toString()
                + "/AbyKabyBass01/" + sharedInformation.getOutputAudioFileName() + "_edited.wav");
    }


    /**
     * Strips only the last extension, and only when the first dot is not at position 0. So
     * "my.song.mp3" becomes "my.song" and ".song" stays whole. With prefix P and stored extension
     * mp3, the first candidate is "P my.song.mp3", then "P(1) my.song.mp3", "P(2) my.song.mp3" and
     * so on until no file with that name exists.
     */
    public void setAudioFileNames() {

        File file = new File(sharedInformation.getInputFilePath());
        String nativeFileName = file.getName();

        if (nativeFileName.indexOf(".") > 0) {
            nativeFileName = nativeFileName.substring(0, nativeFileName.lastIndexOf("."));
        }
        //create a folder
        createEditedAudioFolder();
        //create output file name here
        String outputAudioFileName = SharedInformation.EDITED_AUDIO_PREFIX + " " + nativeFileName;
        File f = new File(Environment.getExternalStorageDirectory(), "EditedTalteRen");
        String outputFileFullPath = f.getAbsolutePath() + "/" + outputAudioFileName + "." + sharedInformation.getAudioFileExtension();
        File outputFile = new File(outputFileFullPath);
        String counterString = SharedInformation.EDITED_AUDIO_PREFIX;
        int count=0;
        while (outputFile.exists()) {
            count++;
            counterString = SharedInformation.EDITED_AUDIO_PREFIX + "(" + count + ")";
            outputAudioFileName = counterString + " " + nativeFileName;
            outputFileFullPath = f.getAbsolutePath() + "/" + outputAudioFileName + "." + sharedInformation.getAudioFileExtension();
            outputFile = new File(outputFileFullPath);
        }

        // counterString is passed on so the modified title gets the same numbered prefix as the
        // file name.
        saveMediaStaticInfo(nativeFileName, outputAudioFileName, outputFileFullPath, file, counterString);
    }


    /**
     * Stores the output names, the duration and the quality index, then the tag metadata.
     * Concatenating with "" turns a null tag into the text "null" before it is compared with
     * MEDIA_DATA_NULL. If reading fails, only the title falls back to the file name.
     */
    private void saveMediaStaticInfo(String nativeFileName, String outputAudioFileName, String outputFileFullPath, File file, String counterString) {

        sharedInformation.setOutputAudioFileName(outputAudioFileName);
        sharedInformation.setOutputFileFullPath(outputFileFullPath);

        sharedInformation.setInputFileMediaDurationMillis(CommonUtils.getDuration(file));
        sharedInformation.setAudioQualityItemNumber(CommonUtils.getOriginalAudioQualityItemNumber(file));

        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(file.getAbsolutePath());
            sharedInformation.setMediaInfoTitle("" + metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            sharedInformation.setMediaInfoArtist("" + metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            sharedInformation.setMediaInfoAlbum("" + metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
        }
        catch (Exception e){
            sharedInformation.setMediaInfoTitle(nativeFileName);
        }
        // Release runs in its own try so a failure there does not replace values already
        // extracted.
        try {
            metadataRetriever.release();
        } catch (Exception e) {
        }

        // With no title tag, the file name becomes the title and the output name the modified
        // title. Otherwise the prefix is added, e.g. counterString "P(1)" and title "Song" give
        // "P(1) Song".
        if (sharedInformation.getMediaInfoTitle().equals(SharedInformation.MEDIA_DATA_NULL)){
            sharedInformation.setMediaInfoTitle(nativeFileName);
            sharedInformation.setMediaInfoModifiedTitle(outputAudioFileName);
        }
        else{
            sharedInformation.setMediaInfoModifiedTitle(counterString + " " + sharedInformation.getMediaInfoTitle());
        }

        if (sharedInformation.getMediaInfoArtist().equals(SharedInformation.MEDIA_DATA_NULL)){
            sharedInformation.setMediaInfoArtist(SharedInformation.MEDIA_DATA_UNKNOWN_ARTIST);
        }

        if (sharedInformation.getMediaInfoAlbum().equals(SharedInformation.MEDIA_DATA_NULL)){
            sharedInformation.setMediaInfoAlbum(SharedInformation.MEDIA_DATA_UNKNOWN_ALBUM);
        }

        Log.d("MyLogs", "DEBUGGING INFO!!!");
        Log.d("MyLogs", "nativeFileName:" + nativeFileName + "\n");
        Log.d("MyLogs", "setOutputAudioFileName:" + outputAudioFileName + "\n");
        Log.d("MyLogs", "setOutputFileFullPath:" + outputFileFullPath + "\n");
        Log.d("MyLogs", "setInputFileMediaDurationMillis:" + CommonUtils.getDuration(file) + "\n");
        Log.d("MyLogs", "setAudioQualityItemNumber:" + CommonUtils.getOriginalAudioQualityItemNumber(file) + "\n");

        Log.d("MyLogs", "setMediaInfoTitle:" + sharedInformation.getMediaInfoTitle() + "\n");
        Log.d("MyLogs", "setMediaInfoArtist:" + sharedInformation.getMediaInfoArtist() + "\n");
        Log.d("MyLogs", "setMediaInfoAlbum:" + sharedInformation.getMediaInfoAlbum() + "\n");
        Log.d("MyLogs", "setMediaInfoModifiedTitle:" + sharedInformation.getMediaInfoModifiedTitle() + "\n");
    }


    /**
     * Both the whole select card and the orange bar open the chooser. The green bar, shown only
     * once a file is chosen, starts processing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.select_audio_cl:
            case R.id.select_audio_bottom_orange_cl:

                startFileSelecting();
                break;

            case R.id.select_audio_bottom_green_cl:

                startBassProcessingActivityIfInputFileExists();
                break;

            case R.id.main_activity_vip_iv:

                goToSubscriptionActivity();
                break;

            case R.id.main_activity_settings_iv:

                goToSettingsActivity();
                break;

        }
    }

    /**
     * Re-checks the permissions on every tap. When a request has to be sent, the chooser is not
     * opened on that tap.
     */
    private void startFileSelecting() {
        isPermissionsGranted = getReadWritePermissions();
        if (isPermissionsGranted){
            chooseFilePath();
        }
    }

    /**
     * Checks both that a path is stored and that the file still exists, since the stored path can
     * outlive the file on disk.
     */
    private void startBassProcessingActivityIfInputFileExists() {
        if (sharedInformation.getInputFilePath() == null || sharedInformation.getInputFilePath().isEmpty()){
            Toasty.warning(this, getString(R.string.please_select_an_audio), Toast.LENGTH_SHORT).show();
        }
        else{
            if (CommonUtils.doFileWithThisPathExist(sharedInformation.getInputFilePath())) {
                goToBassProcessingActivity();
            }
            else{
                Toasty.warning(this, getString(R.string.audio_file_not_found), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void goToSubscriptionActivity() {

        Intent intent = new Intent(this, SubscriptionActivity.class);
        startActivity(intent);

    }


    private void goToSettingsActivity() {

        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);

    }


    /**
     * Receives purchases reported while this activity's client is connected and hands each one to
     * handlePurchase. Cancellations and other codes change nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d("MyLogs", "Purchases update inside MainActivity");
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else {
        }
    }


    /**
     * Sends an acknowledgement only for a PURCHASED purchase that is not yet acknowledged. Its
     * callback acts only when the flag is still false, so the completed dialog appears once, on
     * the switch from inactive to active.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            Log.d("MyLogs", "inside PURCHASED event");
            if (!purchase.isAcknowledged()) {
                Log.d("MyLogs", "inside ACKNOWLEDGE event");
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (!isSubsActive){
                            SubsSettings.setIsSubsActive(MainActivity.this, true);
                            isSubsActive = true;
                            updateBannerAd();
                            showPurchaseCompletedDialog();
                            setMainActivityTitleVipVisibility();
                        }

                    }
                };

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
        else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
            if(!purchase.isAcknowledged()){

            }
        }
        else if(purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE){

        }

    }

    private void showMetaDataProblemDialog(){

        MetaDataProblemDialog metaDataProblemDialog = new MetaDataProblemDialog(MainActivity.this);
        if(metaDataProblemDialog.getWindow() != null) {

            metaDataProblemDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

        }
        metaDataProblemDialog.show();

    }


    private void showTimeLimitDialog(){

        TimeLimitDialog timeLimitDialog = new TimeLimitDialog(MainActivity.this);
        if(timeLimitDialog.getWindow() != null) {

            timeLimitDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

        }
        timeLimitDialog.show();

    }


    private void showPurchaseCompletedDialog(){

        PurchaseCompletedDialog purchaseCompletedDialog = new PurchaseCompletedDialog(MainActivity.this);
        if(purchaseCompletedDialog.getWindow() != null) {

            purchaseCompletedDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

        }
        purchaseCompletedDialog.show();

    }


    /**
     * INVISIBLE rather than GONE keeps the label's space, so the title layout does not shift when
     * the state changes.
     */
    private void setMainActivityTitleVipVisibility(){

        if(isSubsActive) {
            mainActivityTitleVipTextView.setVisibility(View.VISIBLE);
        } else {
            mainActivityTitleVipTextView.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Subscribers get the banner disabled and removed from layout. Everyone else gets it shown and
     * a new ad request on every call, including each resume.
     */
    private void updateBannerAd(){

        if(isSubsActive){

            mainActivityBannerAdView.setEnabled(false);
            mainActivityBannerAdView.setVisibility(View.GONE);

        } else {
            mainActivityBannerAdView.setVisibility(View.VISIBLE);
            mainActivityBannerAdView.setEnabled(true);
            // Create a new ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            mainActivityBannerAdView.loadAd(adRequest);

        }

    }


}
