/*
 * Collects one animation's settings from keyed ini fields, then checks them and turns them into a
 * runtime animation object. applyField passes each key and its raw bytes to dispatchField, which
 * parses them with the inherited number helpers or the local rand(...) parsers and stores the
 * result in fields. Several keys also set kind and animType, and the start/end keys read kind, so
 * the order in which keys arrive matters. Once all fields are read, isValid checks what animType
 * requires, and buildAnimParam yields an AnimParam, a FrameAnimParam loaded from path, a particle
 * parameter, or null. Any step may clear the shared valid flag.
 */
package com.baidu.input.ime.params;

import android.graphics.Color;

import com.baidu.input.ime.params.anim.AnimParam;
import com.baidu.input.ime.params.anim.FrameAnimParam;
import com.baidu.input.ime.params.anim.IAnimParam;
import com.baidu.input.ime.params.anim.IAnimParamConsts;
import com.baidu.input.ime.params.anim.ParticleAnimConfig;
import com.baidu.input.ime.params.anim.RandomInt;
import com.baidu.input.ime.params.patch.IResFetcher;
import com.baidu.input.ime.params.patch.StyleIndex;

public class SkinAnimParam extends IniParam implements IAnimParamConsts {
   /**
    * Frame indexes from key 112, parsed as frameCount entries, so key 111 must come first.
    */
   public int[] frameIndexes;
   public int frameCount;
   public byte frameMode;
   public String path;
   /**
    * Cleared by any failed parse step and by isValid; once false it is never set back to true.
    */
   public boolean valid;
   /**
    * Selects the build path: 0 and 1 build an AnimParam, 2 loads frames from path, and 3 builds a
    * particle animation. Keys 4, 112, 124 and 168 set it.
    */
   public int animType;
   /**
    * Decides how keys 118 and 119 parse their values and which AnimParam createParam builds. Key
    * 112 forces 7 and key 124 forces 8.
    */
   public byte kind;
   private int repeatCount;
   private byte reverse;
   private int delay;
   private boolean visible;
   private int baseDuration;
   private byte interpolatorType;
   /**
    * Group-1 start values from key 120, always two per field; buildAnimParam prefers these over
    * startRandoms/endRandoms.
    */
   private RandomInt[] randomStart;
   private RandomInt[] randomEnd;
   private int[] intValues;
   /**
    * Group-0 start values from key 118, with a layout that depends on kind.
    */
   private RandomInt[] startRandoms;
   private RandomInt[] endRandoms;
   private int[] groupIntValues;
   /**
    * Two-value form of key 117, used instead of interpolatorType when the field holds a comma.
    */
   private int[] intArray;
   private ParticleAnimConfig particleConfig;

   /**
    * Defaults are one repeat, visible, and kind -1. With kind -1, a key 118 or 119 seen before key
    * 4 falls into the default branch and marks the param invalid.
    */
   public SkinAnimParam() {
      this.valid = true;
      this.animType = -1;
      this.frameCount = 0;
      this.frameMode = 0;
      this.kind = -1;
      this.repeatCount = 1;
      this.reverse = 0;
      this.interpolatorType = 0;
      this.particleConfig = new ParticleAnimConfig();
      this.visible = true;
   }

   @Override
   public void applyField(int key, byte[] data, int length) {
      // Uses the shared KeymapLoader.resFetcher, which only key 185 needs, to resolve style
      // indexes.
      this.dispatchField(KeymapLoader.resFetcher, key, data, length);
   }

