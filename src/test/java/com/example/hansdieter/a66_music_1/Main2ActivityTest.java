/*
 * Drives Main2Activity, the song list player, against the stubbed music host, where every source
 * lasts 60000 ms and prepares without delay. Each test starts the activity and taps rows or
 * control buttons. It then idles the main looper so queued callbacks run before it asserts on
 * views, toasts and the shadow MediaPlayer state. The tests rely on the list order Morning Light,
 * River Song, Night Drive at positions 0 to 2.
 */
package com.example.hansdieter.a66_music_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest extends StubHostTest {

    /**
     * Base address of the song files; a tapped song's data source must be this prefix plus its
     * file name.
     */
    private static final String SONGS = "http://storage.googleapis.com/automotive-media/";

    /**
     * Opens the activity and taps the row at position, and the idle lets the asynchronous prepare
     * finish, so the player is already STARTED when this returns.
     */
    private Main2Activity tap(int position) {
        Main2Activity activity = start(Main2Activity.class, null);
        shadowOf(activity.getListView()).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String text(Main2Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource id that a view's background was built from, so icon changes
     * can be compared with R.drawable ids.
     */
    private int art(Main2Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void click(Main2Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after the seek lets seek and completion callbacks reach the activity; seeking to
     * 60000 ends the one-minute song.
     */
    private void seek(MediaPlayer player, int position) {
        player.seekTo(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startListsTheDownloadedSongs() {
        Main2Activity activity = start(Main2Activity.class, null);

        // Before any tap, the action bar shows the default title.
        assertEquals("Google Play Music", activity.getActionBar().getTitle());
        assertEquals(3, activity.getListAdapter().getCount());
        // Row 1 is River Song by Ben Kluge.
        View row = activity.getListAdapter().getView(1, null, activity.getListView());
        assertEquals("River Song", ((TextView) row.findViewById(R.id.song_title)).getText().toString());
        assertEquals("Ben Kluge", ((TextView) row.findViewById(R.id.song_artist)).getText().toString());
    }

    @Test
    public void hostDownLeavesTheListEmpty() throws Exception {
        // Stopping the host before start makes the song fetch fail, so no adapter is set and the
        // controls stay hidden.
        stopHost();

        Main2Activity activity = start(Main2Activity.class, null);

        assertNull(activity.getListAdapter());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_Controller2).getVisibility());
    }

    @Test
    public void tapPlaysTheSong() {
        Main2Activity activity = start(Main2Activity.class, null);
        // This is checked before idling because the tap only starts an asynchronous prepare, so
        // the player is still PREPARING.
        shadowOf(activity.getListView()).performItemClick(1);
        assertEquals(State.PREPARING, shadowOf(activity.player).getState());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_Controller2).getVisibility());
        assertEquals("River Song", text(activity, R.id.texttitel));
        // Once playback starts, the action bar shows the song's artist and genre.
        assertEquals("Ben Kluge", activity.getActionBar().getTitle());
        assertEquals("Folk", activity.getActionBar().getSubtitle());
        assertEquals(DataSource.toDataSource(SONGS + "river_song.mp3"), shadowOf(activity.player).getDataSource());
        assertEquals(State.STARTED, shadowOf(activity.player).getState());
        assertEquals(R.drawable.ic_action_pause, art(activity, R.id.button_play));
        // The total time comes from the 60000 ms duration the stub reports, shown as 01:00.
        assertEquals("01:00", text(activity, R.id.totalTime));
        assertEquals("00:00", text(activity, R.id.currentTime));

        // Advancing 2500 ms lets the repeating timer update the views: the label truncates to
        // whole seconds, giving 00:02, while the seek bar progress keeps milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("00:02", text(activity, R.id.currentTime));
        assertEquals(2500, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void playButtonPausesAndResumes() {
        Main2Activity activity = tap(0);

        // The first click pauses and shows the play icon, and the second click resumes and shows
        // the pause icon again.
        click(activity, R.id.button_play);
        assertEquals(State.PAUSED, shadowOf(activity.player).getState());
        assertEquals(R.drawable.ic_action_play, art(activity, R.id.button_play));

        click(activity, R.id.button_play);
        assertEquals(State.STARTED, shadowOf(activity.player).getState());
        assertEquals(R.drawable.ic_action_pause, art(activity, R.id.button_play));
    }

    @Test
    public void rewindAndForwardMoveFiveSecondsUpToTheEnds() {
        Main2Activity activity = tap(0);
        MediaPlayer player = activity.player;

        // From 20000 ms, forward adds 5000 and rewind takes the 5000 back.
        seek(player, 20000);
        click(activity, R.id.button_forward);
        assertEquals(25000, player.getCurrentPosition());
        click(activity, R.id.button_rewind);
        assertEquals(20000, player.getCurrentPosition());

        // Rewind from 3000 ms stops at 0 instead of going negative.
        seek(player, 3000);
        click(activity, R.id.button_rewind);
        assertEquals(0, player.getCurrentPosition());
        // Forward from 58000 reaches the 60000 ms end, which advances to the next entry, River
        // Song at position 1.
        seek(player, 58000);
        click(activity, R.id.button_forward);
        assertEquals("River Song", text(activity, R.id.texttitel));
    }

    @Test
    public void previousAndNextWrapAround() {
        // Starts on the last entry, Night Drive at position 2.
        Main2Activity activity = tap(2);

        // Next from position 2 wraps to position 0, and previous from 0 wraps back to 2.
        click(activity, R.id.button_next);
        assertEquals("Morning Light", text(activity, R.id.texttitel));
        click(activity, R.id.button_previous);
        assertEquals("Night Drive", text(activity, R.id.texttitel));
        // One more previous reaches position 1, and the data source confirms that the player
        // itself changed, not only the label.
        click(activity, R.id.button_previous);
        assertEquals("River Song", text(activity, R.id.texttitel));
        assertEquals(DataSource.toDataSource(SONGS + "river_song.mp3"), shadowOf(activity.player).getDataSource());
    }

    @Test
    public void shuffleAndRepeatToggleEachOtherOff() {
        Main2Activity activity = start(Main2Activity.class, null);

        // Shuffle and repeat exclude each other: turning one on switches the other's icon to its
        // white off variant.
        click(activity, R.id.btn_shuffle);
        assertEquals("Zufall ist ON", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.rand, art(activity, R.id.btn_shuffle));

        click(activity, R.id.btn_weiter);
        assertEquals("Wiederholung ist ON", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.wieder, art(activity, R.id.btn_weiter));
        assertEquals(R.drawable.rand_weis, art(activity, R.id.btn_shuffle));

        click(activity, R.id.btn_shuffle);
        assertEquals(R.drawable.wieder_weis, art(activity, R.id.btn_weiter));

        // A second shuffle click turns shuffle off again.
        click(activity, R.id.btn_shuffle);
        assertEquals("Zufall ist off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.rand_weis, art(activity, R.id.btn_shuffle));
    }

    @Test
    public void finishedSongPlaysTheNextOrRepeats() {
        Main2Activity activity = tap(2);

        // With both modes off, reaching the end of Night Drive plays the next entry, wrapping to
        // Morning Light.
        seek(activity.player, 60000);
        assertEquals("Morning Light", text(activity, R.id.texttitel));
        assertEquals(State.STARTED, shadowOf(activity.player).getState());

        // With repeat on, finishing the song restarts Morning Light instead of advancing.
        click(activity, R.id.btn_weiter);
        seek(activity.player, 60000);
        assertEquals("Morning Light", text(activity, R.id.texttitel));
        assertEquals(State.STARTED, shadowOf(activity.player).getState());

        // Turning shuffle on switches repeat off; the random pick is not asserted, only that
        // playback goes on.
        click(activity, R.id.btn_shuffle);
        seek(activity.player, 60000);
        assertEquals(State.STARTED, shadowOf(activity.player).getState());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        Main2Activity activity = tap(0);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar);

        // The listener is called directly with fromUser true, as a drag would call it, and the
        // player moves to that millisecond position.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(30000, activity.player.getCurrentPosition());
    }

    @Test
    public void backReleasesThePlayerAndCloses() {
        Main2Activity activity = tap(0);
        MediaPlayer player = activity.player;

        // Back releases the player into the END state, clears the field and finishes the activity.
        activity.onBackPressed();

        assertEquals(State.END, shadowOf(player).getState());
        assertNull(activity.player);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyReleasesThePlayerAndStopsTheTimer() {
        // Built here instead of with start so that the controller stays at hand to destroy the
        // activity; no intent is passed.
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(controller.get().getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = controller.get().player;

        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // Besides the release, no task may remain queued on the main looper, which shows that the
        // repeating timer was removed.
        assertEquals(State.END, shadowOf(player).getState());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
