package com.example.hansdieter.a66_music_1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the tests: serves stubs/music-host on port 80 as the music host (stubs/hosts points the JVM at it),
 * runs the app's AsyncTasks on the calling thread, and plays the device's part for MediaPlayer:
 * every source is a song of one minute. Frames do not move the clock: idling the main looper ends,
 * though Main2Activity reposts its timer every 10 ms.
 */
public abstract class StubHostTest {

    Process host;

    @Before
    public void serve() throws Exception {
        // Output is discarded, so the server never stalls on a full pipe.
        host = new ProcessBuilder("python3", "-m", "http.server", "80", "--bind", "127.0.0.1",
                "--directory", "stubs/music-host").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Tries up to 101 connections 50 ms apart, about five seconds, and rethrows the last
        // failure.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", 80)) {
                break;
            } catch (IOException e) {
                if (i == 100) throw e;
                Thread.sleep(50);
            }
        }
        // AsyncTasks run on the calling thread, so start() returns with the list already loaded.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // Every source lasts 60000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void stopHost() throws Exception {
        host.destroy();
        host.waitFor();
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs work posted during setup, including onPrepared.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
