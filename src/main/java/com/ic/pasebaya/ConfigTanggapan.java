package com.ic.pasebaya;

/**
 * Key names read from the tanggapan JSON; they must match the server's field names.
 */
public class ConfigTanggapan {

    //keys dari json tanggapan
    public static final String KEY_NAME = "name";
    public static final String KEY_WAKTU_TANGGAPAN = "waktu_tanggapan";

    //nama json array untuk retrieve
    public static final String JSON_ARRAY = "result";
}
