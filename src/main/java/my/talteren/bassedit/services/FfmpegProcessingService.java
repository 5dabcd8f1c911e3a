/*
 * Runs one FFmpeg job as a foreground service, picked by an integer extra on the start intent. The
 * job either converts the input file to a WAV copy, applies an audio filter chain to that copy, or
 * writes the transformed temp file to the output path. onStartCommand reads the type, posts a
 * foreground notification and calls startFfmpeg, which builds the argument list, registers a
 * statistics callback and runs FFmpeg.execute on a new thread. The callback turns elapsed media
 * time into a percentage that updates the notification and is sent by local broadcast on an action
 * chosen by type. Static fields let other classes see whether a job runs and of which type. On
 * cancel, error or destruction mid-run, the file the current stage writes is deleted.
 */
package my.talteren.bassedit.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import my.talteren.bassedit.BassProcessing;
import my.talteren.bassedit.R;
import my.talteren.bassedit.SharedInformation;
import my.talteren.bassedit.SuccessActivity;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

public class FfmpegProcessingService extends Service {

    /**
     * Used both to create the channel and to build the notification, so the two always match.
     */
    final public static String CHANNEL_ID = "ffmpegProcessingServiceChannel";

    // Paths, media info and processing settings shared between screens
    private SharedInformation sharedInformation;

    // The application notifies the user about audio processing in the background
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * The same id goes to startForeground and to every later notify call, so progress updates
     * replace the one foreground notification instead of adding new ones.
     */
    final private int NOTIFICATION_ID = 1122;
    final private String CHANNEL_NAME = "Ffmpeg Processing Service";
    private String notificationContentTitle = "";
    private String notificationContentText = "";
    private String notificationContentTextWithStatus = "";   // "Preparation: done", not only "Preparation"

    // processingType shows which process the service runs
    final public static int PROCESSING_TYPE_NONE = 0;
    final public static int PROCESSING_TYPE_PREPARATION = 1;    // Audio preparation to other processing
    final public static int PROCESSING_TYPE_MAIN = 2;           // Add bass, volume upgrade, etc.
    final public static int PROCESSING_TYPE_SAVING = 3;         // Audio file saving
    final public static String PROCESSING_TYPE_KEY = "processingType";
    /**
     * Set from the start intent; every switch in the class dispatches on it, and an unknown value
     * makes each of them return or do nothing.
     */
    int processingType = PROCESSING_TYPE_NONE;

    /**
     * Static so screens can check it without binding; set true on each start command and false
     * when the worker thread ends, and it also gates progress updates in the statistics callback.
     */
    public static boolean isFfmpegProcessingInProgress = false;
    public static int current_processing_type = PROCESSING_TYPE_NONE;

    // LocalBroadcastManager will be used to notify the Activity while the service is still running
    final public static String SERVICE_PERCENT_MESSAGE_KEY = "servicePercentMessageKey";
    public static final String AUDIO_SAVING_INTENT_FILTER_KEY = "audioSavingIntentFilterKey";
    public static final String AUDIO_PROCESSING_INTENT_FILTER_KEY = "audioProcessingIntentFilterKey";
    public static final String AUDIO_PREPARATION_INTENT_FILTER_KEY = "audioPreparationIntentFilterKey";
    /**
     * The callback only sends progress while current time is below the duration, so it sends at
     * most 99 and 100 arrives only from the success branch; -1 marks failure.
     */
    final public static int SUCCESS_NUMBER_FOR_MESSAGE = 100;
    final public static int ERROR_NUMBER_FOR_MESSAGE = -1;

    /**
     * Both fields start at 1 so progress isn't computed before real values arrive, since the
     * progress check in the statistics callback requires values above 1.
     */
    long audioCurrentTime = 1;
    long audioFileDuration = 1;
    /**
     * Kept so onDestroy can tell, through isAlive, whether a job is still running and needs
     * cancelling.
     */
    Thread ffmpegThread = null;

