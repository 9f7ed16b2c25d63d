package com.baidu.input.manager;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.input.common.rx.Callback;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.noti.AdIcon;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IconGenerate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The launcher icons that the notification center hands out: each icon's picture is downloaded,
 * then the icon is put on the home screen once, and the icons with a picture make the app's
 * dynamic shortcuts.
 */
public final class IconManager {

    private static final IconManager instance = new IconManager();

    private final List<AdIcon> icons = new ArrayList<AdIcon>();
    private final Set<String> applied = new HashSet<String>();

    private IconManager() {
    }

    public static IconManager getInstance() {
        return instance;
    }

    public synchronized void addIcon(AdIcon icon) {
        icons.add(icon);
    }

    /**
     * Drops the icons that lack a name or a picture.
     */
    public synchronized void checkOemIcons() {
        for (int i = icons.size() - 1; i >= 0; i--) {
            AdIcon icon = icons.get(i);
            if (TextUtils.isEmpty(icon.getIconName()) || TextUtils.isEmpty(icon.getIconPic())) {
                icons.remove(i);
            }
        }
    }

    /**
     * Keeps one icon per name, the one given last.
     */
    public synchronized void rebuildIconPackage() {
        Map<String, AdIcon> byName = new LinkedHashMap<String, AdIcon>();
        for (AdIcon icon : icons) {
            byName.remove(icon.getIconName());
            byName.put(icon.getIconName(), icon);
        }
        icons.clear();
        icons.addAll(byName.values());
    }

    public void downloadIcons() {
        for (AdIcon icon : snapshot()) {
            String path = icon.getIconLocalPath();
            if (path == null || new File(path).exists()) {
                continue;
            }
            new Downloader.Builder()
                    .setUrl(icon.getIconPic())
                    .setTargetFile(new File(path))
                    .build()
                    .subscribe(new Callback<Downloader.Result>() {
                        @Override
                        public void onSuc(Downloader.Result result) {
                        }

                        @Override
                        public void onFail(int code, String msg) {
                        }
                    });
        }
    }

    /**
     * Puts each icon whose picture is at hand on the home screen, once.
     */
    public void applyIcons() {
        for (AdIcon icon : snapshot()) {
            Bitmap bitmap = loadBitmap(icon);
            if (bitmap == null) {
                continue;
            }
            synchronized (this) {
                if (!applied.add(icon.getIconName())) {
                    continue;
                }
            }
            IconGenerate.createShortcut(bitmap, icon.getIconName(), icon.buildIntent());
        }
    }

    public void updateDynamicIcons() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        Context context = Global.getAppContext();
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return;
        }
        List<ShortcutInfo> shortcuts = new ArrayList<ShortcutInfo>();
        for (AdIcon icon : snapshot()) {
            Bitmap bitmap = loadBitmap(icon);
            if (bitmap != null && shortcuts.size() < manager.getMaxShortcutCountPerActivity()) {
                shortcuts.add(new ShortcutInfo.Builder(context, icon.getIconName())
                        .setShortLabel(icon.getIconName())
                        .setIcon(Icon.createWithBitmap(bitmap))
                        .setIntent(icon.buildIntent())
                        .build());
            }
        }
        manager.setDynamicShortcuts(shortcuts);
    }

    private synchronized List<AdIcon> snapshot() {
        return new ArrayList<AdIcon>(icons);
    }

    private static Bitmap loadBitmap(AdIcon icon) {
        String path = icon.getIconLocalPath();
        return path != null && new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
    }
}
