/*
 * Plays one audio stream whose address and name arrive as the intent extras "selectedurl" and
 * "selectedname", and shows the name as the action bar title. onCreate sets up a MediaPlayer for
 * the music stream and prepares it asynchronously. onPrepared, registered as the listener, starts
 * playback once preparation finishes. Back and destroy both release the player and null the field,
 * so whichever runs second skips the release.
 */
package com.example.hansdieter.a66_music_1;

import android.app.ActionBar;
import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

public class Main4Activity extends Activity implements MediaPlayer.OnPreparedListener {

    /**
     * Public so callers can inspect it; it is null after release.
     */
    public MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getIntent().getStringExtra("selectedname"));

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The listener is set before prepareAsync so that the prepared callback has a receiver.
        player.setOnPreparedListener(this);
        try {
            player.setDataSource(getIntent().getStringExtra("selectedurl"));
            // Returns at once; playback only begins in onPrepared.
            player.prepareAsync();
        } catch (Exception e) {
            // If the source is rejected, the error is logged and the activity stays open with a
            // player that never starts.
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
    }

    // gehe zurück
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (player != null) {
            player.reset();
            player.release();
            // Clearing the field keeps onDestroy from releasing the same player a second time.
            player = null;
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