   public void dispatchField(IResFetcher fetcher, int key, byte[] data, int length) {
      // Keys not listed here are ignored and leave every field unchanged.
      switch (key) {
         case 4:
            // Key 4 selects a property animation and takes kind from the value.
            this.animType = 0;
            this.kind = (byte)this.parseDecimal(data, length);
            break;
         case 111:
            this.frameCount = this.parseDecimal(data, length);
            break;
         case 112:
            // The frame list is sized by frameCount, so key 111 must arrive first with a value of
            // at least 1. Otherwise the param is marked invalid and this field is dropped.
            if (this.frameCount < 1) {
               this.valid = false;
               return;
            }

            this.frameIndexes = this.parseIntList(data, length, this.frameCount);
            this.kind = 7;
            this.animType = 1;
            break;
         case 113:
            if (this.frameCount < 1) {
               this.valid = false;
               return;
            }

            // Also needs frameCount from key 111 beforehand, even though the value parsed here is
            // independent of it.
            this.frameMode = (byte)this.parseDecimal(data, length);
            break;
         case 114:
            this.baseDuration = this.parseDecimal(data, length);
            break;
         case 115:
            this.repeatCount = this.parseDecimal(data, length);
            break;
         case 116:
            this.reverse = (byte)this.parseDecimal(data, length);
            break;
         case 117:
            // A comma means a value pair, otherwise a single interpolator type
            for (int index = 0; index < length; ++index) {
               if (data[index] == 44) {
                  this.intArray = this.parseIntList(data, length, 2);
                  break;
               }
            }

            // If an earlier 117 field already set intArray, a later 117 field without a comma
            // leaves interpolatorType unchanged.
            if (this.intArray == null) {
               this.interpolatorType = (byte)this.parseDecimal(data, length);
            }
            break;
         case 118:
            // Kind 0 parses one value with signs dropped. Kinds 1, 2 and 5 parse one, two and
            // three signed values, and kinds 3 and 4 parse two values with signs dropped. Kind 6
            // reads a hex color, kinds 7 and 8 ignore the field, and any other kind, including -1,
            // marks the param invalid.
            switch(this.kind) {
               case 0:
                  this.startRandoms = new RandomInt[]{this.parseRandomAbs(data, 0, length)};
               case 7:
               case 8:
                  break;
               case 1:
                  this.startRandoms = this.parseRandomList(data, length, 1);
                  break;
               case 2:
                  this.startRandoms = this.parseRandomList(data, length, 2);
                  break;
               case 3:
                  this.startRandoms = this.parseRandomListAbs(data, length, 2);
                  break;
               case 4:
                  this.startRandoms = this.parseRandomListAbs(data, length, 2);
                  break;
               case 5:
                  this.startRandoms = this.parseRandomList(data, length, 3);
                  break;
               case 6:
                  // The hex value is read as an ARGB color. Each channel becomes a fixed
                  // RandomInt, stored in red, green, blue, alpha order.
                  int color = this.parseHex(data, length);
                  int red = Color.red(color);
                  int green = Color.green(color);
                  int blue = Color.blue(color);
                  int alpha = Color.alpha(color);
                  this.startRandoms = new RandomInt[]{new RandomInt(red), new RandomInt(green), new RandomInt(blue), new RandomInt(alpha)};
                  break;
               default:
                  this.valid = false;
            }
            break;
         case 119:
            // Same layout per kind as key 118, filling the end values instead.
            switch(this.kind) {
               case 0:
                  this.endRandoms = new RandomInt[]{this.parseRandomAbs(data, 0, length)};
               case 7:
               case 8:
                  break;
               case 1:
                  this.endRandoms = this.parseRandomList(data, length, 1);
                  break;
               case 2:
                  this.endRandoms = this.parseRandomList(data, length, 2);
                  break;
               case 3:
                  this.endRandoms = this.parseRandomListAbs(data, length, 2);
                  break;
               case 4:
                  this.endRandoms = this.parseRandomListAbs(data, length, 2);
                  break;
               case 5:
                  this.endRandoms = this.parseRandomList(data, length, 3);
                  break;
               case 6:
                  int color = this.parseHex(data, length);
                  int red = Color.red(color);
                  int green = Color.green(color);
                  int blue = Color.blue(color);
                  int alpha = Color.alpha(color);
                  this.endRandoms = new RandomInt[]{new RandomInt(red), new RandomInt(green), new RandomInt(blue), new RandomInt(alpha)};
                  break;
               default:
                  this.valid = false;
            }
            break;
         case 120:
            // The group-1 forms always take two values, whatever the kind.
            this.randomStart = this.parseRandomList(data, length, 2);
            break;
         case 121:
            this.randomEnd = this.parseRandomList(data, length, 2);
            break;
         case 122:
            this.intValues = this.parseSignedIntList(data, length, 2);
            break;
         case 123:
            this.groupIntValues = this.parseSignedIntList(data, length, 2);
            break;
         case 124:
            try {
               // A UTF-8 path switches the param to a frame animation loaded from that path. A
               // decoding failure marks it invalid instead.
               this.path = new String(data, 0, length, "UTF-8");
               this.kind = 8;
               this.animType = 2;
            } catch (Exception e) {
               this.valid = false;
            }
            break;
         case 152:
            this.delay = this.parseDecimal(data, length);
            break;
         case 167:
            // Any non-zero number means visible.
            this.visible = this.parseDecimal(data, length) != 0;
            break;
         case 168:
            // Overrides the animType implied by keys 4, 112 and 124. No other key sets 3, so a
            // particle animation needs this key.
            this.animType = this.parseDecimal(data, length);
            break;
         case 169:
            this.particleConfig.emitterType = this.parseDecimal(data, length);
            break;
         case 170:
            this.particleConfig.sizeRange = this.parseIntList(data, length, 2);
            break;
         case 171:
            this.particleConfig.regionRect = this.parseFloatList(data, length, 4);
            break;
         case 172:
            this.particleConfig.count = this.parseDecimal(data, length);
            break;
         case 173:
            this.particleConfig.duration = this.parseDecimal(data, length);
            break;
         case 174:
            this.particleConfig.blend = this.parseDecimal(data, length);
            break;
         case 175:
            this.particleConfig.speed = this.parseFloatList(data, length, 2);
            break;
         case 176:
            this.particleConfig.acceleration = this.parseFloatList(data, length, 2);
            break;
         case 177:
            this.particleConfig.interval = this.parseFloatList(data, length, 2);
            break;
         case 178:
            this.particleConfig.angle = this.parseFloatList(data, length, 2);
            break;
         case 179:
            this.particleConfig.alpha = this.parseFloatList(data, length, 2);
            break;
         case 180:
            this.particleConfig.alphaDelta = this.parseFloatList(data, length, 2);
            break;
         case 181:
            this.particleConfig.colorRange = this.parseFloatList(data, length, 2);
            break;
         case 182:
            this.particleConfig.rotation = this.parseFloatList(data, length, 2);
            break;
         case 183:
            this.particleConfig.colorStart = this.parseIntList(data, length, 2);
            break;
         case 184:
            this.particleConfig.colorEnd = this.parseSignedIntList(data, length, 2);
            break;
         case 185:
            // Reads ten entries from the parsed list and resolves each one to a StyleIndex through
            // fetcher.
            int[] indexes = this.parseIntList(data, length, 10);
            this.particleConfig.styleIndexes = new StyleIndex[10];

            for(int index = 0; index < this.particleConfig.styleIndexes.length; ++index) {
               this.particleConfig.styleIndexes[index] = new StyleIndex(fetcher, indexes[index]);
            }
      }

   }

