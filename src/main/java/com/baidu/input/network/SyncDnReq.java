/*
 * Uploads the user's exported word list and imports the list the server sends back, reporting to
 * the listener under task 32. The body is built by exporting words to ck.tmp and decoding it as
 * UTF-16LE after its first two bytes. The text is then re-encoded as UTF-8, sealed with ZipLoader
 * and AES-encrypted. The reply must start with one of two fixed header values. It is then written
 * over the same ck.tmp and imported, giving {"true"}; every other outcome reports null.
 */
package com.baidu.input.network;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.ZipLoader;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;

public final class SyncDnReq {
    private INetListener listener;

    private int category;
    private int subtype;

    public SyncDnReq(INetListener listener, int category, int subtype) {
        this.listener = listener;
        this.category = category;
        this.subtype = subtype;
    }

    public void request() {
        byte[] data = buildUploadBody();
        // A null body means nothing is sent, and the listener gets the same failure report as a
        // network error.
        if (data == null) {
            if (listener != null) {
                listener.toUI(32,null);
            }
        } else {
            APIWrapper.postFileWithIds(category, subtype, "dy01","ck", data)
                    .subscribe(new Callback<ResponseBody>() {
                        @Override
                        public void onFail(int retCode, String err) {
                            if (listener != null) {
                                listener.toUI(32,null);
                            }
                        }

                        @Override
                        public void onSuc(ResponseBody result) {
                            try {
                                byte[] data = result != null ? result.bytes() : null;
                                handleDownloadedData(data);
                            }catch(Exception e) {
                                if (listener != null) {
                                    listener.toUI(32,null);
                                }
                            }
                        }
                    });
        }
    }

    protected final byte[] buildUploadBody() {
        byte[] data = null;

        // With flag 1839 off no body is built, so request() fails without contacting the server.
        if (Global.option.getFlag(1839)) {
            boolean upload = true;

            String fileName = FilesManager.getInstance().getFilePath("ck.tmp");
            long size = Global.imeCore.exportWords(fileName, (byte)0x01);

            // only files of at most 150 KB are uploaded
            if (size > 0) {
                // The shift gives whole KB rounded down: 154,623 bytes gives 150 and is uploaded,
                // while 154,624 bytes gives 151 and is not.
                upload = (new File(fileName).length() >> 10) <= 150;
            } else {
                upload = false;
            }

            if (upload) {
                try {
                    ByteArrayOutputStream aos = new ByteArrayOutputStream();

                    byte[] plainText = FileSys.readFile(fileName, true);
                    if (plainText != null) {
                        // The first two bytes are skipped. A file shorter than two bytes throws,
                        // and the catch below leaves data null.
                        String srcContent = new String(
                                plainText, 2, plainText.length - 2, "UTF-16LE");
                        byte[] sealedData = ZipLoader.seal(srcContent.getBytes("UTF-8"));
                        if (sealedData != null) {
                            aos.write(Global.cipher.AESEncrypt(sealedData));
                            data = aos.toByteArray();
                            aos.close();
                        }
                    }
                } catch (Exception e) {}
            }
        }

        return data;
    }

    /**
     * Writes over the same ck.tmp path used for the export before importing it.
     */
    protected final void handleDownloadedData(final byte[] data) throws Exception {
        boolean fileAvailable = false;

        // Requires five bytes, although only the first four form the header.
        if (data != null && data.length >= 5) {
            // little-endian header, must match one of the known file signatures
            int extHeader
                    = (data[0] & 0x000000ff)
                    | ((data[1] << 8) & 0x0000ff00)
                    | ((data[2] << 16) & 0x00ff0000)
                    | ((data[3] << 24) & 0xff000000);
            if (extHeader == 1953524066
                    || extHeader == 2004051042) {
                fileAvailable = true;
            }
        }

        if (fileAvailable) {
            String fileName = FilesManager.getInstance().getFilePath("ck.tmp");
            FileSys.writeFile(fileName, data);

            Global.imeCore.importWords(fileName, 1);

            String[] result = {"true"};
            listener.toUI(32, result);
        } else {
            listener.toUI(32, null);
        }
    }
}
