package com.ic.pasebaya;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One response row of a report, as listtanggapanproses.php sends it.
 */
public class Tanggapan implements Serializable
{

    @SerializedName("name")
    public String name;

    @SerializedName("keterangan")
    public String keterangan;

    @SerializedName("waktu_tanggapan")
    public String waktu_tanggapan;
}
