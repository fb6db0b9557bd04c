/*
 * Lets the officer send one note and one finish estimate for a report. On a click it checks both
 * fields, then posts them with the report id and the signed-in address. A reply containing
 * "success" opens LihatLaporanActivity for the same report. Any other reply, including the empty
 * one a failed post gives, shows only a failure toast and leaves the form open for another try.
 */
package com.ic.pasebaya;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.util.HashMap;

/**
 * The taker's one update of a report (its id comes as the String extra "LihatIdMasalah"): a note
 * and the estimated finish time, in the "yyyy-MM-dd HH:mm" form that LihatLaporanActivity counts
 * down to.
 */
public class UpdateLaporanActivity extends AppCompatActivity {
    final String LOG = "UpdateLaporan"; //key log
    EditText et_isi, et_waktu;
    Button btn_kirim;
    String email, idMasalah;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_laporan);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read once on create; with no session the empty default is posted as the user.
        email = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE).getString("email", "");
        // Null when the extra is missing; the task would then send the text null as the id,
        // because it passes values through String.valueOf.
        idMasalah = getIntent().getStringExtra("LihatIdMasalah");

        et_isi = (EditText) findViewById(R.id.etIsi);
        et_waktu = (EditText) findViewById(R.id.etWaktu);
        btn_kirim = (Button) findViewById(R.id.btnKirim);

        btn_kirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String isi = et_isi.getText().toString().trim();
                // The estimate is not parsed here. It is sent as typed, so it must already be in
                // the form the progress screen counts down to.
                String waktu = et_waktu.getText().toString().trim();
                if (isi.isEmpty() || waktu.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Keterangan dan estimasi harus diisi", Toast.LENGTH_LONG).show();
                    return;
                }

                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("txtIdKomplainMasalahT", idMasalah);
                postData.put("txtUsersT", email);
                postData.put("txtIsi", isi);
                postData.put("txtWaktuTanggapan", waktu);
                postData.put("mobile", "android");

                PostResponseAsyncTask taskUpdate = new PostResponseAsyncTask(UpdateLaporanActivity.this, postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        if (s.contains("success")) {
                            Toast.makeText(getApplicationContext(), "Update Sukses", Toast.LENGTH_LONG).show();
                            Intent myIntent = new Intent(UpdateLaporanActivity.this, LihatLaporanActivity.class);
                            // The id is passed on under the key this screen received it with, so
                            // the progress screen loads the report just updated.
                            myIntent.putExtra("LihatIdMasalah", idMasalah);
                            startActivity(myIntent);
                        } else {
                            Toast.makeText(getApplicationContext(), "Gagal", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                taskUpdate.execute("https://backend.example/ic/pasebaya-android/insert_update.php");
            }
        });
    }
}
