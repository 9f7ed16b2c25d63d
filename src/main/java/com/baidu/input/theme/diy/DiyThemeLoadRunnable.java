/*
 * Loads a theme on whichever thread runs it and reports the result through the listener. With no
 * file path, it builds a default theme whose background comes from the cropImg file. Otherwise it
 * unzips the package into a fixed temp folder under the theme directory and loads that folder. A
 * storage permission error ends the run with a failure callback and a null theme.
 */
package com.baidu.input.theme.diy;

import com.baidu.input.common.utils.ZipLoader;
import com.baidu.input.ime.params.ThemeLoader;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.StoragePermissionException;

import java.io.File;

public final class DiyThemeLoadRunnable implements Runnable {
    private IDiyThemeLoadListener listener;
    private String filePath;

    public DiyThemeLoadRunnable(String filePath, IDiyThemeLoadListener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    @Override
    public void run() {
        ThemeLoader theme = null;
        if (filePath == null) {
            theme = createDefaultLoader();
        } else {
            String path = null;
            try {
                path = FilesManager.getInstance().getDirPath("theme/") + "temp";
            } catch (StoragePermissionException e) {
                listener.onLoaded(false, null);
                return;
            }
            // Every run unpacks into the same temp directory path.
            ZipLoader.unzipPackage(filePath, path);
            theme = createLoader(path);
        }
        if (theme == null) {
            listener.onLoaded(false, theme);
            return;
        }
        listener.onLoaded(true, theme);
    }

    public ThemeLoader createDefaultLoader() {
        ThemeLoader themeLoader = new ThemeLoader();
        themeLoader.loadBackgroundImage(FilesManager.getInstance().getFilePath("cropImg"));
        return themeLoader;
    }

    /**
     * Appends a separator so the loader receives a directory path ending in one. A null path
     * yields null.
     */
    public ThemeLoader createLoader(String themePath) {
        if (themePath != null) {
            ThemeLoader themeLoader = new ThemeLoader();
            themeLoader.loadFromDirectory(themePath + File.separator);
            return themeLoader;
        }
        return null;
    }


    public interface IDiyThemeLoadListener {
        void onLoaded(boolean succ, ThemeLoader themeLoader);
    }
}
