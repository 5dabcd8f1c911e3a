/*
 * Static helpers shared across the app: playing, copying and registering audio files; reading
 * media duration and bitrate through FFprobe, with a MediaMetadataRetriever fallback for duration;
 * converting units; styling views; and starting or stopping the ffmpeg processing service. The
 * helpers are independent of one another and need no call order. The only state they touch is the
 * service's static in-progress flag, which stopFfmpegProcessingService clears.
 */
package my.talteren.bassedit;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.Objects;

import my.talteren.bassedit.services.FfmpegProcessingService;

public class CommonUtils {

    public static void playFinalProcessedAudioIfExists(Context context, String audioPath) {
        File file = new File(audioPath);
        if (!file.exists()) {
            Log.d("MyLogs", "Audio not exist");
        } else {
            Uri path = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(path, "audio/*");
            context.startActivity(intent);
        }
    }

    /**
     * Creates missing parent directories and the target before copying. The FileOutputStream
     * truncates an existing target, so it is overwritten from position 0. An IOException is
     * printed and swallowed, so the caller cannot tell whether the copy succeeded.
     */
    public static void copyFile(String inputPath, String outputPath) {
        try {
            File inputFile = new File(inputPath);
            File outputFile = new File(outputPath);
            if (!outputFile.getParentFile().exists())
                outputFile.getParentFile().mkdirs();
            if (!outputFile.exists())
                outputFile.createNewFile();
            FileChannel inputChannel = null;
            FileChannel outputChannel = null;
            try {
                inputChannel = new FileInputStream(inputFile).getChannel();
                outputChannel = new FileOutputStream(outputFile).getChannel();
                outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
            } finally {
                if (inputChannel != null) inputChannel.close();
                if (outputChannel != null) outputChannel.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a MediaStore audio row for the file at outputPath, with its MIME type taken from
     * inputPath's extension. Returns without inserting if either file is missing. The bucket id is
     * the hash of the lower-cased output path.
     */
    public static void prepareExistingFinalAudio(Context context, String inputPath, String outputPath) {
        if (!new File(inputPath).exists()) return;
        File file = new File(outputPath);
        if (!file.exists()) return;
        ContentValues content = new ContentValues();
        content.put(MediaStore.Audio.Media.TITLE, file.getName());
        content.put("description", "audio");
        content.put(MediaStore.Audio.Media.DATA, file.getPath());
        content.put(MediaStore.Audio.Media.MIME_TYPE, getMimeType(inputPath));
        content.put(MediaStore.Audio.Media.DATE_TAKEN, System.currentTimeMillis());
        content.put(MediaStore.Audio.Media.BUCKET_ID, file.getPath().toLowerCase(Locale.US).hashCode());
        content.put(MediaStore.Audio.Media.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
        content.put("_data", file.getPath());
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, content);
    }

    public static String getMimeType(String inputPath) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(inputPath);
        String mType = null;
        // The extension is looked up as part of a URL, and the result is null when no MIME type
        // maps to it.
        if (extension != null)
            mType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mType;
    }

    public static String getExt(String filePath) {
        // For example, "song.MP3" gives "mp3". A path with no dot, or whose only dot is its first
        // character, gives null.
        int dotIndex = filePath.lastIndexOf(".");
        if (dotIndex > 0)
            return filePath.substring(dotIndex + 1).toLowerCase();
        return null;
    }

    /**
     * Returns the length in milliseconds. FFprobe reports seconds, so "12.5" becomes 12500.
     * MediaMetadataRetriever already reports milliseconds, and it is used only when FFprobe yields
     * no duration. Returns -1 if the fallback throws.
     */
    public static long getDuration(File file) {
        MediaInformation mediaInformation = FFprobe.getMediaInformation(file.getAbsolutePath());
        if (mediaInformation != null && mediaInformation.getDuration() != null) {
            double durationDouble = Double.parseDouble(mediaInformation.getDuration()) * 1000.0;
            return (long) durationDouble;
        }
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                // Releases the retriever on both the return path and the exception path.
                retriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Counts as numeric anything Double.parseDouble accepts, such as "128000" or "1.5e3".
     */
    public static boolean isNumeric(String string) {
        if (string == null) return false;
        try {
            Double.parseDouble(string);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Picks the index of the AUDIO_QUALITY_AVAILABLE_NUMBERS entry nearest to the file's bitrate
     * in kbit/s. If the bitrate string is not numeric or there is no probe result, it falls back
     * to the default item number.
     */
    public static int getOriginalAudioQualityItemNumber(File file) {
        MediaInformation mediaInformation = FFprobe.getMediaInformation(file.getAbsolutePath());
        int origAudioQualityInd = 0;
        if (mediaInformation != null) {
            String origBitrateString = mediaInformation.getBitrate();
            Log.d("MyLogs", "Bitrate string = " + origBitrateString);
            if (isNumeric(origBitrateString)) {
                // Integer division turns bits per second into kbit/s and truncates, so "192999"
                // becomes 192.
                int origAudioBitrateInt = Integer.valueOf(origBitrateString) / 1000;
                Log.d("MyLogs", "kBit bitrate = " + origAudioBitrateInt);
                int minAbs =  Math.abs(Integer.valueOf(SharedInformation.AUDIO_QUALITY_AVAILABLE_NUMBERS[0]) - origAudioBitrateInt);
                for(int i = 1; i < SharedInformation.AUDIO_QUALITY_AVAILABLE_NUMBERS.length; i++) {
                    int temp = Math.abs(Integer.valueOf(SharedInformation.AUDIO_QUALITY_AVAILABLE_NUMBERS[i]) - origAudioBitrateInt);
                    // The comparison is strict, so on a tie the earlier index wins. For example,
                    // with entries 128 and 256, a bitrate of 192 keeps index 0.
                    if(temp < minAbs) {
                        minAbs = temp;
                        origAudioQualityInd = i;
                    }
                }
            } else {
                Log.d("MyLogs", "Bitrate string isn't numeric");
                origAudioQualityInd = SharedInformation.AUDIO_QUALITY_DEFAULT_ITEM_NUMBER;
            }
        } else {
            Log.d("MyLogs", "There isn't appropriate Ffprobe info");
            origAudioQualityInd = SharedInformation.AUDIO_QUALITY_DEFAULT_ITEM_NUMBER;
        }
        return origAudioQualityInd;
    }

    public static int dpToPx(int dp) {
        // Uses the system display density rather than a context's. The result is truncated, so 10
        // dp at density 2.75 gives 27.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int spToPx(float sp, Context context) {
        // The float pixel size is truncated toward zero, and it includes the user's font scale.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static void setViewMarginEnd(View view, int pxSize) {
        // Only views whose layout params support margins are changed; for any other view this does
        // nothing.
        if(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            marginParams.setMarginEnd(pxSize);
            view.requestLayout();
            view.setLayoutParams(marginParams);
        }
    }

    public static void startFfmpegProcessingService(Context context, int processingType) {
        Intent startIntent = new Intent(context, FfmpegProcessingService.class);
        startIntent.putExtra(FfmpegProcessingService.PROCESSING_TYPE_KEY, processingType);
        // Passes the processing type under PROCESSING_TYPE_KEY. On Android O and later, a service
        // started this way must call startForeground soon after it starts.
        ContextCompat.startForegroundService(context, startIntent);
    }

    public static void stopFfmpegProcessingService(Context context) {
        Intent stopIntent = new Intent(context, FfmpegProcessingService.class);
        context.stopService(stopIntent);
        // Clears the shared flag directly, so it reads false as soon as this returns, whenever the
        // service itself actually stops.
        FfmpegProcessingService.isFfmpegProcessingInProgress = false;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the fully qualified class name of each running service that the system
        // reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean doFileWithThisPathExist(String filePath) {
        // A null or empty path returns false without touching the file system.
        if (filePath == null || filePath.isEmpty()) return false;
        File file = new File(filePath);
        return file.exists();
    }

    public static void hideActionBar(ActionBar actionBar) {
        // Throws NullPointerException when the window has no action bar.
        Objects.requireNonNull(actionBar).hide();
    }

    public static void setStatusBarColor(Window window, int color) {
        // Translucent status has to be cleared before a solid status-bar color can be drawn. Below
        // Lollipop, only this clearing happens.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public static void setSeekBarStyle(Context context, SeekBar seekBar) {
        // SRC_IN replaces the colors of both the track and the thumb with one tint while keeping
        // their shapes' alpha.
        seekBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.seekBarColor), PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(context.getResources().getColor(R.color.seekBarColor), PorterDuff.Mode.SRC_IN);
    }

    public static String getHzValueString(Context context, int valueInt) {
        // Values above 1000 are shown in kHz with one decimal, so 1500 becomes "1.5" plus the khz
        // string. Exactly 1000 stays "1000" plus the hz string.
        if (valueInt > 1000) {
            String valueString = String.format("%.1f", ((float) valueInt / 1000));
            // The default-locale format may use a comma as the decimal separator, as in "1,5", so
            // it is normalized to a dot.
            valueString = valueString.replace(",", ".");
            return valueString + context.getString(R.string.khz);
        } else {
            return valueInt + context.getResources().getString(R.string.hz);
        }
    }
}
