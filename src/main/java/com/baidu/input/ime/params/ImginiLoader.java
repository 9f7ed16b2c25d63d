/*
 * Loads a skin image sheet together with its ini description and cuts the sheet into per-image
 * pieces. Each load method first reads the ini bytes and lets the inherited parser call
 * onSectionBegin and onIntValue to fill params. It then swaps fileData for the image bytes,
 * decodes the sheet and calls buildPieces, which stores a bitmap or a NinePatch in each ImgParam.
 * After that, the sheet and the raw bytes are dropped. Night mode crops go through one static
 * pixel buffer that all instances share, guarded by pixelLock.
 */
package com.baidu.input.ime.params;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;

import com.baidu.ServiceLocator3;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.SysIO;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.manager.AssetsManager;
import com.baidu.util.GraphicsLibrary;

import java.util.concurrent.locks.ReentrantLock;

public final class ImginiLoader extends AbsIniLoader
{
  /**
   * Indexed by section index from 0 through paramCount inclusive, so the array has paramCount + 1
   * slots; a slot with no parsed section stays null.
   */
  public ImgParam[] params;
  public int paramCount = 0;
  private Bitmap bitmap;
  private final String basePath;

  /**
   * Copied unchanged into the first four bytes of every chunk built by buildNinePatchChunk.
   */
  private static final byte[] ninePatchHeader = { 1, 2, 2, 9 };

  private static final ReentrantLock pixelLock = new ReentrantLock();
  /**
   * Grows to the largest width * height cropped so far; it is read or replaced only while
   * pixelLock is held.
   */
  private static int[] pixelBuffer;

  public ImginiLoader() {
    this.skinType = getSkinType();
    this.basePath = SkinPathUtil.getSkinBasePath(true);
  }

  public ImginiLoader(byte type, String path) {
    this.skinType = type;
    // Type 0 resolves the given path through the config; any other type uses the path unchanged.
    if (skinType == 0)
      this.basePath = ServiceLocator3.getConfig().resolvePath(path);
    else
      this.basePath = path;
  }

  @Override
  protected final void onSectionBegin(int code) {
    switch (code) {
    // A new ImgParam is created only after the count field has allocated params, and only for an
    // index inside the array.
    case 4803911:
      if ((params != null) && (this.sectionIndex >= 0) && (this.sectionIndex <= this.paramCount))
        params[this.sectionIndex] = new ImgParam();
      break;
    }
  }

  @Override
  protected final void onIntValue(int sectionHash, int fieldId, int dataLen) {
    switch (sectionHash) {
    case 4672591:
      switch (fieldId) {
      case 43:
        paramCount = parseIntValue(dataLen);
        // The count is clamped to 0 below and to the ini byte length above, so a count of -3 gives
        // a one-slot array.
        if (paramCount < 0) paramCount = 0;
        if ((fileData != null) && (paramCount > fileData.length)) paramCount = fileData.length;
        params = new ImgParam[paramCount + 1];
        break;
      }

      return;
    case 4803911:
      // Fields of a section that has no ImgParam, or whose index is out of range, are ignored.
      if ((params != null) && (sectionIndex >= 0) && (sectionIndex <= paramCount) && (params[sectionIndex] != null))
        params[sectionIndex].applyField(fieldId, valueBuffer, dataLen);
    }
  }

  public final void loadFromSkin(String name) {
    String path = basePath + name;
    // The ini (extension 2) must be parsed before the image (extension 4) replaces fileData,
    // because buildPieces cuts regions from the parsed params.
    this.fileData = loadFile(skinType, path, (byte)2);
    parseIni(fileData, true);
    fileData = loadFile(skinType, path, (byte)4);

    BitmapFactory.Options opts = new BitmapFactory.Options();
    // Purgeable decoding is requested only below SDK 21.
    if (!RomUtil.isSdkAtLeast21()) opts.inPurgeable = true;
    bitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.length, opts);
    buildPieces(path);

