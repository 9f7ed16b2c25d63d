/*
 * Sends an update check for a type id. The query parameters carry the type, channel, category and
 * core versions and handwriting readiness; the body is a form-style string of device and app
 * details. start builds both and hands them, with the listener, to
 * CheckUpdateManager.sendAndNotify. Body fields named in "enfield" are Base64-encoded and the rest
 * are plain text.
 */
package com.baidu.input.network;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.input.network.manager.CheckUpdateManager;
import com.baidu.input.pub.DeviceInforHandler;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;
import com.baidu.util.Base64Encoder;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CheckWareReq {

    private INetListener listener;
    private int typeId;
    private int subId;

    public CheckWareReq(int typeId, int subId, INetListener listener) {
        this.typeId = typeId;
        this.subId = subId;
        this.listener = listener;
    }

    public void start() {
        // subId only decides whether the "emgc" flag is added.
        Map<String, String> prames = buildParams(subId);
        byte[] body = getBody();
        CheckUpdateManager.sendAndNotify(prames, body, listener);
    }

    private byte[] getBody() {
        // Pairs are written as key=value joined by '&', and the values are not URL-escaped.
        StringBuilder sb = new StringBuilder();

        sb.append("brand").append('=')
                .append(Base64Encoder.B64Encode(Build.MANUFACTURER, "UTF-8"));

        sb.append('&').append("model").append('=')
                .append(Base64Encoder.B64Encode(Build.MODEL, "UTF-8"));

        // Width and height joined by "*", e.g. 1080 by 1920 -> "1080*1920".
        sb.append('&').append("resolution").append('=')
                .append(Base64Encoder.B64Encode(Global.screenWidth + "*"
                        + Global.screenHeight, "UTF-8"));

        sb.append('&').append("imei").append('=')
                .append(Base64Encoder.B64Encode(SysInfo.deviceInfo[1], "UTF-8"));

        sb.append('&').append("area").append('=')
                .append(Base64Encoder.B64Encode("0", "UTF-8"));

        sb.append('&').append("type").append('=').append("apk");// always.
        sb.append('&').append("original_type").append('=').append(4);// always

        sb.append('&').append("channel").append('=').append(SysInfo.deviceInfo[0]);
        sb.append('&').append("version_name").append('=').append(Global.versionName);
        sb.append('&').append("version_code").append('=').append(Global.versionCode);

        sb.append("&os_version=").append(Build.VERSION.RELEASE);
        DeviceInforHandler dih = new DeviceInforHandler();
        long avaMem = dih.getAvailableRam();
        // RAM figures are written as lowercase hex with no prefix; 2048 becomes "800".
        sb.append("&ava_mem=").append(Long.toHexString(avaMem));

        long totMem = DeviceInforHandler.getTotalRam();
        sb.append("&tot_mem=").append(Long.toHexString(totMem));
        // The package's APK digest in lowercase hex; the key is omitted when the package or its
        // app info can't be read.
        String md5 = md5OfPackage(Global.packageName);
        if (md5 != null) {
            sb.append("&usermd5=").append(md5);
        }

        if (Global.packageName != null) {
            sb.append('&').append("package_name").append('=')
                    .append(Global.packageName);
        }

        // Option 44 is divided by 1000, so 1500000 gives 1500; a value under 1000 gives 0 and the
        // key is omitted.
        long act_time = Global.option.getLong((short) 44) / 1000;
        if (act_time != 0) {
            sb.append('&').append("active_time").append('=').append(act_time);
        }
        // Names the five body fields written above in Base64.
        sb.append('&').append("enfield").append('=')
                .append("brand|model|resolution|imei|area");

        // getBytes uses the platform default charset.
        return sb.toString().getBytes();
    }

    private Map<String, String> buildParams(int emgc) {
        Map<String, String> prameters = new HashMap<String, String>();
        int verInt;
        prameters.put("typeid", String.valueOf(typeId));
        prameters.put("sp", String.valueOf(Global.spCode));
        prameters.put("vtype", String.valueOf(CheckVerReq.cateVersion));
        // With no core loaded, "wduver" is sent as 0.
        verInt = (Global.imeCore != null) ? Global.imeCore.PlGetGramVersion() : 0;
        prameters.put("wduver", String.valueOf(verInt));
        prameters.put("hwu",
                String.valueOf(Global.isHandWritingFileReady() ? 1 : 0));
        // Any positive value sends emgc=1; zero or a negative value omits the key.
        if (emgc > 0) {
            prameters.put("emgc", String.valueOf(1));
        }
        return prameters;
    }

    private String md5OfPackage(String packageName) {
        String md5 = null;
        // Returns null when there is no app context or no package name.
        if (Global.appContext == null || packageName == null) {
            return md5;
        }
        PackageManager pm = Global.appContext.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(packageName, 0);
        } catch (Exception ex) {
            info = null;
        }

        if (info != null) {
            try {
                // The digest is converted to hex and lowercased with Locale.US, so the device
                // locale cannot change the letters.
                byte[] data = SysInfo.fileDigest(new File(info.publicSourceDir));
                md5 = SysInfo.toHex(data).toLowerCase(Locale.US);
            } catch (Exception exx) {
            }
        }
        return md5;
    }
}
