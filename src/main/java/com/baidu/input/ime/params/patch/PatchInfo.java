/*
 * Describes one patch, read from the Info.txt file in its directory. load walks the file's
 * key=value entries with SimpleInfoParser and maps each known header key to a field. Type,
 * Visibility and SkinSupportStrategy values are stored as their positions in fixed name tables.
 * isVisible combines these fields with the current skin name and ACG mode from the ServiceLocator3
 * config to decide whether the patch applies.
 */
package com.baidu.input.ime.params.patch;

import com.baidu.ServiceLocator3;

/**
 * 以{@link ServiceLocator3}等外部状态决定加载与否
 * 
 */
public class PatchInfo {
    /**
     * The order sets the index that findKeyIndex returns and parseField switches on, so reordering
     * changes which field each key fills.
     */
    private final static String[] headerKeys = {
            "Token",
            "Type",
            "Visibility",
            "SkinSupportStrategy",
            "Name",
    };
    /**
     * A value's position in these tables is what gets stored; an unlisted value gives -1 from
     * findValueIndex.
     */
    private final static String[] typeNames = {"Accessory", "Sound", "Obsession"};
    private final static String[] visibilityNames = {"ALL", "ACG", "NORMAL"};
    private final static String[] skinStrategyNames = {"SkinAccept", "None"};
    private int skinSupportStrategy = 0;
    private String token = null;
    private String mName = null;
    private String typeName = null;
    private int mType = -1;
    private int mVisibility = 0;
    private String basePath;

    /**
     * @param path Patch所在的目录.
     */
    public PatchInfo(String path) {
        basePath = path;
    }

    /**
     * 读取指定目录中的Info.txt文件，生成patch信息对象.
     * <p>
     * 如果有Token但Type无效则返回空
     */
    public static PatchInfo load(String dir) {
        SimpleInfoParser infoParser = new SimpleInfoParser();
        PatchInfo patchInfo = new PatchInfo(dir);
        // dir is joined directly to the file name, so it must already end with a separator. If the
        // file can't be read, the first nextEntry reports the end and the defaults are kept.
        infoParser.open(dir + "Info.txt");
        for (boolean end = infoParser.nextEntry(); !end; end = infoParser.nextEntry()) {
            int index = infoParser.findKeyIndex(headerKeys);
            patchInfo.parseField(infoParser, index);
        }
        // A patch with a Token but an unrecognized or missing Type is rejected; one without a
        // Token is kept even with type -1.
        if (patchInfo.mType == -1 && patchInfo.token != null) {
            return null;
        }
        return patchInfo;
    }

    private void parseField(SimpleInfoParser parser, int index) {
        switch (index) {
        case 0:
            token = parser.getValue();
            break;
        case 1:
            // The raw Type string is kept for the skin-name check in isVisible.
            typeName = parser.getValue();
            mType = parser.findValueIndex(typeNames);
            break;
        case 2:
            mVisibility = parser.findValueIndex(visibilityNames);
            break;
        case 3:
            skinSupportStrategy = parser.findValueIndex(skinStrategyNames);
            break;
        case 4:
            mName = parser.getValue();
            break;
        }
    }

    public String getToken() {
        return token;
    }

    public boolean isVisible() {
        boolean bIsEnable = false;
        String skinName = ServiceLocator3.getConfig().getCurrentSkinName();
        if (null != skinName) {
            // Example: strategy 0 (SkinAccept), Type "Accessory" and a skin name containing
            // "Accessory" give true. Any nonzero strategy, including -1 for an unknown name, gives
            // true whatever the skin. With no skin name, only strategy 1 passes.
            bIsEnable = 0 != skinSupportStrategy || (null != typeName && skinName.contains(typeName));
        } else {
            bIsEnable = 1 == skinSupportStrategy;
        }
        // Visibility 0 (ALL) passes in both modes, 1 (ACG) only in ACG mode and 2 (NORMAL) only
        // outside it; -1 never passes.
        if (bIsEnable) {
            if (ServiceLocator3.getConfig().isAcgMode()) {
                bIsEnable = 0 == mVisibility || 1 == mVisibility;
            } else {
                bIsEnable = 0 == mVisibility || 2 == mVisibility;
            }
        }

        return bIsEnable;
    }

    public int getType() {
        return mType;
    }

    public String getBasePath() {
        return basePath;
    }
}
