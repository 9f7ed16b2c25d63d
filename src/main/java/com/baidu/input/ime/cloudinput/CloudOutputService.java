/*
 * Holds one cloud candidate: setters fill its fields, getDrawingAreaWidth measures it, draw paints
 * it on the candidate bar, and click hands it to a listener chosen by type. The type field picks
 * the branch in each of these steps, so it must be set before set_img_rect, which only accepts
 * nine-patch bounds for the movie type. Those bounds live in scaleRect, which getDrawingAreaWidth
 * may clear when they do not fit the cached bitmap. Because draw calls getDrawingAreaWidth first,
 * drawing and measuring then see the same value. Every measure and draw decodes the file at
 * cachePath again.
 */
package com.baidu.input.ime.cloudinput;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.cloudinput.click.IClickListener;
import com.baidu.input.ime.cloudinput.click.PictureClick;
import com.baidu.input.ime.cloudinput.click.SugClick;
import com.baidu.input.ime.cloudinput.click.URLClick;
import com.baidu.input.ime.cloudinput.click.WordClick;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.cloudinput.manage.CloudLxInfo;
import com.baidu.input.ime.params.ImginiLoader;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.pub.Global;
import com.baidu.input.search.SearchUtils;
import com.baidu.StatisticsManager2;

/**
 * Description:云输入服务
 * 
 */
public class CloudOutputService {
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_RESERVE = 1; // 保留
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_PLAIN = 2; // 纯句
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_TEXT = 3; // 文本
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_MOVIE = 4; // 放电影
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_EMOJI = 5; // emoji
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_EMOTION_ICON = 6; // emotion
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_PICTURE = 7; // 图片
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_MAGIC_TEXT = 8; // 魔法文本
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_SUG = 9; // web sug服务
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_SUG_CUSTOM = 10; // web sug服务
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_AI_REPLY = 101; // ai推荐文本

  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_AI_INTENT = 102; // ai意图候选
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_AI_EMOJI = 103; // ai emoji图片候选
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_AI_QUERY_KEY = 104; // ai点击查询关键字

  public static final int ID_SUG_INFO_BEGIN = 100;

  public static final byte CLOUD_LINK_OPEN_TYPE_DEFAULT = 1; // 默认
  public static final byte CLOUD_LINK_OPEN_TYPE_WEBVIEW = 2; // 页面
  public static final byte CLOUD_LINK_OPEN_TYPE_BAIDU = 3; // APP
  public static final byte CLOUD_LINK_OPEN_TYPE_BAIDUBROWSER = 4; // 浏览器

  public byte showFlag;
  public int type;
  public String word;
  public int id;
  public String data;
  public int displayTimes;
  public int priority;
  public int pos;
  public boolean isInAssociate;
  public String imageUrl;
  public String contentUrl;
  public String cachePath;
  public int[] scaleRect;
  public String expressionKey;
  
  //web sug 专用字段
  private SugAction sugAction;
  private CardInfo cardInfo;

