package com.baidu.input.theme;

import android.text.TextUtils;

import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.pub.FileSys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One skin or theme, installed or listed by the store. A theme file is a zip archive whose
 * info.ini holds its id, name, version and token; the info file beside it keeps those values
 * line by line.
 */
public class ThemeInfo {
    public enum SkinType {
        SKIN_NORMAL, SKIN_HETERTYPE_CAND;

        public static SkinType fromByte(byte value) {
            return value >= 0 && value < values().length ? values()[value] : SKIN_NORMAL;
        }
    }

    public enum ThemeType {
        THEME_NORMAL, THEME_CUSTOM
    }

    private static final String INFO_ENTRY = "info.ini";
    private static final String PREVIEW_ENTRY = "preview.png";
    private static final String INFO_EXT = ".info";
    private static final String CACHE_EXT = ".cache";
    private static final String THUMB_EXT = ".thumb";
    private static final String DATA_FILE = "data";
    private static final String IMAGE_FILE = "image";
    private static final String THUMB_FILE = "thumb";
    /** Index of each value in an info file. */
    private static final int INFO_ID = 0;
    private static final int INFO_NAME = 1;
    private static final int INFO_VERSION = 2;
    private static final int INFO_TOKEN = 3;
    private static final int INFO_ATTRIBUTES = 4;
    private static final String[] INFO_KEYS = {"id", "name", "version", "token", "attributes"};

    public byte themeType;
    public byte installType;
    public byte status;
    public SkinType skinType = SkinType.SKIN_NORMAL;
    public String name;
    public String path;
    public String skinPath;
    public String infoPath;
    public String thumbPath;
    public String dataPath;
    public String imagePath;
    public String imageFileName;
    public String previewName;
    public String token;
    public String version = "0";
    public String versionCode;
    public String author;
    public String des;
    public String url;
    public String thumbUrl;
    public String videoUrl;
    public String videoThumbUrl;
    public ArrayList<String> previewUrls;
    public List<String> previewUris;
    public int pathType;
    public int attributes;
    public int abilities;
    public int abilityFlags;
    public int size;
    public int downloads;
    public byte downloadState;
    public int installState;
    public int applyState;
    public int promoteType;
    public int templateType;
    public int downloadType;
    public int fileType;
    public int sourceType;
    public int skinFlag;
    public int state;
    public int type;
    public int labelId;
    public int labelName;
    public int labelSource;
    public int likes;
    public int commentCount;
    public int adId;
    public int adPos;
    public int adZone;
    public AdInfo adInfo;
    public boolean isActivity;
    public boolean hasPrize;
    public boolean hasPrizeActivity;
    public boolean forceUpdate;
    public boolean forceUpdateClient;
    public boolean needSoftUpdate;
    public boolean update;

    public ThemeInfo(byte themeType) {
        this.themeType = themeType;
        this.installType = themeType;
    }

    /**
     * Points this theme at the file and reads the values its info file keeps.
     */
    public void loadInfo(String path, boolean refresh) {
        this.path = path;
        infoPath = getInfoPath(path);
        thumbPath = getThumbPath(path);
        if (refresh) {
            createInfoFile(path, infoPath);
        }
        String[] values = readInfo(path, infoPath);
        if (values != null) {
            name = values[INFO_NAME];
            version = values[INFO_VERSION];
            token = values[INFO_TOKEN];
            attributes = parseInt(values[INFO_ATTRIBUTES]);
        }
    }

    public void load(String path, boolean refresh) {
        loadInfo(path, refresh);
    }

    public void parse(String path, boolean refresh) {
        loadInfo(path, refresh);
    }

    public void updatePath(String path, boolean refresh) {
        loadInfo(path, refresh);
    }

    public String getThemeName() {
        return name;
    }

    public boolean hasAttribute(int flag) {
        return (attributes & flag) == flag;
    }

    public boolean isDefaultTheme() {
        return themeType == 3;
    }

    public boolean isCustomTheme() {
        return themeType == 1;
    }

    public boolean isAcgTheme() {
        return skinType == SkinType.SKIN_HETERTYPE_CAND;
    }

    public boolean isDefaultClassicTheme() {
        return pathType == 0 && isDefaultTheme();
    }

    public boolean isDefaultAcgTheme() {
        return pathType == 0 && isAcgTheme();
    }

    public boolean isClassicDemo() {
        return isDefaultClassicTheme();
    }

