/*
 * Encodes bytes to Base64 in a single pass: encode computes the exact output size from the input
 * length and the flag bits, allocates the Coder's output array, then has an Encoder write every
 * character into it from index zero. Encoder keeps state across process calls, a tail buffer of up
 * to two unconsumed bytes and a countdown to the next line break, so input can be fed in pieces
 * with finish false and completed by a call with finish true. encode itself makes one finishing
 * call on a fresh encoder.
 */
package com.baidu;

public class Base642 {

  private Base642() {
  }

  public static byte[] encode(byte[] input, int flags) {
    return encode(input, 0, input.length, flags);
  }

  public static byte[] encode(byte[] input, int offset, int len, int flags) {
      Coder coder = new Encoder(flags, null);
      Encoder encoder = (Encoder) coder;
      // Each full 3-byte group yields 4 characters; e.g. len 58 holds 19 groups, so 76 characters
      // before the 1-byte remainder is counted.
      int output_len = len / 3 * 4;

      // With padding a 1- or 2-byte remainder still fills a whole 4-character group; without
      // padding it yields 2 or 3 characters.
      if (encoder.doPadding) {
          if (len % 3 > 0) {
              output_len += 4;
          }
      } else {
          switch (len % 3) {
          case 0: break;
          case 1: output_len += 2; break;
          case 2: output_len += 3; break;
          }
      }

      // One line ending per started line of 57 input bytes (19 groups of 3), including a final
      // partial line; e.g. len 58 gives 57/57 + 1 = 2 lines, so 76 + 4 + 2 = 82 bytes with LF
      // endings. Empty input gets no line ending.
      if (encoder.breakLines && len > 0) {
          int lines = (len - 1) / (3 * Encoder.LINE_GROUPS) + 1;
          if (encoder.useCrLf) {
              output_len += 2 * lines;
          } else {
              output_len += lines;
          }
      }

      // The array must be exactly the computed size, because process writes from index 0 and the
      // array is returned as-is rather than trimmed to outputLength.
      coder.output = new byte[output_len];
      encoder.process(input, offset, len, true);
      assert(coder.outputLength == output_len);
      return coder.output;
  }

  /**
   * Result holder: process writes into output from index 0 and records in outputLength how many
   * bytes that call produced.
   */
  abstract static class Coder {
      /** Encoder output buffer. */
      public byte[] output;
      /** Number of bytes of valid output. */
      public int outputLength;
  }

  static class Encoder extends Coder {

      /**
       * Emit a new line after this many 4-character groups.
       */
      private static final int LINE_GROUPS = 19;

      /**
       * Lookup table for turning 6-bit values into Base64 alphabet characters.
       */
      private static final byte ENCODE[] = {
          'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
          'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
          'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
          'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
          '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/',
      };

      /**
       * Lookup table for turning 6-bit values into URL-safe Base64 alphabet characters.
       */
      private static final byte ENCODE_WEBSAFE[] = {
          'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
          'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
          'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
          'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
          '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', '_',
      };

      /** Whether to insert line breaks. */
      public final boolean breakLines;

      /** Indicate that '=' padding bytes are needed. */
      public final boolean doPadding;

      /** Use '+' and '/' for Base64, or '-' and '_' for URL-safe Base64? */
      private final byte[] alphabetTable;

      /** Groups left before the next line break (-1 when not wrapping). */
      private int charsUntilNewline;
      /** Do lines end in "\r\n", or just "\n"? */
      public final boolean useCrLf;

      /** Buffered bits for when we don't have 3 base-256 bytes. */
      private final byte[] tailBuffer;
      /** The number of bytes we've buffered. */
      int tailCount;

    /** Creates an encoder that encodes to the given byte array. */
    public Encoder(int flags, byte[] output) {
        this.output = output;
        // Flag bits are read independently: bit 1 turns padding off, bit 2 turns line breaks off,
        // bit 4 selects CRLF endings and bit 8 selects the URL-safe alphabet; 0 gives padded,
        // LF-wrapped standard Base64.
        doPadding = (flags & 1) == 0;
        breakLines = (flags & 2) == 0;
        useCrLf = (flags & 4) != 0;
        alphabetTable = ((flags & 8) == 0) ? ENCODE : ENCODE_WEBSAFE;
        tailBuffer = new byte[2];
        tailCount = 0;
        // -1 disables wrapping because process only breaks a line when the countdown reaches
        // exactly zero, and counting down from -1 does not get there.
        charsUntilNewline = breakLines ? LINE_GROUPS : -1;
    }

