/*
 * Read-only variant of the complaint detail screen. It shows the complaint passed under the
 * "komplainMasalah" extra, with no session lookup and no server requests. When the extra is
 * present, its fields fill the text views and Picasso loads its photo. The directions button opens
 * a Google Maps place for the stored coordinates, and tapping the photo opens its URL with a MIME
 * type guessed from the extension.
 */
package com.ic.pasebaya;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class DetailLaporanHijauActivity extends AppCompatActivity {
    Button btn_detailPetunjuk;
    TextView tv_detailjudul, tv_detailMasalah, tv_detailStatus, tv_detailKeterangan, tv_detailAlamat;
    /**
     * Deserialized once in onCreate and read again inside both click handlers.
     */
    private KomplainMasalah komplainMasalah;
    ImageView iv;
    private String mimetype;
    final String LOG="DetailLaporan";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_laporan_hijau);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // We get the complaint passed by the caller
        komplainMasalah = (KomplainMasalah) getIntent().getSerializableExtra("komplainMasalah");

        tv_detailjudul = (TextView) findViewById(R.id.tvDetailJudul);
        tv_detailMasalah = (TextView) findViewById(R.id.tvDetailMasalah);
        tv_detailStatus = (TextView) findViewById(R.id.tvDetailStatus);
        tv_detailKeterangan = (TextView) findViewById(R.id.tvDetailKeterangan);
        tv_detailAlamat = (TextView) findViewById(R.id.tvDetailAlamat);

        btn_detailPetunjuk = (Button) findViewById(R.id.btnDetailPetunjuk);

        iv = (ImageView) findViewById(R.id.iv);

        // The views are filled before the listeners are attached, and only when the extra was
        // present; otherwise they keep their layout defaults.
        if(komplainMasalah !=null){
            tv_detailjudul.setText(komplainMasalah.judul_komplain);
            tv_detailMasalah.setText(komplainMasalah.name_masalah);
            tv_detailStatus.setText(komplainMasalah.status);
            tv_detailKeterangan.setText(komplainMasalah.keterangan_komplain);
            tv_detailAlamat.setText(komplainMasalah.alamat_komplain);
            Picasso.with(getApplicationContext()).load(komplainMasalah.foto).into(iv);
        }

        btn_detailPetunjuk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates follow the place path as latitude,longitude; for example, -7.25 and
                // 112.75 give a path ending in -7.25,112.75.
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
                // MimeTypeMap maps an extension such as png to image/png. For an unknown extension
                // it returns null, and the viewer is then chosen from the URI alone.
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
