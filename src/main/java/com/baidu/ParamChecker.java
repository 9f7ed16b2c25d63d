/*
 * Reports whether a motion has a curve for the given parameter id that is not a single constant
 * zero.
 */
package com.baidu;

public class ParamChecker {
   public static boolean isParamEnabled(MotionData mtn, String paramId) {
      if (mtn == null) {
         return false;
      }
      for (int i = 0; i < mtn.curves.size(); i++) {
         MotionData.CurveData curve = mtn.curves.get(i);
         if (paramId.equals(curve.paramId)) {
            // A one-value curve counts as enabled only when nonzero; any other length, including
            // zero, counts as enabled.
            return curve.values.length == 1 ? Float.valueOf(curve.values[0]).floatValue() != 0.0f : true;
         }
      }
      return false;
   }
}
