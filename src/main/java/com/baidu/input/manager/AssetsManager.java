package com.baidu.input.manager;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files shipped in the app's assets; a missing asset reads as null.
 */
public final class AssetsManager {

    private AssetsManager() {
    }

    public static byte[] readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readBytes(Context context, String name) {
        return readAsset(context, name);
    }

    public static byte[] readAssetBytes(Context context, String name) {
        return readAsset(context, name);
    }

    public static byte[] loadAsset(Context context, String name) {
        return readAsset(context, name);
    }

    public static byte[] loadBytes(Context context, String name) {
        return readAsset(context, name);
    }

    public static boolean exists(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
