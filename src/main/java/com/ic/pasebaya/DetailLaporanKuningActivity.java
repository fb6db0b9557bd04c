/*
 * Detail screen for a complaint that users can follow. It shows the complaint passed under
 * "komplainMasalah", including the reporter's name, and offers directions, the photo, a phone
 * call, viewing updates, following and updating. As soon as onCreate runs, it posts the complaint
 * id and session email to the cek_ikut script. A reply containing "success" disables follow and
 * enables update; any other reply enables follow, tints it green and disables update. Updating
 * passes two checks in sequence, cek_khusus_ambil and then cek_khusus_update. Calling needs
 * CALL_PHONE, and when that permission is missing the tap only requests it.
 */
package com.ic.pasebaya;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.util.HashMap;

public class DetailLaporanKuningActivity extends AppCompatActivity {
    final String LOG="DetailLaporanKuning";
    /**
     * The enabled state of btn_ikut and btn_update is set by the cek_ikut reply, so until that
     * request finishes they keep their layout state.
     */
    Button btn_detailPetunjuk, btn_ambil, btn_ikut, btn_lihatupdate, btn_update,btnCall;
    TextView tv_detailjudul, tv_detailMasalah, tv_detailStatus, tv_detailKeterangan, tv_detailAlamat,tv_name;
    private KomplainMasalah komplainMasalah;
    ImageView iv;
    SharedPreferences pref;
    /**
     * Session values; email is sent as txtUsersT in every request this screen makes.
     */
    String email, password;
    private String mimetype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_laporan_kuning);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // We get the complaint passed by the caller
        komplainMasalah = (KomplainMasalah) getIntent().getSerializableExtra("komplainMasalah");

        // The preferences file is named by R.string.session. Missing keys read as empty strings,
        // and an empty string is then what gets sent as the user.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG,pref.getString("email",""));
        email = pref.getString("email","");
        password = pref.getString("password","");

        tv_detailjudul = (TextView) findViewById(R.id.tvDetailJudul);
        tv_detailMasalah = (TextView) findViewById(R.id.tvDetailMasalah);
        tv_detailStatus = (TextView) findViewById(R.id.tvDetailStatus);
        tv_detailKeterangan = (TextView) findViewById(R.id.tvDetailKeterangan);
        tv_detailAlamat = (TextView) findViewById(R.id.tvDetailAlamat);
        tv_name = (TextView) findViewById(R.id.tvDetailNamaPelanggan);

        btn_detailPetunjuk = (Button) findViewById(R.id.btnDetailPetunjuk);
        btn_ambil = (Button) findViewById(R.id.btnAmbil);
        btn_ikut = (Button) findViewById(R.id.btnIkut);
        btn_lihatupdate = (Button) findViewById(R.id.btnLihatUpdate);
        btn_update = (Button) findViewById(R.id.btnUpdate);
        btnCall = (Button) findViewById(R.id.btnCall);

        iv = (ImageView) findViewById(R.id.iv);

        btn_detailPetunjuk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The place path ends in latitude,longitude; for example, -7.25 and 112.75 give
                // -7.25,112.75.
                String pathMap = "https://maps.google.com/maps/place/" +
                        komplainMasalah.latitude + "," +
                        komplainMasalah.longitude;

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(pathMap));
                startActivity(intent);
            }
        });

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The MIME type is guessed from the URL's extension, for example jpg gives
                // image/jpeg. An unknown extension gives null, and the intent then carries only
                // the URI.
                String url = komplainMasalah.foto;
                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(komplainMasalah.foto), mimetype);

                startActivity(intent);
            }
        });

        btn_lihatupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The complaint id travels as the string extra "LihatIdMasalah", the same key used
                // when opening UpdateLaporanActivity below.
                Intent myIntent = new Intent(DetailLaporanKuningActivity.this, LihatLaporanActivity.class);
                myIntent.putExtra("LihatIdMasalah", ""+komplainMasalah.id_km);
                DetailLaporanKuningActivity.this.startActivity(myIntent);
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a number with a non-whitespace character is dialled; for example, "  "
                // trims to length 0 and shows the no-number toast.
                String number = komplainMasalah.telephone_number;
                if (number.trim().length() > 0) {

                    // ACTION_CALL dials directly and needs CALL_PHONE at runtime, so the
                    // permission is checked first. When it is missing, this tap only asks for it
                    // and no call is placed.
                    if (ContextCompat.checkSelfPermission(DetailLaporanKuningActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(DetailLaporanKuningActivity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
                    } else {
                        // The tel: URI uses the number as stored, not the trimmed copy used in the
                        // check.
                        String dial = "tel:" + number;
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(dial)));
                    }

                } else {
                    Toast.makeText(DetailLaporanKuningActivity.this, "Tidak ada Nomor", Toast.LENGTH_SHORT).show();
                }
            }
        });



        //cek udah ikut apa belum
        HashMap mapCekIkut = new HashMap<>();
        // This check runs on every onCreate, before any click, so the button states reflect the
        // server's record for this complaint and email.
        mapCekIkut.put("txtIdKomplainMasalahT", ""+komplainMasalah.id_km);
        mapCekIkut.put("txtUsersT", ""+email);
        mapCekIkut.put("mobile", "android");

        PostResponseAsyncTask task= new PostResponseAsyncTask(DetailLaporanKuningActivity.this, mapCekIkut, new
                AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // A reply containing "success" means a follow or take record already
                        // exists, so follow is blocked and update becomes available.
                        if(s.contains("success")){
                            Toast.makeText(getApplicationContext(),"Sudah Pernah Ikut/Ambil", Toast.LENGTH_LONG).show();
                            btn_ikut.setEnabled(false);
                            btn_ikut.setText("Sudah Ikut/Ambil");
                            btn_update.setEnabled(true);
                        }
                        else{
                            Toast.makeText(getApplicationContext(),"Belum Pernah Ikut", Toast.LENGTH_LONG).show();
                            // The green tint is applied only on this branch and is never reset in
                            // this class.
                            btn_ikut.setBackgroundColor(Color.GREEN);
                            btn_ikut.setEnabled(true);
                            btn_update.setEnabled(false);
                        }

                    }
                });
        // The button states above change only when this reply arrives, after the screen is already
        // shown.
        task.execute("https://backend.example/ic/pasebaya-android/cek_ikut.php");

        btn_ikut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same cek_ikut check runs again at click time, so the decision to insert
                // rests on the server's current answer rather than on the button state from load.
                HashMap mapCekIkut = new HashMap<>();
                mapCekIkut.put("txtIdKomplainMasalahT", ""+komplainMasalah.id_km);
                mapCekIkut.put("txtUsersT", ""+email);
                mapCekIkut.put("mobile", "android");

                PostResponseAsyncTask task= new PostResponseAsyncTask(DetailLaporanKuningActivity.this, mapCekIkut, new
                        AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                                Log.d(LOG, s);
                                // Here "success" means already followed, so the user only sees a
                                // message and no insert is sent.
                                if(s.contains("success")){
                                    Toast.makeText(getApplicationContext(),"Sudah Pernah Ikut", Toast.LENGTH_LONG).show();

                                }
                                else{
                                    // Only an insert reply containing "success" counts as followed
                                    // and opens ListKuningActivity.
                                    HashMap mapInsertIkut = new HashMap<>();
                                    mapInsertIkut.put("txtIdKomplainMasalahT", ""+komplainMasalah.id_km);
                                    mapInsertIkut.put("txtUsersT", ""+email);
                                    mapInsertIkut.put("txtIsi", "Ikut");
                                    mapInsertIkut.put("mobile", "android");

                                    // The insert carries "Ikut" as txtIsi, whereas
                                    // DetailLaporanActivity records "Ambil" for the same complaint
                                    // and user fields.
                                    PostResponseAsyncTask taskInsertIkut= new PostResponseAsyncTask(DetailLaporanKuningActivity.this, mapInsertIkut, new
                                            AsyncResponse() {
                                                @Override
                                                public void processFinish(String s) {
                                                    if(s.contains("success")){
                                                        Toast.makeText(getApplicationContext(),"Ikut Sukses", Toast.LENGTH_LONG).show();
                                                        Intent myIntent = new Intent(DetailLaporanKuningActivity.this, ListKuningActivity.class);
                                                        DetailLaporanKuningActivity.this.startActivity(myIntent);
                                                    }
                                                    else{
                                                        Toast.makeText(getApplicationContext(),"Gagal", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                    taskInsertIkut.execute("https://backend.example/ic/pasebaya-android/insert_ikut.php");


                                }

                            }
                        });
                task.execute("https://backend.example/ic/pasebaya-android/cek_ikut.php");
            }

        });


        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the first gate: the same id and email go to cek_khusus_ambil, and only a
                // reply containing "success" leads to the second check.
                HashMap mapKhusus = new HashMap<>();
                mapKhusus.put("txtIdKomplainMasalahT", ""+komplainMasalah.id_km);
                mapKhusus.put("txtUsersT", ""+email);
                mapKhusus.put("mobile", "android");
                PostResponseAsyncTask taskKhusus= new PostResponseAsyncTask(DetailLaporanKuningActivity.this, mapKhusus, new
                        AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                                Log.d(LOG, s);
                                if(s.contains("success")){
                                    Toast.makeText(getApplicationContext(),"Update", Toast.LENGTH_LONG).show();
                                    // This is the second gate, sent to cek_khusus_update. A reply
                                    // containing "success" disables update with the "Update hanya
                                    // sekali" toast, and anything else opens
                                    // UpdateLaporanActivity. For example, an ambil check of
                                    // success and an update check of anything else opens the
                                    // update screen, while a failed ambil check shows "Hanya yang
                                    // ambil pertama kali" and sends nothing more.
                                    HashMap mapCekUpdate = new HashMap<>();
                                    mapCekUpdate.put("txtIdKomplainMasalahT", ""+komplainMasalah.id_km);
                                    mapCekUpdate.put("txtUsersT", ""+email);
                                    mapCekUpdate.put("mobile", "android");

                                    PostResponseAsyncTask task= new PostResponseAsyncTask(DetailLaporanKuningActivity.this, mapCekUpdate, new
                                            AsyncResponse() {
                                                @Override
                                                public void processFinish(String s) {
                                                    Log.d(LOG, s);
                                                    if(s.contains("success")){
                                                        btn_update.setEnabled(false);
                                                        Toast.makeText(getApplicationContext(),"Update hanya sekali", Toast.LENGTH_LONG).show();
                                                    }
                                                    else{
                                                        // The complaint id is passed as "LihatIdMasalah",
                                                        // the same extra key LihatLaporanActivity receives.
                                                        Intent myIntent = new Intent(DetailLaporanKuningActivity.this, UpdateLaporanActivity.class);
                                                        myIntent.putExtra("LihatIdMasalah", ""+komplainMasalah.id_km);
                                                        DetailLaporanKuningActivity.this.startActivity(myIntent);

                                                    }

                                                }
                                            });
                                    task.execute("https://backend.example/ic/pasebaya-android/cek_khusus_update.php");
                                }
                                else{
                                    Toast.makeText(getApplicationContext(),"Hanya yang ambil pertama kali", Toast.LENGTH_LONG).show();

                                }

                            }
                        });
                taskKhusus.execute("https://backend.example/ic/pasebaya-android/cek_khusus_ambil.php");
            }
       });

        // Besides the shared fields, tv_name shows the complaint's name field. No image is loaded
        // into iv here; it only responds to taps.
        if(komplainMasalah !=null){
            tv_detailjudul.setText(komplainMasalah.judul_komplain);
            tv_detailMasalah.setText(komplainMasalah.name_masalah);
            tv_detailStatus.setText(komplainMasalah.status);
            tv_detailKeterangan.setText(komplainMasalah.keterangan_komplain);
            tv_detailAlamat.setText(komplainMasalah.alamat_komplain);
            tv_name.setText(komplainMasalah.name);
        }
    }


    /**
     * This request code ties the CALL_PHONE request in the call handler to the result callback
     * below; both sides must use the same value.
     */
    private static final int REQUEST_CALL = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only a denial is reported, and a grant does not place the call, so the user must tap
        // call again. An empty grantResults, as when the request is interrupted, also counts as
        // denied.
        if (requestCode == REQUEST_CALL ) {
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(this, "Permission DENIED", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
