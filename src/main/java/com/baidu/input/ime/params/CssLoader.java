/*
 * Parses a skin's default.css from dirPath into an array of StyleParam objects, one per section of
 * ID 5461081, indexed by that section's index. While parsing, image references in style values are
 * interned into a table of length-prefixed names kept at the front of fileData. Each reference
 * becomes an int that packs its table slot in the high 16 bits and a numeric suffix in the low 16
 * bits; after parsing, loadImageLoaders builds one ImginiLoader per slot, so getImgParam can
 * decode those ints. Sound keys register files with the soundLoader on KeymapLoader.rootCss, and
 * event keys set hasAnim so that load also runs an AnimLoader. resFetcher is set at the start of
 * load and cleared at its end, so the parse callbacks rely on running inside load.
 */
package com.baidu.input.ime.params;

import com.baidu.ServiceLocator3;
import com.baidu.input.ime.params.anim.IAnimParam;
import com.baidu.input.ime.params.event.EventConfig;
import com.baidu.input.ime.params.patch.IResFetcher;
import com.baidu.input.ime.params.patch.StyleIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 皮肤样式管理类
 */
public class CssLoader extends AbsIniLoader {

    protected static volatile AtomicBoolean sEnabled = new AtomicBoolean(true);

    /**
     * Highest style index that gets a StyleParam; sections with a larger index are skipped. load
     * sets it from countSections unless memory saving is on, in which case key 28 of section
     * 4672591 supplies it.
     */
    protected int maxStyleIndex = 0;
    public StyleParam[] styles;
    public short mode;//皮肤图片模式
    public String imagePath;
    /**
     * One loader per interned image name, at the same slot that the packed references carry in
     * their high 16 bits; imageLoaderCount is how many names the table holds.
     */
    private ImginiLoader[] imageLoaders;
    private int imageLoaderCount;
    public boolean hasAnim;
    public AnimLoader animLoader;
    private EventLoader eventLoader;
    // default.css所在的目录路径，结尾包含了/
    protected String dirPath;
    protected IResFetcher resFetcher;

    public CssLoader() {
    }

    /**
     * skinType is handed to loadFile and to the event, anim and image loaders built from this one.
     */
    public CssLoader(byte eState, String basePath) {
        skinType = eState;
        dirPath = basePath;
    }