   // Parses either a plain integer or a "rand(min,max)" expression
   private RandomInt parseRandom(byte[] data, int start, int end) {
      // Byte 32 is a space; leading spaces are skipped, and an all-space token yields ZERO.
      while(start < end && data[start] == 32) {
         ++start;
      }

      if (end - start == 0) {
         return RandomInt.ZERO;
      } else {
         int matched = 0;
         char[] prefix = new char[]{'r', 'a', 'n', 'd', '('};

         int pos;
         // A byte counts toward "rand(" only when it equals the next expected prefix character,
         // which is what the matched == k test enforces. The first byte that does not fit decides
         // the outcome: with nothing matched the token is a plain number, and with a partial
         // prefix such as "ra5" the result is ZERO.
         for(pos = start; pos < end; ++pos) {
            boolean isPrefixChar = false;

            for(int k = 0; k < prefix.length; ++k) {
               if (data[pos] == prefix[k] && matched == k) {
                  isPrefixChar = true;
                  ++matched;
                  break;
               }
            }

            if (!isPrefixChar) {
               if (matched != 0) {
                  return RandomInt.ZERO;
               }

               boolean negative = false;
               // Byte 45 is '-'. The sign is stripped here and applied after the digits are
               // parsed.
               if (data[start] == 45) {
                  negative = true;
                  ++start;
               }

               int length = end - start;

               // The digits are copied to the front of data because parseDecimal reads from index
               // 0 for a given length, which overwrites the caller's buffer. For " -12" spanning
               // 4..8, start moves to 6, "12" lands in data[0..1], and the result is -12.
               for(int index = 0; index < length; ++index) {
                  data[index] = data[start + index];
               }

               int value = this.parseDecimal(data, length);
               if (negative) {
                  value *= -1;
               }

               return new RandomInt(value);
            }

            // The full prefix has matched and pos is on '('. Trailing spaces are skipped back from
            // end, and the last byte must be ')' (41), or the result is ZERO.
            if (matched == prefix.length) {
               int close;
               for(close = end - 1; close > start && data[close] == 32; --close) {
                  ;
               }

               if (close == start) {
                  return RandomInt.ZERO;
               }

               if (data[close] != 41) {
                  return RandomInt.ZERO;
               }

               // The text between the parentheses is moved to the front of data and read as two
               // signed ints, so "rand(2,5)" gives RandomInt(2,5).
               int length = close - (pos + 1);

               for(int index = 0; index < length; ++index) {
                  data[index] = data[pos + 1 + index];
               }

               int[] bounds = this.parseSignedIntList(data, length, 2);
               return new RandomInt(bounds[0], bounds[1]);
            }
         }

         // Reached when the token stops partway through the prefix, as with "rand".
         return RandomInt.ZERO;
      }
   }

