/*
 * Lists the reports the server returns for the session email, and opens DetailLaporanHijauActivity
 * for a tapped row. The activity is its own AsyncResponse. onCreate starts the request, and
 * processFinish converts the JSON reply and binds it with the row dictionary built by
 * ListKuningActivity.bindDictionary.
 */
package com.ic.pasebaya;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.json.JsonConverter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ListHijauActivity extends  AppCompatActivity implements AsyncResponse{

    SharedPreferences pref; //sharepreference
    SharedPreferences.Editor editor;
    String email,password;


    private ArrayList<KomplainMasalah> komplainMasalahArrayList;
    private FunDapter<KomplainMasalah> adapter;

    private ListView lvKomplainMasalah; //listview

    final String LOG = "ListHijau"; //key log

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_hijau);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show up button
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE); //sharepreference

        Log.d(LOG,pref.getString("email","")); //cek email session
        // When no email is stored this is an empty string, not null, so the request is still sent,
        // with an empty email parameter.
        email = pref.getString("email","");
        password = pref.getString("password","");

        lvKomplainMasalah = (ListView)findViewById(R.id.listHijau);

        ImageLoader.getInstance().init(UILConfig.config(this));
        // Passing this as both context and listener sends the reply into processFinish below.
        // Uri.encode escapes characters such as @ and + so that the email cannot break the query
        // string.
        PostResponseAsyncTask taskComplaint = new PostResponseAsyncTask(this,this);
        taskComplaint.execute("https://server.example/ic/pasebaya-android/listhijau_saya.php?email="+Uri.encode(email));
    }

    /**
     * Each call replaces the list and the adapter together, so row positions and list entries stay
     * in step.
     */
    @Override
    public void processFinish(String s) {

        //converts the json to arraylist of KomplainMasalah
        komplainMasalahArrayList = new JsonConverter<KomplainMasalah>()
                .toArrayList(s, KomplainMasalah.class);

        //the binding definition, shared with ListKuningActivity
        BindDictionary<KomplainMasalah> komplainMasalahDictionary = ListKuningActivity.bindDictionary();

        //paggil adapter
        adapter = new FunDapter<KomplainMasalah>(ListHijauActivity.this,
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
                Intent intent = new Intent(ListHijauActivity.this, DetailLaporanHijauActivity.class);
                // putExtra with an object compiles only because KomplainMasalah is Serializable or
                // Parcelable.
                intent.putExtra("komplainMasalah", currentKomplainMasalah);

                //menampilkan activity baru
                startActivity(intent);
            }
        });
    }

}
