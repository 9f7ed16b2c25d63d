/*
 * Static state and helpers: flags, a list of cached strings, and three RecAppRecommendHandler
 * instances created on first use. Helpers build an update intent, check whether a named package is
 * installed, and read and write booleans in the "appsearch" SharedPreferences file. dispatchEvent
 * and saveRecommend map types 0, 1 and 2 to the same three handler fields, so setValue and save
 * calls for one type reach one shared instance.
 */
package com.baidu.input.pub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.ime.RecAppRecommendHandler;

import java.util.List;

public final class EditionAS
{
    public static boolean flagE = false;
    public static boolean guideUploadStarted;
    public static boolean installedUploadStarted;
    public static boolean shortcutUploadStarted;
    public static boolean flagI = true;
    public static boolean flagO = true;
    public static boolean flagP = false;
    /**
     * Stays null until initCachedFiles loads it.
     */
    public static String[] cachedFiles = null;
    
    /**
     * One handler per recommendation type, created on first use by dispatchEvent or saveRecommend.
     */
    public static RecAppRecommendHandler recommendHandler0;
    public static RecAppRecommendHandler recommendHandler1;
    public static RecAppRecommendHandler recommendHandler2;
    
    public static final Intent createUpdateIntent(final Context context, final int type)
    {
        Intent intent = new Intent(context, ImeUpdateActivity.class);
        // The extra is stored as a byte, so a receiver must read it with getByteExtra.
        intent.putExtra("type", (byte) 22);
        // NEW_TASK allows starting from a non-Activity context; CLEAR_TOP finishes activities
        // above an existing ImeUpdateActivity in the task instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static final void initCachedFiles(Context context)
    {
        // Loads at most once; if loadStrings gives null, the next call tries again.
        if (cachedFiles == null)
        {
            cachedFiles = FileSys.loadStrings(context, "as");
        }
    }
    
    public static final void onStart(Context context)
    {
    }
    
    public static final boolean isAppSearchInstalled(Context context)
    {
        return hasInstalledPackage(context, "com.baidu.appsearch");
    }
    
    private static final boolean hasInstalledPackage(Context context, String packagename)
    {
        boolean hasInstalled = false;
        PackageManager pm = context.getPackageManager();
        // Flag 0 asks for basic package info only; the loop compares names case-insensitively,
        // stops at the first match, and returns false for an empty list.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++)
        {
            String pkgname = packages.get(i).packageName;
            hasInstalled = pkgname.equalsIgnoreCase(packagename);
            if (hasInstalled)
            {
                break;
            }
        }
        return hasInstalled;
    }
    
    public static final void setBoolean(Context context, String key, boolean value)
    {
        SharedPreferences preferences = context.getSharedPreferences("appsearch",
                Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean(key, value);
            edit.commit();
        }
    }
    
    public static final boolean getBoolean(Context context, String key, boolean defValue)
    {
        SharedPreferences preferences = context.getSharedPreferences("appsearch",
                Context.MODE_PRIVATE);
        if (preferences != null)
        {
            // Returns defValue when the key has never been stored.
            return preferences.getBoolean(key, defValue);
        }
        else
        {
            return true;
        }
    }
    
    public static final boolean isAllowed(Context context)
    {
        // Defaults to false, so this stays false until setBoolean stores true under "isAllowed".
        return getBoolean(context, "isAllowed", false);
    }
    
    public static final void dispatchEvent(Context context, byte type, byte index, byte clickType)
    {
        // The type picks a handler field; any value other than 0, 1 or 2 does nothing and creates
        // no handler.
        switch (type)
        {
            case 0:
                if (recommendHandler0 == null)
                    recommendHandler0 = new RecAppRecommendHandler(context, type);
                if (recommendHandler0 != null)
                    recommendHandler0.setValue(index, clickType);
                break;
            case 1:
                if (recommendHandler1 == null)
                    recommendHandler1 = new RecAppRecommendHandler(context, type);
                if (recommendHandler1 != null)
                    recommendHandler1.setValue(index, clickType);
                break;
            case 2:
                if (recommendHandler2 == null)
                    recommendHandler2 = new RecAppRecommendHandler(context, type);
                if (recommendHandler2 != null)
                    recommendHandler2.setValue(index, clickType);
                break;
            default:
                break;
        }
    }
    
    public static final void saveRecommend(Context context, byte type)
    {
        // Uses the same type-to-field mapping as dispatchEvent; saving a type with no earlier
        // event creates a new handler just to save it.
        switch (type)
        {
            case 0:
                if (recommendHandler0 == null)
                    recommendHandler0 = new RecAppRecommendHandler(context, type);
                if (recommendHandler0 != null)
                    recommendHandler0.save();
                break;
            case 1:
                if (recommendHandler1 == null)
                    recommendHandler1 = new RecAppRecommendHandler(context, type);
                if (recommendHandler1 != null)
                    recommendHandler1.save();
                break;
            case 2:
                if (recommendHandler2 == null)
                    recommendHandler2 = new RecAppRecommendHandler(context, type);
                if (recommendHandler2 != null)
                    recommendHandler2.save();
                break;
            default:
                break;
        }
    }
}
