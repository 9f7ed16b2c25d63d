/*
 * Keeps a deduplicated set of sound names, each given a byte index in insertion order, plus a
 * deduplicated list of type bytes. addName looks up or appends a name and returns its index, and
 * addType records a type once. clean drops both lists and resets the count, and the next addName
 * starts a fresh array.
 */
package com.baidu.input.ime.params;

import java.util.ArrayList;
import java.util.Arrays;

public class SoundLoader {
   /**
    * Starts at 11 slots and grows when full.
    */
   private String[] names = new String[11];
   /**
    * Number of names added so far, which is also the next free slot. Because it is a byte, indexes
    * are limited to byte range.
    */
   private byte count;
   /**
    * Null until the first addType and again after clean.
    */
   private ArrayList<Byte> types;

   private void ensureNames() {
      if (this.names == null) {
         this.names = new String[11];
      }

   }

   // Returns the index of the name, adding it if not yet present; -1 for blank input
   public byte addName(String name) {
      // Returns -1 for null or whitespace-only names. A name already present returns its slot;
      // with "a" and "b" stored, "b" gives 1 and a new "c" gives 2.
      if (name != null) {
         if (name.trim().equals("")) {
            return -1;
         } else {
            String[] current;
            byte size;
            byte index;
            if (this.names != null && this.names.length > 0) {
               current = this.names;
               size = (byte)current.length;
               index = 0;

               // The search runs over every slot, including empty ones past count, which it skips
               // because they are null.
               for(byte position = 0; position < size; ++position) {
                  String existing = current[position];
                  if (existing != null && existing.equals(name)) {
                     return index;
                  }

                  ++index;
               }
            }

            this.ensureNames();
            // The array doubles when full, so adding a twelfth name grows 11 slots to 22.
            if (this.count >= this.names.length) {
               this.names = Arrays.copyOf(this.names, this.names.length * 2);
            }
            current = this.names;
            index = this.count;
            current[index] = new String(name);
            byte added = this.count;
            ++this.count;
            return added;
         }
      } else {
         return -1;
      }
   }

   public byte getCount() {
      return this.count;
   }

   public String[] getNames() {
      // Returns the internal array, including unused null slots past getCount, or null after
      // clean.
      return this.names;
   }

   public void clean() {
      // names is null after clean, so it is checked before reading its length.
      if (this.names != null && this.names.length > 0) {
         String[] current = this.names;
         byte size = (byte)current.length;

         for(byte index = 0; index < size; ++index) {
            current[index] = null;
         }
      }

      this.names = null;
      this.count = 0;
      if (this.types != null) {
         this.types.clear();
         this.types = null;
      }

   }

   public void addType(byte type) {
      if (this.types == null) {
         this.types = new ArrayList<>();
      }

      // Each type byte is kept once, in the order it was first added.
      if (!this.types.contains(type)) {
         this.types.add(type);
      }

   }

   public ArrayList<Byte> getTypes() {
      return this.types;
   }
}
