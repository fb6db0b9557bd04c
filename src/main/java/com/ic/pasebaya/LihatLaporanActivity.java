/*
 * Shows one report's responses and deadline, and lets the user close the report. onCreate starts
 * three independent requests whose replies arrive later. The first is the Volley deadline fetch in
 * getData, which feeds showJSON. The second loads the list of earlier responses, and the third is
 * the close check that enables btn_selesai. Both branches of showJSON call countDownStart, which
 * reads the deadline back out of txtWaktu on every tick, so that text view is the state the two
 * share. The close button chains two posts, and it sends the second only after the first reply
 * reports success.
 */
package com.ic.pasebaya;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.json.JsonConverter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LihatLaporanActivity extends  AppCompatActivity{
    TextView txtName,txtWaktu;
    Button btn_selesai;

    SharedPreferences pref; //sharepreference
    /**
     * email and password come from the session preferences. idMasalah is the report id from the
     * intent extra and names the report in every request below. name and waktu_tanggapan hold the
     * values parsed from the deadline reply.
     */
    String email,password,name,idMasalah,waktu_tanggapan;

    final String LOG = "LihatLaporan"; //key log

    /**
     * The four digit fields are filled by the countdown. tvEventStart is made visible only once
     * the deadline has passed.
     */
    private TextView tvEventStart, txtDay,txtHour,txtMinute,txtSecond;
    private Handler handler; //handler for counting down
    private Runnable runnable; //runable for starting countdown


    private ListView lvTanggapan; //listview
    private ArrayList<Tanggapan> tanggapanArrayList;
    private FunDapter<Tanggapan> adapter;


    /**
     * Kept in a field so that both Volley listeners in getData can dismiss it, on success or on
     * error.
     */
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lihat_laporan);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show up button
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE); //sharepreference

        Log.d(LOG,pref.getString("email","")); //cek email session
        email = pref.getString("email","");
        password = pref.getString("password","");


        Bundle bundle = getIntent().getExtras(); //get data from intent
        if (bundle!=null) {
            // The extra must be a String, or this cast throws. With no extras, idMasalah stays
            // null.
            idMasalah = (String) bundle.get("LihatIdMasalah");
            Log.d(LOG,"idMasalah: "+idMasalah);

            // The fetch is queued before the text views below are looked up. This works because
            // Volley delivers its reply on the main thread, after onCreate has returned and those
            // fields are assigned.
            getData();

        }

        txtWaktu = (TextView)findViewById(R.id.textwaktu);
        txtName = (TextView)findViewById(R.id.textname);
        txtDay = (TextView)findViewById(R.id.txtDay);
        txtHour = (TextView) findViewById(R.id.txtHour);
        txtMinute = (TextView) findViewById(R.id.txtMinute);
        txtSecond = (TextView) findViewById(R.id.txtSecond);
        tvEventStart = (TextView) findViewById(R.id.tveventStart);

        btn_selesai = (Button) findViewById(R.id.btnSelesai);


