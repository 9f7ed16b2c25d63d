/*
 * Maps a class number read from a model file to a new, empty instance of the matching class. Only
 * 65 to 70 and 131, 133, 136, 137 and 142 are handled; every other number prints a message and
 * yields null, so callers must be ready for a null result.
 */
package com.baidu;

import jp.live2d.model.ModelImpl;
import jp.live2d.model.PartsData;
import jp.live2d.param.ParamDefFloat;
import jp.live2d.param.ParamDefSet;

public class ObjectFactory {
   public static Object createObject(int classNo) {
      Object obj = null;
      // The ranges below 60 and from 150 up create nothing; they stay split only by number range.
      if (classNo < 40) {
         logNotImplemented(classNo);
      } else if (classNo < 50) {
         logNotImplemented(classNo);
      } else if (classNo < 60) {
         logNotImplemented(classNo);
      } else if (classNo < 100) {
         // Numbers 60 to 99 other than 65 to 70 fall to the default and return null.
         switch (classNo) {
            case 65:
               obj = new jp.live2d.base.c();
               break;
            case 66:
               obj = new jp.live2d.param.b_2();
               break;
            case 67:
               obj = new jp.live2d.param.a_2();
               break;
            case 68:
               obj = new jp.live2d.base.b_2();
               break;
            case 69:
               obj = new jp.live2d.base.a_2();
               break;
            case 70:
               obj = new jp.live2d.draw.a_2();
               break;
            default:
               logNotImplemented(classNo);
         }
      } else if (classNo < 150) {
         // This range returns its instance directly instead of going through obj; an unmatched
         // number drops through to return the still-null obj.
         switch (classNo) {
            case 131:
               return new ParamDefFloat();
            case 133:
               return new PartsData();
            case 136:
               return new ModelImpl();
            case 137:
               return new ParamDefSet();
            case 142:
               return new jp.live2d.a.a_2();
            default:
               logNotImplemented(classNo);
         }
      } else {
         logNotImplemented(classNo);
      }
      return obj;
   }

   static void logNotImplemented(int classNo) {
      System.out.printf("FileFormat1 :: not implemented classNo : %d\n", classNo);
   }
}