    public boolean isAcgDemo() {
        return isDefaultAcgTheme();
    }

    private static String baseOf(String path) {
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path;
    }

    public static String getInfoPath(String path) {
        return baseOf(path) + INFO_EXT;
    }

    public static String getCachePath(String path) {
        return baseOf(path) + CACHE_EXT;
    }

    public static String getThumbPath(String path) {
        return baseOf(path) + THUMB_EXT;
    }

    public static String dataPathOf(String dir) {
        return new File(dir, DATA_FILE).getPath();
    }

    public static String imagePathOf(String dir) {
        return new File(dir, IMAGE_FILE).getPath();
    }

    public static String thumbPathOf(String dir) {
        return new File(dir, THUMB_FILE).getPath();
    }

    /**
     * The values of the info file, written from the theme file when missing; null when neither
     * can be read.
     */
    public static String[] readInfo(String path, String infoPath) {
        if (!new File(infoPath).exists()) {
            createInfoFile(path, infoPath);
        }
        byte[] data = FileSys.readFile(infoPath, false);
        if (data == null) {
            return null;
        }
        String[] lines = new String(data).split("\n", -1);
        String[] values = new String[INFO_KEYS.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = i < lines.length && lines[i].length() > 0 ? lines[i] : null;
        }
        return values;
    }

    public static void createInfoFile(String path, String infoPath) {
        String[] values = readArchiveInfo(path);
        if (values == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(values[i] == null ? "" : values[i]);
        }
        FileSys.writeFile(infoPath, sb.toString().getBytes());
    }

    /**
     * Keeps the theme's preview image beside it.
     */
    public static void createCacheFile(String path, String cachePath) {
        extractEntry(path, PREVIEW_ENTRY, cachePath);
    }

    public static String readThemeId(String path, String infoPath) {
        return readValue(path, infoPath, INFO_ID);
    }

    public static String readToken(String path, String infoPath) {
        return readValue(path, infoPath, INFO_TOKEN);
    }

    /**
     * The theme's name; its preview image is written to imagePath when one is given.
     */
    public static String readThemeName(String path, String imagePath) {
        if (imagePath != null) {
            extractEntry(path, PREVIEW_ENTRY, imagePath);
        }
        return readValue(path, null, INFO_NAME);
    }

    public static int getVersionCode(String path) {
        return parseInt(readValue(path, getInfoPath(path), INFO_VERSION));
    }

    /**
     * 0 when the file is missing, 1 when it is installed.
     */
    public static byte getLocalStatus(String path) {
        return (byte) (path != null && new File(path).exists() ? 1 : 0);
    }

    /**
     * The theme type of a file: 2 for a theme, 4 for a skin, 0 when it is not installed.
     */
    public static byte getTypeByPath(String path) {
        if (getLocalStatus(path) == 0) {
            return 0;
        }
        return (byte) (path.endsWith(SkinPathUtil.exts[11]) ? 2 : 4);
    }

    public static byte resolvePath(String path) {
        return getTypeByPath(path);
    }

    private static String readValue(String path, String infoPath, int index) {
        String[] values = infoPath != null && new File(infoPath).exists()
                ? readInfo(path, infoPath) : readArchiveInfo(path);
        return values == null ? null : values[index];
    }

    private static String[] readArchiveInfo(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(path)) {
            ZipEntry entry = zip.getEntry(INFO_ENTRY);
            if (entry == null) {
                return null;
            }
            String[] values = new String[INFO_KEYS.length];
            try (InputStream in = zip.getInputStream(entry)) {
                for (String line : new String(readAll(in)).split("\r?\n")) {
                    int eq = line.indexOf('=');
                    if (eq <= 0) {
                        continue;
                    }
                    String key = line.substring(0, eq).trim();
                    for (int i = 0; i < INFO_KEYS.length; i++) {
                        if (INFO_KEYS[i].equals(key)) {
                            values[i] = line.substring(eq + 1).trim();
                        }
                    }
                }
            }
            return values;
        } catch (IOException e) {
            return null;
        }
    }

    private static void extractEntry(String path, String entryName, String target) {
        if (path == null || !new File(path).isFile()) {
            return;
        }
        try (ZipFile zip = new ZipFile(path)) {
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                return;
            }
            try (InputStream in = zip.getInputStream(entry);
                 FileOutputStream out = new FileOutputStream(target)) {
                out.write(readAll(in));
            }
        } catch (IOException e) {
            // the theme keeps no preview
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int parseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
