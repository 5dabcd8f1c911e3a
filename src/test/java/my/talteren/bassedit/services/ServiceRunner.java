package my.talteren.bassedit.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
}
