/*
 * Helpers for the keyboard's guide popups. parseThemeInfo turns one JSON entry into a ThemeInfo
 * whose paths and URLs depend on storage folders and screen density. The drawing helpers place
 * text and bitmaps inside a given rectangle on a Canvas, and drawWrappedText relies on
 * splitTextIntoLines and joinLines. The ACG helpers find the data and font files under the app's
 * acg folder and derive a guide mode from what is missing plus a cached preference flag.
 * loadAcgOverlayInstallFlag must run before saveAcgOverlayInstallFlag can write anything.
 */
package com.baidu.input.ime.editor.popupdelegate.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.pub.Global;
import com.baidu.input.theme.ThemeInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class GuideUtils {

  /**
   * Returns null if either storage folder cannot be resolved because of a storage permission
   * error. Otherwise is_skin 0 selects the theme folder with exts[11], and any other value selects
   * the skins folder with exts[1]. The thumb, image and data paths are all derived from that
   * single path.
   */
  public static ThemeInfo parseThemeInfo(JSONObject json, String shareUrlPre, String rootPath) {
    ThemeInfo themeInfo = null;
    Boolean isTheme;
    String path;
    String themeFolder;
    String skinFolder;
    try {
      themeFolder = FilesManager.getInstance().getDirPath("theme/");
      skinFolder = FilesManager.getInstance().getDirPath("skins/");
    } catch (StoragePermissionException e) {
      return themeInfo;
    }
    String skinS = SkinPathUtil.exts[11];
    String skinT = SkinPathUtil.exts[1];

    isTheme = json.optInt("is_skin") == 0;
    String token = json.optString("token");

    if (isTheme) {
      themeInfo = new ThemeInfo((byte) 2);
      path = themeFolder + token + skinS;
    } else {
      themeInfo = new ThemeInfo((byte) 4);
      path = skinFolder + token + skinT;
    }

    themeInfo.path = path;
    themeInfo.thumbPath = ThemeInfo.thumbPathOf(path);
    themeInfo.imagePath = ThemeInfo.imagePathOf(path);
    themeInfo.dataPath = ThemeInfo.dataPathOf(path);
    themeInfo.token = token;

    themeInfo.name = json.optString("name");
    themeInfo.author = json.optString("author");
    // The "down" field is a string that is converted to an integer here.
    themeInfo.downloads = Integer.valueOf(json.optString("down"));
    themeInfo.des = json.optString("desc");

    String size = json.optString("size");
    // Keeps the text before the last 'K' and scales it by 1000, so "12.5K" gives 12500.
    themeInfo.size = (int) (1000 * Float.parseFloat(size.substring(0, size.lastIndexOf('K'))));
    themeInfo.url = json.optString("url");
    // The density suffix picks the image key, so density 2 reads "imgt_300".
    themeInfo.thumbUrl = shareUrlPre + rootPath +
        json.optString("imgt_" + getDensityImageSize());

    // The comma-separated list is split, and each entry gets the same shareUrlPre + rootPath
    // prefix as the thumbnail.
    String[] img = json.optString("imgshd_" + getDensityImageSize()).split(",");
    themeInfo.previewUrls = new ArrayList<String>();
    themeInfo.versionCode = json.optString("version_code");
    for (String i : img) {
      themeInfo.previewUrls.add(shareUrlPre + rootPath + i);
    }
    // Abilities form a bit mask: "Animation" sets 1 and "Sound" sets 2, so "Animation,Sound" gives
    // 3. Unknown names are ignored.
    String[] abilities = json.optString("abilities").split(",");
    for (String a : abilities) {
      if (a.equals("Animation")) {
        themeInfo.abilities |= 1;
      } else if (a.equals("Sound")) {
        themeInfo.abilities |= 2;
      }
    }
    themeInfo.isActivity = json.optInt("is_activity") == 1;
    // An empty or non-numeric promote_type falls back to 0 and does not abort parsing.
    try {
      String promoteType = json.optString("promote_type");
      if (!TextUtils.isEmpty(promoteType)) {
        themeInfo.promoteType = Integer.parseInt(promoteType);
      } else {
        themeInfo.promoteType = 0;
      }
    } catch (Exception e) {
      themeInfo.promoteType = 0;
    }
    themeInfo.videoUrl = json.optString("tj_video");
    themeInfo.videoThumbUrl = json.optString("tj_video_thumb");
    return themeInfo;
  }

  /**
   * Maps screen density to an image size: 2 or above gives 300, 1 or below gives 100, and anything
   * between (for example 1.5) gives 150.
   */
  public static int getDensityImageSize() {
    if (Global.density >= 2) {
      return 300;
    } else if (Global.density <= 1) {
      return 100;
    } else {
      return 150;
    }
  }

  /**
   * Centres the glyph box between top and bottom. With rect 0..100, fm.top -30 and fm.bottom 10,
   * (100 - 10 - 30) / 2 = 30, so the baseline is 60. The text then spans 30..70, which is centred.
   * This sets the paint's alignment to CENTER, and the change stays on the caller's paint.
   */
  public static void drawTextCenteredInRect(Canvas canvas, String text, Rect rect, Paint paint) {
    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
    int baseline = rect.top + (rect.bottom - rect.top - fm.bottom + fm.top) / 2 - fm.top;
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(text, rect.centerX(), baseline, paint);
  }

  /**
   * Uses the same vertical baseline formula as drawTextCenteredInRect, with rect.left as the x
   * coordinate.
   */
  public static void drawTextLeftInRect(Canvas canvas, String text, Rect rect, Paint paint) {
    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
    int baseline = rect.top + (rect.bottom - rect.top - fm.bottom + fm.top) / 2 - fm.top;
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(text, rect.left, baseline, paint);
  }

  /**
   * A float version of drawTextCenteredInRect. Dividing by 2.0f keeps the half-pixel that integer
   * division would drop.
   */
  public static void drawTextCenteredInRectF(Canvas canvas, String text, RectF rect, Paint paint) {
    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
    float baseline = rect.top + (rect.bottom - rect.top - fm.bottom + fm.top) / 2.0f - fm.top;
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(text, rect.centerX(), baseline, paint);
  }

  /**
   * Scales the bitmap to fit inside rect while keeping its aspect ratio, then centres it. If the
   * drawable has no bitmap, the rect's own size is used, so the drawable fills the rect.
   */
  public static void drawBitmapFitted(Canvas canvas, BitmapDrawable drawable, Rect rect) {
    if (drawable == null || rect == null) {
      return;
    }
    Bitmap bitmap = drawable.getBitmap();
    float bitmapWidth = rect.width();
    float bitmapHeight = rect.height();
    if (bitmap != null) {
      bitmapWidth = bitmap.getWidth();
      bitmapHeight = bitmap.getHeight();
    }
    float availableWidth = rect.width();
    float availableHeight = rect.height();

    // we need to fit the bitmap
    if (bitmapWidth / bitmapHeight > availableWidth / availableHeight) {
      // fit to width
      bitmapHeight = availableWidth * bitmapHeight / bitmapWidth;
      bitmapWidth = availableWidth;
    } else {
      // fit to height
      bitmapWidth = availableHeight * bitmapWidth / bitmapHeight;
      bitmapHeight = availableHeight;
    }

    int borderLeft = ((int) (availableWidth - bitmapWidth) >> 1) + rect.left;
    int borderTop = ((int) (availableHeight - bitmapHeight) >> 1) + rect.top;
    Rect drawableRect = new Rect(borderLeft, borderTop, (int) (borderLeft + bitmapWidth),
        (int) (borderTop + bitmapHeight));
    drawable.setBounds(drawableRect);
    drawable.draw(canvas);
  }

  /**
   * Lays the drawables out left to right, centred in biggestRect, and shrinks the whole row by one
   * shared factor when it is too wide or too tall. It never enlarges them. Each drawable must hold
   * a non-null bitmap, because its size is read directly.
   */
  public static void drawBitmapRow(Canvas canvas, ArrayList<BitmapDrawable> drawables, int dividerDistance, Rect biggestRect) {
    if (drawables == null || biggestRect == null) {
      return;
    }
    float total = 0;
    float width = biggestRect.width();
    float height = biggestRect.height();
    float maxHeight = 0;
    float heightScale = 1.0f;
    float widthScale = 1.0f;
    float scale = 1.0f;
    for (BitmapDrawable drawable : drawables) {
      Bitmap bitmap = drawable.getBitmap();
      maxHeight = Math.max(maxHeight, bitmap.getHeight());
      total += bitmap.getWidth() + dividerDistance;
    }

    // The loop adds a divider after every bitmap, so the trailing one is removed.
    total -= dividerDistance;

    // Takes the smaller of the width and height factors so both limits hold. For bitmaps 100x50
    // and 60x80 with divider 0 in a 120x40 rect, the factors are 0.75 and 0.5, so scale is 0.5 and
    // total becomes 80.
    if (total > width || maxHeight > height) {
      widthScale = width / total;
      heightScale = height / maxHeight;
      scale = Math.min(widthScale * 1.0f, heightScale * 1.0f);
      total = (int) (total * scale);
      maxHeight = (int) (maxHeight * scale);
    }

    int offset = 0;
    for (BitmapDrawable drawable : drawables) {
      int bitmapWidth = drawable.getBitmap().getWidth();
      int bitmapHeight = drawable.getBitmap().getHeight();
      // In that example, the first drawable starts at (120 - 80) >> 1 = 20 and is 50 wide. The
      // second starts at 70 and is 30 wide. Each drawable is centred vertically on its own scaled
      // height.
      int borderLeft = ((int) (width - total) >> 1) + offset + biggestRect.left;
      int borderTop = ((int) (height - bitmapHeight * scale) >> 1) + biggestRect.top;
      offset = (int) (offset + (bitmapWidth * scale + dividerDistance));
      Rect drawableRect = new Rect(borderLeft, borderTop, (int)(borderLeft + bitmapWidth * scale),
          (int)(borderTop + bitmapHeight * scale));
      drawable.setBounds(drawableRect);
      drawable.draw(canvas);
    }
  }

  public static String getAcgFileBaseName() {
    return "aef13cdad73a5b480cb57076dd53a050";
  }

  public static String getAcgFontFileName() {
    return "acgfont.ttf";
  }

  public static String getAcgDataFileName() {
    return getAcgFileBaseName() + ".bds";
  }

  /**
   * A null or empty fileName returns the acg directory itself, ending in "acg/". Otherwise the
   * name is appended to that directory.
   */
  public static String getAcgDirPath(String fileName) {
    return TextUtils.isEmpty(fileName)
            ? Global.getAppContext().getFilesDir().getAbsoluteFile() + File.separator + "acg/"
            : Global.getAppContext().getFilesDir().getAbsoluteFile() + File.separator + "acg/" + fileName;
  }

  /**
   * Breaks the text into the lines that fit rect and joins them with '\n', so StaticLayout starts
   * a new line at each computed break. It then shifts the canvas so the block sits at rect's
   * horizontal middle and is centred vertically by the measured line height. save/restore keep the
   * translation from reaching later drawing.
   */
  public static void drawWrappedText(Canvas canvas, final String text, Rect rect, final Paint paint) {
    TextPaint textPaint = new TextPaint();
    if (paint != null) {
      textPaint.setColor(paint.getColor());
      textPaint.setTextSize(paint.getTextSize());
      textPaint.setAntiAlias(true);
    }

    // rect.height() limits how many lines are kept, so text past that limit is never drawn.
    Vector lineVector = splitTextIntoLines(textPaint, text, rect.height(), rect.width());
    String lineString = GuideUtils.joinLines(lineVector);
    StaticLayout layout = new StaticLayout(lineString, textPaint, rect.width(), Layout.Alignment.ALIGN_NORMAL, 1F, 0F, true);
    canvas.save();
    textPaint.setTextAlign(Paint.Align.CENTER);
    canvas.translate(rect.left + rect.width() / 2, rect.top + (rect.height() - getTextLineHeight(textPaint) * lineVector.size()) / 2F);
    layout.draw(canvas);
    canvas.restore();
  }

  /**
   * Measures each character with ceil of its width. A line ends at '\n' or when the next character
   * would push the width past textWidth. Collection stops once floor(textHeight / line height)
   * lines exist. With width 30 and 10-px characters, "abcd" gives "abc" and "d". A trailing '\n'
   * adds no empty final line.
   */
  public static Vector splitTextIntoLines(TextPaint textPaint, String text, float textHeight, float textWidth) {
    Vector<String> lineVector = new Vector<String>();
    int lineCount = (int) (textHeight / GuideUtils.getTextLineHeight(textPaint));
    int lineIndex = 0;

    int lineStart = 0;
    int lineWidth = 0;
    int len = text.length();
    for (int i = 0; i < len; i++) {
      char c = text.charAt(i);
      float[] charWidth = new float[1];
      textPaint.getTextWidths(String.valueOf(c), charWidth);
      if (c == '\n') {
        lineIndex++;
        lineVector.addElement(text.substring(lineStart, i));
        lineStart = i + 1;
        lineWidth = 0;
      } else {
        lineWidth += (int) Math.ceil(charWidth[0]);
        if (lineWidth <= textWidth) {
          // The final character closes the last line here, because no newline or overflow will do
          // it.
          if (i == (len - 1)) {
            lineIndex++;
            lineVector.addElement(text.substring(lineStart, len));
          }
        } else {
          lineIndex++;
          lineVector.addElement(text.substring(lineStart, i));
          lineStart = i;
          // measure this character again on the next line
          --i;
          lineWidth = 0;
        }
      }
      // lineIndex counts collected lines. Reaching the count that fits the height ends the scan
      // early.
      if (lineIndex == lineCount) {
        break;
      }
    }
    return lineVector;
  }

  /**
   * Full line height from the top to the bottom font metrics, including the extra space above and
   * below the glyphs.
   */
  private static float getTextLineHeight(TextPaint textPaint) {
    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
    return fontMetrics.bottom - fontMetrics.top;
  }

  /**
   * Every line, including the last, gets a trailing '\n'.
   */
  private static String joinLines(Vector lineVector) {
    StringBuffer lines = new StringBuffer();
    Iterator iterator = lineVector.iterator();
    while (iterator.hasNext()) {
      lines.append(iterator.next().toString() + "\n");
    }
    return lines.toString();
  }

  /**
   * Checks for the font file directly in the app's files directory.
   */
  public static boolean isAcgFontInstalled() {
    File font = new File(Global.getAppContext().getFilesDir().getAbsoluteFile() + File.separator + getAcgFontFileName());
    return font.exists();
  }


  public interface ACGState {

    public static final int ERROR = -1;

    /** Lack of .bds and .ttf */
    public static final int LACK_DATA2FONT = 1;

    /** Lack of .bds */
    public static final int LACK_DATA = 2;

    /** Lack of .ttf */
    public static final int LACK_FONT = 3;
  } 

  /**
   * A missing, unlistable or empty acg directory gives LACK_DATA2FONT. So does a directory that
   * holds neither file. LACK_DATA or LACK_FONT is returned when only one of the two files is
   * present.
   */
  public static int getAcgInstallState() {
    int state = ACGState.LACK_DATA2FONT;
    File f = new File(getAcgDirPath(""));
    if (f.exists() && f.isDirectory()) {
      String[] fileStrs = f.list();
      List<String> fileList = fileStrs == null ? null : Arrays.asList(fileStrs);
      if (fileList != null && !fileList.isEmpty()) {
        boolean containsData = fileList.contains(getAcgDataFileName());
        boolean containsFont = fileList.contains(getAcgFontFileName());
        if (containsData || containsFont) {
          if (!containsData) {
            state = ACGState.LACK_DATA;
          } else if (!containsFont) {
            state = ACGState.LACK_FONT;
          } else {
            state = ACGState.ERROR;
          }
        }
      }
    }
    return state;
  }

  /**
   * True when the .bds data file is absent, whether or not the font is present.
   */
  public static boolean isAcgResourceMissing() {
    int state = getAcgInstallState();
    return state == ACGState.LACK_DATA2FONT || state == ACGState.LACK_DATA;
  }

  /**
   * Returns null for an empty path or for any failure while opening or reading. Otherwise it
   * returns the whole file, read in 1024-byte chunks. Both streams are closed in every case.
   */
  public static byte[] readFileBytes(String filePath) {
    if (TextUtils.isEmpty(filePath)) {
      return null;
    }
    byte[] content = null;
    InputStream is = null;
    ByteArrayOutputStream os = null;
    try {
      is = new FileInputStream(filePath);
      os = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int offset;
      while ((offset = is.read(buffer)) != -1) {
        os.write(buffer, 0, offset);
      }
      content = os.toByteArray();
    } catch (Exception e) {
      // reading failed, null is returned
    } finally {
      IOUtils.closeQuietly(is);
      IOUtils.closeQuietly(os);
    }
    return content;
  }

  /**
   * Does nothing when ctx is null.
   */
  public static void showAcgNetworkErrorToast(Context ctx) {
    if (ctx != null) {
      ToastUtil.showText(ctx, ctx.getResources().getString(R.string.usermode_guide_network_error_toast), Toast.LENGTH_SHORT);
    }
  }


  /**
   * Holds the last value read by loadAcgOverlayInstallFlag. saveAcgOverlayInstallFlag clears it,
   * so only one save follows each load that returned true.
   */
  private static boolean overlayFlagCached ;
  /** Reads the overlay install flag from preferences and caches it. */
  public static boolean loadAcgOverlayInstallFlag() {
    overlayFlagCached = PreferenceManager.mmkvPreference.getBoolean("acg_mode_overlay_install", false);
    return overlayFlagCached;
  }

  /**
   * Stores the overlay install flag, only if the cached flag is still set.
   */
  public static void saveAcgOverlayInstallFlag(boolean overlayFlag) {
    if (overlayFlagCached == false) {
      return;
    }
    overlayFlagCached = false;
    IPreference mmkv = PreferenceManager.mmkvPreference;
    mmkv.putBoolean("acg_mode_overlay_install", overlayFlag);
    mmkv.apply();
  }

  /**
   * Returns 0 unless actualMode is 1 and the layout is not compact. With resources missing and
   * neither ringo nor gesture, it returns 3 if the stored overlay flag is set, otherwise 1.
   * Otherwise withRingo gives 2.
   */
  public static int getAcgGuideMode(int actualMode, boolean isGesture, boolean withRingo) {
    if ((actualMode != 1) || Global.isCompactLayout()) {
      return 0;
    }

    // resources still missing
    if (isAcgResourceMissing() && !withRingo && !isGesture) {
      // Reading the flag here also caches it, which is what lets a later saveAcgOverlayInstallFlag
      // call write.
      return loadAcgOverlayInstallFlag() ? 3 : 1;
    } 
    if (withRingo) {
      return 2;
    }
    return 0;
  }
}
