/*
 * Loads the root skin css from the configured css folder. load resets the shared paint and the
 * sound flag, then runs the base parse. On failure it reports the missing default.css path to the
 * controller; on success it initializes the condition loader. onKeyValue handles two values of
 * section key 4672591 (a base width and a toast flag) and the sound values of style sections, and
 * passes everything else to the base loader. clean returns every field to its default.
 */
package com.baidu.input.ime.params;

import com.baidu.ServiceLocator3;
import com.baidu.input.ime.params.patch.IResFetcher;

public class RootCssLoader extends CssLoader {
    public ConditionLoader conditionLoader;

    public RootCssLoader() {
        // The folder comes from the config's css path.
        this(ServiceLocator3.getConfig().getCssPath());
    }

    private RootCssLoader(String dir) {
        dirPath = dir;
    }

    @Override
    public boolean load(IResFetcher fetcher) {
        // Cleared before parsing so hasSoundChange reflects only the sound keys read during this
        // load.
        StyleParam.resetPaint();
        hasSoundChange = false;

        boolean ret = super.load(fetcher);
        if (!ret) {
            String message = "css ini not exist, path=" + dirPath + "default.css";
            ServiceLocator3.getController().notifyMessage(0,
                   message);
        } else {
            // The condition loader is created once and reused, and it is initialized again after
            // every successful load.
            if (conditionLoader == null) {
                conditionLoader = new ConditionLoader();
            }
            conditionLoader.init();
        }
        return ret;
    }

    @Override
    protected final void onKeyValue(int k, int c, int position, int size) {

        switch (k) {
            case 4672591:
                switch (c) {
                    case 29:
                        baseWidth = parseIntValue(size);
                        break;
                    case 30:
                        // Any non-zero value enables the flag.
                        tryToastEnabled = parseIntValue(size) != 0;
                        break;
                    default:
                        super.onKeyValue(k, c, position, size);
                        break;
                }
                break;

            // This loader handles sound keys 97, 100, 101 and 158 itself and passes other keys to
            // the base loader. When sectionIndex exceeds maxStyleIndex, the key is dropped
            // without reaching the base loader.
            case 5461081:
                if (sectionIndex <= maxStyleIndex) {
                    switch (c) {

                        case 97:
                        case 100:
                        case 101:
                        case 158:
                            String str = "";
                            try {
                                str = new String(valueBuffer, 0, size, "UTF-8");
                                if (str != null) {
                                    // Sound state is kept on KeymapLoader.rootCss rather than on
                                    // this loader. If that is a different instance, this loader's
                                    // own soundLoader and hasSoundChange stay as they were.
                                    if (KeymapLoader.rootCss.soundLoader == null) {
                                        KeymapLoader.rootCss.soundLoader = new SoundLoader();
                                    }
                                    // The value is a file name relative to the fetcher's css path.
                                    // addName returns the index that is stored as the style's mode
                                    // for this key; keys 100 and 158 also register that index with
                                    // addType.
                                    str = resFetcher.getCssPath() + str;
                                    byte formerIndex = KeymapLoader.rootCss.soundLoader.addName(str);
                                    styles[sectionIndex].setMode(c, formerIndex);
                                    KeymapLoader.rootCss.hasSoundChange |= true;
                                    switch (c) {
                                        case 100:
                                            KeymapLoader.rootCss.soundLoader.addType(formerIndex);
                                            break;
                                        case 158:
                                            KeymapLoader.rootCss.soundLoader.addType(formerIndex);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                // If decoding or registration throws, the style gets -1 instead of
                                // an index for this key.
                                styles[sectionIndex].setMode(c, (byte) -1);
                            }
                            break;
                        default:
                            super.onKeyValue(k, c, position, size);
                            break;
                    }
                }
                break;
            default:
                super.onKeyValue(k, c, position, size);
                break;
        }

    }
    public boolean hasSoundChange;
    /** The panel width the skin was drawn for; 0 when the header gives none. */
    public int baseWidth;
    public boolean tryToastEnabled;

    public SoundLoader soundLoader;

    @Override
    public final void clean() {
        super.clean();
        if (soundLoader != null) {
            soundLoader.clean();
            soundLoader = null;
        }
        hasSoundChange = false;
        baseWidth = 0;
        tryToastEnabled = false;
        if (conditionLoader != null) {
            conditionLoader.clean();
        }
        ServiceLocator3.getState().clean();
        ServiceLocator3.getIdleTimer().clean();
    }

    @Override
       public void loadImages() {
           if (sEnabled.get()) {
               sEnabled.set(false);
               ServiceLocator3.getController().post(new Runnable() {
                       @Override
                       public void run() {
                               loadImages();
                           }
                   });
           } else {
               super.loadImages();
           }
       }
}
