/*
 * Downloads a JSON list of entries in the background, shows each one through CustomList1, and on a
 * tap opens Main4Activity with the entry's url and name as extras.
 * StationListDownload.doInBackground fetches the text. Its onPostExecute parses every object into
 * parallel lists of single-entry maps. The click handler recovers a value by converting one of
 * those maps to text and stripping the map syntax. Entries are matched by row id, so the parallel
 * lists must stay in adapter row order.
 */
package com.example.hansdieter.a66_music_1;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main3Activity extends ListActivity {




    /**
     * Keys for the row maps passed to CustomList1. TAG_URL and TAG_NAME1 are also the prefixes the
     * click handler strips from single-entry maps.
     */
    private static final String TAG_NAME = "name";
    private static final String TAG_BILD = "bild";
    private static final String TAG_KAT = "kat";
    private static final String TAG_URL= "url";
    private static final String TAG_ID= "id";

    private static final String TAG_NAME1 = "name1";


    JSONObject json_data;


    String uri   = "http://music-host.example/android/music_kat.json";
    String uri1   = "http://music-mirror.example/android/music_kat.json";
    String uri2 = "https://music-backup.example/android/RadioData_Android.json";


    String result = "";
    InputStream inputStream;
    private ProgressBar progressBar;
    private LinearLayout linearLayout;

    // jsn strings

    String pname, pbild, pname1, purl, pkat, pid;
    Boolean isInternetPresent = false;

    ConnectionDetector connectionDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);

            StationListDownload listuHintergrund = new StationListDownload();
            // The download starts as soon as the layout is set. The list stays empty until
            // onPostExecute runs.
            listuHintergrund.execute(uri);


    }

    private class StationListDownload extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            try {
                List valueList = new ArrayList();
                List valueListurl = new ArrayList();
                List valueListkat = new ArrayList();
                List valueListname = new ArrayList();

                // Text that is not an array, such as the empty result after a failed download,
                // throws JSONException and shows the error toast instead of a list.
                JSONArray jsonArray = new JSONArray(result);


                for (int i = 0; i < jsonArray.length(); i++) {

                    HashMap aitem = new HashMap();
                    HashMap bitem = new HashMap();
                    HashMap citem = new HashMap();
                    HashMap ditem = new HashMap();
                    // Each object needs name, name_1, bild, url, kat and id. A missing one throws,
                    // and the whole list is dropped.
                    json_data = jsonArray.getJSONObject(i);
                    pname = json_data.get("name").toString();
                    pname1 = json_data.get("name_1").toString();
                    pbild = json_data.get("bild").toString();
                    purl = json_data.get("url").toString();
                    pkat = json_data.get("kat").toString();
                    pid = json_data.get("id").toString();

                    aitem.put(TAG_NAME, pname);
                    // ditem stores the primary name under the name1 key, while aitem keeps name_1
                    // under that key. The click handler reads ditem, so the selectedname extra
                    // carries the name value.
                    ditem.put(TAG_NAME1, pname);
                    aitem.put(TAG_NAME1, pname1);
                    aitem.put(TAG_BILD, pbild);
                    bitem.put(TAG_URL, purl);
                    citem.put(TAG_KAT, pkat);
                    valueList.add(aitem);
                    valueListurl.add(bitem);
                    valueListkat.add(citem);
                    valueListname.add(ditem);

                }
                CustomList1 adapter = new CustomList1(Main3Activity.this, valueList, R.layout.seite3,
                         new String[]{},
                        new int[]{});
                setListAdapter(adapter);




                    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view,
                                                int position, long id) {

                            Intent intent = new Intent(Main3Activity.this, Main4Activity.class);



                            // Getting listitem url from array by (int)id
                            String url = valueListurl.get((int) id).toString();
                            // Serparate data with Regex expression
                            url = url.replaceAll("\\{|\\}", "");
                            // The row id is used as the index into the parallel lists, so it must
                            // equal the row position. A map {url=X} prints as "{url=X}", and
                            // removing the braces and "url=" leaves X.
                            url = url.replaceAll("url=", "");

                            // get Name by (int)id
                            String name1 = valueListname.get((int) id).toString();
                            // Serparate data with Regex expression
                            name1 = name1.replaceAll("\\{|\\}", "");
                            // Same stripping, this time removing the "name1=" prefix to leave the
                            // name value.
                            name1 = name1.replaceAll("name1=", "");





                                intent.putExtra("selectedurl", url);
                            intent.putExtra("selectedname", name1);

                            startActivity(intent);
                    }
                });


            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Liste konnte nicht geladen werden", Toast.LENGTH_SHORT).show();
            }
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(String... urls) {

            String url = urls[0];
            try {
                URL adr = new URL(url);
                HttpURLConnection con = (HttpURLConnection) adr.openConnection();


                con.connect();

                inputStream = con.getInputStream();
                StringBuffer buffer = new StringBuffer();

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                // result is an activity field. On a failed read it keeps its earlier value,
                // initially empty, and that value is what onPostExecute receives.
                result = buffer.toString();
                reader.close();
                con.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("MUSIC SERVICE", "Error downloading " + url, e);
            }
            return result;
        }
    }

}
