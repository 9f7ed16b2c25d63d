/*
 * Singleton front end for the smart reply whitelist: it registers the "wl_smart_reply" entry with
 * WLManager once, pushes new parameter versions to it, and asks it whether a package, optionally
 * with a version name, is accepted. The nested Condition holds one package's allowed version
 * ranges and tests a version name against them by comparing it component by component.
 */
package com.baidu.input.whitelist.instance;

import android.text.TextUtils;
import android.util.Pair;

import com.baidu.input.whitelist.WLManager;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SmartReplyWLManager {
    private AtomicBoolean registered = new AtomicBoolean(false);

    private SmartReplyWLManager() {
        // Registration happens on the first getInstance() call, since the holder class creates the
        // instance lazily.
        registerWhiteList();
    }

    static class LazyHolder {
        public static final SmartReplyWLManager instance = new SmartReplyWLManager();

        private LazyHolder() {
        }
    }

    public static SmartReplyWLManager getInstance() {
        return LazyHolder.instance;
    }

    public void registerWhiteList() {
        if (!registered.get()) {
            // The flag is set before WLManager.update is called, so repeated calls do nothing
            // until notifyVersionChanged clears it.
            registered.set(true);
            WLManager.update("wl_smart_reply", true, null);
        }
    }

    public void notifyVersionChanged(long version) {
        registered.set(false);
        Map<String, Object> params = new HashMap<>();
        // The version is boxed as a Long, which is the type SmartReplyWhiteList.updateData casts
        // it back to.
        params.put("wl_param_version", version);
        WLManager.updateMap("wl_smart_reply", params);
    }

    public boolean isPackageAllowed(String packageName) {
        return isAllowed(packageName, null);
    }

    public boolean isAllowed(String packageName, String versionName) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("package", packageName);
        // A null or empty version name is left out, and Condition treats a missing version as
        // matching any range.
        if (!TextUtils.isEmpty(versionName)) {
            paramsMap.put("wl_version_name", versionName);
        }
        return WLManager.accepts("wl_smart_reply", paramsMap);
    }

    static class Condition {
        private List<Pair<String, String>> versionRanges;

        protected Condition(List<String> versionRangeStrList) {
            if (versionRangeStrList != null && !versionRangeStrList.isEmpty()) {
                versionRanges = new ArrayList<>();
                for (String range : versionRangeStrList) {
                    // Each range is "low-high". Split drops trailing empty strings, so "1.0-" is
                    // skipped, while "-2.0" keeps an empty low bound meaning no lower limit.
                    // Strings with more than one dash are also skipped.
                    String[] versions = range.split("-");
                    if (versions.length == 2) {
                        versionRanges.add(new Pair<>(versions[0], versions[1]));
                    }
                }
            }
        }

        public boolean matches(String versionName) {
            boolean isMatched = true;
            isMatched &= matchesAnyRange(versionName);
            return isMatched;
        }

        private boolean matchesAnyRange(String versionName) {
            // No ranges, an empty range list or no version name all count as a match; otherwise at
            // least one inclusive range must contain the version.
            if (versionRanges == null || versionRanges.isEmpty() || TextUtils.isEmpty(versionName))
                return true;

            for (Pair<String, String> range : versionRanges) {
                if ((TextUtils.isEmpty(range.first) || compareVersions(versionName, range.first) >= 0)
                        && (TextUtils.isEmpty(range.second) || compareVersions(versionName, range.second) <= 0)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * All-digit components are compared as numbers, others as strings. "1.10" vs "1.9" is positive
         * because 10 > 9. When all shared components are equal, more components sort later: "1.2" <
         * "1.2.0".
         */
        private int compareVersions(String version1, String version2) {
            String[] components1 = version1.split("\\.");
            String[] components2 = version2.split("\\.");
            int result = 0;
            for (int i = 0; i < Math.min(components1.length, components2.length); i++) {
                result = compareComponents(components1[i], components2[i]);
                if (result != 0) {
                    break;
                }
            }
            if (result == 0) {
                result = components1.length - components2.length;
            }
            return result;
        }

        private int compareComponents(String a, String b) {
            // BigInteger avoids overflow on long digit runs. If either side holds a non-digit,
            // plain String order applies, so "10" sorts before "9a".
            if (a.matches("\\d+") && b.matches("\\d+")) {
                return new BigInteger(a).compareTo(new BigInteger(b));
            }
            return a.compareTo(b);
        }
    }
}
