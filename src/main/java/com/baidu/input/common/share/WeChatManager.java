/*
 * Sends text, web pages, images, videos, emoji and files to WeChat through the Tencent SDK, and
 * can also hand a local video to WeChat's share screen with a plain Android intent. initApi must
 * run first: it caches the app id from Sharer and creates the shared IWXAPI that the SDK share
 * methods send through. Apart from shareFile, those methods check that Sharer is enabled and
 * register again before each send. All but emoji also check timeline support when not sending to a
 * chat. They attach JPEG thumbnails compressed to at most 32768 bytes and report failures to the
 * ShareListener as numeric codes.
 */
package com.baidu.input.common.share;

import android.os.Handler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.baidu.input.common.utils.Scheme;
import com.baidu.input.devtool.log.BDLog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class WeChatManager {
    /**
     * Starts false; while false, exceptions caught in this class are swallowed without being
     * logged.
     */
    private static boolean logEnabled = false;
    /**
     * Fetched from Sharer once by initApi and reused for createWXAPI and every registerApp call;
     * it stays null until initApi runs while sharing is enabled.
     */
    private static String APP_ID;
    /**
     * Created once by initApi; the share methods use it without a null check only after
     * registerApp has succeeded, which proves it non-null, while shareFile uses it directly.
     */
    public static IWXAPI wxApi;
    /**
     * A WeChat step left to run once the keyboard is back, and the handler that runs it.
     */
    public static Handler handler;
    public static Runnable runnable;

    /**
     * Synchronized so concurrent first calls create a single app id and IWXAPI; later calls only
     * register again. While Sharer is disabled it does nothing and wxApi stays null.
     */
    public static final synchronized void initApi(Context context) {
        if (isSharerEnabled()) {
            if (APP_ID == null) {
                APP_ID = Sharer.getInstance().getWeChatAppId();
            }
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(context, APP_ID, false);
            }
            registerApp();
        }
    }

    /**
     * Registers first so wxApi is known to be non-null, then compares the installed app's
     * supported API level with the fixed minimum 553779201; a failed registration short-circuits
     * to false.
     */
    public static final boolean isTimelineSupported() {
        return registerApp() && wxApi.getWXAppSupportAPI() >= 553779201;
    }

    /**
     * Returns false when sharing is disabled, when wxApi is still null or when the SDK call
     * throws; the exception path returns early and skips the debug trace. Every share method
     * except shareFile calls this, so registration repeats on each share.
     */
    public static final boolean registerApp() {
        boolean registered = false;
        if (isSharerEnabled()) {
            if (wxApi != null) {
                try {
                    registered = wxApi.registerApp(APP_ID);
                } catch (Exception e) {
                    if (isLogEnabled()) {
                        BDLog.i(e);
                    }
                    return registered;
                }
            }
            if (isDebug()) {
                BDLog.v("xh", "registerResult:" + registered);
            }
        }
        return registered;
    }

    /**
     * The bitmap must be non-null, since its size is read unconditionally. Listener codes: 4 when
     * registration fails, 5 when a timeline share is asked for but unsupported, 6 when sendReq
     * returns false. Returns true only when the request was handed to WeChat.
     */
    public static final boolean shareWebpage(Bitmap bitmap, String title, String webpageUrl, String description, boolean toSession, ShareListener shareListener) {
        boolean shared = false;
        if (isSharerEnabled()) {
            if (!registerApp()) {
                if (shareListener != null) {
                    shareListener.onShareFailed(4);
                }
            } else if (toSession || isTimelineSupported()) {
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = webpageUrl;
                WXMediaMessage message = new WXMediaMessage(webpageObject);
                message.title = title;
                message.description = description;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Fits the thumbnail inside 500x500, keeping the aspect ratio and rounding to the
                // nearest pixel: 1000x800 gives min(0.5, 0.625) = 0.5, so 500x400. A bitmap within
                // 500 on both sides keeps its size.
                if (width > 500 || height > 500) {
                    float min = Math.min(500.0f / ((float) width), 500.0f / ((float) height));
                    width = (int) ((((float) width) * min) + 0.5f);
                    height = (int) ((min * ((float) height)) + 0.5f);
                }
                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, width, height, false);
                // createScaledBitmap can return the same object when the size is unchanged, so
                // only a distinct source is recycled here. compressThumb then recycles the thumb,
                // which means the caller's bitmap ends up recycled either way.
                if (bitmap != thumb) {
                    bitmap.recycle();
                }
                message.thumbData = compressThumb(thumb, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = message;
                // scene 0 sends to a chat, 1 to the timeline
                req.scene = toSession ? 0 : 1;
                if (wxApi.sendReq(req)) {
                    shared = true;
                } else if (shareListener != null) {
                    shareListener.onShareFailed(6);
                }
            } else if (shareListener != null) {
                shareListener.onShareFailed(5);
            }
        }
        return shared;
    }

    /**
     * Sets the image object from imagePath when it is non-empty, but sends only when a bitmap is
     * also given; with a null bitmap it returns false without calling the listener.
     */
    public static final boolean shareImage(Bitmap bitmap, String imagePath, boolean toSession, ShareListener shareListener) {
        boolean shared = false;
        if (isSharerEnabled()) {
            if (!registerApp()) {
                if (shareListener != null) {
                    shareListener.onShareFailed(4);
                }
            } else if (toSession || isTimelineSupported()) {
                WXImageObject imageObject = new WXImageObject();
                if (!TextUtils.isEmpty(imagePath)) {
                    imageObject.setImagePath(imagePath);
                }
                WXMediaMessage message = new WXMediaMessage();
                message.mediaObject = imageObject;
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    if (width > 500 || height > 500) {
                        float min = Math.min(500.0f / ((float) width), 500.0f / ((float) height));
                        width = (int) ((((float) width) * min) + 0.5f);
                        height = (int) ((min * ((float) height)) + 0.5f);
                    }
                    // Scaling here passes filter true, which smooths the downscaled thumbnail,
                    // whereas shareWebpage scales without filtering.
                    Bitmap thumb = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    if (bitmap != thumb) {
                        bitmap.recycle();
                    }
                    message.thumbData = compressThumb(thumb, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("image");
                    req.message = message;
                    req.scene = toSession ? 0 : 1;
                    if (wxApi.sendReq(req)) {
                        shared = true;
                    } else if (shareListener != null) {
                        shareListener.onShareFailed(6);
                    }
                }
            } else if (shareListener != null) {
                shareListener.onShareFailed(5);
            }
        }
        return shared;
    }

    /**
     * Follows the same flow as shareWebpage with a WXVideoObject pointing at videoUrl; the bitmap
     * must be non-null.
     */
    public static final boolean shareVideo(Bitmap bitmap, String title, String description, String videoUrl, boolean toSession, ShareListener shareListener) {
        boolean shared = false;
        if (isSharerEnabled()) {
            if (!registerApp()) {
                if (shareListener != null) {
                    shareListener.onShareFailed(4);
                }
            } else if (toSession || isTimelineSupported()) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (width > 500 || height > 500) {
                    float min = Math.min(500.0f / ((float) width), 500.0f / ((float) height));
                    width = (int) ((((float) width) * min) + 0.5f);
                    height = (int) ((min * ((float) height)) + 0.5f);
                }
                // Because bitmap is reassigned, compressThumb recycles the scaled copy; when
                // scaling yields a new object, the caller's original is not recycled in this
                // method.
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                WXVideoObject videoObject = new WXVideoObject();
                videoObject.videoUrl = videoUrl;
                WXMediaMessage message = new WXMediaMessage(videoObject);
                message.title = title;
                message.description = description;
                message.thumbData = compressThumb(bitmap, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("video");
                req.message = message;
                req.scene = toSession ? 0 : 1;
                if (wxApi.sendReq(req)) {
                    shared = true;
                } else if (shareListener != null) {
                    shareListener.onShareFailed(6);
                }
            } else if (shareListener != null) {
                shareListener.onShareFailed(5);
            }
        }
        return shared;
    }

    /**
     * Goes around the SDK: an ACTION_SEND intent goes straight to WeChat's share activity with a
     * content URI, so neither registration nor wxApi is needed. The listener gets code 3 when
     * isLocalFile rejects the path.
     */
    public static boolean shareVideoByIntent(String path, Context context, ShareListener shareListener) {
        if (isLocalFile(path, context)) {
            File file = new File(path);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.setType("video/*");
            // NEW_TASK allows starting from a non-Activity context, and the read grant lets the
            // receiving app open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            IUriProvider uriProvider = Sharer.getInstance().getUriProvider();
            // An IUriProvider supplied by Sharer takes precedence; otherwise the support
            // FileProvider builds the URI under Sharer's authority, which requires the file to lie
            // in a path that provider is set up to serve.
            intent.putExtra("android.intent.extra.STREAM", uriProvider != null ? uriProvider.getUriForFiles(context, Sharer.getInstance().getFileProviderAuthority(), file, file) : FileProvider.getUriForFile(context, Sharer.getInstance().getFileProviderAuthority(), file));
            context.startActivity(intent);
            return true;
        }
        if (shareListener != null) {
            shareListener.onShareFailed(3);
        }
        return false;
    }

    /**
     * Rejects empty paths, http and https URIs, and any path that starts with this app's external
     * files directory; every other path counts as local.
     */
    private static boolean isLocalFile(String path, Context context) {
        return (TextUtils.isEmpty(path) || Scheme.ofUri(path) == Scheme.HTTP || Scheme.ofUri(path) == Scheme.HTTPS || path.startsWith(context.getExternalFilesDir(null).getAbsolutePath())) ? false : true;
    }

    /**
     * Sends plain text and repeats it as the description; no thumbnail is attached.
     */
    public static final boolean shareText(String text, boolean toSession, ShareListener shareListener) {
        boolean shared = false;
        if (isSharerEnabled()) {
            if (!registerApp()) {
                if (shareListener != null) {
                    shareListener.onShareFailed(4);
                }
            } else if (toSession || isTimelineSupported()) {
                WXTextObject textObject = new WXTextObject();
                textObject.text = text;
                WXMediaMessage message = new WXMediaMessage();
                message.mediaObject = textObject;
                message.description = text;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("text");
                req.message = message;
                req.scene = toSession ? 0 : 1;
                if (wxApi.sendReq(req)) {
                    shared = true;
                } else if (shareListener != null) {
                    shareListener.onShareFailed(6);
                }
            } else if (shareListener != null) {
                shareListener.onShareFailed(5);
            }
        }
        return shared;
    }

    /**
     * Always sends to a chat (scene 0), so timeline support is not checked. If either file is
     * missing, buildEmojiMessage returns null and this returns false without calling the listener.
     */
    public static final boolean shareEmoji(String emojiPath, String thumbPath, ShareListener shareListener) {
        boolean shared = false;
        if (isSharerEnabled()) {
            if (!registerApp()) {
                if (shareListener != null) {
                    shareListener.onShareFailed(4);
                }
            } else {
                WXMediaMessage emojiMessage = buildEmojiMessage(emojiPath, thumbPath);
                if (emojiMessage != null) {
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("emoji");
                    req.message = emojiMessage;
                    req.scene = 0;
                    if (wxApi.sendReq(req)) {
                        shared = true;
                    } else if (shareListener != null) {
                        shareListener.onShareFailed(6);
                    }
                }
            }
        }
        return shared;
    }

    /**
     * Skips the enabled and registration checks and uses wxApi directly, so initApi must already
     * have created it. The SDK is told to accept up to 10485760 bytes (10 × 1024 × 1024), and the
     * title is the file name without its extension.
     */
    public static final boolean shareFile(String path, ShareListener shareListener) {
        boolean shared = false;
        WXFileObject fileObject = new WXFileObject();
        fileObject.setContentLengthLimit(10485760);
        fileObject.setFilePath(path);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = fileObject;
        message.title = getFileName(path);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("file");
        req.message = message;
        req.scene = 0;
        if (wxApi.sendReq(req)) {
            shared = true;
        } else if (shareListener != null) {
            shareListener.onShareFailed(6);
        }
        return shared;
    }

    /**
     * Returns the text between the last slash and the last dot: /sdcard/doc/report.pdf gives
     * report. A path with no slash, no dot, or a dot before the last slash, as in /a.b/file, gives
     * an empty string.
     */
    private static String getFileName(String path) {
        int slashIndex = path.lastIndexOf("/");
        int dotIndex = path.lastIndexOf(".");
        if (slashIndex != -1) {
            if (dotIndex > slashIndex) {
                return path.substring(slashIndex + 1, dotIndex);
            }
        }
        return "";
    }

    /**
     * Checks the emoji file first and then the thumbnail, returning null with a debug trace naming
     * whichever is missing. The whole thumbnail file becomes thumbData through readFromFile; an
     * empty thumbnail reads as null, because a length of 0 is rejected there.
     */
    private static WXMediaMessage buildEmojiMessage(String emojiPath, String thumbPath) {
        File file = new File(emojiPath);
        if (file == null || file.exists()) {
            file = new File(thumbPath);
            if (file != null && !file.exists()) {
                if (isDebug()) {
                    BDLog.v("xh", "file:" + thumbPath + " not exist");
                }
                return null;
            }
            WXEmojiObject emojiObject = new WXEmojiObject();
            emojiObject.emojiPath = emojiPath;
            WXMediaMessage message = new WXMediaMessage(emojiObject);
            message.thumbData = readFromFile(thumbPath, 0, (int) new File(thumbPath).length());
            return message;
        }
        if (isDebug()) {
            BDLog.v("xh", "file:" + emojiPath + " not exist");
        }
        return null;
    }

    /**
     * Appends the current millisecond clock to the type, so text becomes text followed by the
     * clock value; a null type gives the bare clock value. Requests of one type made within the
     * same millisecond get the same tag.
     */
    private static String buildTransaction(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return type + System.currentTimeMillis();
    }

    /**
     * Encodes as JPEG at falling quality, 100, then 90, 80 and so on, until the output is at most
     * 32768 bytes. When recycle is true the bitmap is recycled and must not be used afterwards;
     * every caller here passes true.
     */
    private static byte[] compressThumb(Bitmap bitmap, boolean recycle) {
        int quality = 100;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        while (byteArrayOutputStream.toByteArray().length > 32768) {
            quality -= 10;
            byteArrayOutputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        }
        if (recycle) {
            bitmap.recycle();
        }
        byte[] bytes = byteArrayOutputStream.toByteArray();
        try {
            byteArrayOutputStream.close();
        } catch (Exception e) {
            if (isLogEnabled()) {
                BDLog.i(e);
            }
        }
        return bytes;
    }

    /**
     * Reads length bytes from offset, where a length of -1 means the whole file. Returns null for
     * a null path, a missing file, a negative offset, a length of zero or less, a range past the
     * end, or a read error. A 100-byte file with offset 90 and length 20 fails because 110 > 100.
     */
    private static final byte[] readFromFile(String path, int offset, int length) {
        if (path != null) {
            File file = new File(path);
            if (!file.exists()) {
                if (isDebug()) {
                    BDLog.v("xh", "readFromFile: file not found");
                }
                return null;
            }
            if (length == -1) {
                length = (int) file.length();
            }
            if (isDebug()) {
                BDLog.v("xh", "readFromFile : offset = " + offset + " len = " + length + " offset + len = " + (offset + length));
            }
            if (offset < 0) {
                if (isDebug()) {
                    BDLog.v("xh", "readFromFile invalid offset:" + offset);
                }
            } else if (length <= 0) {
                if (isDebug()) {
                    BDLog.v("xh", "readFromFile invalid len:" + length);
                }
            } else if (offset + length > ((int) file.length())) {
                if (isDebug()) {
                    BDLog.v("xh", "readFromFile invalid file len:" + file.length());
                }
            } else {
                try {
                    RandomAccessFile randomAccessFile = new RandomAccessFile(path, "r");
                    byte[] bytes = new byte[length];
                    randomAccessFile.seek((long) offset);
                    randomAccessFile.readFully(bytes);
                    randomAccessFile.close();
                    return bytes;
                } catch (Exception e) {
                    if (isLogEnabled()) {
                        BDLog.i(e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Writes a JPEG copy beside path by swapping its last extension for .jpg, so /x/pic.png
     * becomes /x/pic.jpg, and returns that path. Returns null when path is null or has no dot. An
     * existing .jpg is returned without being rewritten, and the path is returned whether or not
     * the write succeeds.
     */
    public static String saveAsJpg(String path) {
        String jpgPath = null;
        if (!(path == null || path.lastIndexOf(".") < 0)) {
            jpgPath = path.substring(0, path.lastIndexOf(".")) + ".jpg";
            File file = new File(jpgPath);
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (!file.exists()) {
                FileOutputStream outputStream = null;
                int quality;
                try {
                    outputStream = new FileOutputStream(jpgPath);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    quality = 100;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    // Looks for the highest quality step whose encoding fits in 32768 bytes and
                    // stops at quality 0. These trial bytes are thrown away, and the bitmap is
                    // encoded again into the file at the quality that was found.
                    while (byteArrayOutputStream.toByteArray().length > 32768) {
                        quality -= 10;
                        byteArrayOutputStream.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
                        if (quality <= 0) {
                            break;
                        }
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception e) {
                            if (isLogEnabled()) {
                                BDLog.i(e);
                            }
                        }
                    }
                } catch (Exception e2) {
                    if (isLogEnabled()) {
                        BDLog.i(e2);
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception e3) {
                            if (isLogEnabled()) {
                                BDLog.i(e3);
                            }
                        }
                    }
                } catch (Throwable th) {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception e4) {
                            if (isLogEnabled()) {
                                BDLog.i(e4);
                            }
                        }
                    }
                    throw th;
                }
            }
        }
        return jpgPath;
    }

    /**
     * Always false, so every BDLog.v trace guarded by it is skipped.
     */
    public static boolean isDebug() {
        return false;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * While this is false, initApi and every SDK share method except shareFile do nothing and
     * return false where they return a result.
     */
    public static boolean isSharerEnabled() {
        return Sharer.getInstance().isEnabled();
    }
}