   /**
    * Turns both bounds non-negative on the returned object, so rand(-3,5) becomes (3,5) and -4
    * becomes 4.
    */
   private RandomInt parseRandomAbs(byte[] data, int start, int end) {
      RandomInt random = this.parseRandom(data, start, end);
      int minValue = random.getMinValue();
      int maxValue = random.getMaxValue();
      if (minValue < 0) {
         minValue *= -1;
      }

      if (maxValue < 0) {
         maxValue *= -1;
      }

      random.set(minValue, maxValue);
      return random;
   }

   // Splits on top-level commas; missing entries are filled with RandomInt.ZERO
   private RandomInt[] parseRandomList(byte[] data, int length, int size) {
      // Bytes 40 and 41 are '(' and ')'. A second '(' while inside parentheses stops the scan, and
      // tokens beyond size are skipped. Each parseRandom call rewrites the front of data, which is
      // harmless here because the scan only reads positions after the finished token.
      RandomInt[] result = new RandomInt[size];
      boolean inParen = false;
      int pos = 0;
      int count = 0;
      int tokenStart = 0;

      while(pos < length) {
         if (data[pos] == 40) {
            if (inParen) {
               break;
            }

            inParen = true;
         } else if (data[pos] == 41) {
            inParen = false;
         } else if (data[pos] == 44 && !inParen) {
            if (count < size) {
               result[count] = this.parseRandom(data, tokenStart, pos);
            }
            tokenStart = pos + 1;
            ++count;
         }

         ++pos;
      }

      int filled = count;
      // The trailing token is parsed only when its parentheses are closed. "1,rand(2,4)" with size
      // 2 gives [1, rand(2,4)], while an unclosed "rand(2" is left to the ZERO fill.
      if (tokenStart < length && !inParen && count < size) {
         filled = count + 1;
         result[count] = this.parseRandom(data, tokenStart, length);
      }

      if (filled <= size - 1) {
         for(int index = filled; index < size; ++index) {
            result[index] = RandomInt.ZERO;
         }
      }

      return result;
   }

