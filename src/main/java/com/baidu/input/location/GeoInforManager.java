package com.baidu.input.location;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

/**
 * Where the phone is, as the requests report it: the serving cell (country and network code,
 * area and cell id) read from the phone, and the city and position that the server sent back.
 */
public class GeoInforManager {

    public static String city;
    public static String positionJson;
    public static String locationInfo;

    private final TelephonyManager telephony;

    public GeoInforManager(Context context) {
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private String operator() {
        String op = telephony != null ? telephony.getNetworkOperator() : null;
        return op != null && op.length() >= 5 ? op : null;
    }

    public int getMcc() {
        String op = operator();
        return op != null ? Integer.parseInt(op.substring(0, 3)) : -1;
    }

    public int getMnc() {
        String op = operator();
        return op != null ? Integer.parseInt(op.substring(3)) : -1;
    }

    private GsmCellLocation cell() {
        try {
            return telephony != null && telephony.getCellLocation() instanceof GsmCellLocation
                    ? (GsmCellLocation) telephony.getCellLocation() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public int getLac() {
        GsmCellLocation cell = cell();
        return cell != null ? cell.getLac() : -1;
    }

    public int getCid() {
        GsmCellLocation cell = cell();
        return cell != null ? cell.getCid() : -1;
    }
}