//awal listview
        lvTanggapan = (ListView)findViewById(R.id.listLihatLaporan);

        ImageLoader.getInstance().init(UILConfig.config(this));

        //post ke PostResponseAsyncTsk
        HashMap<String, String> postData = new HashMap<String, String>();

        // Concatenating with an empty string turns a null id into the text "null" rather than
        // putting a null value in the post map.
        postData.put("txtIdMasalah",""+idMasalah);

        // JsonConverter turns the reply into Tanggapan objects. Each row of layout_lihatupdate
        // binds three of their string fields to the view ids below.
        PostResponseAsyncTask taskListLihatTanggapan = new PostResponseAsyncTask(this, postData, new AsyncResponse() {
            @Override
            public void processFinish(String s) {

                //converts the json to arraylist of Tanggapan
                tanggapanArrayList = new JsonConverter<Tanggapan>()
                       .toArrayList(s, Tanggapan.class);

                //the binding definition, mengatur nilai yangf akan di tampilkan pada string extractor
                BindDictionary<Tanggapan> tanggapanDictionary = new BindDictionary<Tanggapan>();

                tanggapanDictionary.addStringField(R.id.tvNameList, new StringExtractor<Tanggapan>() {
                    @Override
                    public String getStringValue(Tanggapan tanggapan, int i) {
                        return tanggapan.name;
                    }
                });
                tanggapanDictionary.addStringField(R.id.tvKeteranganList, new StringExtractor<Tanggapan>() {
                    @Override
                    public String getStringValue(Tanggapan tanggapan, int i) {
                        return tanggapan.keterangan;
                    }
                });
                tanggapanDictionary.addStringField(R.id.tvWaktuList, new StringExtractor<Tanggapan>() {
                    @Override
                    public String getStringValue(Tanggapan tanggapan, int i) {
                        return tanggapan.waktu_tanggapan;
                    }
                });


                //paggil adapter
                adapter = new FunDapter<Tanggapan>(LihatLaporanActivity.this,
                        tanggapanArrayList,
                        R.layout.layout_lihatupdate,
                        tanggapanDictionary);

                //attach the listview to the adapter
                lvTanggapan.setAdapter(adapter);
            }
        }); //akhir class PostResponseAsyncTask
        //akhir listview

        taskListLihatTanggapan.execute("https://server.example/ic/pasebaya-android/listtanggapanproses.php"); //siapkan post http
       //======================================================================================================================
        //cek selesai
        //post ke PostRequestAsyncTask
                HashMap<String, String> postData2 = new HashMap<String, String>();

                // Unlike the list request, this sends idMasalah as it is, so it can be null.
                postData2.put("txtIdKomplainMasalahT", idMasalah); //post id masalah
                postData2.put("txtUsersT",email); //post emailuser
                postData2.put("mobile", "android"); //post location mobile and android

                //PostResponseAsyncTask untuk cek selesai
                PostResponseAsyncTask taskSelesai = new PostResponseAsyncTask(this, postData2, new AsyncResponse()
                {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s); //tampilkan response dari server pada log
                        // Any reply that contains the substring "success" enables closing. Every
                        // other reply, including an error text, leaves the button disabled.
                        if (s.contains("success")) {
                            btn_selesai.setEnabled(true);
                            Log.d(LOG, "selesai: ");
                        } else {
                            btn_selesai.setEnabled(false);
                            Log.d(LOG, "belum: ");
                        }
                    }
                });
                 taskSelesai.execute("https://server.example/ic/pasebaya-android/cek_selesai2.php"); //manggil link cek_selesai2.php


