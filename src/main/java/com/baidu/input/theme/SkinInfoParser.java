/*
 * Turns the server's JSON list of themes and skins into ThemeInfo objects, at most 12 per list.
 * parseThemeList puts ordinary entries in order and ad entries at fixed slots derived from their
 * position id, then drops empty slots. parseThemeInfo builds or updates one entry by matching its
 * token against the themes ThemeArranger knows and the files on external storage, then fills in
 * the display fields. The entry whose token equals GuideUtils.getAcgFileBaseName() is built by
 * parseGuideTheme, which also registers it with ThemeArranger.
 */
package com.baidu.input.theme;

import android.text.TextUtils;

import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.common.utils.NumberUtil;
import com.baidu.input.ime.editor.popupdelegate.guide.GuideUtils;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkinInfoParser {

    protected ThemeArranger themeArranger = ThemeArranger.getInstance();

    /**
     * Makes min(len, 12) empty slots; ordinary items fill the next free slot in data order, and ad
     * items (template type 2) take slot posId minus skinModuleID. With skinModuleID 100 and an ad
     * at posId 103, the ad takes slot 3 and the ordinary items fill 0, 1, 2, 4 and so on. Returns
     * null for empty input or when no slot is filled.
     */
    public final ArrayList<ThemeInfo> parseThemeList
            (JSONArray data, String urlPrefix, String urlSuffix, int skinModuleID) {
        ArrayList<ThemeInfo> themes = null;
        int len = data == null ? 0 : data.length();
        if (len > 0) {
            int count = len > 12 ? 12 : len;
            themes = new ArrayList<>(count);
            ThemeInfo theme;
            JSONObject item;
            int i = 0;
            int id = 0;
            for (i = 0; i < count; i++) {
                themes.add(null);
            }
            i = 0;
            // Items after the point where every slot is filled are never read.
            for (; i < len && id < count; i++) {
                while (id < count && themes.get(id) != null) {
                    id++;
                }
                if (id >= count) {
                    break;
                }
                item = data.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                int templateType = AdInfoManager.getInstance().getTemplateType(item);
                if (templateType == 2) {
                    theme = new ThemeInfo((byte) 2);
                    theme.templateType = templateType;
                    theme.adInfo = AdInfoManager.getInstance().parseAdInfo(item);
                    if (theme.adInfo != null) {
                        theme.adId = theme.adInfo.getAdId();
                        theme.adPos = theme.adInfo.getPosId();
                        theme.adZone = theme.adInfo.getAdZone();
                        int index = theme.adInfo.getPosId() - skinModuleID;
                        // An ad with no parsed info, with a slot outside 0..count-1, or with a
                        // slot already taken, is dropped.
                        if (index >= 0 && index < count && themes.get(index) == null) {
                            themes.set(index, theme);
                        }
                    }
                } else {
                    // A null result still uses up the slot; an ad aimed at that slot can still
                    // fill it, and otherwise it is removed below.
                    theme = parseThemeInfo(item, urlPrefix, urlSuffix, templateType);
                    themes.set(id, theme);
                    id++;
                }
            }
            // Removing nulls shifts every later entry down by one position.
            Iterator<ThemeInfo> iterator = themes.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == null) {
                    iterator.remove();
                }
            }
            if (themes.size() <= 0) {
                themes = null;
            }
        }
        return themes;
    }

    /**
     * Returns null when storage paths are unavailable or the token would resolve outside its
     * directory. A theme unknown to ThemeArranger, or one with status 2, is rebuilt from local
     * files; otherwise the known object is reused and marked 4 when the online version_code is
     * higher.
     */
    public ThemeInfo parseThemeInfo(JSONObject item, String urlPrefix, String urlSuffix, int blockTemplate) {
        ThemeInfo theme = null;
        String themeDir;
        String skinDir;
        try {
            themeDir = FilesManager.getInstance().getSdcardPath("theme/");
            skinDir = FilesManager.getInstance()
                    .getSdcardPath("skins/");
        } catch (StoragePermissionException e) {
            return theme;
        }
        final String ext11 = SkinPathUtil.exts[11];
        final String ext1 = SkinPathUtil.exts[1];
        // is_skin of 0, or missing, means a theme stored under theme/ with exts[11]; any other
        // value means a skin under skins/ with exts[1].
        boolean bTheme = item.optInt("is_skin") == 0;
        String token = item.optString("token");
        String ext = bTheme ? ext11 : ext1;
        // The token comes from the server and becomes part of a file path, so names that
        // canonicalise outside the directory, such as ones containing ../, are rejected.
        if (!isInsideDir(bTheme ? themeDir : skinDir, token + ext)) {
            return null;
        }
        theme = themeArranger.getThemeByName(token + ext);
        if (theme == null || theme.status == 2) {
            if (bTheme) {// theme
                theme = new ThemeInfo((byte) 2);
                theme.path = themeDir + token + ext11;
            } else if (GuideUtils.getAcgFileBaseName().equals(token)){
                theme = parseGuideTheme(item);
            } else {// skin
                theme = new ThemeInfo((byte) 4);
                theme.path = skinDir + token + ext1;
            }
            theme.thumbPath = ThemeInfo.getThumbPath(theme.path);
            theme.infoPath = ThemeInfo.getInfoPath(theme.path);

            // Status is read from the local files, except for the guide entry: there a 4 set by
            // parseGuideTheme is kept when the files report 1.
            byte templateStatus = ThemeInfo.getLocalStatus(theme.path);
            byte status = GuideUtils.getAcgFileBaseName().equals(token)
                    && templateStatus == 1
                    && theme.status == 4 ? theme.status : templateStatus;

            theme.status = status;
            theme.versionCode = item.optString("version_code");
        } else {
            String strVersionCode = item.optString("version_code");
            try {
                // Online 12 against local 10 sets status 4, equal versions leave it unchanged, and
                // a non-numeric version on either side also leaves it unchanged.
                int onlineVersion = Integer.parseInt(strVersionCode);
                int thisVersion = Integer.parseInt(theme.versionCode);
                if (onlineVersion > thisVersion) {
                    theme.status = 4;
                }
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        theme.templateType = blockTemplate;
        theme.token = token;
        // Only template type 1 takes ad fields from the item; for other types these fields are
        // left as they were.
        if (blockTemplate == 1) {
            theme.adId = item.optInt("ad_id");
            theme.adZone = item.optInt("ad_zone");
            theme.adPos = item.optInt("ad_pos");
        }
        theme.name = item.optString("name");
        theme.author = item.optString("author");
        String str = item.optString("down");
        theme.downloads = Integer.valueOf(str);
        theme.des = item.optString("desc");
        str = item.optString("size");
        // The number before the last K is scaled by 1000, so 12.5K becomes 12500.
        theme.size = (int)(Float.parseFloat(str.substring(0, str.lastIndexOf('K'))) * 1000f);
        theme.url = item.optString("url");
        // Image keys carry the tier from getImageSizeTier, e.g. imgt_300 at density 2; the
        // thumbnail and every comma-separated preview name get urlPrefix + urlSuffix in front.
        theme.thumbUrl = urlPrefix + urlSuffix + item.optString("imgt_" +
                getImageSizeTier());
        String[] shdImgs = item.optString("imgshd_" +
                getImageSizeTier()).split(",");
        theme.previewUrls = new ArrayList<>();
        for (String img : shdImgs) {
            theme.previewUrls.add(urlPrefix + urlSuffix + img);
        }
        // Bit set: Animation sets 1 and Sound sets 2, so both give 3; other names are ignored.
        String[] abilities = item.optString("abilities").split(",");
        for (String ability : abilities) {
            if (ability.equals("Animation")) {
                theme.abilities |= 1;
            } else if (ability.equals("Sound")) {
                theme.abilities |= 2;
            }
        }
        theme.isActivity = item.optInt("is_activity") == 1;
        // A missing, empty or non-numeric promote_type gives 0.
        try {
            String typeStr = item.optString("promote_type");
            if (!TextUtils.isEmpty(typeStr)) {
                int type = Integer.parseInt(typeStr);
                theme.promoteType = type;
            } else {
                theme.promoteType = 0;
            }
        } catch (Exception e) {
            theme.promoteType = 0;
        }
        theme.videoUrl = item.optString("tj_video");
        theme.videoThumbUrl = item.optString("tj_video_thumb");
        theme.forceUpdateClient = item.optInt("force_update_client") == 1;
        return theme;
    }

    /**
     * Compares the server's version_code with the third value of the local info file, using 0 when
     * that file is unreadable or too short, and sets status 4 when the server's is higher;
     * parseThemeInfo later keeps that 4 only if the files report 1.
     */
    private ThemeInfo parseGuideTheme(JSONObject item) {
        ThemeInfo theme = new ThemeInfo((byte) 6);
        String strVersionCode = item.optString("version_code");
        theme.path = GuideUtils.getAcgDirPath(GuideUtils.getAcgDataFileName());
        String[] values = ThemeInfo.readInfo(theme.path, ThemeInfo.getInfoPath(theme.path));
        String version;
        if ((values != null) && (2 < values.length)) {
            version = values[2];
        }
        else {
            version = "0";
        }
        if (NumberUtil.parseInt(strVersionCode) > NumberUtil.parseInt(version)) {
            theme.status = 4;
        }
        ThemeArranger.getInstance().setAcgThemeInfo(theme);
        return theme;
    }

    public int getImageSizeTier() {
        // Density 2 or more gives 300, 1 or less gives 100, and anything between, such as 1.5,
        // gives 150.
        return Global.density >= 2f ? 300 : Global.density <= 1f ? 100 : 150;
    }

    /**
     * Canonicalises the directory and dir + fileName and checks that the target starts with the
     * directory plus a separator, so a sibling such as theme2 does not pass for theme; an
     * IOException during canonicalisation counts as outside.
     */
    private static boolean isInsideDir(String dir, String fileName) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir + fileName).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
