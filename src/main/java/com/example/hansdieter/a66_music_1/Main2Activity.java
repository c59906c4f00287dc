/*
 * Downloads a JSON list of songs in the background, shows titles and artists in the list, and
 * streams the tapped song through a MediaPlayer while updating the seek bar and the time labels.
 * SongListDownload.doInBackground fetches the text. Its onPostExecute parses each entry into
 * songList_2 and the adapter rows, and installs the item click handler that calls playSong.
 * playSong releases the old player, fills in the title, action bar and cover image, and prepares a
 * new player asynchronously. onPrepared then starts playback, hooks completion to playNext and
 * starts mRunnable, which reposts itself on mHandler. songIndex, songPosn, shuffle and isRepeat
 * are shared by the buttons and playNext to choose the next track.
 */
package com.example.hansdieter.a66_music_1;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MediaController.MediaPlayerControl methods below each return a constant or do nothing. The
 * buttons and the seek bar act on the player field directly.
 */
public class Main2Activity extends ListActivity implements MediaController.MediaPlayerControl, MediaPlayer.OnPreparedListener {

    ActionBar actionBar;
    private Button btn_play, btn_rewind, btn_forward, btn_previous, btn_next, btn_Shuffle, btn_Repeat;

    private static ImageView iv;
    private ListView songView;

    private TextView ptitle;
    private boolean isRepeat = false;
    Song_2 playSong;

    Context context;

    /**
     * Index into songList_2 of the track last passed to playSong. The previous and next buttons
     * step from it and wrap at both ends.
     */
    private int songIndex = 0;
    public MediaPlayer player;
    /**
     * Boxed flag that the play button toggles and onPrepared sets to true. It decides whether a
     * play click pauses or starts.
     */
    Boolean isPlaying = false;
    private SeekBar seekBar;
    private boolean shuffle = false;
    ArrayList<Song_2> songList_2;
    /**
     * Created on the UI thread. mRunnable is posted to it over and over, and playSong and
     * onDestroy remove it.
     */
    private Handler mHandler = new Handler();
    public String songUrl;
    private Intent playIntent;
    private Random rand;
    private static final String TAG_TITLE = "title";
    private static final String TAG_ARTIST = "artist";


    private static final String JSON_SOURCE = "source";
    private static final String JSON_ALBUM = "album";
    private static final String JSON_GENRE = "genre";
    private static final String JSON_MUSIC = "music";
    private static final String JSON_DURATION = "duration";
    private static final String JSON_BILD = "bild";
    private static final String JSON_TOTAL_TRACK_COUNT = "totalTrackCount";
    private static final String JSON_TRACK_NUMBER = "trackNumber";


    String uri = "http://music-host.example/android/automotive.json";
    String uri1 = "http://music-mirror.example/android/automotive.json";
    String uri2 = "https://music-backup.example/android/automotive.json";
    JSONObject json_data;
    InputStream inputStream;

    private List valueListbild;
    private List valueListtitle;
    private List valueListsource;


    private List valueList;
    String result = "";

    /**
     * Position read by playNext. playSong copies songIndex into it, and the shuffle and wrap
     * branches of playNext write it.
     */
    private int songPosn;

    private LinearLayout mcontroller;

    String dartist, dtitle, dsource;


