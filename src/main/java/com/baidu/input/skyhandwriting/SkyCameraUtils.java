/*
 * Holds a comparator that orders width/height pairs by area.
 */
package com.baidu.input.skyhandwriting;

import android.util.Pair;

import java.util.Comparator;

public class SkyCameraUtils {
	static class CompareSizesByArea implements Comparator<Pair<Integer, Integer>> {

		private CompareSizesByArea() {
		}

		@Override
		public int compare(Pair<Integer, Integer> lhs, Pair<Integer, Integer> rhs) {
			// We cast here to ensure the multiplications won't overflow
			return Long.signum(
					(long) lhs.first * lhs.second - (long) rhs.first * rhs.second);
		}
	}
}