  /**
   * Two candidates are equal when type and word match; other fields such as id or URLs are
   * ignored, so duplicates in a set collapse on these two alone.
   */
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (null == obj || this.getClass() != obj.getClass())
      return false;
    CloudOutputService s = (CloudOutputService) obj;
    return this.type == s.type && TextUtils.equals(this.word, s.word);
  }

  @Override
  public int hashCode() {
    int hash = 0;
    hash = 31 * hash + type;
    hash = 31 * hash + (TextUtils.isEmpty(word) ? 0 : word.hashCode());
    return hash;
  }

  /**
   * A show flag of exactly 1 marks the item as an associate candidate, which makes
   * getDrawingAreaWidth append CloudLxInfo.matchedText to its statistics entry.
   */
  public void set_show_flag(byte show_flag) {
    showFlag = show_flag;
    isInAssociate = (showFlag == 1);
  }

  public void set_service_type(int type) {
    this.type = type;
  }

  public void set_uni(String uni) {
    word = uni;
  }

  public void set_img(String img) {
    // A null image string keeps whatever value data already had.
    if (img != null) {
      data = img;
    }
  }

  public void set_expression_key(String key) {
    if (key != null) {
      expressionKey = key;
    }
  }

  /**
   * The bytes are decoded with the platform default charset before SearchUtils.ensureScheme is
   * applied; null clears the field.
   */
  public void set_img_url(byte[] url) {
    if (url == null) {
      imageUrl = null;
    } else {
      imageUrl = SearchUtils.ensureScheme(new String(url));
    }
  }

  public void set_goto_url(byte[] url) {
    if (url == null) {
      contentUrl = null;
    } else {
      contentUrl = SearchUtils.ensureScheme(new String(url));
    }
  }

  public void set_uid(byte[] b) {
    // Reads four bytes little-endian, e.g. {0x01, 0x02, 0, 0} gives 513; a high byte of 0x80 or
    // more yields a negative id, which getDrawingAreaWidth then skips when logging. Null or any
    // other length keeps the previous id.
    if (null != b && b.length == 4) {
      id = b[0] & 255 | (b[1] & 255) << 8 | (b[2] & 255) << 16 | (b[3] & 255) << 24;
    }
  }

  public void set_max_show_num(int max_show_num) {
    this.displayTimes = max_show_num;
  }

  public void set_img_rect(int[] rect) {
    // Input order is {x-start, y-start, x-end, y-end}; swapping slots 1 and 2 stores {x-start,
    // x-end, y-start, y-end}, so {2, 3, 10, 12} becomes {2, 10, 3, 12}, the order
    // buildNinePatchChunk takes. The caller's array is kept and changed in place.
    if (type == CLOUD_OUTPUT_SERVICE_TYPE_MOVIE && rect != null && rect.length == 4) {
      scaleRect = rect;
      int temp = scaleRect[2];
      scaleRect[2] = scaleRect[1];
      scaleRect[1] = temp;
      for (int index = 0; index < scaleRect.length; index++) {
        if (scaleRect[index] < 0) {
          scaleRect = null; // 参数不合格。
          return;
        }
      }

      // Rejects reversed spans and the all-zero rectangle; equal start and end are still accepted.
      if (scaleRect[1] < scaleRect[0] || scaleRect[3] < scaleRect[2]
          || (scaleRect[1] == 0 && scaleRect[0] == 0 && scaleRect[2] == 0 && scaleRect[3] == 0)) {
        scaleRect = null; // 参数不合格。
      }
    }
  }

  /**
   * 获取一个候选所需要的宽度
   * 
   * @param txtPaint 文字画笔
   * @param txtRect 候选框
   * @return 所需宽度
   */
  public final int getDrawingAreaWidth(Paint txtPaint, final Rect txtRect) {
    // Adds any per-type extra width to the word's text width. Each call with a positive id also
    // writes a statistics entry (50051), and draw calls this on every paint. The rect is copied
    // because fitRectVertically shrinks the rect it is given. With a null txtRect the copy is
    // empty, so a picture scales to width 0.
    int expectedWidth = 0;
    Rect writeRect = new Rect();
    if (txtRect != null) {
      writeRect.set(txtRect);
    }
    // 候选文字的宽度
    if (word != null)
      expectedWidth += txtPaint.measureText(word);

    String clickLog;
    if (id > 0) {
      clickLog = String.valueOf(id);
      if (isInAssociate) {
        clickLog += "|" + CloudLxInfo.matchedText;
      }
      StatisticsManager2.getInstance().addStringLog(50051, clickLog);
    }

    // 计算多出来的宽度
    switch (type) {
    case CLOUD_OUTPUT_SERVICE_TYPE_PLAIN:
      // Reserves room for the bitmap that draw paints right after the plain sentence.
      expectedWidth += KeymapLoader.getBitmap((byte) 0).getWidth();
      break;
    case CLOUD_OUTPUT_SERVICE_TYPE_MOVIE: {
      // 如果出现从九宫格图片裁剪出来的小图，先校正九宫格参数。如果参数非法，认为是普通图片，不做九宫格裁剪。
      Bitmap srcBmp = null;
      if (this.cachePath != null)
        srcBmp = BitmapFactory.decodeFile(this.cachePath);
      // A bitmap that is missing or smaller than the stretch bounds clears scaleRect for good, so
      // draw falls back to a plain bitmap. Example: bitmap width 60 with x span 20..50 adds 60 -
      // 30 = 30.
      if (srcBmp == null || scaleRect == null || scaleRect[1] > srcBmp.getWidth()
          || scaleRect[3] > srcBmp.getHeight()) {
        scaleRect = null;
      }
      if (scaleRect != null) {
        expectedWidth += srcBmp.getWidth() - (scaleRect[1] - scaleRect[0]);
      }
    }
      break;
    case CLOUD_OUTPUT_SERVICE_TYPE_EMOJI: {
      Paint.FontMetrics fm = txtPaint.getFontMetrics();
      // An emoji takes at least one line height of the font, so a short glyph still gets a
      // square-ish cell.
      int adjust = (int) (fm.bottom - fm.top);
      if (expectedWidth < adjust) {
        expectedWidth = adjust;
      }
    }
      break;
    case CLOUD_OUTPUT_SERVICE_TYPE_EMOTION_ICON: {
      // 表情类型使用7/10大小的字号绘制
      float org = txtPaint.getTextSize();
      // Width is replaced, not added to, by the word measured at 70% size; the caller's text size
      // is restored afterwards.
      txtPaint.setTextSize(0.7f * org);
      expectedWidth = (int) txtPaint.measureText(word);
      txtPaint.setTextSize(org);
    }
      break;
    case CLOUD_OUTPUT_SERVICE_TYPE_PICTURE: {
      Bitmap srcBmp = null;
      if (this.cachePath != null)
        srcBmp = BitmapFactory.decodeFile(this.cachePath);
      if (srcBmp == null) {
        // With no decodable cached image the picture takes no width.
        expectedWidth = 0;
        break;
      }

      float scale = fitRectVertically(srcBmp.getHeight(), writeRect, txtPaint.getTextSize());

      expectedWidth = (int) (scale * srcBmp.getWidth());
    }
      break;
    case CLOUD_OUTPUT_SERVICE_TYPE_TEXT:
      // 文本没有额外宽度
      break;
    case CLOUD_OUTPUT_SERVICE_TYPE_SUG:
    case CLOUD_OUTPUT_SERVICE_TYPE_SUG_CUSTOM:
      break;
    default:
      // Types without a case, including the AI types, take no width at all.
      expectedWidth = 0;
    }
    return expectedWidth;
  }

  /**
   * The colour matrix keeps red, green and blue and halves alpha, so dimmed images draw at half
   * opacity.
   */
  private static final ColorMatrixColorFilter dimFilter =
      new ColorMatrixColorFilter(new float[] {1f, 0, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 0, 1f, 0, 0, 0,
          0, 0, .5f, 0,});

  /**
   * 绘制云候选
   * 
   * @param c 画布
   * @param p_left 候选左边界
   * @param baseLine 候选框中文字显示的基线
   * @param txtRect 显示的候选框
   * @param txtPaint 画笔
   * @param bDimBg 是否半透明绘制图片
   * @param bgClr 背景及文字颜色
   */
  public final void draw(final Canvas c, int p_left, final int baseLine, final Rect txtRect, final Paint txtPaint,
      boolean bDimBg, final int bgClr) {
    // 显示的时候自动打点
    CloudDataManager.getInstance().addDisplayCount(id);

    // Records a display for this id on every draw call, then works on a copy of the paint so size
    // and colour changes never reach the caller's paint.
    boolean bTruncated = false;
    Paint paint = new ImeBasePaint();
    paint.set(txtPaint);
    // When the width overflows, the right edge is clamped to the rect's right edge.
    Rect writeRect = new Rect();
    writeRect.set(txtRect);
    writeRect.left = p_left;
    // The drawing area starts at p_left and spans the measured width, cut off at the candidate
    // box's right edge.
    writeRect.right = getDrawingAreaWidth(txtPaint, txtRect) + writeRect.left;
    if (writeRect.right > txtRect.right) {
      writeRect.right = txtRect.right;
    }

    String text = word;
    if (word != null && type != CLOUD_OUTPUT_SERVICE_TYPE_EMOJI
        && type != CLOUD_OUTPUT_SERVICE_TYPE_PICTURE) {
      try {
        float orgTxtSize = paint.getTextSize();
        if (type == CLOUD_OUTPUT_SERVICE_TYPE_EMOTION_ICON) {
          paint.setTextSize(orgTxtSize * 0.7f);
        }
        // 调整候选长度
        float averageLen = paint.measureText(String.valueOf('田'));
        float expectedLen = measureWordWidth(paint, text);
        while (expectedLen > writeRect.width()) {
          // Example: box 100, text 130, glyph 20 gives adjust 1, so one character is dropped and
          // the text measured again. An overflow smaller than one glyph drops a single character
          // and stops. An estimate as long as the text leaves it unchanged.
          int adjust = (int) ((expectedLen - writeRect.width()) / averageLen);
          if (text.length() <= adjust) {
            break;
          }
          bTruncated = true;
          if (adjust <= 0) {
            text = text.substring(0, text.length() - 1);
            break;
          } else
            text = text.substring(0, text.length() - adjust);

          expectedLen = measureWordWidth(paint, text);
        }
        // The ellipsis replaces the last character if that character is wider than "...",
        // otherwise the last two, so the result does not grow; texts of two characters or fewer
        // get none.
        if (bTruncated && text.length() > 2) {
          String last = text.substring(text.length() - 1, text.length());
          float lastFour = paint.measureText(last);
          float lastSix = paint.measureText("...");
          if (lastFour > lastSix)
            text = text.substring(0, text.length() - 1) + "...";
          else
            text = text.substring(0, text.length() - 2) + "...";
        }
      } catch (Exception e) {
      }
    }
    switch (type) {
    case CLOUD_OUTPUT_SERVICE_TYPE_SUG:
    case CLOUD_OUTPUT_SERVICE_TYPE_SUG_CUSTOM:
      if (text != null) {
        c.drawText(text, writeRect.left, baseLine, paint);
      }
      break;
    case CLOUD_OUTPUT_SERVICE_TYPE_MOVIE: {
      Bitmap srcBmp = null;
      if (this.cachePath != null)
        srcBmp = BitmapFactory.decodeFile(this.cachePath);
      if (srcBmp != null) {
        if (bDimBg) {
          paint.setColorFilter(dimFilter);
        }
        // Narrows writeRect to a band around its centre; the returned scale is not used here, so
        // the bitmap is stretched to the band.
        fitRectVertically(srcBmp.getHeight(), writeRect, paint.getTextSize());
        if (scaleRect != null) {
          byte[] ninePatchChunk =
              ImginiLoader.buildNinePatchChunk(scaleRect[0], scaleRect[1], scaleRect[2],
                  scaleRect[3], srcBmp.getWidth(), srcBmp.getHeight());
          NinePatch patch = renderNinePatch(srcBmp, ninePatchChunk, bgClr);
          patch.draw(c, writeRect, paint);
        } else {
          c.drawBitmap(srcBmp, null, writeRect, paint);
        }
      }
      if (text != null) {
        int valX = 0;
        if (scaleRect != null) {
          // Text starts at the left edge of the stretchable span, on top of the tinted image, in
          // bgClr.
          valX = scaleRect[0];
        }
        paint.setColor(bgClr);
        c.drawText(text, valX + writeRect.left, baseLine, paint);
      }
    }
      break;
    case CLOUD_OUTPUT_SERVICE_TYPE_TEXT:
      if (text != null) {
        if (!TextUtils.isEmpty(contentUrl)) {
          paint.setAntiAlias(true);
          // 可点击的文本加下划线
          c.drawText(text, writeRect.left, baseLine, paint);
          // Linked text is underlined at the descent line across the whole drawing width, one
          // density-scaled pixel thick.
          paint.setStrokeWidth(1f * Global.getDensity());
          Paint.FontMetrics fm = paint.getFontMetrics();
          c.drawLine(writeRect.left, baseLine + fm.descent, writeRect.right, baseLine + fm.descent,
              paint);
        } else
          c.drawText(text, writeRect.left, baseLine, paint);
      }
      break;
    case CLOUD_OUTPUT_SERVICE_TYPE_EMOJI:
      if (text != null) {
        c.drawText(text, writeRect.left, baseLine, paint);
      }
      break;
    case CLOUD_OUTPUT_SERVICE_TYPE_PICTURE: {
      Bitmap srcBmp = null;
      if (this.cachePath != null)
        srcBmp = BitmapFactory.decodeFile(this.cachePath);
      if (srcBmp != null) {
        if (bDimBg) {
          paint.setColorFilter(dimFilter);
        }
        float scale = fitRectVertically(srcBmp.getHeight(), writeRect, paint.getTextSize());
        // A shrunk picture is drawn centred in the band at its scaled size; at scale 1 it keeps
        // its own size, aligned left and centred vertically.
        if (scale != 1.0f) {
          Rect scaleRect = new Rect();
          scaleRect.left = (int) (writeRect.centerX() - srcBmp.getWidth() * scale / 2.0f);
          scaleRect.top = (int) (writeRect.centerY() - srcBmp.getHeight() * scale / 2.0f);
          scaleRect.right = (int) (scaleRect.left + srcBmp.getWidth() * scale);
          scaleRect.bottom = (int) (scaleRect.top + scale * srcBmp.getHeight());
          c.drawBitmap(srcBmp, null, scaleRect, paint);
        } else {
          c.drawBitmap(srcBmp, writeRect.left, writeRect.centerY() - srcBmp.getHeight() / 2, paint);
        }
      }
    }
      break;
    case CLOUD_OUTPUT_SERVICE_TYPE_EMOTION_ICON:
      if (text != null) {
        // Emotion icons are fitted to the whole candidate box, not the measured area, using the
        // 70% text size set above.
        CandHandler.drawTextFitted(c, text, txtRect, paint, true);
      }
      break;
    case CLOUD_OUTPUT_SERVICE_TYPE_PLAIN:
      if (text != null) {
        c.drawText(text, writeRect.left, baseLine, paint);
        Bitmap bmp = KeymapLoader.getBitmap((byte) 0);
        // The bitmap sits right after the drawn text, at the top of the drawing area.
        c.drawBitmap(bmp, paint.measureText(text) + writeRect.left, writeRect.top, paint);
      }
      break;
    default:

    }
  }

  /**
   * 测量候选宽度
   * 
   * @param txtPaint 文字画笔
   * @param text 候选文字
   * @return 候选宽度
   */
  private float measureWordWidth(Paint txtPaint, String text) {
    float width = txtPaint.measureText(text);
    Bitmap srcBmp = null;
    if (type == CLOUD_OUTPUT_SERVICE_TYPE_MOVIE) {
      if (this.cachePath != null)
        srcBmp = BitmapFactory.decodeFile(this.cachePath);
      if (scaleRect != null && srcBmp != null) {
        width += (srcBmp.getWidth() - (scaleRect[1] - scaleRect[0]));
      }
    } else if (type == CLOUD_OUTPUT_SERVICE_TYPE_PLAIN) {
      Bitmap bg = KeymapLoader.getBitmap((byte) 0);
      if (bg != null) {
        width += (bg.getWidth());
      }
    }
    return width;
  }

  /**
   * Changes the given rect to a band of textSize/2 + 5 dp on each side of its centre, clamped to
   * the original rect, and returns the factor that fits the image into that band. Example: rect
   * 0..100, textSize 40, density 2 gives band 20..80; an image 120 high scales to 60/120 = 0.5. An
   * image shorter than the band keeps scale 1.
   */
  private float fitRectVertically(int imageHeight, Rect writeRect, float textSize) {

    // 按字号收窄书写框的上下边界
    float padding = (textSize / 2.0f) + 5.0f * Global.getDensity();
    int middle = (writeRect.centerY());
    int top = writeRect.top;
    int bottom = writeRect.bottom;
    writeRect.top = (int) (middle - padding);
    if (writeRect.top < top) {
      writeRect.top = top;
    }
    writeRect.bottom = (int) (middle + padding);
    if (writeRect.bottom > bottom) {
      writeRect.bottom = bottom;
    }

    // 如果图片高度不会超过书写框，就直接显示
    float scale = 1.0f;
    int thresold = 0;
    int adjustedHeight = thresold + writeRect.height();
    if (imageHeight < adjustedHeight) {
      // 保持原比例
    } else {

      scale = (float) adjustedHeight / (float) imageHeight;

    }

    return scale;
  }

  /**
   * 使用九宫格裁剪一张小图
   * 
   * @param smallImg 原图
   * @param ninePatchChunk 九宫格参数
   * @param textColor 着色颜色
   * @return 着色后的九宫格图
   */
  private NinePatch renderNinePatch(Bitmap smallImg, byte[] ninePatchChunk, int textColor) {
    int width = smallImg.getWidth();
    int height = smallImg.getHeight();
    Paint colorPaint = new ImeBasePaint();
    colorPaint.setColor(textColor);
    colorPaint.setAlpha(0xCC);
    Bitmap gray = smallImg.extractAlpha();

    NinePatch patch = new NinePatch(gray, ninePatchChunk, null);
    patch.setPaint(colorPaint);

    Bitmap tempBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas tempCanvas = new Canvas(tempBmp);
    patch.draw(tempCanvas, new RectF(0, 0, width, height));
    patch = new NinePatch(tempBmp, ninePatchChunk, null);
    return patch;
  }

  /**
   * Accepts only types 2 through 10, so reserve type 1 and the AI types 101 to 104 are reported
   * invalid.
   */
  public boolean isTypeValid() {
    return type >= CLOUD_OUTPUT_SERVICE_TYPE_PLAIN && type <= CLOUD_OUTPUT_SERVICE_TYPE_SUG_CUSTOM;
  }

  public void click() {
    IClickListener listener = null;
    switch (type) {
    case CLOUD_OUTPUT_SERVICE_TYPE_PLAIN: {
      // The text already chosen in the input bar is combined with this word and learnt with the
      // typed keys as its spelling. The core's word adjustment only runs
      // for 1..8 characters, under the core's lock.
      String lianUni = Global.imeService.inputEventHandler.getInputBarState().getInputTextOrEmpty();
      if (null != word) {
        lianUni += word;
      }
      if (lianUni.length() > 0 && lianUni.length() <= 8) {
        String lianSpell = Global.imeService.inputEventHandler.getInputBarState().getKeyString();
        synchronized (Global.imeCore) {
          Global.imeCore.PlAdjustCnWordbyUni(lianUni, lianSpell, 0);
        }
      }
      // The listener gets the combined input-bar text plus word, not the word alone.
      listener = new WordClick(lianUni, type, false);
    }
      break;
    case CLOUD_OUTPUT_SERVICE_TYPE_AI_REPLY:
      listener = new WordClick(word, type, false);
      break;
    case CLOUD_OUTPUT_SERVICE_TYPE_TEXT:
      if (contentUrl != null) {
        listener = new URLClick(this);
      } else {
        listener = new WordClick(word, type, false);
      }
      break;
    case CLOUD_OUTPUT_SERVICE_TYPE_MOVIE:
      listener = new URLClick(this);
      break;
    case CLOUD_OUTPUT_SERVICE_TYPE_PICTURE:
      listener = new PictureClick(this);
      break;
    case CLOUD_OUTPUT_SERVICE_TYPE_EMOJI:
    case CLOUD_OUTPUT_SERVICE_TYPE_EMOTION_ICON:
      listener = new WordClick(word, type, false);
      break;
    case CLOUD_OUTPUT_SERVICE_TYPE_SUG:
    case CLOUD_OUTPUT_SERVICE_TYPE_SUG_CUSTOM:
      listener = new SugClick(this);
      break;
    default:
      // Types without a handler, such as AI intent, emoji picture and query key, only reset the
      // input handler and create no listener.
      Global.imeService.inputEventHandler.resetState();
    }
    if (null != listener) {
      listener.handleClick();
    }
  }

  @Override
  public String toString() {
    return "id=" + id + ",type=" + type + ",displayTimes=" + displayTimes + ",priority=" + priority
        + ",word=" + word + ",isInAssociate=" + isInAssociate + ",showFlag=" + showFlag 
        + ",data=" + data + ",imageUrl=" + imageUrl
        + ",contentUrl=" + contentUrl + "\n";
  }

  /**
   * Only the plain sentence and linkless text stay out of the minor candidate list; every other
   * type, including unknown ones, goes in.
   */
  public boolean isNeedInsert2MinorCand() {
    if (type == CLOUD_OUTPUT_SERVICE_TYPE_PLAIN
        || (type == CLOUD_OUTPUT_SERVICE_TYPE_TEXT && TextUtils.isEmpty(contentUrl))) {
      return false;
    } else {
      return true;
    }
  }
  
  public boolean isCard2Click(){
    // Only the plain sug type, not the custom one, opens a card, and only when the action asks for
    // it.
    return sugAction != null && sugAction.openCard && (type == CLOUD_OUTPUT_SERVICE_TYPE_SUG);
  }
  
  public void setSugAction(SugAction newSugAction){
    this.sugAction = newSugAction;
  }
  
  public SugAction getSugAction(){
    // Never returns null; when unset, a fresh empty action is returned without being stored, so
    // changes to it are lost.
    return this.sugAction == null ? new SugAction() : this.sugAction;
  }
  
  public void setCardInfo(CardInfo cardInfo){
    this.cardInfo = cardInfo;
  }
  
  public CardInfo getCardInfo(){
    return this.cardInfo;
  }
}