    /**
     * Sets up the views, starts the list download and wires every button. The download finishes
     * later on the UI thread, so songList_2 stays empty until then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);


        ActionBar actionBar = getActionBar();
        // Placeholder headings shown until playSong replaces them with the chosen song's genre and
        // artist.
        actionBar.setSubtitle("");
        actionBar.setTitle("Google Play Music");
        iv = (ImageView) findViewById(R.id.imageView);
        iv.setImageResource(R.drawable.music);
        ptitle =(TextView)findViewById(R.id.texttitel);
        mcontroller = (LinearLayout)findViewById(R.id.main_Controller2);
        // Hidden until playSong makes it visible for the first chosen track.
        mcontroller.setVisibility(View.INVISIBLE);

        // This first player is configured by initMusicPlayer but never gets a data source.
        // playSong releases it and creates a fresh player for each track.
        player = new MediaPlayer();

        initMusicPlayer();
        songPosn = 0;

        songList_2 = new ArrayList<Song_2>();

        SongListDownload listuHintergrund = new SongListDownload();
        // The network read runs in doInBackground off the UI thread. onPostExecute then replaces
        // songList_2 and the list adapter.
        listuHintergrund.execute(uri);
        // von button

        btn_play = (Button) findViewById(R.id.button_play);
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button b = (Button) findViewById(R.id.button_play);
                // Toggles on the isPlaying flag rather than querying the player, so it relies on
                // onPrepared having set the flag once playback started.
                if (isPlaying) {
                    player.pause();
                    isPlaying = false;

                    b.setBackgroundResource(R.drawable.ic_action_play);

                } else {
                    player.start();
                    isPlaying = true;
                    b.setBackgroundResource(R.drawable.ic_action_pause);
                }

            }});
        // play backward button
        btn_rewind = (Button) findViewById(R.id.button_rewind);
        btn_rewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get current song position
                int currentPosition = player.getCurrentPosition();
                // Steps back 5000 ms, clamped at 0. For example, at 3200 ms the test 3200 - 5000
                // >= 0 fails, so playback seeks to 0.
                if (currentPosition - 5000 >= 0){

                    player.seekTo(currentPosition - 5000);
                    } else {

                    player.seekTo(0);
                }

            }});
        // forward button
        btn_forward = (Button) findViewById(R.id.button_forward);
        // Steps forward 5000 ms but never past getDuration(). For example, at 58000 of 60000 ms
        // the target 63000 is too far, so it seeks to 60000.
        btn_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // get current song position
                int currentPosition = player.getCurrentPosition();
                // get end of the song duration
                if (currentPosition + 5000 <= player.getDuration()) {
                    player.seekTo(currentPosition + 5000);
                } else {
                    player.seekTo(player.getDuration());
                }
            }});
        // previous button
        btn_previous = (Button) findViewById(R.id.button_previous);
        btn_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Wraps to the last track from index 0. With 5 songs, previous from 0 plays index
                // 4. playSong already sets songIndex, so the assignment after it stores the same
                // value.
                if (songIndex > 0) {
                    playSong(songIndex - 1);
                } else {
                    playSong(songList_2.size() - 1);
                    songIndex = songList_2.size() - 1;
                }

            }}); // next button
        btn_next = (Button) findViewById(R.id.button_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Wraps forward. With 5 songs, next from index 4 fails 4 < 4 and plays index 0.
                if (songIndex < (songList_2.size() - 1)) {
                    playSong(songIndex + 1);
                } else {
                    playSong(0);
                    songIndex = 0;

                }
            }});





        // button zu  wiederholung oder zufall
            // shuffle button click event
            btn_Shuffle = (Button) findViewById(R.id.btn_shuffle);
            btn_Shuffle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shuffle and repeat exclude each other. Turning shuffle on clears isRepeat
                    // and shows the repeat button's off image.
                    if (shuffle) {

                    shuffle = false;

                    Toast.makeText(getApplicationContext(), "Zufall ist off", Toast.LENGTH_SHORT).show();
                    btn_Shuffle.setBackgroundResource(R.drawable.rand_weis);
                //if shuffle is not pressed
                } else {

                    shuffle = true;
                    Toast.makeText(getApplicationContext(), "Zufall ist ON", Toast.LENGTH_SHORT).show();
                    isRepeat = false;
                    btn_Shuffle.setBackgroundResource(R.drawable.rand);
                    //change repeat button image

                    btn_Repeat.setBackgroundResource(R.drawable.wieder_weis);
                }
            }
        });

        // repeat button click event
        btn_Repeat = (Button) findViewById(R.id.btn_weiter);
        btn_Repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning repeat on clears shuffle, the mirror of the shuffle handler. playNext
                // checks isRepeat first in any case.
                if (isRepeat) {
                    isRepeat = false;
                    Toast.makeText(getApplicationContext(), "Wiederholung ist OFF", Toast.LENGTH_SHORT).show();
                    btn_Repeat.setBackgroundResource(R.drawable.wieder_weis);


                } else {
                    isRepeat = true;
                    Toast.makeText(getApplicationContext(), "Wiederholung ist ON", Toast.LENGTH_SHORT).show();
                    // make shuffle to false
                    shuffle = false;
                    btn_Repeat.setBackgroundResource(R.drawable.wieder);
                    btn_Shuffle.setBackgroundResource(R.drawable.rand_weis);


                }
            }});







    }
    /**
     * Keeps the CPU awake through a partial wake lock during playback, routes audio to the music
     * stream and makes this activity the prepare listener.
     */
    public void initMusicPlayer(){

        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        player.setOnPreparedListener(this);

    }