    public FfmpegProcessingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Built anew on each start so it reads what the screens stored just before starting this
        // job.
        sharedInformation = new SharedInformation(getApplicationContext());

        isFfmpegProcessingInProgress = true;

        // A missing extra gives NONE, and the switch below then returns without going foreground
        // or running FFmpeg.
        processingType = intent.getIntExtra(PROCESSING_TYPE_KEY, PROCESSING_TYPE_NONE);
        current_processing_type = processingType;

        // On API 26 and above the channel must exist before the notification using CHANNEL_ID is
        // posted.
        createNotificationChannel();

        Intent notificationIntent;
        // Preparation and main processing open BassProcessing when the notification is tapped;
        // saving opens SuccessActivity and shows the modified title.
        switch (processingType) {
            case PROCESSING_TYPE_PREPARATION:
                notificationIntent = new Intent(this, BassProcessing.class);
                notificationContentTitle = sharedInformation.getMediaInfoTitle();
                notificationContentText = getString(R.string.preparation);
                break;

            case PROCESSING_TYPE_MAIN:
                notificationIntent = new Intent(this, BassProcessing.class);
                notificationContentTitle = sharedInformation.getMediaInfoTitle();
                notificationContentText = getString(R.string.processing);
                break;

            case PROCESSING_TYPE_SAVING:
                notificationIntent = new Intent(this, SuccessActivity.class);
                notificationContentTitle = sharedInformation.getMediaInfoModifiedTitle();
                notificationContentText = getString(R.string.saving);
                break;

            default: return START_NOT_STICKY;
        }
        // The status suffix is kept apart from the base text so the success branch can rebuild it
        // with the done string.
        notificationContentTextWithStatus = notificationContentText + ": " + getString(R.string.in_progress);


        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // NotificationBuilder
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle(notificationContentTitle)
                        .setContentText(notificationContentTextWithStatus)
                        .setSmallIcon(R.drawable.ic_processing)
                        .setContentIntent(pendingIntent)
                        .setOnlyAlertOnce(true);
        Notification notification = notificationBuilder.build();
        // Promotes the service to the foreground with this notification while FFmpeg runs.
        startForeground(NOTIFICATION_ID, notification);

        // Returns as soon as the worker thread starts, so this method does not block the main
        // thread.
        startFfmpeg();

