/*
 * Copies one kind of user data from the app to the sdcard and reports the result in an alert. The
 * constructor sets exportType and calls exportFile(), whose return code picks the message. Type 2
 * also exports type 6 afterwards, but only the first code decides the message. Types 3 and 5 are
 * written by the input core itself; the other types are copied byte by byte from the app's file.
 */
package com.baidu.input.installer;

import android.content.Context;

import com.baidu.input.R;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public
class ExportInstaller extends AbsInstaller {
    
    public ExportInstaller(Context context, byte type, String title) {
        super(context);
        exportType = type;
        int result = exportFile();
        
        // type 2 also exports the file of type 6
        if (exportType == 2) {
            exportType = 6;
            exportFile();
        }
        
        StringBuilder content = new StringBuilder();
        // Code 1 gives the success text, with the sdcard directory placed between infoNames[52]
        // and infoNames[51]; 4 gives infoNames[9]; 2, 3 and any other code give infoNames[24].
        switch (result) {
            case 1:
                content.append(StrGroup.infoNames[52]);
                content.append('\n');
                content.append(FilesManager.getInstance().getSdcardDir());
                content.append(StrGroup.infoNames[51]);
                break;
            case 4:
                content.append(StrGroup.infoNames[9]);
                break;
            default:
                content.append(StrGroup.infoNames[24]);
                break;
        } // switch
        showAlertDialog(title, content.toString(), null, 0, 0, R.string.bt_confirm);
    } // ExportInstaller
    
    @Override
    protected
    boolean onButtonClick(int which) {
        // Clearing the paths leaves nothing from the last export on the object; every button
        // returns true.
        sourcePath = null;
        targetPath = null;
        filename = null;
        return true;
    } // onButtonClick
    
    /**
     * The file that the data of the type is kept in, both in the app and on the sdcard; null for
     * an unknown type.
     */
    public static String fileNameOf(int type) {
        switch (type) {
            case 2:
                return StrGroup.sysFiles[2];
            case 3:
                return "sym.ini";
            case 4:
                return StrGroup.iptFiles[10];
            case 5:
                return "cphrase.ini";
            case 6:
                return StrGroup.sysFiles[3];
            default:
                return null;
        }
    }

    /**
     * Returns 1 on success, 2 when the file is too large or the copy throws, 3 for a type without
     * a file name, and 4 when the app's file is missing or the sdcard path needs storage
     * permission.
     */
    private final int exportFile() {
        boolean isSymOrUDcPhrase = (exportType == 5) || (exportType == 3);
        
        filename = fileNameOf(exportType);
        if (filename == null) {
            return 3;
        }
        
        // Types 3 and 5 have no source file here, so no existence check is made; the core writes
        // them straight to targetPath.
        if (!isSymOrUDcPhrase) {
            sourcePath = "" + FilesManager.getInstance().getFilePath(filename);
            File fileInThePhone = new File(sourcePath);
            if (!fileInThePhone.exists()) {
                return 4;
            }
        } // if
         
        try {
            targetPath = FilesManager.getInstance().getSdcardPath(filename);
        } catch (StoragePermissionException e) {
            return 4;
        }
        
        // Any earlier export at the target is deleted, so each export starts with no file there.
        File deleteFile = new File(targetPath);
        if (deleteFile.exists()) {
            deleteFile.delete();
        } // if
        
        if (isSymOrUDcPhrase) {
            synchronized(Global.imeCore) {
                if (exportType == 5) {
                    Global.imeCore.PlPhraseExport(targetPath, 0);
                } else { // if
                    Global.imeCore.PlSymExport(targetPath);
                } // if
            }
            
            return 1;
        } // if
         
        byte[] buf = new byte[4096];
        FileInputStream in = null;
        FileOutputStream out = null;
        
        try {
            in = new FileInputStream(sourcePath);
            // files of 16 MB or more are not copied
            if ((in.available() >> 24) > 0) {
                return 2;
            }
            
            out = new FileOutputStream(targetPath);
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            } // while
            
            // The finally block still closes both streams before this 1 is returned.
            return 1;
        }
        catch (Exception e) {
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (Exception e) {
                }
            } // if
            
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {
                }
            } // if
        } // finally
        
        // Reached only after an exception during the copy, with the finally block having already
        // closed both streams.
        return 2;
    } // exportFile
    
    /**
     * exportType changes from 2 to 6 during the constructor; filename and both paths are set by
     * exportFile and cleared in onButtonClick.
     */
    private int exportType;
    
    private String sourcePath, targetPath, filename;
};