    // Clearing both references lets the sheet and the raw bytes be collected; params keep only the
    // cut pieces.
    bitmap = null;
    fileData = null;
  }
  public final void loadThemed(String name, float scale, boolean night) {
    loadThemedWithFlags(name, scale, night, false);
  }

  public final void loadThemedWithFlags(String name, float scale, boolean night, boolean highRes)
  {
    String path = SysIO.buildPrefix(scale, night, highRes) + name;
    fileData = AssetsManager.readAsset(sContext, SkinPathUtil.appendExt(path, (byte)2));
    parseIni(fileData, true);
    fileData = AssetsManager.readAsset(sContext, SkinPathUtil.appendExt(path, (byte)4));
    bitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
    buildPieces(path);
    bitmap = null;
    fileData = null;
    // Releases the shared night buffer once loading is over, unless a crop currently holds the
    // lock.
    resetPixelBuffer();
  }

  public final boolean loadFromFile(String path) {
    fileData = FileUtils.readFileToBytes(SkinPathUtil.appendExt(path, (byte)2));
    if (fileData == null) {
      return false;
    }
    parseIni(fileData, true);
    // If the image file is missing, params stay parsed but no piece is cut.
    fileData = FileUtils.readFileToBytes(SkinPathUtil.appendExt(path, (byte)4));
    if (fileData == null) {
      return false;
    }
    bitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
    buildPieces(path);
    bitmap = null;
    fileData = null;
    resetPixelBuffer();

    return true;
  }

  public final void clean() {
    if (params != null) {
      // Walks 0 through paramCount inclusive to match the array size; a second call does nothing
      // because params is then null.
      for (int i = 0; i <= this.paramCount; i++) {
        if (params[i] != null) {
          params[i].clean();
          params[i] = null;
        }
      }
      params = null;
    }
  }

  // Cuts each configured region out of the loaded sheet and stores it as a bitmap or nine-patch.
  private final void buildPieces(String path)
  {
    // When paramCount is 1 and the sheet is exactly the region's size, the sheet itself becomes
    // the piece and is not recycled at the end, e.g. a 48x48 sheet with region 0,0,48,48.
    boolean singleMode = false;

    for (int i = 0; i <= paramCount; i++) {
      if (this.params[i] == null) {
        continue;
      }

      Rect rect = params[i].region;
      int width = rect.width();
      int height = rect.height();
      Bitmap piece = null;

      // Night mode inverts the stored night color where flagged and crops every fitting region
      // through the shared buffer, so singleMode stays false and the sheet is recycled.
      if (ServiceLocator3.getConfig().isNightMode()) {
        if (params[i].needsNightInvert()) {
          params[i].setNightColor(GraphicsLibrary.changeToNightMode(params[i].getNightColor()));
        }
        // A region that is empty or reaches outside the sheet is skipped, and that ImgParam gets
        // neither a bitmap nor a nine-patch.
        if (!fitsIn(rect, bitmap)) {
          continue;
        }
        piece = cropNightBitmap(bitmap, rect, width, height);
      } else {
        if (paramCount == 1) {
          singleMode = (bitmap.getWidth() == width) && (bitmap.getHeight() == height);
        }
        if (singleMode) {
          piece = bitmap;
        } else {
          if (!fitsIn(rect, bitmap)) {
            continue;
          }
          piece = Bitmap.createBitmap(bitmap, rect.left, rect.top, width, height);
        }
      }

      Rect padding = params[i].paddingRect;
      if ((piece != null) && (params[i].needsNightInvert())) {
        // Flagged pieces keep only their alpha channel, as a mask.
        piece = piece.extractAlpha();
      }

      if ((params[i].patchMarker == null) && (padding != null)) {
        // Padding is clamped to the region's right and bottom edges; if that leaves it empty, the
        // param is skipped and gets no piece.
        if (padding.right > rect.right) padding.right = rect.right;
        if (padding.bottom > rect.bottom) padding.bottom = rect.bottom;

        if ((padding.width() <= 0) || (padding.height() <= 0)) {
          continue;
        }

        // Padding is in sheet coordinates, so it is shifted by the region origin: with region left
        // 10 and top 20, padding 14..30 by 24..40 samples piece pixel (12, 12).
        int centerColor = piece.getPixel(padding.centerX() - rect.left, padding.centerY() - rect.top);
        params[i].pixelColor = centerColor;
        byte[] chunk = buildNinePatchChunk(padding.left - rect.left, padding.right - rect.left, padding.top - rect.top, padding.bottom - rect.top, width, height);

        params[i].ninePatch = new NinePatch(piece, chunk, null);
      } else {
        params[i].bitmap = piece;
      }

      params[i].hasAlpha = piece.hasAlpha();
    }

    // The sheet is recycled unless it was handed out as the only piece.
    if (!singleMode) {
      bitmap.recycle();
    }
  }

  private static boolean fitsIn(Rect rect, Bitmap source) {
    // True only for a non-empty region lying fully inside the sheet.
    return (rect.left >= 0) && (rect.top >= 0) && (rect.width() > 0) && (rect.height() > 0)
        && (rect.right <= source.getWidth()) && (rect.bottom <= source.getHeight());
  }

  // Copies the region through a shared pixel buffer and applies the night filter to the copy.
  private Bitmap cropNightBitmap(Bitmap source, Rect rect, int width, int height) {
    // The lock is held from filling the buffer until the night filter has run, so resetPixelBuffer
    // cannot clear the buffer mid-copy.
    pixelLock.lock();
    int bufSize = width * height;

    // The buffer only grows, so a smaller later crop reuses the larger array; the row stride
    // equals width.
    if ((pixelBuffer == null) || (pixelBuffer.length < bufSize)) {
      pixelBuffer = new int[bufSize];
    }

    source.getPixels(pixelBuffer, 0, width, rect.left, rect.top, width, height);

    Bitmap result = Bitmap.createBitmap(pixelBuffer, width, height, Bitmap.Config.ARGB_8888);
    GraphicsLibrary.glSetNight(result);
    pixelLock.unlock();

    return result;
  }

  // Builds a serialized nine-patch chunk whose stretch area is the given inner rectangle.
  public static byte[] buildNinePatchChunk(int l, int r, int t, int b, int width, int height) {
    // The 84 bytes form 21 four-byte slots, and bytes 4 to 11 stay zero.
    byte[] chunk = new byte[84];
    byte[] tmp = new byte[4];

    System.arraycopy(ninePatchHeader, 0, chunk, 0, 4);

    // Slots 12 to 24 get l, width - r, t and height - b; slot 28 gets 0; slots 32 to 44 get l, r,
    // t and b; each of the nine slots from 48 on gets 1 in its first byte. For width 10 with l 2
    // and r 8, slots 12 and 16 both hold 2.
    for (int i = 12; i < chunk.length; i += 4) {
      switch (i) {
      case 12:
      case 32:
        writeIntLE(l, tmp);
        break;
      case 16:
        writeIntLE(width - r, tmp);
        break;
      case 20:
      case 40:
        writeIntLE(t, tmp);
        break;
      case 24:
        writeIntLE(height - b, tmp);
        break;
      case 28:
        writeIntLE(0, tmp);
        break;
      case 36:
        writeIntLE(r, tmp);
        break;
      case 44:
        writeIntLE(b, tmp);
        break;
      default:
        chunk[i] = 1;
        continue;
      }
      System.arraycopy(tmp, 0, chunk, i, 4);
    }

    return chunk;
  }

  /**
   * Writes the low byte first, e.g. 258 becomes {2, 1, 0, 0}.
   */
  private static void writeIntLE(int val, byte[] dst) {
    dst[3] = (byte)(val >> 24);
    dst[2] = (byte)(val >> 16);
    dst[1] = (byte)(val >> 8);
    dst[0] = (byte)val;
  }

  public static void resetPixelBuffer() {
    // tryLock makes this return at once without clearing when a crop is using the buffer.
    if (pixelLock.tryLock()) {
      pixelBuffer = null;
      pixelLock.unlock();
    }
  }
}
