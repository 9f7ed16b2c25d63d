package com.baidu;

import android.support.v4.os.TraceCompat;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper class to log and track trace sections.
 */
public class Trace {
  public static boolean DBG = false;
  private static final Set<String> loggedWarnings = new HashSet<>();

  public static void debug(String message) {
    if (DBG) {
      Log.d("LOTTIE", message);
    }
  }

  /**
   * Adds a warning that will only be logged once.
   */
  public static void warnOnce(String message) {
    // Deduplicated by exact message text; the set is never cleared, so it grows with each distinct
    // message.
    if (!loggedWarnings.contains(message)) {
      Log.w("LOTTIE", message);
      loggedWarnings.add(message);
    }
  }

  private static boolean traceEnabled = false;
  private static final int MAX_DEPTH = 20;
  // Arrays that hold the names/start times for beginSection/endSection pairs.
  private static String[] sectionNames;
  private static long[] sectionStartTimes;
  private static int depth = 0;
  private static int droppedDepth = 0;

  /**
   * Marks the beginning of a code section.
   */
  public static void beginSection(String sectionName) {
    if (!traceEnabled) {
      return;
    }
    // Sections past MAX_DEPTH are not recorded; droppedDepth counts them so the matching
    // endSection calls are absorbed.
    if (depth == MAX_DEPTH) {
      droppedDepth++;
      return;
    }
    sectionNames[depth] = sectionName;
    sectionStartTimes[depth] = System.nanoTime();
    TraceCompat.beginSection(sectionName);
    depth++;
  }

  /**
   * Marks the end of a code section.
   */
  public static float endSection(String sectionName) {
    // Checked before traceEnabled so overflowed sections unwind first. Ends must come in reverse
    // order of begins, with matching names.
    if (droppedDepth > 0) {
      droppedDepth--;
      return 0;
    }
    if (!traceEnabled) {
      return 0;
    }

    depth--;
    if (depth == -1) {
      throw new IllegalStateException("Can't end trace section. There are none.");
    }
    if (!sectionName.equals(sectionNames[depth])) {
      throw new IllegalStateException("Unbalanced trace call " + sectionName +
          ". Expected " + sectionNames[depth] + ".");
    }

    TraceCompat.endSection();
    // Elapsed milliseconds: 2,500,000 ns gives 2.5.
    return (System.nanoTime() - sectionStartTimes[depth]) / 1000000f;
  }
}
