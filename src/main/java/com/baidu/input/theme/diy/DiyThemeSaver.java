/*
 * Writes the parts of a DIY theme as files into themeDir and packs them into an archive.
 * setThemeDir must be called first, because every save builds its path from it. Each save method
 * records the File it targets, and packTheme zips the files only when all seven were saved through
 * this instance. When a ThemeInfo is given, it is updated with the token, the name and the archive
 * path. Write errors are caught and ignored, and the File fields are set before writing, so a
 * failed write still counts as saved.
 */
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

    /**
     * Saves the custom image under the given relative name. A null bitmap or name writes nothing
     * and leaves customFile unchanged. PNG is lossless, so the quality value of 100 does not
     * change the output.
     */
    public void saveImage(Bitmap bitmap, String path) {
        if(bitmap == null || path == null) {
            return ;
        }
        customFile = new File(themeDir + File.separator + path);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(customFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
        } catch (IOException e) {

        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    /**
     * Same PNG write as saveImage, with the fixed name bar.png.
     */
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

    /**
     * Same PNG write, with the fixed name demo.png.
     */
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

    /**
     * Same PNG write, with the fixed name back.png.
     */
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
     * Creates Token.txt even when token is null. In that case the return inside try still runs the
     * finally close, then skips the themeInfo update, so the file is left as it was and the old
     * token is kept. getBytes() uses the platform default charset, while saveInfo and saveCss
     * write UTF-8.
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
        if (themeInfo != null) {
            themeInfo.token = token;
        }
    }

    /**
     * Writes key=value lines separated by CRLF, and trim drops the final CRLF. VersionCode is
     * written only when themeInfo is present. Example: name Blue without themeInfo gives three
     * lines, Name=Blue, MiniImeCode=102 and ThemeType=1.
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
            writer.write(buff.toString().trim());
            writer.flush();
        } catch (IOException e) {

        } finally {
            IOUtils.closeQuietly(writer);
        }
        if (themeInfo != null) {
            themeInfo.name= name;
        }
    }

    /**
     * Serialises the style fields of the given loader into an INI file. Each bracketed section
     * header appears only when its flag bits are set. Within a section, entries are keyed by
     * number, and most are left out when their value is 0. Colours go through Integer.toHexString,
     * which prints the unsigned 32-bit pattern with no prefix or padding: 0xFF00FF00 becomes
     * ff00ff00 and 0x0000FF00 becomes ff00.
     */
    public void saveCss(ThemeLoader loader) {
        if (loader == null) {
            return ;
        }
        cssFile = new File(themeDir + File.separator + "css.ini");
        StringBuilder buff = new StringBuilder();
        if (loader.hasFlag(16) || loader.hasFlag(32)) {
            buff.append("[PANEL]\r\n");
            if(loader.backMode >= 0) {
                // backMode is written as an int, and 0 is still written.
                buff.append("27=" + (int) loader.backMode + "\r\n");
            }
            // backOffset is written in hex, like the colours.
            if(loader.backOffset != 0) {
                buff.append("47=" + Integer.toHexString(loader.backOffset) + "\r\n");
            }
            // Rects are written in decimal as left,top,right,bottom, for example 25=10,20,30,40.
            if (loader.backRect != null) {
                buff.append("25=" + loader.backRect.left + "," + loader.backRect.top + "," + loader.backRect.right + "," + loader.backRect.bottom + "\r\n");
            }
        }
        if (loader.hasFlag(1)) {
            buff.append("[CAND]\r\n");
            if (loader.topKeyColor != 0) {
                buff.append("48=" + Integer.toHexString(loader.topKeyColor) + "\r\n");
            }
            if (loader.midKeyColor != 0) {
                buff.append("49=" + Integer.toHexString(loader.midKeyColor) + "\r\n");
            }
            if (loader.lowKeyColor != 0) {
                buff.append("50=" + Integer.toHexString(loader.lowKeyColor) + "\r\n");
            }
            if (loader.keyHighlightColor != 0) {
                buff.append("63=" + Integer.toHexString(loader.keyHighlightColor) + "\r\n");
            }
        }
        if (loader.hasFlag(131072)) {
            buff.append("[LIST]\r\n");
            // Entries are appended in the order 60, 48, 50, 49, not sorted by key.
            if(loader.shiftColorD != 0) {
                buff.append("60=" + Integer.toHexString(loader.shiftColorD) + "\r\n");
            }
            if (loader.shiftColorA != 0) {
                buff.append("48=" + Integer.toHexString(loader.shiftColorA) + "\r\n");
            }
            if (loader.shiftColorC != 0) {
                buff.append("50=" + Integer.toHexString(loader.shiftColorC) + "\r\n");
            }
            if (loader.shiftColorB != 0) {
                buff.append("49=" + Integer.toHexString(loader.shiftColorB) + "\r\n");
            }
        }
        if(loader.hasFlag(256)) {
            buff.append("[INPUT]\r\n");
            if(loader.inputBordColor != 0) {
                buff.append("47=" + Integer.toHexString(loader.inputBordColor) + "\r\n");
            }
            if(loader.inputBackColor != 0) {
                buff.append("49=" + Integer.toHexString(loader.inputBackColor) + "\r\n");
            }
            if(loader.inputFontColor != 0) {
                buff.append("60=" + Integer.toHexString(loader.inputFontColor) + "\r\n");
            }
        }
        if (loader.hasFlag(1048576) || loader.hasFlag(2097152)) {
            buff.append("[KEY]\r\n");
            if (loader.backgroundColor != 0) {
                buff.append("49=" + Integer.toHexString(loader.backgroundColor) + "\r\n");
            }
            if (loader.accentColor != 0) {
                buff.append("50=" + Integer.toHexString(loader.accentColor) + "\r\n");
            }
            if (loader.filterColor != 0) {
                buff.append("47=" + Integer.toHexString(loader.filterColor) + "\r\n");
            }
            if (loader.altFilterColor != 0) {
                buff.append("48=" + Integer.toHexString(loader.altFilterColor) + "\r\n");
            }
            if (loader.ninePatchPadding != null) {
                buff.append("25=" + loader.ninePatchPadding.left + "," + loader.ninePatchPadding.top + "," + loader.ninePatchPadding.right + "," + loader.ninePatchPadding.bottom + "\r\n");
            }
            if (loader.ninePatchFileName != null) {
                buff.append("125=" + loader.ninePatchFileName + "\r\n");
            }
        }
        if (loader.hasFlag(16777216) || loader.hasFlag(33554432)) {
            buff.append("[MORE]\r\n");
            if (loader.keyColorA != 0) {
                buff.append("47=" + Integer.toHexString(loader.keyColorA) + "\r\n");
            }
            if (loader.keyColorB != 0) {
                buff.append("48=" + Integer.toHexString(loader.keyColorB) + "\r\n");
            }
            if (loader.keyColorC != 0) {
                buff.append("49=" + Integer.toHexString(loader.keyColorC) + "\r\n");
            }
            if (loader.keyColorD != 0) {
                buff.append("50=" + Integer.toHexString(loader.keyColorD) + "\r\n");
            }
        }
        // Mode, alpha, rect and padding in this section are all written in decimal.
        if (loader.hasFlag(2)) {
            buff.append("[BAR]\r\n");
            if(loader.hasFlag(4)) {
                // barMode is written only when flag 4 is set.
                buff.append("27=" + loader.barMode + "\r\n");
            }
            if(loader.barAlpha != 0) {
                buff.append("4=" + (int) loader.barAlpha + "\r\n");
            }
            if (loader.barRect != null) {
                buff.append("25=" + loader.barRect.left + "," + loader.barRect.top + "," + loader.barRect.right + "," + loader.barRect.bottom + "\r\n");
            }
            if (loader.barPaddingArray != null) {
                buff.append("42=");
                // Comma-separated, for example {2, 4, 6} gives "42=2,4,6".
                for (int i = 0; i < loader.barPaddingArray.length - 1; i++) {
                    buff.append(loader.barPaddingArray[i] + ",");
                }
                buff.append(loader.barPaddingArray[loader.barPaddingArray.length - 1] + "\r\n");
            }
        }
        if(loader.hasFlag(64)) {
            buff.append("[LINE]\r\n");
            if(loader.hintColorD != 0) {
                buff.append("49=" + Integer.toHexString(loader.hintColorD) + "\r\n");
            }
        }
        if(loader.hasFlag(8)) {
            buff.append("[ICON]\r\n");
            // Only the first two entries of iconPadding are written.
            if(loader.iconPadding != null) {
                buff.append("11=" + loader.iconPadding[0] + "," + loader.iconPadding[1] + "\r\n");
            }
            if (loader.iconMode > 0) {
                buff.append("61=" + (int) loader.iconMode + "\r\n");
            }
        }
        // The header is written when any of the four entries below will be, so they always follow
        // it; no flag controls this section. An iconAlpha of 0 still counts, because the test is
        // >= 0.
        if(loader.iconAlpha >= 0 || loader.iconColor != 0 || loader.iconAltColorB != 0 || loader.iconAltColor != 0) {
            buff.append("[SWITCH]\r\n");
        }
        if(loader.iconAlpha >= 0) {
            buff.append("4=" + (int) loader.iconAlpha + "\r\n");
        }
        if(loader.iconColor != 0) {
            buff.append("48=" + Integer.toHexString(loader.iconColor) + "\r\n");
        }
        if (loader.iconAltColorB != 0) {
            buff.append("49=" + Integer.toHexString(loader.iconAltColorB) + "\r\n");
        }
        if(loader.iconAltColor != 0) {
            buff.append("50=" + Integer.toHexString(loader.iconAltColor) + "\r\n");
        }
        BufferedWriter writer = null;
        try {
            // css.ini is created and written even when no section applied; in that case the
            // trimmed text is empty.
            if(!cssFile.exists()) {
                FileUtils.forceCreateFile(cssFile);
            }
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cssFile), "UTF-8"));
            writer.write(buff.toString().trim());
            writer.flush();
        } catch (IOException e) {

        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * The archive is built only when all seven files were recorded. Otherwise nothing is
     * compressed, yet themeInfo.path is still set to aim.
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
        if (themeInfo != null) {
            themeInfo.path = aim.getPath();
        }
    }
}