    @Override
    protected final void onSectionBegin(int sectionID) {
        // Allocates the StyleParam before its keys arrive, so onKeyValue can write into
        // styles[sectionIndex] for any index up to maxStyleIndex.
        switch (sectionID) {
            case 5461081:
                if (sectionIndex <= maxStyleIndex) {
                    styles[sectionIndex] = new StyleParam();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onIntValue(int sectionID, int key, int value) {
        // Integer values go through the same key dispatch, with the value passed in the length
        // slot.
        onKeyValue(sectionID, key, 0, value);
    }

    protected void onKeyValue(int sectionID, final int key, int startIndex, int length) {
        switch (sectionID) {
            case 4672591:
                switch (key) {
                    // The array has maxStyleIndex + 1 slots so that maxStyleIndex itself is a
                    // valid index; for example, a value of 3 gives slots 0 to 3.
                    case 28:
                        if (ServiceLocator3.getState().isSaveMemory()) {
                            maxStyleIndex = parseIntValue(length);
                        }
                        styles = new StyleParam[maxStyleIndex + 1];
                        break;
                    case 55:
                        mode = (short) parseIntValue(length);
                        break;
                    // If decoding fails, imagePath keeps its previous value.
                    case 187:
                        String str = null;
                        try {
                            str = new String(valueBuffer, 0, length, "UTF-8");
                        } catch (Exception e) {
                        }
                        if (str != null) {
                            imagePath = resFetcher.getCssPath() + str;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 5461081:
                if (sectionIndex <= maxStyleIndex) {
                    switch (key) {
                        // The value is interned by internString, so the StyleIndex receives a
                        // packed image reference rather than the text.
                        case 1:
                                styles[sectionIndex].normalStyle = new StyleIndex(resFetcher, internString(length));
                            break;
                        case 2:
                                styles[sectionIndex].pressedStyle = new StyleIndex(resFetcher, internString(length));
                            break;
                        case 155:
                            styles[sectionIndex].firstPressedStyle = new StyleIndex(resFetcher,
                                    internString(length));
                            break;
                        // 音效
                        case 97:
                        case 100:
                        case 101:
                        case 158:
                            // The file name, resolved against the CSS path, is added to the shared
                            // soundLoader, which is created on first use, and the returned id is
                            // stored on the style under this key. Keys 100 and 158 also register
                            // the id through addType. Any exception stores -1 for the key instead.
                            try {
                                String filename = new String(valueBuffer, 0, length, "UTF-8");
                                if (filename != null) {
                                    if (KeymapLoader.rootCss.soundLoader == null) {
                                        KeymapLoader.rootCss.soundLoader = new SoundLoader();
                                    }
                                    filename = resFetcher.getCssPath() + filename;
                                    byte soundId = KeymapLoader.rootCss.soundLoader.addName(filename);
                                    styles[sectionIndex].setMode(key, soundId);
                                    KeymapLoader.rootCss.hasSoundChange = true;
                                    switch (key) {
                                        case 100:
                                            KeymapLoader.rootCss.soundLoader.addType(soundId);
                                            break;
                                        case 158:
                                            KeymapLoader.rootCss.soundLoader.addType(soundId);
                                            break;
                                        default:
                                            break;

                                    }
                                }
                            } catch (Exception e) {
                                styles[sectionIndex].setMode(key, (byte) -1);
                            }
                            break;
                        // 事件动画
                        case 106:
                        case 107:
                        case 108:
                        case 154:
                        case 156:
                        case 162:
                            // The list is created on the first event key of a style; hasAnim tells
                            // load to build and run the AnimLoader after parsing.
                            if (styles[sectionIndex].eventValues == null) {
                                styles[sectionIndex].eventValues = new ArrayList<>();
                            }
                            hasAnim = true;
                            styles[sectionIndex].parseEventField(resFetcher, key, startIndex, valueBuffer, length);
                            break;
                        default:
                            // Any other key is handed to the style as raw value bytes.
                            styles[sectionIndex].applyField(key, valueBuffer, length);
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    public void loadImages() {
        loadImageLoaders();
    }

    /**
     * Runs only when names were interned and the loaders are not yet built, so a second call after
     * load does nothing until clean. It walks the table from fileData[0], where each entry is a
     * length byte followed by that many UTF-8 bytes, and gives slot i the i-th entry, matching the
     * slot numbers that internString handed out. For example, bytes 1,'a',2,'b','c' yield "a" for
     * slot 0 and "bc" for slot 1. The controller's onDestroy is called before loading and its
     * onCreate afterwards.
     */
    public final synchronized void loadImageLoaders() {
        if (imageLoaderCount > 0 && imageLoaders == null) {
            ServiceLocator3.getController().onDestroy();
            imageLoaders = new ImginiLoader[imageLoaderCount];
            int imgIndex = 0;//图片所在的key对应的value中的起点
            byte imgLength = 0;//图片所在的key对应的value长度
            for (byte i = 0; i < imageLoaderCount; i++) {
                if (fileData != null) {
                    imgLength = fileData[imgIndex];
                }
                imgIndex++;
                String str = null;
                try {
                    str = new String(fileData, imgIndex, imgLength, "UTF-8");
                } catch (Exception e) {
                }
                imgIndex += imgLength;
                if (str == null || imageLoaders == null) {
                    continue;
                }
                imageLoaders[i] = new ImginiLoader(skinType, dirPath);
                imageLoaders[i].loadFromSkin(str);
            }
            if (imageLoaders != null && imageLoaders.length != 0) {
                ServiceLocator3.getController().onCreate();
            }
            // The pixel buffer reset happens once, after the loop has created the image loaders.
            if (ServiceLocator3.getConfig().needResetPixelBuffer()) {
                ImginiLoader.resetPixelBuffer();
            }
        }
    }

    /**
     * Order matters: the style count and the event configs must exist before parseIni fires the
     * callbacks, and loadImages needs the name table that parsing builds. Returns false, leaving
     * the parsed state untouched, when default.css cannot be loaded.
     */
    public boolean load(IResFetcher fetcher) {
        boolean success = false;

        fileData = loadFile(skinType, dirPath + "default.css", (byte) 0);
        resFetcher = fetcher;
        if (fileData != null) {
            // The counters are reset here so that internString starts from an empty table and
            // hasAnim reflects only this file.
            imageLoaderCount = 0;
            hasAnim = false;

            // 是否节省内存检查
            if (!ServiceLocator3.getState().isSaveMemory()) {
                maxStyleIndex = countSections(fileData, 5461081);
            }

            if (eventLoader == null) {
                eventLoader = new EventLoader(skinType, dirPath);
            }
            eventLoader.init();

            parseIni(fileData, false);
            loadImages();
            if (hasAnim) {
                if (null == animLoader) {
                    animLoader = new AnimLoader(skinType, dirPath);
                }
                animLoader.load(resFetcher);
            }
            resFetcher = null;
            success = true;
        }
        return success;
    }


    /**
     * Releases child data and resets the counters; the eventLoader and animLoader objects stay and
     * are reused by the next load.
     */
    public void clean() {
        if (eventLoader != null) {
            eventLoader.clean();
        }
        if (animLoader != null) {
            animLoader.clean();
        }
        styles = null;
        if (imageLoaders != null) {
            for (int i = 0; i < imageLoaderCount; i++) {
                if (imageLoaders[i] != null) {
                    imageLoaders[i].clean();
                    imageLoaders[i] = null;
                }
            }
            imageLoaders = null;
        }
        maxStyleIndex = 0;
        imageLoaderCount = 0;
        mode = 0;
        imagePath = null;
        loaded = false;
    }

    public StyleParam getStyle(int index) {
        // Index 0 is rejected, so valid style ids start at 1.
        return styles != null && index > 0 && index < styles.length ? styles[index] : null;
    }

    public final void advance(float scale) {
        int count = (styles == null ? 0 : styles.length);
        for (int i = 0; i < count; i++) {
            if (styles[i] == null) {
                continue;
            }
            styles[i].applyScale(scale);
        }
        if (animLoader != null) {
            animLoader.applyScale(scale);
        }
    }

    public void collectEvents(List<EventConfig> list, int styleId) {
        StyleParam style = getStyle(styleId);
        if (style != null) {
            style.collectEvents(list);
        }
    }

    /**
     * Decodes a packed reference: the high 16 bits pick the image loader and the low 16 bits pick
     * the param within it. For example, 0x00020005 selects params[5] of imageLoaders[2]. Returns
     * null for 0, or while maxStyleIndex is 0.
     */
    public final ImgParam getImgParam(int index) {
        if (index != 0 && maxStyleIndex > 0) {
            int owner = index >> 16;// 取高16位
            if (owner >= 0 && owner < imageLoaders.length && imageLoaders[owner] != null
                    && imageLoaders[owner].params != null) {
                int offset = index & 65535;// 取低16位
                if (offset <= imageLoaders[owner].paramCount) {
                    return imageLoaders[owner].params[offset];
                }
            }
        }
        return null;
    }

    /**
     * Splits the value at its last comma: the digits after it form the suffix, and the bytes
     * before it are the image name, which is looked up in the table or appended to it. For
     * example, "skin,12" gives suffix 12 and name "skin"; with an empty table the name is written
     * as 4,'s','k','i','n' at fileData[0], imageLoaderCount becomes 1, and the result is (0 << 16)
     * | 12 = 12.
     */
    private final int internString(int len) {
        int index = 0, suffix = 0, mul = 1, i;
        // 以','分割
        for (i = len - 1; i > 0; i--) {
            byte c = valueBuffer[i];
            if (c == ',') {
                len = i;
                break;
            }
            if ((c >= '0') && (c <= '9')) {
                suffix += (c & 15) * mul;
                mul *= 10;
            }
        }
        // 对比前缀
        int count = 0;
        int max = fileData.length;
        int txt;
        // Walks the table entry by entry, counting slots. An entry whose length byte matches is
        // compared byte by byte, and a full match stops with count as its slot; a mismatch or a
        // different length skips to the next length byte.
        for (txt = 0; txt < max && count < imageLoaderCount; txt++) {
            if (fileData[txt] == len) {
                for (i = 0, txt++; i < len && valueBuffer[i] == fileData[txt]; i++, txt++) {
                }
                if (i >= len) {
                    break;
                }
                txt += len - i - 1;
                count++;
            } else {
                txt += fileData[txt];
                count++;
            }
        }
        // 没找到，需添加
        if (count >= imageLoaderCount) {
            fileData[txt] = (byte) len;
            System.arraycopy(valueBuffer, 0, fileData, ++txt, len);
            imageLoaderCount++;
        }
        index = (count << 16) | suffix;
        return index;
    }

    public IAnimParam getAnimParam(int styleId, EventConfig event) {
        StyleParam style = getStyle(styleId);
        if (style != null) {
            // A positive event value is an animation id for the AnimLoader; 0 or less means there
            // is none.
            int id = style.getEventValue(event);
            if (id > 0 && animLoader != null) {
                return animLoader.getAnim(id);
            }
        }
        return null;
    }

    public EventConfig getEventConfig(int eventId) {
        return eventLoader.getEvent(eventId);
    }

    public String getBasePath() {
        return dirPath;
    }

    /**
     * Returns a fresh CssLoader whose styles array has the same length but holds only a clone of
     * the requested style. The other slots and fields stay empty, and a failed clone leaves that
     * slot null too.
     */
    public Object copyStyle(int styleId) throws CloneNotSupportedException {
        CssLoader cssLoader = new CssLoader();
        if (styles == null) {
            cssLoader.styles = null;
        } else {
            cssLoader.styles = new StyleParam[styles.length];
            if (styleId >= 0 && styleId < styles.length && styles[styleId] != null) {
                try {
                    cssLoader.styles[styleId] = (StyleParam) styles[styleId].clone();
                } catch (CloneNotSupportedException e) {
                }
            }
        }
        return cssLoader;
    }
}