    /**
     * Switches to track sp. It releases the current player, stops the refresh loop, and updates
     * the index, labels, action bar and cover. It then builds a new player on songUrl and prepares
     * it asynchronously, so onPrepared starts it. sp must be a valid index into songList_2, or get
     * throws.
     */
    public void playSong(int sp){
        // aktuelle specher wiedergabe
        if(player != null) {
            player.release();
            player = null;
        }
        // onPrepared calls mRunnable.run(), which posts itself again. Removing pending callbacks
        // here keeps a single refresh loop running, rather than one more per track played.
        mHandler.removeCallbacks(mRunnable);

        songIndex = sp;

        mcontroller.setVisibility(View.VISIBLE);

        songPosn = songIndex;
        playSong = songList_2.get(songPosn);
        String source = playSong.getSource();
        String bild = playSong.getBild();
        String artist = playSong.getArtist();
        String genre = playSong.getGenre();
        String title = playSong.getTitle();

        ptitle.setText(title);

        ActionBar actionBar = getActionBar();
        actionBar.setSubtitle(genre);
        actionBar.setTitle(artist);




        // The cover image and the audio file share this base; bild and source are appended as they
        // are.
        String seite = "http://storage.googleapis.com/automotive-media/";
        try {

            // Picasso loads the image asynchronously into iv and shows the music drawable until it
            // arrives.
            Picasso.with(this).load(seite + bild).placeholder(R.drawable.music).into(iv);

            songUrl = seite + source;

             player = new MediaPlayer();
             player.setAudioStreamType(AudioManager.STREAM_MUSIC);

             player.setDataSource(songUrl);
             player.setOnPreparedListener(this);
             // prepareAsync returns at once. Playback begins in onPrepared, so no start call is
             // made here.
             player.prepareAsync();



        } catch (Exception e) {
            // Any failure in this block, such as setDataSource rejecting the URL, is only logged.
            // The new player then stays unprepared and onPrepared does not follow.
            Log.e("MUSIC SERVICE", "Error setting data source", e);
        }

    }


