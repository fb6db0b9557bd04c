/*
 * Lists each report the server returns from listkuning_semua and opens DetailLaporanKuningActivity
 * for a tapped row. The activity is its own AsyncResponse, so the request started in onCreate ends
 * in processFinish. That method converts the JSON reply into KomplainMasalah objects and binds
 * them through bindDictionary. bindDictionary is static and package-visible because
 * ListHijauActivity builds its rows with it too. Its image field needs ImageLoader to be
 * initialised first, and each of the two activities does this in onCreate before starting its
 * request.
 */
package com.ic.pasebaya;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.weldato.fundapter.interfaces.DynamicImageLoader;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.json.JsonConverter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ListKuningActivity extends  AppCompatActivity implements AsyncResponse {
    SharedPreferences pref; //sharepreference
    String email,password;

    private ArrayList<KomplainMasalah> komplainMasalahArrayList;
    private FunDapter<KomplainMasalah> adapter;

    private ListView lvKomplainMasalah; //listview

    final String LOG = "ListKuning"; //key log

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_kuning);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show up button
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE); //sharepreference

        Log.d(LOG,pref.getString("email","")); //cek email session
        email = pref.getString("email","");
        password = pref.getString("password","");

        lvKomplainMasalah = (ListView)findViewById(R.id.listKuning);

        // Must run before any row binds, because the photo field of bindDictionary displays
        // through this singleton.
        ImageLoader.getInstance().init(UILConfig.config(this));
        PostResponseAsyncTask taskComplaint = new PostResponseAsyncTask(this,this);
        // No parameters are sent, unlike the email-filtered list in ListHijauActivity, so the
        // server alone decides which reports come back.
        taskComplaint.execute("https://server.example/ic/pasebaya-android/listkuning_semua.php");
    }

    /**
     * Each call replaces the list and the adapter together, so the click handler below indexes the
     * same entries the rows show.
     */
    @Override
    public void processFinish(String s) {

        //converts the json to arraylist of KomplainMasalah
        komplainMasalahArrayList = new JsonConverter<KomplainMasalah>()
                .toArrayList(s, KomplainMasalah.class);

        //the binding definition, shared with Menu2Activity
        BindDictionary<KomplainMasalah> komplainMasalahDictionary = bindDictionary();

        //paggil adapter
        adapter = new FunDapter<KomplainMasalah>(ListKuningActivity.this,
                komplainMasalahArrayList,
                R.layout.layout_list_komplainmasalah,
                komplainMasalahDictionary);

        //attach the listview to the adapter
        lvKomplainMasalah.setAdapter(adapter);

        //Tindakan ketika item dipilih
        lvKomplainMasalah.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Mendapatkan item yang dipilih berdasarkan posisinya
                KomplainMasalah currentKomplainMasalah  = komplainMasalahArrayList.get(position);

                //Kirim data berdasarkan item yang dipilih
                Intent intent = new Intent(ListKuningActivity.this, DetailLaporanKuningActivity.class);
                // putExtra with an object compiles only because KomplainMasalah is Serializable or
                // Parcelable.
                intent.putExtra("komplainMasalah", currentKomplainMasalah);

                //menampilkan activity baru
                startActivity(intent);
            }
        });
    }

    /**
     * The row binding of layout_list_komplainmasalah, shared by the report lists.
     */
    static BindDictionary<KomplainMasalah> bindDictionary() {
        //the binding definition, mengatur nilai yangf akan di tampilkan pada string extractor
        BindDictionary<KomplainMasalah> komplainMasalahDictionary = new BindDictionary<KomplainMasalah>();

        // A new dictionary is built on every call, so each adapter gets its own. tvJudul and
        // tvAlamat show their fields as they are, while tvKategori and tvWaktu get fixed text
        // prefixes.
        komplainMasalahDictionary.addStringField(R.id.tvJudul, new StringExtractor<KomplainMasalah>() {
            @Override
            public String getStringValue(KomplainMasalah komplainMasalah, int position) {
                return komplainMasalah.judul_komplain;
            }
        });

        // Concatenation turns a null name_masalah into the text "Darurat: null" rather than an
        // empty field.
        komplainMasalahDictionary.addStringField(R.id.tvKategori, new StringExtractor<KomplainMasalah>() {
            @Override
            public String getStringValue(KomplainMasalah komplainMasalah, int position) {
                return "Darurat: " + komplainMasalah.name_masalah;
            }
        });

        komplainMasalahDictionary.addStringField(R.id.tvWaktu, new StringExtractor<KomplainMasalah>() {
            @Override
            public String getStringValue(KomplainMasalah komplainMasalah, int position) {
                return "Waktu: " + komplainMasalah.timeofrequest;
            }
        });

        komplainMasalahDictionary.addStringField(R.id.tvAlamat, new StringExtractor<KomplainMasalah>() {
            @Override
            public String getStringValue(KomplainMasalah komplainMasalah, int position) {
                return komplainMasalah.alamat_komplain;
            }
        });

        // foto is treated as an image address and passed to Universal Image Loader, which loads it
        // into the row's ImageView asynchronously.
        komplainMasalahDictionary.addDynamicImageField(R.id.ivFoto, new StringExtractor<KomplainMasalah>() {
            @Override
            public String getStringValue(KomplainMasalah komplainMasalah, int i) {
                return komplainMasalah.foto;
            }
        }, new DynamicImageLoader() {
            @Override
            public void loadImage(String s, ImageView imageView) {
                //perintah untuk meload gambar dari url pada ImageLoaded
                ImageLoader.getInstance().displayImage(s, imageView);

                // Padding is cleared and adjustViewBounds is set so that the view resizes to keep
                // the loaded image's aspect ratio. Both are applied on every bind, not only the
                // first.
                imageView.setPadding(0, 0, 0, 0);
                imageView.setAdjustViewBounds(true);
            }
        });
        // The caller passes this dictionary straight into a FunDapter built with
        // layout_list_komplainmasalah, whose view ids must match the ones bound here.
        return komplainMasalahDictionary;
    }
}