   /**
    * Applies the same sign removal as parseRandomAbs to every entry of the list.
    */
   private RandomInt[] parseRandomListAbs(byte[] data, int length, int size) {
      RandomInt[] result = this.parseRandomList(data, length, size);
      int total = result.length;

      for(int index = 0; index < total; ++index) {
         RandomInt random = result[index];
         int minValue = random.getMinValue();
         int maxValue = random.getMaxValue();
         if (minValue < 0) {
            minValue *= -1;
         }

         if (maxValue < 0) {
            maxValue *= -1;
         }

         random.set(minValue, maxValue);
      }

      return result;
   }

   /**
    * Checks the fields that the current animType needs and latches valid to false on the first
    * failure. For types 0 and 1, kind 7 needs frameIndexes, and every other kind needs a complete
    * start/end pair from either group. Type 2 needs a path, type 3 needs a particle config that
    * passes its own check, and any other type fails.
    */
   public boolean isValid() {
      if (!this.valid) {
         return false;
      } else {
         switch(this.animType) {
            case 0:
            case 1:
               if (this.kind == 7) {
                  if (this.frameIndexes == null) {
                     this.valid = false;
                     return false;
                  }

                  return true;
               } else if (this.startRandoms != null && this.endRandoms != null || this.randomStart != null && this.randomEnd != null) {
                  return true;
               }
               this.valid = false;
               return false;
            case 2:
               // Type 2 falls through to the path check below.
               break;
            case 3:
               if (this.particleConfig != null && this.particleConfig.isValid()) {
                  return true;
               }

               this.valid = false;
               return false;
            default:
               this.valid = false;
               return false;
         }

         if (this.path == null) {
            this.valid = false;
            return false;
         }

         return true;
      }
   }

   /**
    * Returns null for an unknown animType, an AnimParam that fails its own check, or a path that
    * FrameAnimParam cannot load.
    */
   public IAnimParam buildAnimParam() {
      IAnimParam result = null;
      switch(this.animType) {
         case 0:
         case 1:
            AnimParam param = AnimParam.createParam(this.kind);
            param.setVisible(this.visible);
            param.setBaseDuration(this.baseDuration);
            param.setRepeatCount(this.repeatCount);
            param.setReverse(this.reverse);
            param.setDelay(this.delay);
            param.setInterpolatorType(this.interpolatorType);
            if (this.intArray != null) {
               param.setIntArray(this.intArray);
            }

            // Group-1 random pairs win over group-0 pairs. The int values are applied afterwards
            // and set the group again, so randomStart/randomEnd with only intValues ends with
            // group 0.
            if (this.randomStart != null && this.randomEnd != null) {
               param.setGroup((byte)1);
               param.setRandomStart(this.randomStart);
               param.setRandomEnd(this.randomEnd);
            } else if (this.startRandoms != null && this.endRandoms != null) {
               param.setGroup((byte)0);
               param.setRandomStart(this.startRandoms);
               param.setRandomEnd(this.endRandoms);
            }

            if (this.groupIntValues != null) {
               param.setGroup((byte)1);
               param.setIntValues(this.groupIntValues);
            } else if (this.intValues != null) {
               param.setGroup((byte)0);
               param.setIntValues(this.intValues);
            }

            if (param.isValid()) {
               result = param;
            }
            break;
         case 2:
            if (this.path != null) {
               result = FrameAnimParam.createFromPath(this.path);
               if (result != null) {
                  result.setVisible(this.visible);
               }
            }
            break;
         case 3:
            if (this.particleConfig != null) {
               // The particle config is handed over as is; its validity is checked only in
               // isValid.
               result = ParticleAnimParam.fromConfig(this.particleConfig);
            }
      }

      return result;
   }

   public int getRepeatCount() {
      return this.repeatCount;
   }

   public byte getReverse() {
      return this.reverse;
   }

   public int getDelay() {
      return this.delay;
   }

   public boolean isVisible() {
      return this.visible;
   }

   /**
    * Does nothing until key 124 has set a path; otherwise the prefix is prepended to it, such as a
    * skin directory in front of a relative frame path.
    */
   public void prependPath(String prefix) {
      if (this.path != null) {
         this.path = prefix + this.path;
      }

   }
}
