/*
 * Reports whether the device looks rooted by three checks in order: test-keys in the build tags, a
 * Superuser.apk file under /system/app, and any output from running which su. The first true check
 * ends the search, and a result reached without an exception is cached in a static field, so later
 * calls return it without checking again.
 */
package com.baidu;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class RootDetector {
    /**
     * Null until the checks complete without throwing; it is a plain static field with no locking.
     */
    private static Boolean cachedRootResult;

    public RootDetector() {
    }

    public static final boolean isRoot() {
        boolean rooted;
        if (cachedRootResult != null) {
            rooted = Intrinsics.areEqual(cachedRootResult, true);
        } else {
            // An exception breaks out of this labelled block to return false without caching, so
            // the next call runs the checks again.
            detection: {
                try {
                    rooted = checkBuildTags() || checkSuperuserApk() || checkSuBinary();
                    cachedRootResult = rooted;
                    rooted = Intrinsics.areEqual(cachedRootResult, true);
                } catch (Exception e) {
                    break detection;
                }

                return rooted;
            }

            rooted = false;
        }

        return rooted;
    }

    private static final boolean checkBuildTags() {
        String tags = Build.TAGS;
        // Case-sensitive substring match; null tags count as not rooted.
        return tags != null && StringsKt.contains((CharSequence)tags, (CharSequence)"test-keys", false);
    }

    private static final boolean checkSuperuserApk() {
        return (new File("/system/app/Superuser.apk")).exists();
    }

    private static final boolean checkSuBinary() throws IOException {
        // Runs which from a fixed path; if that file is missing, exec throws IOException, which
        // isRoot turns into false.
        Process process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
        Intrinsics.checkNotNullExpressionValue(process, "Runtime.getRuntime().exe\u2026ystem/xbin/which\", \"su\"))");
        BufferedReader is = new BufferedReader((Reader)(new InputStreamReader(process.getInputStream())));
        boolean found = true;
        try {
            // Any line of output counts as found; no output at all means su was not located.
            if (is.readLine() == null) {
                found = false;
            }
        } finally {
            // Nested finally blocks destroy the process even when closing the reader throws.
            try {
                is.close();
            } finally {
                process.destroy();
            }
        }

        return found;
    }
}