      /**
       * encode处理函数
       */
      public boolean process(byte[] input, int inputOffset, int inputLen, boolean finish) {
          // Works on locals and writes outputLength and charsUntilNewline back at the end; each
          // call starts writing at index 0, so a caller feeding several chunks must take each
          // call's bytes before the next call.
          byte[] alphabetTable = this.alphabetTable;
          byte[] output = this.output;
          int outputOffset = 0;
          int charCount = this.charsUntilNewline;
          int byteCount = inputOffset + inputLen;
          int value = -1;
          int byte1, byte2;
          int inPos = inputOffset;
          // Tail bytes exist only after an earlier call ended with finish false; when enough new
          // input is present they are joined with it into one 3-byte group, otherwise value stays
          // -1 and the tail is handled further down.
          switch (tailCount) {
          case 0:
              break;
          case 1:
              if (inPos + 2 <= byteCount) {
                  value = (tailBuffer[0] & 0xff) << 16
                          | (input[inPos++] & 0xff) << 8
                          | (input[inPos++] & 0xff);
                  tailCount = 0;
              }
              break;
          case 2:
              if (inPos + 1 <= byteCount) {
                  value = (tailBuffer[0] & 0xff) << 16 | (tailBuffer[1] & 0xff) << 8
                          | (input[inPos++] & 0xff);
                  tailCount = 0;
              }
              break;
          default:
              break;
          }
          // A 24-bit group splits into four 6-bit indices, high bits first; e.g. bytes 0x4D 0x61
          // 0x6E form 0x4D616E, giving indices 19, 22, 5, 46 and the text TWFu.
          if (value != -1) {
              output[outputOffset++] = alphabetTable[(value >> 18) & 0x3f];
              output[outputOffset++] = alphabetTable[(value >> 12) & 0x3f];
              output[outputOffset++] = alphabetTable[(value >> 6) & 0x3f];
              output[outputOffset++] = alphabetTable[value & 0x3f];
              // One countdown step per 4 characters; after the 19th group a line ending is written
              // and the countdown restarts.
              if (--charCount == 0) {
                  if (useCrLf) {
                      output[outputOffset++] = (byte) '\r';
                  }
                  output[outputOffset++] = (byte) '\n';
                  charCount = LINE_GROUPS;
              }
          }
          // Consumes complete 3-byte groups only; 1 or 2 leftover bytes fall through to the
          // finishing or buffering code below.
          while (inPos + 3 <= byteCount) {
              value = (input[inPos] & 0xff) << 16
                      | (input[inPos + 1] & 0xff) << 8
                      | (input[inPos + 2] & 0xff);
              output[outputOffset++] = alphabetTable[(value >> 18) & 0x3f];
              output[outputOffset++] = alphabetTable[(value >> 12) & 0x3f];
              output[outputOffset++] = alphabetTable[(value >> 6) & 0x3f];
              output[outputOffset++] = alphabetTable[value & 0x3f];
              inPos += 3;
              if (--charCount == 0) {
                  if (useCrLf) {
                      output[outputOffset++] = (byte) '\r';
                  }
                  output[outputOffset++] = (byte) '\n';
                  charCount = LINE_GROUPS;
              }
          }
          if (finish) {
              // Buffered plus unread bytes total 1: its 8 bits shifted left by 4 fill two 6-bit
              // characters, e.g. 0x4D becomes 0x4D0, indices 19 and 16, TQ== with padding; a line
              // ending always follows when wrapping.
              if (inPos - tailCount == byteCount - 1) {
                  int t = 0;
                  byte1 = tailCount > 0 ? tailBuffer[t++] : input[inPos++];

                  value = (byte1 & 0xff) << 4;
                  tailCount -= t;
                  output[outputOffset++] = alphabetTable[(value >> 6) & 0x3f];
                  output[outputOffset++] = alphabetTable[value & 0x3f];
                  if (doPadding) {
                      output[outputOffset++] = '=';
                      output[outputOffset++] = '=';
                  }
                  if (breakLines) {
                      if (useCrLf) {
                          output[outputOffset++] = (byte) '\r';
                      }
                      output[outputOffset++] = (byte) '\n';
                  }
              } else if (inPos - tailCount == byteCount - 2) {
                  int t = 0;
                  byte1 = tailCount > 1 ? tailBuffer[t++] : input[inPos++];
                  byte2 = tailCount > 0 ? tailBuffer[t++] : input[inPos++];

                  value = (byte1 & 0xff) << 10 | (byte2 & 0xff) << 2;
                  tailCount -= t;
                  output[outputOffset++] = alphabetTable[(value >> 12) & 0x3f];
                  output[outputOffset++] = alphabetTable[(value >> 6) & 0x3f];
                  output[outputOffset++] = alphabetTable[value & 0x3f];
                  if (doPadding) {
                      output[outputOffset++] = '=';
                  }
                  if (breakLines) {
                      if (useCrLf) {
                          output[outputOffset++] = (byte) '\r';
                      }
                      output[outputOffset++] = (byte) '\n';
                  }
              } else {
                  // No partial group: end the last line unless this call wrote nothing or the last
                  // group already wrote a line ending, which leaves the countdown at its reset
                  // value.
                  if (breakLines && outputOffset > 0 && charCount != LINE_GROUPS) {
                      if (useCrLf) {
                          output[outputOffset++] = (byte) '\r';
                      }
                      output[outputOffset++] = (byte) '\n';
                  }
              }
              assert tailCount == 0;
              assert inPos == byteCount;
          } else {
              // Not finishing: keep the 1 or 2 unconsumed bytes in tailBuffer for the next call
              // instead of emitting a partial group.
              if (inPos == byteCount - 1) {
                  tailBuffer[tailCount++] = input[inPos];
              } else if (inPos == byteCount - 2) {
                  tailBuffer[tailCount++] = input[inPos];
                  tailBuffer[tailCount++] = input[inPos + 1];
              }
          }
          // Counts only this call's bytes, since writing began at index 0.
          this.outputLength = outputOffset;
          this.charsUntilNewline = charCount;
          return true;
      }
  }
}
