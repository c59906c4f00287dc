/*
 * Checks the station list and the radio player against the stubbed music host. Main3Activity lists
 * two stations, and tapping a row starts Main4Activity with the station's stream address and name
 * as extras. One test feeds the captured intent to Main4Activity to check that the stream plays
 * and that back releases the player.
 */
package com.example.hansdieter.a66_music_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Main3ActivityTest extends StubHostTest {

    /**
     * Stream of the station at position 1, expected both in the tap intent and as the player's
     * data source.
     */
    private static final String STREAM = "http://music-host.example/android/streams/radio_zwei.mp3";

    /**
     * Returns the intent the tap asked to start; Robolectric records it without launching the
     * target activity.
     */
    private Intent tapStation(int position) {
        Main3Activity activity = start(Main3Activity.class, null);
        shadowOf(activity.getListView()).performItemClick(position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startListsTheStations() {
        Main3Activity activity = start(Main3Activity.class, null);

        assertEquals(2, activity.getListAdapter().getCount());
        View row = activity.getListAdapter().getView(1, null, activity.getListView());
        assertEquals("Radio Zwei", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Jazz am Abend", ((TextView) row.findViewById(R.id.name1)).getText().toString());
        // The image view holds a drawable, either the loaded image or the music placeholder.
        assertNotNull(((ImageView) row.findViewById(R.id.bild)).getDrawable());
    }

    @Test
    public void hostDownLogsTheFailure() throws Exception {
        // With the host stopped, the list stays unset and the first entry under the "MUSIC
        // SERVICE" tag carries an IOException.
        stopHost();

        Main3Activity activity = start(Main3Activity.class, null);

        assertNull(activity.getListAdapter());
        assertTrue(ShadowLog.getLogsForTag("MUSIC SERVICE").get(0).throwable instanceof IOException);
    }

    @Test
    public void tapOpensTheRadioPlayerWithThatStation() {
        Intent intent = tapStation(1);

        // The extra names must match the ones Main4Activity reads in onCreate.
        assertEquals(Main4Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(STREAM, intent.getStringExtra("selectedurl"));
        assertEquals("Radio Zwei", intent.getStringExtra("selectedname"));
    }

    @Test
    public void radioPlayerPlaysTheTappedStationUntilBack() {
        // Starting with the captured intent passes the same extras, and because prepare has no
        // delay the player is already STARTED once start idles.
        Main4Activity activity = start(Main4Activity.class, tapStation(1));
        MediaPlayer player = activity.player;

        assertEquals("Radio Zwei", activity.getActionBar().getTitle());
        assertEquals(DataSource.toDataSource(STREAM), shadowOf(player).getDataSource());
        assertEquals(State.STARTED, shadowOf(player).getState());

        // Back releases the player into the END state and finishes the activity.
        activity.onBackPressed();
        assertEquals(State.END, shadowOf(player).getState());
        assertTrue(activity.isFinishing());
    }
}
