/*
 * Collects device hardware and system facts: build properties as a URL-encoded query string, RAM
 * figures from ActivityManager and /proc/meminfo, CPU frequency, features and core count from
 * /proc and sysfs, and free disk space. getDeviceInfo gathers them into one JSONObject. The core
 * count from getCpuCoreCount sets how many per-core frequency files getMaxCpuFreq reads. The file
 * readers catch their exceptions and fall back to a default (-1, "0", null or 1) instead of
 * throwing.
 */
package com.baidu.input.pub;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.baidu.input.common.utils.DiskUtils;
import com.baidu.input.common.utils.SysIO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInforHandler
{
    public String getBuildInfo()
    {
        // The builder is returned even if encoding throws partway, so a failure yields the pairs
        // appended so far rather than an empty string.
        final StringBuilder builder = new StringBuilder();
        try
        {
            builder.append("manufacturer");
            builder.append("=");
            // Values are URL-encoded so spaces or '&' inside them cannot break the
            // key=value&key=value layout; a model "Pixel 7" becomes "Pixel+7".
            builder.append(URLEncoder.encode(Build.MANUFACTURER, "UTF-8"));
            builder.append("&");
            builder.append("brand");
            builder.append("=");
            builder.append(URLEncoder.encode(Build.BRAND, "UTF-8"));
            builder.append("&");
            builder.append("model");
            builder.append("=");
            builder.append(URLEncoder.encode(Build.MODEL, "UTF-8"));
            builder.append("&");
            builder.append("sdk");
            builder.append("=");
            // SDK_INT is an int and needs no encoding.
            builder.append(Build.VERSION.SDK_INT);
            builder.append("&");
            builder.append("release");
            builder.append("=");
            builder.append(URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
            builder.append("&");
            builder.append("display");
            builder.append("=");
            builder.append(URLEncoder.encode(Build.DISPLAY, "UTF-8"));
            builder.append("&");
            builder.append("cpu_abi");
            builder.append("=");
            builder.append(Build.CPU_ABI);
            builder.append("&");
            builder.append("cpu_abi2");
            builder.append("=");
            builder.append(Build.CPU_ABI2);
        }
        catch (final UnsupportedEncodingException e)
        {
        }
        catch (final Throwable th)
        {
        }
        // The result has the form
        // manufacturer=...&brand=...&model=...&sdk=...&release=...&display=...&cpu_abi=...&cpu_abi2=...,
        // always in this key order.
        return builder.toString();
    }

    public boolean isLowMemory()
    {
        // The context from ImeBaseGlobal is dereferenced without a null check; getMemoryInfo fills
        // mInfo in place.
        ActivityManager am = (ActivityManager) ImeBaseGlobal.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mInfo);
        return mInfo.lowMemory;
    }

    public long getAvailableRam()
    {
        ActivityManager am = (ActivityManager) ImeBaseGlobal.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mInfo);
        // availMem is in bytes, the same unit getTotalRam returns.
        return mInfo.availMem;
    }

    public static final long getTotalRam()
    {
        // -1 is returned when the file cannot be read or has no MemTotal line ending in "kB".
        long totalRam = -1;
        try
        {
            final BufferedReader reader = new BufferedReader(new FileReader(
                    "/proc/meminfo"));
            for (;;)
            {
                String line = reader.readLine();
                if (null == line)
                    break;
                
                if (line.startsWith("MemTotal:") && line.endsWith("kB"))
                {
                    // For a line "MemTotal:        3884092 kB" the label and unit are cut off and
                    // trim leaves "3884092".
                    final String memString = line.substring("MemTotal:".length(), line.length()
                            - "kB".length()).trim();
                    // The left shift by 10 multiplies by 1024, so 3884092 kB becomes 3977310208
                    // bytes.
                    totalRam = Long.parseLong(memString);
                    // kB to bytes
                    totalRam = totalRam << 10;
                    break;
                }
            }
            reader.close();
        }
        catch (final Exception e)
        {
        } 
        return totalRam;
    }

    public static long getMaxCpuFreq()
    {
        // Starting at 0 makes the result the largest per-core maximum; sysfs reports these values
        // in kHz.
        long freq = 0;
        final int coreNum = getCpuCoreCount();
        for (int i = 0; i < coreNum; ++i)
        {
            final String ret = readCpuMaxFreq(i);
            // A core whose file is unreadable gives "0" from readCpuMaxFreq, which leaves the
            // running maximum unchanged.
            freq = Math.max(Long.parseLong(ret), freq);
        }
        return freq;
    }

    private static String getCpu0MaxFreq()
    {
        return readCpuMaxFreq(0);
    }

    private static String readCpuMaxFreq(final int index)
    {
        // "0" is kept when the file is missing or cannot be decoded.
        String result = "0";
        final byte[] bytes = SysIO.readBytes(
                String.format(Locale.ENGLISH, "/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq", index), false);
        try 
        {
            if (null != bytes)
                result = new String(bytes, "UTF-8").trim();
        }
        catch (Exception e) { }

        return result;
    }

    public static String getCpuInfo()
    {
        StringBuilder builder = new StringBuilder();
        // The builder is never empty after this line, so both length checks below always add a "|"
        // separator.
        builder.append("freq : ").append(getCpu0MaxFreq());
        final String features = getCpuFeatures();
        if (null != features)
        {
            if (builder.length() > 0)
                builder.append("|");
            
            builder.append(features);
        }
        if (builder.length() > 0)
            builder.append("|");
        
        builder.append("core:" + getCpuCoreCount());
        // A result looks like "freq : 1804800|features\t: half thumb ...|core:8", or "freq :
        // 1804800|core:8" when no features line is found.
        return builder.toString();
    }

    public static final String getCpuFeatures()
    {
        String features = null;
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line = null;
            do
            {
                line = reader.readLine();
                if (line == null)
                    break;
                // Lowercasing lets the prefix test match both "Features" and "features".
                final String lowline = line.toLowerCase(Locale.US);
                if (lowline.startsWith("features"))
                {
                    // The whole line, label included, is kept in lowercase, and only the first
                    // matching line is used.
                    features = lowline;
                    break;
                }
            }
            while (line != null);
        }
        catch (final Exception e)
        {
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (final IOException ex)
                {
                }
            }
        }
        // null when no line matches or the file cannot be read; getCpuInfo then leaves that
        // segment out.
        return features;
    }

    public static int getCpuCoreCount()
    {
        // listFiles returns null when the directory cannot be listed, and the NullPointerException
        // from reading its length is caught, leaving this fallback of 1.
        int coreCount = 1;
        try
        {
            final File dir = new File("/sys/devices/system/cpu/");
            final File[] cpuFiles = dir.listFiles(new CpuFilter());
            // Entries cpu0 to cpu7 give a count of 8.
            coreCount = cpuFiles.length;
        }
        catch (final Exception e)
        {
        }
        return coreCount;
    }

    public static long getDataDiskSize()
    {
        return DiskUtils.getInternalAvailableSpace(ImeBaseGlobal.getAppContext());

    }

    public static long getSdDiskSize()
    {
        return DiskUtils.getExternalAvailableSpace(ImeBaseGlobal.getAppContext());
    }

    public JSONObject getDeviceInfo()
    {
        // Each put can throw JSONException; the first failure skips the remaining keys and a
        // partial object is returned.
        final JSONObject deviceInfo = new JSONObject();
        try
        {
            // getAvailableRam runs on a new instance while the other instance methods run on this
            // one; all of them read the same system state.
            final DeviceInforHandler dh = new DeviceInforHandler();
            deviceInfo.put("cpu", getCpuInfo());
            deviceInfo.put("total_ram", getTotalRam());
            deviceInfo.put("available_ram", dh.getAvailableRam());
            deviceInfo.put("low_memory", isLowMemory());
            deviceInfo.put("data_disk", getDataDiskSize());
            deviceInfo.put("sd_disk", getSdDiskSize());
            // The build query string from getBuildInfo is stored as a single string value.
            deviceInfo.put("system", getBuildInfo());
        }
        catch (final JSONException e)
        {
        }
        return deviceInfo;
    }

    /**
     * Accepts only names of "cpu" plus one or more digits, so siblings like "cpufreq" or "cpuidle"
     * are not counted.
     */
    static class CpuFilter implements FileFilter
    {
        /**
         * Private, yet still reachable from the enclosing class, which is the only place that
         * creates it.
         */
        private CpuFilter()
        {
        }

        @Override
        public boolean accept(File pathname)
        {
            // Pattern.matches needs the whole name to match, so "cpu0" passes and "cpu0x" does
            // not.
            if (Pattern.matches("cpu[0-9]+", pathname.getName()))
            {
                return true;
            }
            return false;
        }
    }
}
