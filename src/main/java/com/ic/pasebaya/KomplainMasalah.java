/*
 * Complaint record whose fields are bound to JSON keys through Gson's @SerializedName annotations,
 * and which is passed between activities as a Serializable intent extra. The coordinates are boxed
 * Doubles, so they can be null. id_km is a primitive int that defaults to 0, and the remaining
 * fields are strings, including accuracy, altitude and bearing.
 */
package com.ic.pasebaya;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KomplainMasalah implements Serializable
{

    @SerializedName("id_km")
    public int id_km;

    @SerializedName("alamat_komplain")
    public String alamat_komplain;

    @SerializedName("status")
    public String status;

    @SerializedName("accuracy")
    public String accuracy;

    @SerializedName("altitude")
    public String altitude;

    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;

    @SerializedName("bearing")
    public String bearing;

    @SerializedName("name_masalah")
    public String name_masalah;

    @SerializedName("foto")
    public String foto;

    @SerializedName("publisher")
    public String publisher;

    @SerializedName("keterangan_komplain")
    public String keterangan_komplain;

    @SerializedName("judul_komplain")
    public String judul_komplain;

    @SerializedName("timeofrequest")
    public String timeofrequest;

    @SerializedName("name")
    public String name;

    @SerializedName("telephone_number")
    public String telephone_number;
}