     // gehe zurück
     @Override
     public void onBackPressed() {
         super.onBackPressed();

         // Frees the player after the default back handling, so onDestroy later finds it null and
         // skips its own release.
         if(player != null) {
             player.reset();
             player.release();
             player = null;
         }

         finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting refresh loop before the player is freed.
        mHandler.removeCallbacks(mRunnable);
        if(player != null) {
            player.release();
            player = null;
        }
    }
     /**
      * Formats milliseconds as mm:ss, or as h:mm:ss with a leading hour count. For example,
      * 3725000 ms gives hours 1, minutes 2, seconds 5, which is "1:02:05". 185000 ms gives
      * "03:05", because a zero hour count is left out.
      */
     private String getTimeString(long millis) {
         StringBuffer buf = new StringBuffer();

         int hours = (int) (millis / (1000 * 60 * 60));
         int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
         int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

         if (hours > 0) {
             buf.append(hours).append(":");
         }
         buf
                 .append(String.format("%02d", minutes))
                 .append(":")
                 .append(String.format("%02d", seconds));

         return buf.toString();
     }
    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {

        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void pause() {

    }

    @Override
    public void seekTo(int pos) {

    }

    @Override
    public void start() {

    }

    /**
     * Runs when prepareAsync finishes. It registers the completion handler, starts playback, shows
     * the pause icon and kicks off the seek-bar refresh. The parameter shadows the field, which is
     * why the completion handler names Main2Activity.this.player explicitly.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // Advances only while the field player reports a position above 0. Otherwise the
                // completion is ignored and no next track starts.
                if (Main2Activity.this.player.getCurrentPosition() > 0) {
                    mp.reset();
                    playNext();
                }

            }


        });

        //start playback
            player.start();
            btn_play.setBackgroundResource(R.drawable.ic_action_pause);
            isPlaying=true;

        // seekBar is assigned here, just before mRunnable first runs, since the runnable reads it
        // on every pass.
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        mRunnable.run();

    }

    /**
     * Copies the player's duration and position into the seek bar and both time labels, then
     * reposts itself every 10 ms on mHandler until removed. It sets a new seek bar listener on
     * each pass.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                int duration = player.getDuration();
                seekBar.setMax(duration);

                //totaltime
                TextView total =  (TextView) findViewById(R.id.totalTime);
                total.setText(getTimeString(duration));

                int currentPosition = player.getCurrentPosition();
                seekBar.setProgress(currentPosition);

                TextView current =  (TextView) findViewById(R.id.currentTime);
                current.setText(getTimeString(currentPosition));

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // The setProgress calls made by the runnable pass fromUser as false. Only
                        // a drag by the user moves the playback position.
                        if (player != null && fromUser) {
                            player.seekTo(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }
            // Reposts even while player is null, so the loop keeps going until playSong or
            // onDestroy removes it.
            mHandler.postDelayed(this, 10);  }
    };
    /**
     * Fetches the song list text off the UI thread, then turns it into songList_2 and the adapter
     * rows on the UI thread.
     */
    private class SongListDownload extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            try {
                valueList = new ArrayList();
                valueListsource = new ArrayList();
                valueListbild = new ArrayList();
                valueListtitle = new ArrayList();

                // Text that is not a JSON array, including an empty result after a failed
                // download, throws JSONException and shows the error toast.
                JSONArray jsonArray = new JSONArray(result);

                songList_2 = new ArrayList<Song_2>();



                // Each entry needs title, album, artist, genre, source and image. A missing key
                // makes get throw, and the whole list is dropped.
                for (int i = 0; i < jsonArray.length(); i++) {

                    HashMap aitem = new HashMap();
                    HashMap item_source = new HashMap();
                    HashMap item_bild = new HashMap();
                    HashMap item_title = new HashMap();

                    JSONObject json_data = jsonArray.getJSONObject(i);
                    dtitle = json_data.get("title").toString();
                    String album = json_data.get("album").toString();
                    dartist = json_data.get("artist").toString();
                    String genre = json_data.get("genre").toString();
                    dsource = json_data.get("source").toString();
                    String bild = json_data.get("image").toString();

                    Song_2 song = new Song_2(bild,dtitle,album,dartist,dsource,genre);

                    songList_2.add(song);

                    aitem.put(TAG_TITLE, dtitle);
                    aitem.put(TAG_ARTIST, dartist);
                    item_title.put(TAG_TITLE, dtitle);
                    item_bild.put("bild", bild);
                    aitem.put(JSON_SOURCE, dsource);
                    // Only valueList feeds the adapter. Row i here and songList_2 index i describe
                    // the same song, which lets a row position select a track.
                    valueList.add(aitem);
                    valueListsource.add(item_source);
                    valueListbild.add(item_bild);
                    valueListtitle.add(item_title);
                }

                    // Binds each row map's title and artist entries to the two TextViews of layout
                    // seite2.
                    SimpleAdapter adapter = new SimpleAdapter(Main2Activity.this, valueList, R.layout.seite2,
                            new String[]{ TAG_TITLE, TAG_ARTIST },
                            new int[]{ R.id.song_title, R.id.song_artist });
                    setListAdapter(adapter);

                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {

                        // For a SimpleAdapter the row id equals the position, so the id string is
                        // a plain number. Stripping braces and "id=" leaves it as it is, and the
                        // parsed value indexes songList_2 directly.
                        String test = new Long(id).toString();
                        test = test.replaceAll("\\{|\\}","");
                        test = test.replaceAll("id=","");
                        int songIndex = Integer.parseInt(test);


                        playSong(songIndex);



                    }
                });

            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Liste konnte nicht geladen werden", Toast.LENGTH_SHORT).show();
            }

        }

        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Reads the whole response line by line, adding a newline after each line.
         */
        @Override
        protected String doInBackground(String... urls) {

            String url = urls[0];
            try {
                URL adr = new URL(url);
                HttpURLConnection con = (HttpURLConnection)adr.openConnection();


                con.connect();

                inputStream = con.getInputStream();
                StringBuffer buffer = new StringBuffer();

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = reader.readLine()) != null)
                {
                    buffer.append(line + "\n");
                }
                // result is an activity field. If the download fails it keeps its earlier value,
                // initially empty, and that value is returned to onPostExecute.
                result = buffer.toString();
                reader.close();
                con.disconnect();
            }catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("MUSIC SERVICE", "Error downloading " + url, e);

            }
            return result;
        }
    }

    // abspiel nächster
    private void playNext(){
        // repeat on true
        if(isRepeat){

            // Repeat replays the current track, since songPosn still holds the index given to the
            // last playSong.
            playSong(songPosn);
        } else if (shuffle) {
            // zufallswert
            songPosn = new Random().nextInt((songList_2.size() - 1 - 0) + 1) + 0;


            // The bound (size - 1 - 0) + 1 reduces to size, so songPosn is uniform over 0..size-1,
            // for example 0..4 for five songs. It may pick the current song again.
            playSong(songPosn);

        } else{
            // check if we are at end of the list
            if(songPosn < (songList_2.size() - 1)){
                // In order mode the next index wraps to 0 after the last song.
                playSong(songPosn + 1);
            }else{
                playSong(0);
                songPosn = 0;
            }
            playSong(songPosn);
        }
    }

        }
