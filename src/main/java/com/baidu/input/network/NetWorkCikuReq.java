/*
 * Uploads or deletes the user's cloud word library, and decodes word packets back into the
 * temporary ch.tmp and en.tmp files. For an upload, request builds a multipart post: packData
 * compresses and AES-encrypts each language file, buildWordsPayload frames the results behind an
 * md5 text and a JSON length header, and buildUkeyPayload adds the account key. The raw reply is
 * written to filePath and its status is passed to the listener. The static methods work the other
 * way: parseHeader checks the md5 and fills an int array, decryptToFile uses that array to cut out
 * one language segment, and inflateToFile writes that segment as a file. trimTempFiles exports the
 * engine's words to the same temp files, shrinking the Chinese list first when it holds over
 * 150000 nodes.
 */
package com.baidu.input.network;

import android.content.Context;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.ZipLoader;
import com.baidu.input.ime.ImePref;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pref.NetCikuSharedPreference;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.SysInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.Inflater;

import org.json.JSONObject;

/**
 * 上传网络词库数据，并把服务器处理结果转告用户<br>
 */
public final class NetWorkCikuReq {
    private INetListener listener;// 通知UI线程更新界面

    /**
     * Handle of the running post; cancel unsubscribes it but keeps the reference.
     */
    private ISubscription subscription;

    /**
     * Account key text sent as the ukey part by both modes; a null or empty value gives a
     * zero-length part rather than no part.
     */
    String ukey;
    /**
     * Path where onSuc writes the raw reply body before parsing it.
     */
    private String filePath;

    public NetWorkCikuReq(INetListener listener, final String ukey, String filePath) {
        this.listener = listener;
        this.ukey = ukey;
        this.filePath = filePath;
    }

    /**
     * 发送网络词库请求，结果通过listener通知UI<br>
     *
     * @param mode 0：删除，1：上传
     */
    public void request(final byte mode) {
        // Plain form fields; the three lists below are parallel, so index i of each names, types
        // and carries one binary part.
        Map<String, String> arrValue = new HashMap<String, String>();
        List<String> arrKey = new ArrayList<String>();
        List<String> arrKeyType = new ArrayList<String>();
        List<byte[]> arrValueBlob = new ArrayList<byte[]>();
        byte[] blob;
        // Built before the switch because both modes send it; buildUkeyPayload returns an empty
        // array for a missing ukey and null only on an exception, so the ukey part is normally
        // sent.
        byte[] ukeyData = buildUkeyPayload();

        switch (mode) {
            case 0:// 删除
                arrValue.put("e", "delete");
                if (ukeyData != null) {// ukey
                    arrKey.add("ukey");
                    arrKeyType.add("ukey");
                    arrValueBlob.add(ukeyData);
                }
                break;

            case 1:// 上传
                arrValue.put("e", "syn");
                // outer is 1 when key106Enabled is set (loadPreference reads it, default true) and
                // 0 otherwise.
                arrValue.put("outer", String.valueOf(ImePref.key106Enabled ? 1 : 0));

                // Even with both language files missing this returns a packet whose header lists
                // zero lengths; only an exception gives null, and then no words part is sent.
                blob = buildWordsPayload();
                if (blob != null) {// words
                    arrKey.add("words");
                    arrKeyType.add("words");
                    arrValueBlob.add(blob);
                }

                if (ukeyData != null) {// ukey
                    arrKey.add("ukey");
                    arrKeyType.add("ukey");
                    arrValueBlob.add(ukeyData);
                }
                break;

            // Any other mode sends only pcver, with no e field.
            default:
                break;
        }
        // pcver goes with every mode and is taken from NetCikuSharedPreference.
        arrValue.put("pcver", String.valueOf(NetCikuSharedPreference.get()));

        subscription = AccountManagerFactory.getManager().postMultipart(arrValue, arrKey,
                arrKeyType, arrValueBlob).compose(RxUtils.applySchedulers())
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // Failure is a one-element array, so the listener can tell it from a
                        // success by the array's length.
                        String[] strs = {"false"};
                        listener.toUI(mode, strs);
                    }

