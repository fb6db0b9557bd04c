/*
 * Fetches the new-report list once per onCreate with an empty POST. On the reply it converts the
 * JSON to KomplainMasalah rows, shows them with the same row binding as ListKuningActivity and
 * opens the detail screen for a tapped row. The two buttons only start the in-progress and
 * finished lists.
 */
package com.ic.pasebaya;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.json.JsonConverter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldato.fundapter.FunDapter;

import java.util.ArrayList;

/**
 * The home screen: lists the new reports, opens DetailLaporanActivity for the tapped one, and
 * leads to the reports in progress and to the officer's finished reports.
 */
public class Menu2Activity extends AppCompatActivity implements AsyncResponse {
    /**
     * Replaced on each reply, together with the adapter built from it, and read by the click
     * listener, so a tapped position indexes the list the adapter shows.
     */
    private ArrayList<KomplainMasalah> komplainMasalahArrayList;
    private ListView lvKomplainMasalah; //listview

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        lvKomplainMasalah = (ListView) findViewById(R.id.listMenu2);

        findViewById(R.id.btnKuning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Menu2Activity.this, ListKuningActivity.class));
            }
        });
        findViewById(R.id.btnHijau).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Menu2Activity.this, ListHijauActivity.class));
            }
        });

        // ImageLoader must be initialized before the row photos load.
        ImageLoader.getInstance().init(UILConfig.config(this));
        // With no fields the body is empty; the activity itself receives the reply in
        // processFinish.
        PostResponseAsyncTask taskComplaint = new PostResponseAsyncTask(this, this);
        taskComplaint.execute("https://server.example/ic/pasebaya-android/listmerah_semua.php");
    }

    @Override
    public void processFinish(String s) {
        // An empty or failed reply gives an empty list, so the adapter is still set and the list
        // simply has no rows.
        komplainMasalahArrayList = new JsonConverter<KomplainMasalah>()
                .toArrayList(s, KomplainMasalah.class);
        lvKomplainMasalah.setAdapter(new FunDapter<KomplainMasalah>(this, komplainMasalahArrayList,
                R.layout.layout_list_komplainmasalah, ListKuningActivity.bindDictionary()));

        lvKomplainMasalah.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Menu2Activity.this, DetailLaporanActivity.class);
                // The tapped row object is passed whole under "komplainMasalah"; the position
                // matches the list index because the adapter serves this same list.
                intent.putExtra("komplainMasalah", komplainMasalahArrayList.get(position));
                startActivity(intent);
            }
        });
    }
}
