package my.talteren.bassedit.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Robolectric starts no service by itself: this runs the FfmpegProcessingService that the app
 * asked for, waits for its FFmpeg thread and delivers the local broadcasts it sent.
 */
public final class ServiceRunner {

    private ServiceRunner() {}

    /** Runs the service from the last start request, which must be of the given processing type. */
    public static FfmpegProcessingService runStartedService(int processingType) throws InterruptedException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(processingType, intent.getIntExtra(FfmpegProcessingService.PROCESSING_TYPE_KEY, 0));
        FfmpegProcessingService service = Robolectric.buildService(FfmpegProcessingService.class, intent)
                .create().startCommand(0, 1).get();
        service.ffmpegThread.join(60000);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Lets the app see the service as running a job of that type, as Android would list it. */
    public static void markRunning(int processingType) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FfmpegProcessingService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        FfmpegProcessingService.current_processing_type = processingType;
    }

    /** Clears the service's static state, which outlives a test in Robolectric's class loader. */
    public static void reset() {
        FfmpegProcessingService.isFfmpegProcessingInProgress = false;
        FfmpegProcessingService.current_processing_type = FfmpegProcessingService.PROCESSING_TYPE_NONE;
    }
}