                    @Override
                    public void onSuc(ResponseBody responseBody) {
                        try {
                            byte[] respBody = responseBody.bytes();
                            // The reply is saved whole before parsing; bOK records only whether
                            // that write succeeded.
                            boolean bOK = FileSys.writeFile(filePath, respBody);
                            String bodyString = new String(respBody, "UTF-8");
                            // Bytes before the first brace are dropped so parsing starts at the
                            // object; for example, a reply of abc{"status":0} parses as
                            // {"status":0}.
                            int index = bodyString.indexOf("{");
                            if (index >= 0) {
                                bodyString = bodyString.substring(index);
                            }
                            JSONObject json = new JSONObject(bodyString);
                            int status = json.getInt("status");
                            // Success gives two strings, the file-write result and the server
                            // status, for example {"true", "0"}.
                            String[] strs = {(bOK ? "true" : "false"),
                                    String.valueOf(status)};
                            listener.toUI(mode, strs);
                        } catch (Exception e) {
                            String[] strs = {"false"};
                            listener.toUI(mode, strs);
                        }
                    }

                });
    }

    /**
     * 把words编码为可通过http post提交的数据包<br>
     *
     * @return 数据包，失败时为null
     */
    private byte[] buildWordsPayload() {
        // Packet layout: 32-byte md5 text, then a 4-byte little-endian JSON length, then JSON
        // {"data_len":{"cn":cnLength,"en":enLength}}, then the cn segment and then the en segment.
        // parseHeader and decryptToFile read this same layout.
        ByteArrayOutputStream cStream = new ByteArrayOutputStream();
        // Final stream: the md5 text, followed by the framed body built in cStream.
        ByteArrayOutputStream oStream = null;
        byte[] cnData = null, enData = null, oData = null;

        int jsonLength = 0, cnLength = 0, enLength = 0;
        try {
            oStream = new ByteArrayOutputStream();

            // 压缩数据
            cnData = packData(
                    FileSys.readFile(FilesManager.getInstance().getSdcardPath("ch.tmp"), true), true);
            // Chinese text arrives as UTF-16LE with a BOM and is converted to UTF-8 inside
            // packData; English is packed as read.
            enData = packData(
                    FileSys.readFile(FilesManager.getInstance().getSdcardPath("en.tmp"), true), false);

            // A missing or empty file leaves its length at 0, and a 0 length keeps that segment
            // out of the packet below.
            if (cnData != null)
                cnLength = cnData.length;
            if (enData != null)
                enLength = enData.length;

            // //////////// 打包
            // language data length( 4bytes, little endian)
            // and json string of language data

            JSONObject json = new JSONObject(), json2 = new JSONObject();
            json2.put("cn", cnLength);
            json2.put("en", enLength);
            json.put("data_len", json2);
            oData = json.toString().getBytes("UTF-8");
            jsonLength = oData.length;
            byte[] idx = new byte[4];
            // Little-endian order. For example, jsonLength = 300 gives the bytes 2C 01 00 00.
            idx[0] = (byte) (jsonLength & 0xFF);
            idx[1] = (byte) ((jsonLength >> 8) & 0xFF);
            idx[2] = (byte) ((jsonLength >> 16) & 0xFF);
            idx[3] = (byte) ((jsonLength >> 24) & 0xFF);
            cStream.write(idx);
            cStream.write(oData);

            // ////////////语种依次排列
            if (cnLength > 0) {
                cStream.write(cnData);
            }
            if (enLength > 0) {
                cStream.write(enData);
            }

            // oData now holds the length, the JSON and the segments; the md5 is computed over
            // exactly these bytes, which is what parseHeader compares against the first 32 bytes.
            oData = cStream.toByteArray();
            cStream.close();
            cStream = null;

            // //////////////////////////////////////////////////////////压缩完成，计算校验码
            String token = new String(SysInfo.md5Hex(oData)).toLowerCase(Locale.US)
                    .toString();
            // md5Hex is lowercased, giving 32 ASCII bytes that parseHeader compares
            // case-insensitively.
            oStream.write(token.getBytes());

            oStream.write(oData);
            oData = oStream.toByteArray();
            oStream.close();
            oStream = null;
        } catch (Exception e) {
            // Any failure discards the partial packet, so request sends no words part.
            oData = null;
        }
        return oData;
    }

    /**
     * Encodes ukey as UTF-8 bytes; a null or empty ukey yields an empty array, and only an
     * exception yields null.
     */
    private byte[] buildUkeyPayload() {
        byte[] oData = null;
        ByteArrayOutputStream oStream = null;
        try {
            oStream = new ByteArrayOutputStream();
            byte[] ukeyData;
            if (ukey != null) {
                ukeyData = ukey.getBytes("UTF-8");
                if (ukeyData != null && ukeyData.length > 0)
                    oStream.write(ukeyData);
            }
            oData = oStream.toByteArray();
            oStream.close();
            oStream = null;
        } catch (Exception e) {
            oData = null;
        }
        return oData;
    }

    /**
     * 压缩并加密数据
     *
     * @param isUT16
     *            true：数据为带BOM的UTF-16LE，先转为UTF-8
     * @return 失败时为null
     */
    private byte[] packData(byte[] minuteData, boolean isUT16) {
        byte[] oData = null;

        try {
            // Only when isUT16 is set are the first two bytes taken as the BOM and skipped; for
            // example, a 10-byte file decodes its last 8 bytes as 4 UTF-16 chars.
            if (minuteData != null && minuteData.length > 0 && isUT16) {
                int i = minuteData.length;
                // 去头掉UTF-16 BOM码 //
                String s = new String(minuteData, 2, i - 2, "UTF-16LE");
                minuteData = s.getBytes("UTF-8");
                s = null;
            }
            // /////////////压缩数据段
            if (minuteData != null && minuteData.length > 0) {
                oData = ZipLoader.seal(minuteData);
                // The AES step is skipped when seal gives nothing, so an empty result is returned
                // without encryption.
                if (oData != null && oData.length > 0) {// 加密数据段
                    oData = Global.cipher.AESEncrypt(oData);
                }
            }

        } catch (Exception e) {
            oData = null;
        }

        return oData;
    }

    /**
     * Unsubscribes the post started by request; before request, subscription is null and nothing
     * happens.
     */
    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * 解密并解压指定语种的数据段到临时文件<br>
     *
     * @param data
     *            完整数据包<br>
     * @param array
     *            {@link #parseHeader(byte[], int[])}解析出的头信息<br>
     * @param bChinese
     *            true：中文，false：英文<br>
     * @return 0：成功，-4：无此语种数据，其他：失败<br>
     */

    public static final int decryptToFile(final byte[] data,
                                          final int[] array, final boolean bChinese) {
        // Starts at -1, so every path that does not reach inflateToFile reports failure.
        byte ret = -1;
        // The first segment begins after the 32-byte md5, the 4-byte length and the JSON of length
        // array[1]; with a 40-byte JSON the Chinese data starts at offset 76.
        int start = 36 + array[1], length;
        String outputPath;

        if (bChinese) {
            length = array[7];
            outputPath = FilesManager.getInstance().getSdcardPath("ch.tmp");
        } else {
            // English follows Chinese, so its start moves past array[7]; with a Chinese length of
            // 1000 it starts at 1076.
            start += array[7];
            length = array[8];
            outputPath = FilesManager.getInstance().getSdcardPath("en.tmp");
        }

        // A zero or negative length from the header means the packet has no data for this
        // language.
        if (length <= 0)
            return -4;// 未載入
        else if (length > 2 && (start + length) <= data.length) {
            // Reached only for a segment longer than 2 bytes that fits inside data; shorter or
            // overrunning segments leave ret at -1.
            byte[] tmp = new byte[length];
            System.arraycopy(data, start, tmp, 0, length);
            tmp = Global.cipher.AESDecrypt(tmp);

            // An empty decryption result is not inflated.
            if (tmp.length > 0)
                ret = inflateToFile(tmp, bChinese, outputPath);
        }

        return ret;
    }

    /**
     * 解析包头部<br>
     * result[0]=0:未解析 1：已解析<br>
     * result[1]=包头JSON长度<br>
     * result[2]~result[5]=status 的第2~5个4位<br>
     * result[6]=status 的低4位，校验失败时为-1<br>
     * result[7]=中文包长度<br>
     * result[8]=英文包长度<br>
     * result[9]=version<br>
     * result[10]=checkout_num<br>
     * result[11]=checkin_num<br>
     * <br>
     *
     * @param data
     * @param result
     * @return checkout_example，失败时为null
     */
    public static final String parseHeader(final byte[] data,
                                           final int[] result) {
        // Stays null on every failure; org.json optString gives an empty string, not null, when
        // checkout_example is absent, so an empty result still means success.
        String sCikuIX = null;

        // result must hold at least 12 ints and data must exceed 36 bytes (md5 plus length);
        // otherwise nothing is written. Callers should zero result first, since result[7] and
        // result[8] keep their old values when data_len is missing.
        if (result != null && result.length >= 12 && data != null
                && data.length > 36) {
            // The first 32 bytes are the md5 text; the hash is taken over everything after them.
            String androidIfIdx = new String(data, 0, 32);
            byte[] cs = new byte[data.length - 32];
            System.arraycopy(data, 32, cs, 0, cs.length);

            // 校验码验证
            if (androidIfIdx.equalsIgnoreCase(new String(SysInfo.md5Hex(cs)))) {
                // Set once the checksum matches; it stays -1 only if the JSON length below is out
                // of range, because a parsed status overwrites it.
                result[6] = -1;
                // 4
                result[1] = (cs[0] & 0xFF) | ((cs[1] & 0xFF) << 8)
                        | ((cs[2] & 0xFF) << 16) | ((cs[3] & 0xFF) << 24);// 取包头JSON长度

                // A zero length, a negative length from a set top bit, or a length reaching past
                // the data skips parsing and leaves result[0] at its prior value.
                if (result[1] <= 0 || result[1] + 4 > cs.length) {

                } else {
                    try {
                        // The JSON bytes are decoded with the platform default charset.
                        JSONObject root = new JSONObject(new String(cs, 4,
                                result[1]));
                        if (root != null) {
                            // status is split into 4-bit fields from the low end; for example,
                            // 0x12345 gives result[6]=5, result[2]=4, result[3]=3, result[4]=2 and
                            // result[5]=1, and bits above the lowest 20 are dropped.
                            int i = root.optInt("status");
                            result[6] = i & 0x0F;
                            result[2] = (i >> 4) & 0x0F;
                            result[3] = (i >> 8) & 0x0F;
                            result[4] = (i >> 12) & 0x0F;
                            result[5] = (i >> 16) & 0x0F;

                            result[9] = root.optInt("version");
                            result[10] = root.optInt("checkout_num");
                            result[11] = root.optInt("checkin_num");
                            // data_len
                            JSONObject json = root.optJSONObject("data_len");
                            if (json != null) {
                                result[7] = json.optInt("cn");
                                result[8] = json.optInt("en");
                            }
                            // checkout_example
                            sCikuIX = root.optString("checkout_example");
                            // Marked as parsed only after every field is read, so an exception
                            // part-way leaves result[0] unset.
                            result[0] = 1;
                        }
                    } catch (Exception e) {
                        sCikuIX = null;
                    }
                }
            }
        }

        return sCikuIX;
    }

    /**
     * Inflates a buffer whose first 4 bytes give the expected inflated size in little-endian
     * order, then writes the result to outputPath: Chinese as UTF-16LE with a BOM, English as raw
     * bytes with any UTF-8 BOM removed. Returns 0 on success and -1 otherwise.
     */
    public static final byte inflateToFile(final byte[] zipData,
                                           final boolean bChinese, final String outputPath) {
        byte ret = -1;
        // Fewer than 5 bytes cannot hold the size plus any deflate data.
        if (zipData == null || zipData.length < 5)
            return ret;

        try {
            int len = (zipData[0] & 0xFF) | ((zipData[1] & 0xFF) << 8)
                    | ((zipData[2] & 0xFF) << 16) | ((zipData[3] & 0xFF) << 24);
            // A zero or negative size (top bit set) is rejected before inflating.
            if (len <= 0)
                return ret;
            Inflater decompresser = new Inflater();
            decompresser.setInput(zipData, 4, zipData.length - 4);// skip first
            // 4 bytes
            ByteArrayOutputStream inflated = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            try {
                // Stops at the declared size even if more data would inflate, and each read is
                // capped to the bytes still wanted; for example, len 5000 reads 4096 and then 904.
                while (inflated.size() < len && !decompresser.finished()) {
                    int n = decompresser.inflate(buf, 0,
                            Math.min(buf.length, len - inflated.size()));
                    // No output while the inflater wants more input or a dictionary means the data
                    // is truncated or needs a dictionary; breaking avoids looping forever, and the
                    // partial output is still written.
                    if (n == 0 && (decompresser.needsInput() || decompresser.needsDictionary()))
                        break;
                    inflated.write(buf, 0, n);
                }
            } finally {
                // end frees the inflater's native memory even when inflate throws.
                decompresser.end();
            }
            byte[] out = inflated.toByteArray();
            // len becomes the real output size, which may be smaller than the declared one.
            len = out.length;

            FileOutputStream oStream = new FileOutputStream(outputPath);
            try {

                if (bChinese) {
                    // mark skips a 3-byte UTF-8 BOM (EF BB BF) when one is present.
                    int mark = 0, lastIdx = 0;

                    // 检测是否Utf8 bom
                    if ((out[0] & 0xFF) == 0xEF && (out[1] & 0xFF) == 0xBB
                            && (out[2] & 0xFF) == 0xBF)
                        mark = 3;
                    lastIdx = mark;

                    // UTF-16LittleEnding
                    oStream.write(0xFF);
                    oStream.write(0xFE);

                    for (int i = mark; i < len; i++) {
                        // A line is written only once the text since lastIdx spans at least 6
                        // bytes including the newline. Shorter lines are not dropped but carried
                        // into the next write: ab followed by a newline and then hello followed by
                        // a newline is written as one chunk.
                        if (out[i] == 0x0A && lastIdx + 5 <= i) {// 过滤无效数据
                            oStream.write(new String(out, lastIdx, i + 1 - lastIdx,
                                    "UTF-8").getBytes("UTF-16LE"));

                            lastIdx = i + 1;// 保存换行信息
                        }
                    }

                    // A trailing chunk without a newline is written only if it has at least 5
                    // bytes; a shorter tail is not written.
                    if (lastIdx + 5 <= len)
                        oStream.write(new String(out, lastIdx, len - lastIdx,
                                "UTF-8").getBytes("UTF-16LE"));
                } else {
                    int mark = 0;

                    if ((out[0] & 0xFF) == 0xEF && (out[1] & 0xFF) == 0xBB
                            && (out[2] & 0xFF) == 0xBF)
                        mark = 3;

                    // English output stays UTF-8; only the BOM is dropped.
                    oStream.write(out, mark, len - mark);
                }

            } finally {
                oStream.close();
            }
            // Reached only when every write succeeded; any exception leaves -1.
            ret = 0;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Copies the setting stored under PREF_KEY_CIKUPCIMPORT into ImePref.key106Enabled, defaulting
     * to true; nothing changes when the default preference is null.
     */
    public static final void loadPreference(final Context context) {// 加载设置
        IPreference setting = PreferenceManager.defaultPreference;

        if (setting != null) {
            ImePref.key106Enabled = setting.getBoolean(PreferenceKeys.getInstance()
                    .getValue(PreferenceKeys.PREF_KEY_CIKUPCIMPORT), true);
        }
    }

    /**
     * 缩减个性化词库 <br>
     *
     * @return true：失败 false：成功<br>
     */
    public static final boolean trimTempFiles(final Context context) {
        boolean error = false;

        loadPreference(context);

        String path = FilesManager.getInstance().getSdcardPath("ch.tmp");

        // exportWords writes the Chinese words (type 1) to ch.tmp and returns a node count.
        int nodes = Global.imeCore.exportWords(path, (byte) 1);
        if (nodes > 150000) {// >15W个就缩词
            int ret = -1;
            if (Global.imeCore != null) {
                // Reduce and flush run under the engine's lock, so they do not interleave with
                // other code that locks imeCore.
                synchronized (Global.imeCore) {
                    ret = Global.imeCore
                            .PlUsWordReduce(calcReduceTarget(nodes));
                    Global.imeCore.PlFlush();
                }
            }
            // A negative reduce result, or no engine at all, marks the call as failed; the
            // re-export below still runs.
            if (ret < 0) {
                error = true;
            }
            // The pre-reduction export is deleted and redone, so ch.tmp holds the shrunk word
            // list.
            FileSys.delete(path);// 清理临时文件
            Global.imeCore.exportWords(path, (byte) 1);
        } else if (nodes <= 0) {
            // An empty or failed export is deleted, so no stale ch.tmp remains for packData to
            // read.
            FileSys.delete(path);
        }

        path = FilesManager.getInstance().getSdcardPath("en.tmp");
        // English words use type 2 and are never reduced.
        nodes = Global.imeCore.exportWords(path, (byte) 2);

        if (nodes <= 0) {
            FileSys.delete(path);
        }
        return error;
    }

    /**
     * Returns the percentage to remove to get from nodes down to 120000, rounded up to a multiple
     * of 5; for example, 170000 nodes gives 29.4, which is truncated to 29 and then rounded up to
     * 30.
     */
    public static int calcReduceTarget(int nodes) {
        int ret;
        // In this file it only receives counts over 150000, so the difference is positive and
        // nodes is never zero.
        double diff = (double) (nodes - 120000);
        diff = diff / nodes;
        diff = diff * 100;

        // 缩减到12W个node所需的百分比
        ret = (int) diff;

        // 向上取整为5的倍数
        int t = ret / 5;
        // Adds one step of 5 when there is a remainder; 25 stays 25, and 26 becomes 30.
        t = t + (ret % 5 > 0 ? 1 : 0);
        ret = t * 5;
        return ret;
    }
}
