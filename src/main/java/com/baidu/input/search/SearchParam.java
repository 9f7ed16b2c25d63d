/*
 * Builds the query string of a mobile search URL. It holds fixed tn and from fields, an empty word
 * field, and a URL-encoded pu field made of key@value pairs describing device, screen, app version
 * and channel. The context path builds pu once and caches it in the singleton. Each call then adds
 * a csrc pair to the cached string and encodes the whole. Without a context, buildQuery falls back
 * to a template filled from Global. Some values are encoded with TextCodec.encodeBase64Url and
 * others with URLEncoder.
 */
package com.baidu.input.search;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.DeviceIdHelper;
import com.baidu.input.pub.Global;
import com.baidu.TextCodec;

import java.net.URLEncoder;

public class SearchParam
{
  private static final String LOG_TAG = SearchParam.class
      .getSimpleName();
   
  private volatile static SearchParam instance;
  private String cachedPuParam;
  
  private SearchParam() {  
  }  
    
  /**
   * Double-checked locking; the volatile field makes the constructed instance visible to other
   * threads.
   */
  public static SearchParam getInstance() {  
      if (instance == null) {  
          synchronized (SearchParam.class) {  
              if (instance == null) {  
                  instance = new SearchParam();  
              }  
          }  
      }     
      return instance;  
  }  
  
  public String buildQuery(Context context, String keywords) {
    String query = buildEncodedQueryByContext(context, keywords);
    // The context path returns null only for a null context, and the global path then supplies the
    // query.
    if (TextUtils.isEmpty(query)) {
      query = buildQueryByGlobal(keywords);
    }
    return query;
  }

  private String buildEncodedQueryByContext(Context context, String keywords) {
    if (context == null) {
      return null;
    }
    String defaultTn = "bmbadr";
    StringBuilder params = new StringBuilder();

    // keywords reaches this query only as the csrc pair inside pu; word= is left empty.
    params.append("").append("tn=").append(defaultTn);
    String puParams = getEncodedPuParam(context, keywords);
    if (!TextUtils.isEmpty(puParams)) {
      params.append("&pu=").append(puParams);
    }
    String from = SearchUtils.getChannelId();
    params.append("&").append("from=").append(from);
    params.append("&").append("word=");

    return params.toString();
  }

  private String buildQueryByGlobal(String keywords) {
    // A missing version becomes an empty string, because String.replace throws on a null
    // replacement.
    String version = Global.versionName;
    if (TextUtils.isEmpty(version)) {
      version = "";
    }

    Context appContext = Global.getAppContext();
    String cfrom = SearchUtils.getChannel(appContext);
    // The #...# placeholders are filled below. The csrc field comes from encodeParams, as in the
    // context path, so keywords is URL-encoded and the field is left out when it cannot be encoded.
    String query = "tn=bmbadr&pu=%2Csz%401320_480%2Cosname%40baiduinput%2Ccua%40768_1184_android_#VERSION_NAME#_320%2Ccut%40Nexus-4_4.2.2_17_LGE%2Cctv%402%2Ccfrom%40#CFROM#%2Ccen%40cuid_cua_cut%2Ccsrc%40#CSRC#&from=#FROM#&word=";
    query = query.replace("#VERSION_NAME#", version);
    query = query.replace("#CFROM#", cfrom);
    // The whole placeholder, including its encoded comma, is replaced by encodeParams with an
    // empty prefix, which yields the comma followed by the csrc pair.
    query = query.replace("%2Ccsrc%40#CSRC#", encodeParams("", keywords));
    query = query.replace("#FROM#", SearchUtils.getChannelId());
    return query;
  }

  public String buildSearchUrl(Context context, String keywords) {
    StringBuilder url = new StringBuilder();
    if (!"https://m.baidu.com/s?".endsWith("?")
        && !"https://m.baidu.com/s?".endsWith("&")) {
      url.append("https://m.baidu.com/s?").append("&");
    } else {
      url.append("https://m.baidu.com/s?");
    }
    url.append(buildQuery(context, keywords));

    return url.toString();
  }

  public String getEncodedPuParam(Context context, String csrc) {
    // The cache fills on the first non-empty result. Later calls ignore context, so pu reflects
    // the device and channel at first use.
    if (TextUtils.isEmpty(cachedPuParam)) {
      cachedPuParam = buildPuParam(context);
    }
    return encodeParams(cachedPuParam, csrc);
  }

