package com.baidu.input.theme.diy;

import android.graphics.Bitmap;

import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.ZipLoader;
import com.baidu.input.ime.params.ThemeLoader;
import com.baidu.input.theme.ThemeInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Writes the parts of a DIY theme into themeDir and zips them. setThemeDir must come before any
 * save. Each save records its file, and packTheme zips only when all seven have been recorded.
 */
public class DiyThemeSaver {
    private ThemeLoader loader;
    private ThemeInfo themeInfo;
    private String themeDir;
    private File cssFile;
    private File infoFile;
    private File customFile;
    private File demoFile;
    private File barFile;
    private File backFile;
    private File tokenFile;

    public DiyThemeSaver(ThemeLoader loader, ThemeInfo themeInfo) {
        this.loader = loader;
        this.themeInfo = themeInfo;
    }

    public void setThemeDir(String themeDirectory) {
        themeDir = themeDirectory;
    }

    public void saveImage(Bitmap bitmap, String path) {
        if(bitmap == null || path == null) {
            return ;
        }
        // path is relative to themeDir. Write errors are swallowed, but the file is still recorded
        // for packTheme.
        customFile = new File(themeDir + File.separator + path);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(customFile);
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
        } catch (IOException e) {

        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    public void saveBar(Bitmap bitmap) {
        if(bitmap == null) {
            return ;
        }
        barFile = new File(themeDir + File.separator + "bar.png");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(barFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
        } catch (IOException e) {

        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    public void saveDemo(Bitmap bitmap) {
        if (bitmap == null) {
            return ;
        }
        demoFile = new File(themeDir + File.separator + "demo.png");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(demoFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
        } catch (IOException e) {

        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    public void saveBack(Bitmap bitmap) {
        if(bitmap == null) {
            return ;
        }
        backFile = new File(themeDir + File.separator + "back.png");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(backFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
        } catch (IOException e) {

        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    /**
     * A null token returns early. The file then exists (empty if newly created), and
     * themeInfo.token is left unchanged.
     */
    public void saveToken(String token) {
        tokenFile = new File(themeDir + File.separator + "Token.txt");
        FileOutputStream stream = null;
        try {
            if(!tokenFile.exists()) {
                FileUtils.forceCreateFile(tokenFile);
            }
            if (token == null) {
                return;
            }
            stream = new FileOutputStream(tokenFile);
            stream.write(token.getBytes());
            stream.flush();
        } catch (IOException e) {

        } finally {
            IOUtils.closeQuietly(stream);
        }
        themeInfo.token = token;
    }

    /**
     * Lines end in CRLF. VersionCode is written only when themeInfo is non-null.
     */
    public void saveInfo(String name) {
        infoFile = new File(themeDir + File.separator + "Info.txt");
        StringBuilder buff = new StringBuilder();
        buff.append("Name=" + name + "\r\n");
        buff.append("MiniImeCode=102\r\n");
        buff.append("ThemeType=1\r\n");
        if (themeInfo != null) {
            buff.append("VersionCode=" + themeInfo.versionCode + "\r\n");
        }

        BufferedWriter writer = null;
        try {
            if(!infoFile.exists()) {
                FileUtils.forceCreateFile(infoFile);
            }
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(infoFile), "UTF-8"));
            // trim drops the last CRLF, so the file has no trailing newline.
            writer.write(buff.toString().trim());
            writer.flush();
        } catch (IOException e) {

        } finally {
            IOUtils.closeQuietly(writer);
        }
        themeInfo.name= name;
    }

    /**
     * Builds css.ini as INI sections. Each section is written only when its flags are set, and
     * colours of 0 and null rects are never written. Colours are plain hex without '#' and without
     * leading zeros, for example 0x0000FF00 gives "ff00".
     */
    public void saveCss(ThemeLoader loader) {
        if (loader == null) {
            return ;
        }
        cssFile = new File(themeDir + File.separator + "css.ini");
        StringBuilder buff = new StringBuilder();
        if (loader.hasFlag(16) || loader.hasFlag(32)) {
            buff.append("[PANEL]\r\n");
            if(loader.panelScale >= 0) {
                // panelScale is truncated to int, and 0 is still written.
                buff.append("SCALE=" + (int) loader.panelScale + "\r\n");
            }
            if(loader.panelBackColor != 0) {
                buff.append("BACK_NM=" + Integer.toHexString(loader.panelBackColor) + "\r\n");
            }
            if (loader.panelInnerRect != null) {
                buff.append("INNER_RECT=" + loader.panelInnerRect.left + "," + loader.panelInnerRect.top + "," + loader.panelInnerRect.right + "," + loader.panelInnerRect.bottom + "\r\n");
            }
        }
        if (loader.hasFlag(1)) {
            buff.append("[CAND]\r\n");
            if (loader.candBackHlColor != 0) {
                buff.append("BACK_HL=" + Integer.toHexString(loader.candBackHlColor) + "\r\n");
            }
            if (loader.candFontHlColor != 0) {
                buff.append("FONT_HL=" + Integer.toHexString(loader.candFontHlColor) + "\r\n");
            }
            if (loader.candFontNmColor != 0) {
                buff.append("FONT_NM=" + Integer.toHexString(loader.candFontNmColor) + "\r\n");
            }
            if (loader.candFirstForeColor != 0) {
                buff.append("FIRST_FORE=" + Integer.toHexString(loader.candFirstForeColor) + "\r\n");
            }
        }
        if (loader.hasFlag(131072)) {
            buff.append("[LIST]\r\n");
            if(loader.listBordColor != 0) {
                buff.append("BORD_NM=" + Integer.toHexString(loader.listBordColor) + "\r\n");
            }
            if (loader.listBackHlColor != 0) {
                buff.append("BACK_HL=" + Integer.toHexString(loader.listBackHlColor) + "\r\n");
            }
            if (loader.listFontHlColor != 0) {
                buff.append("FONT_HL=" + Integer.toHexString(loader.listFontHlColor) + "\r\n");
            }
            if (loader.listFontNmColor != 0) {
                buff.append("FONT_NM=" + Integer.toHexString(loader.listFontNmColor) + "\r\n");
            }
        }
        if(loader.hasFlag(256)) {
            buff.append("[INPUT]\r\n");
            if(loader.inputBordColor != 0) {
                buff.append("BORD_NM=" + Integer.toHexString(loader.inputBordColor) + "\r\n");
            }
            if(loader.inputBackColor != 0) {
                buff.append("BACK_NM=" + Integer.toHexString(loader.inputBackColor) + "\r\n");
            }
            if(loader.inputFontColor != 0) {
                buff.append("FONT_NM=" + Integer.toHexString(loader.inputFontColor) + "\r\n");
            }
        }
        if (loader.hasFlag(1048576) || loader.hasFlag(2097152)) {
            buff.append("[KEY]\r\n");
            if (loader.keyBackNmColor != 0) {
                buff.append("BACK_NM=" + Integer.toHexString(loader.keyBackNmColor) + "\r\n");
            }
            if (loader.keyBackHlColor != 0) {
                buff.append("BACK_HL=" + Integer.toHexString(loader.keyBackHlColor) + "\r\n");
            }
            if (loader.keyFontNmColor != 0) {
                buff.append("FONT_NM=" + Integer.toHexString(loader.keyFontNmColor) + "\r\n");
            }
            if (loader.keyFontHlColor != 0) {
                buff.append("FONT_HL=" + Integer.toHexString(loader.keyFontHlColor) + "\r\n");
            }
            if (loader.keyInnerRect != null) {
                buff.append("INNER_RECT=" + loader.keyInnerRect.left + "," + loader.keyInnerRect.top + "," + loader.keyInnerRect.right + "," + loader.keyInnerRect.bottom + "\r\n");
            }
            if (loader.keyBackName != null) {
                buff.append("BACK_NAME=" + loader.keyBackName + "\r\n");
            }
        }
        if (loader.hasFlag(16777216) || loader.hasFlag(33554432)) {
            buff.append("[MORE]\r\n");
            if (loader.moreBackNmColor != 0) {
                buff.append("BACK_NM=" + Integer.toHexString(loader.moreBackNmColor) + "\r\n");
            }
            if (loader.moreBackHlColor != 0) {
                buff.append("BACK_HL=" + Integer.toHexString(loader.moreBackHlColor) + "\r\n");
            }
            if (loader.moreFontNmColor != 0) {
                buff.append("FONT_NM=" + Integer.toHexString(loader.moreFontNmColor) + "\r\n");
            }
            if (loader.moreFontHlColor != 0) {
                buff.append("FONT_HL=" + Integer.toHexString(loader.moreFontHlColor) + "\r\n");
            }
        }
        if (loader.hasFlag(2)) {
            buff.append("[BAR]\r\n");
            if(loader.hasFlag(4)) {
                // barScale is written untruncated, and only when flag 4 is set.
                buff.append("SCALE=" + loader.barScale + "\r\n");
            }
            if(loader.barType != 0) {
                buff.append("TYPE=" + (int) loader.barType + "\r\n");
            }
            if (loader.barInnerRect != null) {
                buff.append("INNER_RECT=" + loader.barInnerRect.left + "," + loader.barInnerRect.top + "," + loader.barInnerRect.right + "," + loader.barInnerRect.bottom + "\r\n");
            }
            if (loader.barPadding != null) {
                buff.append("PADDING=");
                // Comma-separated, for example {2, 4, 6} gives "PADDING=2,4,6".
                for (int i = 0; i < loader.barPadding.length - 1; i++) {
                    buff.append(loader.barPadding[i] + ",");
                }
                buff.append(loader.barPadding[loader.barPadding.length - 1] + "\r\n");
            }
        }
        if(loader.hasFlag(64)) {
            buff.append("[LINE]\r\n");
            if(loader.lineFontColor != 0) {
                buff.append("FONT_NM=" + Integer.toHexString(loader.lineFontColor) + "\r\n");
            }
        }
        if(loader.hasFlag(8)) {
            buff.append("[ICON]\r\n");
            if(loader.iconPos != null) {
                // Only the first two entries are written.
                buff.append("POS=" + loader.iconPos[0] + "," + loader.iconPos[1] + "\r\n");
            }
            if (loader.iconAnchorType > 0) {
                buff.append("ANCHOR_YPTE=" + (int) loader.iconAnchorType + "\r\n");
            }
        }
        if(loader.switchType >= 0) {
            buff.append("[SWITCH]\r\n");
            buff.append("TYPE=" + (int) loader.switchType + "\r\n");
        }
        if(loader.switchBackHlColor != 0) {
            buff.append("BACK_HL=" + Integer.toHexString(loader.switchBackHlColor) + "\r\n");
        }
        if (loader.switchFontNmColor != 0) {
            buff.append("FONT_NM=" + Integer.toHexString(loader.switchFontNmColor) + "\r\n");
        }
        if(loader.switchFontHlColor != 0) {
            buff.append("FONT_HL=" + Integer.toHexString(loader.switchFontHlColor) + "\r\n");
        }
        BufferedWriter writer = null;
        try {
            if(!cssFile.exists()) {
                FileUtils.forceCreateFile(cssFile);
            }
            // FileOutputStream truncates, so an existing css.ini is fully replaced.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cssFile), "UTF-8"));
            writer.write(buff.toString().trim());
            writer.flush();
        } catch (IOException e) {

        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * If any of the seven files was not saved, nothing is zipped, yet themeInfo.path is still set.
     * customFile is the one from the last saveImage call.
     */
    public void packTheme(File aim) {
        if (customFile != null && demoFile != null && backFile != null && tokenFile != null
                && infoFile != null && cssFile != null && barFile != null) {
            String customPath = customFile.getPath();
            String demoPath = demoFile.getPath();
            String backPath = backFile.getPath();
            String tokenPath = tokenFile.getPath();
            String infoPath = infoFile.getPath();
            String cssPath = cssFile.getPath();
            String barPath = barFile.getPath();
            ZipLoader.compress(aim, customPath, demoPath, backPath, tokenPath, infoPath, cssPath, barPath);
        }
        themeInfo.path = aim.getPath();
    }
}
