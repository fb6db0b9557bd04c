/*
 * Shows one complaint passed in the launching intent under the key "komplainMasalah" and lets the
 * signed-in user take it on. The complaint's fields fill the text views and Picasso loads its
 * photo. The directions button opens a Google Maps place for the complaint's coordinates, and
 * tapping the photo opens it with a MIME type guessed from the URL's extension. The take button
 * chains two POSTs: the complaint id goes to the update_masalah script, and only a reply
 * containing "success" leads to a second post of an "Ambil" record with the session email, after
 * which Menu2Activity opens.
 */
package com.ic.pasebaya;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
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
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class DetailLaporanActivity extends AppCompatActivity {
    /**
     * Tag used for Log.d output here; the session email read at startup and the first server reply
     * are logged under it.
     */
    final String LOG="DetailLaporan";
    Button btn_detailPetunjuk, btn_ambil;
    TextView tv_detailjudul, tv_detailMasalah, tv_detailStatus, tv_detailKeterangan, tv_detailAlamat;
    /**
     * Read once in onCreate and used by every click handler below; the views are filled only when
     * it is non-null.
     */
    private KomplainMasalah komplainMasalah;
    ImageView iv;
    /**
     * Session values come from the preferences file named by R.string.session; a missing key reads
     * as the empty string.
     */
    SharedPreferences pref;
    String email, password;
    /**
     * Set by the photo click; null when MimeTypeMap does not know the URL's extension.
     */
    private String mimetype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_laporan);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // We get the complaint passed by the caller
        komplainMasalah = (KomplainMasalah) getIntent().getSerializableExtra("komplainMasalah");

        // The email stored in these private session preferences identifies the user in the Ambil
        // insert below.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG,pref.getString("email",""));
        email = pref.getString("email","");
        password = pref.getString("password","");

        tv_detailjudul = (TextView) findViewById(R.id.tvDetailJudul);
        tv_detailMasalah = (TextView) findViewById(R.id.tvDetailMasalah);
        tv_detailStatus = (TextView) findViewById(R.id.tvDetailStatus);
        tv_detailKeterangan = (TextView) findViewById(R.id.tvDetailKeterangan);
        tv_detailAlamat = (TextView) findViewById(R.id.tvDetailAlamat);

        btn_detailPetunjuk = (Button) findViewById(R.id.btnDetailPetunjuk);
        btn_ambil = (Button) findViewById(R.id.btnAmbil);

        iv = (ImageView) findViewById(R.id.iv);

        btn_detailPetunjuk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Latitude and longitude are joined with a comma after the place path; for
                // example, -7.25 and 112.75 give a path ending in -7.25,112.75.
                String pathMap = "https://maps.google.com/maps/place/" +
                        komplainMasalah.latitude + "," +
                        komplainMasalah.longitude;

                // ACTION_VIEW leaves the choice of handler, such as a maps app or a browser, to
                // the system.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(pathMap));
                startActivity(intent);
            }
        });

        btn_ambil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Form fields for the first request are the complaint id, converted to a string by
                // concatenation, and the mobile marker "android".
                HashMap mapUpdate = new HashMap<>();
                mapUpdate.put("txtIdKm", "" + komplainMasalah.id_km);
                mapUpdate.put("mobile", "android");

                // The reply text handed to processFinish is judged only by whether it contains the
                // substring "success". Any other body shows the "Gagal" toast and makes no second
                // request.
                PostResponseAsyncTask taskUpdate= new PostResponseAsyncTask(DetailLaporanActivity.this, mapUpdate, new
                        AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                                Log.d(LOG, s);
                                if(s.contains("success")){
                                    Toast.makeText(getApplicationContext(),"Berhasil", Toast.LENGTH_LONG).show();
                                    // The second request is built only inside the success branch,
                                    // so an Ambil record is written only after the update reply
                                    // passed. It links the complaint id to the session email.
                                    HashMap mapInsertAmbil = new HashMap<>();
                                    mapInsertAmbil.put("txtIdKomplainMasalahT", ""+komplainMasalah.id_km);
                                    mapInsertAmbil.put("txtUsersT", ""+email);
                                    mapInsertAmbil.put("txtIsi", "Ambil");
                                    mapInsertAmbil.put("mobile", "android");

                                    PostResponseAsyncTask taskInsertAmbil= new PostResponseAsyncTask(DetailLaporanActivity.this, mapInsertAmbil, new
                                            AsyncResponse() {
                                                @Override
                                                public void processFinish(String s) {
                                                    // Menu2Activity opens whatever the insert reply
                                                    // says, because that reply is not inspected.
                                                    Intent myIntent = new Intent(DetailLaporanActivity.this, Menu2Activity.class);
                                                    DetailLaporanActivity.this.startActivity(myIntent);
                                                }
                                            });
                                    taskInsertAmbil.execute("https://backend.example/ic/pasebaya-android/insert_ambil.php");
                                }
                                else{
                                    Toast.makeText(getApplicationContext(),"Gagal", Toast.LENGTH_LONG).show();
                                }

                            }
                        });
                taskUpdate.execute("https://backend.example/ic/pasebaya-android/update_masalah.php");

            }
        });

        // Without a complaint the views keep their layout defaults, and no photo is requested.
        if(komplainMasalah !=null){
            tv_detailjudul.setText(komplainMasalah.judul_komplain);
            tv_detailMasalah.setText(komplainMasalah.name_masalah);
            tv_detailStatus.setText(komplainMasalah.status);
            tv_detailKeterangan.setText(komplainMasalah.keterangan_komplain);
            tv_detailAlamat.setText(komplainMasalah.alamat_komplain);
            Picasso.with(getApplicationContext()).load(komplainMasalah.foto).into(iv);
        }

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: a URL ending in .jpg yields the extension jpg and the type image/jpeg.
                // An unknown extension leaves mimetype null, so the intent carries only the URI.
                String url = komplainMasalah.foto;
                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(komplainMasalah.foto), mimetype);

                startActivity(intent);
            }
        });
    }
}
