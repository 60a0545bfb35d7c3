package com.welrelin.newapi.utils;

import java.util.UUID;

/**
 * GATT layout of the OBU: service FEE7 with write characteristic FEC7 and notify characteristic
 * FEC8, whose CCC descriptor turns notifications on.
 */
public class UuidUtils {
    public static final UUID SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