//=======================akhir cek selesai============================================================================
        //posting keterangan selesai
        btn_selesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //post ke PostRequestAsyncTask
                //didalam nya digunakan resonAsyncTask juga
                HashMap<String, String> postData3 = new HashMap<String, String>();

                postData3.put("txtIdKm",idMasalah); //post id masalah saat masuk
                postData3.put("mobile", "android"); //post lokasi pemuangilan dari mobile dan android

                //PostResponseAsyncTask untuk selseia laporan
                PostResponseAsyncTask taskUpdateMasalah = new PostResponseAsyncTask(LihatLaporanActivity.this, postData3, new AsyncResponse()
                {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s); //tampilkan response dari server pada log
                        // Only after the report is marked finished does the second post add a
                        // response with the text "Selesai" under the session email. The toast and
                        // the jump to Menu2Activity follow whatever that second reply contains.
                        if (s.contains("success")) {
                            //post ke PostRequestAsyncTask
                            HashMap<String, String> postData = new HashMap<String, String>();

                            postData.put("txtIdKomplainMasalahT", idMasalah); //post id masalah
                            postData.put("txtUsersT", email); //post emailuser
                            postData.put("txtIsi","Selesai"); //post isi keterangan
                            postData.put("mobile", "android"); //post location mobile and android

                            //PostResponseAsyncTask untuk keterangan
                            PostResponseAsyncTask taskKomment = new PostResponseAsyncTask(LihatLaporanActivity.this, postData, new AsyncResponse()
                            {
                                @Override
                                public void processFinish(String s) {
                                    Toast.makeText(getApplicationContext(), "Selesai Sukses", Toast.LENGTH_LONG).show();
                                        Intent i = new Intent(LihatLaporanActivity.this, Menu2Activity.class);
                                        startActivity(i);
                                }
                            });
                            taskKomment.execute("https://server.example/ic/pasebaya-android/insert_selesai.php"); //manggil link keterangan
                            //akhir task keterangan
                        } else {
                        // A reply without "success" ends the chain here, so no "Selesai" response
                        // is posted.
                        Toast.makeText(getApplicationContext(), "Gagal", Toast.LENGTH_LONG).show();
                    }
                    }
                });
                //abis task updateMasalah
                taskUpdateMasalah.execute("https://server.example/ic/pasebaya-android/update_masalah_selesai.php"); //manggil link update_masalah_selesai
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown reschedules itself, so it is removed when the screen closes.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    //method countdown
    public void countDownStart() {
        // The handler and runnable are kept in fields so that onDestroy can remove the pending
        // callback.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Rescheduling comes before the parse, so the loop keeps ticking every second even
                // when the parse throws or the deadline has passed. Only onDestroy stops it.
                handler.postDelayed(this, 1000); //jalankan ulang setiap 1 detik
                try {
                    // Gunakan SimpleDateFormat ini untuk string waktu
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // The deadline is read back from the text that showJSON put in txtWaktu. parse
                    // reads the string only up to the minutes, so trailing text such as seconds is
                    // ignored. Text that does not start with a date throws ParseException, which
                    // the catch below logs.
                    Date eventDate = sdf.parse(txtWaktu.getText().toString().trim()); //get text from txtWaktu
                    Date currentDate = new Date();
                    // A deadline equal to now still counts down and shows all zeros. Only a
                    // current time strictly after the deadline switches to the overdue message.
                    if (!currentDate.after(eventDate)) {
                        long diff = eventDate.getTime()
                                - currentDate.getTime();
                        // Each unit is taken by integer division and its share is subtracted. A
                        // diff of 90,061,000 ms gives 1 day, leaving 3,661,000; then 1 hour,
                        // leaving 61,000; then 1 minute, leaving 1,000; then 1 second.
                        long days = diff / (24 * 60 * 60 * 1000);
                        diff -= days * (24 * 60 * 60 * 1000);
                        long hours = diff / (60 * 60 * 1000);
                        diff -= hours * (60 * 60 * 1000);
                        long minutes = diff / (60 * 1000);
                        diff -= minutes * (60 * 1000);
                        long seconds = diff / 1000;
                        // %02d pads to two digits, so 5 days shows as 05, while 100 or more days
                        // shows every digit.
                        txtDay.setText("" + String.format("%02d", days)); //hitung waktu
                        txtHour.setText("" + String.format("%02d", hours));
                        txtMinute.setText("" + String.format("%02d", minutes));
                        txtSecond.setText("" + String.format("%02d", seconds));
                    } else {
                        // Once overdue, every later tick shows the message and hides the groups
                        // again.
                        tvEventStart.setVisibility(View.VISIBLE);
                        tvEventStart.setText("Sudah Lebih Dari Estimasi"); //jika melebihi waktu
                        textViewGone();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The first tick runs one second after the call, so the fields keep their earlier text
        // until then.
        handler.postDelayed(runnable, 1 * 1000);
    }

    /**
     * Hides the four views with ids LinearLayout1 to LinearLayout4. GONE, unlike INVISIBLE, also
     * frees the space they took in the layout.
     */
    public void textViewGone() {
        findViewById(R.id.LinearLayout1).setVisibility(View.GONE);
        findViewById(R.id.LinearLayout2).setVisibility(View.GONE);
        findViewById(R.id.LinearLayout3).setVisibility(View.GONE);
        findViewById(R.id.LinearLayout4).setVisibility(View.GONE);

    }

    /**
     * Fetches the deadline with a Volley GET, passing idMasalah as the satu query parameter. The
     * dialog cannot be cancelled, so it blocks the screen until one of the listeners dismisses it.
     */
    private void getData() {
        //menampilkan progress dialog
        loading = ProgressDialog.show(this, "Mohon tunggu", "......", false, false);

        String url = "https://server.example/ic/pasebaya-android/waktu_tanggapan.php?satu="+idMasalah;

        //membuat string request
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        showJSON(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        // String.valueOf keeps a null error message from breaking the toast and
                        // shows "null" instead.
                        Toast.makeText(LihatLaporanActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
                    }
                });

        //Untuk menambahkan request ke request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }


    private void showJSON(String response){
        // Reset so values from an earlier call never survive a failed parse. After a failure both
        // are "null", so the check below shows "Belum Ada".
        waktu_tanggapan="null";
        name="null";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            // Only the first element is read. An empty array or a missing "result" key throws
            // here, which leaves both values at "null".
            JSONObject tanggapanData = result.getJSONObject(0);

            // org.json returns a JSON null field as the text "null", so a deadline the server
            // leaves empty lands in the same branch as a failed parse.
            waktu_tanggapan = tanggapanData.getString("waktu_tanggapan");
            name = tanggapanData.getString("name");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(LOG,"waktu_tanggapan: "+waktu_tanggapan);
        // The deadline and name are shown only when both values differ from the text "null".
        if (!waktu_tanggapan.equals("null") && !name.equals("null")) {
            txtWaktu.setText(waktu_tanggapan);

            Log.d(LOG,"txtWaktu: "+txtWaktu.getText().toString());
            txtName.setText(name);
            countDownStart();
        } else {
            txtWaktu.setText("Belum Ada");
            txtName.setText("Belum Ada");
            Log.d(LOG,"txtWaktu: "+txtWaktu.getText().toString());
            // The countdown still starts in this branch. It cannot parse "Belum Ada", so each tick
            // only logs the exception and the dashes set next stay on screen.
            countDownStart();
            txtDay.setText("-");
            txtHour.setText("-");
            txtMinute.setText("-");
            txtSecond.setText("-");
        }

    }
}