  private String buildPuParam(Context context) {
    StringBuffer pu = new StringBuffer();
    String cuid = DeviceIdHelper.getCUID(context);
    // Each pair is added only if it is non-empty, so an encoding failure drops that field. Later
    // pairs carry a leading comma, so an empty cuid leaves the string starting with a comma.
    String cuidInfo = buildHashedValue("cuid", cuid);
    if (!TextUtils.isEmpty(cuidInfo)) {
      pu.append(cuidInfo);
    }

    String szInfo = buildKeyValue("sz", "1320_480");
    if (!TextUtils.isEmpty(szInfo)) {
      pu.append("," + szInfo);
    }

    String osInfo = buildKeyValue("osname", "baiduinput");
    if (!TextUtils.isEmpty(osInfo)) {
      pu.append("," + osInfo);
    }

    String cua = buildScreenInfo(context);
    String cuaInfo = buildHashedValue("cua", cua);
    if (!TextUtils.isEmpty(cuaInfo)) {
      pu.append("," + cuaInfo);
    }

    String cut = getDeviceInfo();
    String cutInfo = buildHashedValue("cut", cut);
    if (!TextUtils.isEmpty(cutInfo)) {
      pu.append("," + cutInfo);
    }
    
    pu.append(",ctv@2");

    String cfrom = buildKeyValue("cfrom", SearchUtils.getChannel(context));
    if (!TextUtils.isEmpty(cfrom)) {
      pu.append("," + cfrom);
    }
    /**
     * 表示cen中包含cuid，cua，cut
     */
    String cen = buildKeyValue("cen", "cuid_cua_cut");
    if (!TextUtils.isEmpty(cen)) {
      pu.append("," + cen);
    }

    return pu.toString();
  }

    /**
     * Example: prefix a@1 with csrc x encodes a@1,csrc@x into a%401%2Ccsrc%40x. If the csrc pair
     * fails, for instance on a null csrc, only the prefix is encoded; any other failure returns an
     * empty string.
     */
    private String encodeParams(String orginalString, String csrc) {
        String result = "";
        try {
      String csrcParam = buildKeyValue("csrc", csrc);
            String allParam = csrcParam;
      if (!TextUtils.isEmpty(csrcParam)) {
                allParam = orginalString + "," + csrcParam;
            } else {
                allParam = orginalString;
            }
            result = URLEncoder.encode(allParam, "UTF-8");
        } catch (Exception e) {
        }
        return result;
    }

  private String buildKeyValue(String key, String value) {
    String keyValue = "";
    try {
      // The value is URL-encoded here, and encodeParams encodes the whole pu again, so a space
      // becomes + and then %2B.
      keyValue = key + "@" + URLEncoder.encode(value, "UTF-8");
    } catch (Exception e) {
    }
    return keyValue;
  }

  /**
   * Returns an empty string when encoding yields nothing or throws.
   */
  private String buildHashedValue(String key, String value) {
    try {
      String hashedVaule = TextCodec.encodeBase64Url(value);
      if (!TextUtils.isEmpty(hashedVaule)) {
        return key + "@" + hashedVaule;
      }
    } catch (Exception e) {
    }
    return "";
  }

  private String buildScreenInfo(Context context) {
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    int width = dm.widthPixels;
    int height = dm.heightPixels;
    int dpi = dm.densityDpi;
    String verName = Global.versionName;

    // Format is width_height_android_version_dpi, for example 1080_1920_android_v_480 for version
    // v.
    return new StringBuffer().append(width).append("_").append(height)
        .append("_").append("android").append("_").append(verName).append("_")
        .append(dpi).toString();
  }

  private String getDeviceInfo() {
    String model = Build.MODEL;
    String release = Build.VERSION.RELEASE;
    int sdkInt = Build.VERSION.SDK_INT;
    String brand = Build.MANUFACTURER;

    // Underscores separate the fields, so underscores in model and maker become hyphens, and
    // spaces in the result become hyphens as well.
    model = model.replace("_", "-");
    brand = brand.replace("_", "-");
    String deviceInfo = model + "_" + release + "_" + sdkInt + "_" + brand;
    deviceInfo = deviceInfo.replace(" ", "-");
    return deviceInfo;
  }

}