        // If the system kills the service it is not recreated to redo a half-finished job.
        return START_NOT_STICKY;
    }

    private void startFfmpeg() {
        // Arguments without the program name; with a bare output path FFmpeg infers the output
        // format from it.
        List<String> commandList = new LinkedList<>();
        switch (processingType) {
            case PROCESSING_TYPE_PREPARATION:
                // Used as the denominator of the progress percentage.
                audioFileDuration = sharedInformation.getInputFileMediaDurationMillis();
                commandList.add("-i");
                commandList.add(sharedInformation.getInputFilePath());
                commandList.add(sharedInformation.getInputFileWavVersionPath());
                break;

            case PROCESSING_TYPE_MAIN:
                audioFileDuration = sharedInformation.getInputFileMediaDurationMillis();
                commandList.add("-i");
                commandList.add(sharedInformation.getInputFileWavVersionPath());
                commandList.add("-af");

                // String.format uses the default locale, so a decimal comma is turned into the dot
                // FFmpeg expects; e.g. bass 10, volume 1.5, tempo 1.0 give
                // bass=g=10,volume=1.5,atempo=1.0.
                String processingFilters = "bass=g="+sharedInformation.getBassLevel() +
                        ",volume="+String.format("%.1f", sharedInformation.getVolumeBoost()).replace(",", ".");

                processingFilters += ",atempo=" + String.format("%.1f", sharedInformation.getTempo()).replace(",", ".");

                if (sharedInformation.getIsEqualizerOn()) {
                    // With three bands this yields
                    // gain_entry='entry(f0,v0);entry(f1,v1);entry(f2,v2)'; the quotes keep the
                    // semicolons from being read as filtergraph separators.
                    processingFilters += ",firequalizer=gain_entry=\'";
                    for (int i = 0; i < SharedInformation.EQUALIZER_BAND_FREQUENCIES.length; i++) {
                        processingFilters += "entry(" + SharedInformation.EQUALIZER_BAND_FREQUENCIES[i] + "," +
                                sharedInformation.getEqualizerBandValue(i) + ")";
                        // Separators go only between entries, never after the last.
                        if (i < SharedInformation.EQUALIZER_BAND_FREQUENCIES.length - 1) {
                            processingFilters += ";";
                        }
                    }
                    processingFilters += "\'";
                }

                if (sharedInformation.getIsEchoOn()) {
                    processingFilters +=
                            ",aecho=delays=" + sharedInformation.getEchoDelay() +
                                    ":decays=" + String.format("%.1f", sharedInformation.getEchoVolume()).replace(",", ".");
                }

                if (sharedInformation.getIsMoveAudioOn()) {
                    int period = sharedInformation.getMoveAudioPeriod();
                    // A period of 4 gives 0.25 and apulsator=hz=0.25; a zero or negative period
                    // adds no filter and so never divides by zero.
                    if (period > 0) {
                        float frequency = 1.0f / period;
                        processingFilters +=
                                ",apulsator=hz=" + String.format("%.2f", frequency).replace(",", ".") ;
                    }
                }

                // Zero or below leaves the contrast filter out entirely.
                if (sharedInformation.getContrast() > 0) {
                    processingFilters += ",acontrast=" + sharedInformation.getContrast();
                }

                if (sharedInformation.getIsSubwooferBassOn()) {
                    processingFilters += ",asubboost=dry=" + String.format("%.1f",
                            sharedInformation.getSubwooferBassOriginal()).replace(",", ".") +
                            ":wet=" + String.format("%.1f", sharedInformation.getSubwooferBassOverlaid())
                            .replace(",", ".");
                }

                commandList.add(processingFilters);

                // The stored item number indexes AUDIO_QUALITY_AVAILABLE_NUMBERS, whose entry is
                // parsed as an int and suffixed with k, e.g. "192" becomes -b:a 192k; a
                // non-numeric entry throws NumberFormatException.
                if (!sharedInformation.getIsOriginalAudioQuality()) {
                    commandList.add("-b:a");
                    commandList.add(Integer.parseInt(SharedInformation.AUDIO_QUALITY_AVAILABLE_NUMBERS[sharedInformation.getAudioQualityItemNumber()]
                    ) + "k");
                }

                // title will be added to metadata
                commandList.add("-metadata");
                commandList.add("title=" + sharedInformation.getOutputAudioFileName());

                // The output path must stay the last argument.
                commandList.add(sharedInformation.getTransformedFileTempPath());
                break;

            case PROCESSING_TYPE_SAVING:
                // Saving measures against the output duration, since tempo changes make the
                // transformed file differ in length from the input.
                audioFileDuration = sharedInformation.getOutputFileMediaDurationMillis();
                commandList.add("-i");
                commandList.add(sharedInformation.getTransformedFileTempPath());
                commandList.add(sharedInformation.getOutputFileFullPath());
                break;

            default: return;
        }

        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
                // Statistics time is how far into the output FFmpeg has got, in milliseconds.
                audioCurrentTime = newStatistics.getTime();     // milliseconds

                if (processingType == PROCESSING_TYPE_MAIN) {
                    // if PROCESSING_TYPE_MAIN service works with BassProcessing,
                    // it needs to handle tempo change
                    float tempo = sharedInformation.getTempo();
                    // atempo changes output length, so output time is scaled back to input time to
                    // compare with the input duration; with tempo 2.0, 30000 ms of output counts
                    // as 60000 ms, which is 50% of a 120000 ms input.
                    audioCurrentTime = (int) (audioCurrentTime * tempo);
                }

                // The above-1 checks skip the initial values, and the flag drops callbacks that
                // arrive after the job has finished.
                if (audioCurrentTime > 1 && audioFileDuration > 1 &&
                        audioCurrentTime < audioFileDuration && isFfmpegProcessingInProgress) {
                    // E.g. 45000 ms of 180000 ms gives 25.
                    int progress = (int) ((double) audioCurrentTime / audioFileDuration * 100);
                    if (progress > 100) {
                        progress = 100;
                    }
                    sendMessageToProcessingActivity(progress);

                    notificationBuilder.setProgress(100, progress, false);
                    notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                }
            }
        });

        ffmpegThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks until FFmpeg exits, which is why it runs on this thread rather than the
                // main one.
                int rc = FFmpeg.execute(commandList.toArray(new String[commandList.size()]));

                switch (rc) {
                    // On success the service is not stopped; the bar is removed and the
                    // notification shows the done status.
                    case RETURN_CODE_SUCCESS:
                        isFfmpegProcessingInProgress = false;
                        notificationContentTextWithStatus = notificationContentText + ": " + getString(R.string.done);
                        notificationBuilder.setProgress(0, 0, false);
                        notificationBuilder.setContentText(notificationContentTextWithStatus);

                        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                        sendMessageToProcessingActivity(SUCCESS_NUMBER_FOR_MESSAGE);
                        break;

                    // Cancellation removes the partial output and stops the service without
                    // messaging the activity.
                    case RETURN_CODE_CANCEL:
                        isFfmpegProcessingInProgress = false;
                        deleteCreatedFiles();
                        stopSelf();
                        break;

                    // Any other code counts as failure: partial output is removed, -1 is broadcast
                    // and the service stops.
                    default:
                        isFfmpegProcessingInProgress = false;
                        deleteCreatedFiles();

                        sendMessageToProcessingActivity(ERROR_NUMBER_FOR_MESSAGE);
                        stopSelf();
                        break;
                }
            }
        });
        ffmpegThread.start();
    }

    private void sendMessageToProcessingActivity(int progress) {
        Intent localIntent;
        // Each stage uses its own action so each screen's receiver gets only its own job's
        // messages.
        switch (processingType) {
            case PROCESSING_TYPE_PREPARATION:
                localIntent = new Intent(AUDIO_PREPARATION_INTENT_FILTER_KEY);
                break;

            case PROCESSING_TYPE_MAIN:
                localIntent = new Intent(AUDIO_PROCESSING_INTENT_FILTER_KEY);
                break;

            case PROCESSING_TYPE_SAVING:
                localIntent = new Intent(AUDIO_SAVING_INTENT_FILTER_KEY);
                break;

            default: return;
        }

        localIntent.putExtra(SERVICE_PERCENT_MESSAGE_KEY, progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26; older versions post the notification without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only cancels when the worker thread is still alive, then removes the partial file of the
        // current stage.
        cancelFfmpegThreadIfAlive();
    }

    private void cancelFfmpegThreadIfAlive() {
        if (ffmpegThread != null && ffmpegThread.isAlive()) {
            FFmpeg.cancel();
            deleteCreatedFiles();
        }
    }

    /**
     * Removes the file the current stage writes: the WAV copy for preparation, the temp file for
     * main processing, the output file for saving; the input file is never touched.
     */
    private void deleteCreatedFiles() {
        String filePath;
        switch (processingType) {
            case PROCESSING_TYPE_PREPARATION:
                filePath = sharedInformation.getInputFileWavVersionPath();
                break;

            case PROCESSING_TYPE_MAIN:
                filePath = sharedInformation.getTransformedFileTempPath();
                break;

            case PROCESSING_TYPE_SAVING:
                filePath = sharedInformation.getOutputFileFullPath();
                break;

            // An empty path makes the check below skip deletion for an unknown type.
            default: filePath = "";
        }

        // delete outputted file, if it exists
        if (filePath != null && !filePath.isEmpty()) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
