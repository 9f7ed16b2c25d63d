/*
 * Draws a recommendation card for one emoji pack in the emoji panel: a thumbnail, a wrapped name,
 * a detail line and a download button that turns into a progress bar with a percentage while
 * downloading. draw() must run before touches are handled, because it stores the category and
 * selectedIndex that handleClick, startDownload and drawButton read. onDown, onScroll and
 * onRelease track the pressed region and a horizontal drag offset. A release without a drag runs
 * the click action, and a drag past 30 px moves to the neighbouring page. The nested download
 * listener installs a finished pack and posts the task state to a Handler, which updates the tab
 * and calls the static updateListener that the constructor sets and clean() clears.
 */
package com.baidu.input.ime.keymap.emoji;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.RecommendEmojiManager;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.layout.store.emoji.EmojiDownloader;
import com.baidu.input.layout.store.emoji.EmojiInfoFactory;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadManager;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.SysInfo;

import java.util.ArrayList;

public class RecommendEmojiDraw
{
  private BitmapDrawable arrowDrawable;
  private Rect bounds;
  private Rect detailRect;
  protected Drawable downloadButtonDrawable;
  private Rect downloadRect;
  DownloadTaskWrapper downloadTask = null;
  DownloadManager downloadManager = DownloadManager.getInstance();
  private int downX;
  private int downY;
  private boolean dragged;
  private EmojiDownloader emojiDownloader;
  private RecommendEmojiManager emojiManager;
  /**
   * Set by clean(); volatile because the update callbacks check it when they run from Handler
   * messages.
   */
  private volatile boolean destroyed;
  /**
   * Visibility from the last draw call; onTabUpdated skips redraws while it is false.
   */
  private boolean visible;
  private Rect iconRect;
  protected Rect progressRect;
  private int lastX;
  KeyMapEmoji keyMap;
  private Rect nameRect;
  private int pageIndex;
  /**
   * Tab type (0, 1 or 2) that picks which list of emojiManager tabs the card shows.
   */
  private int category;
  /**
   * Index into getTabs(category), clamped by draw; every click and button read uses it.
   */
  private int selectedIndex = 0;
  /**
   * Horizontal drag in pixels, kept within plus or minus the bounds width; offsetRects shifts the
   * whole card by it.
   */
  private int scrollOffset;
  private Rect tipRect;
  // 1: detail tip area, 2: download button, -1: none
  private int touchRegion;
  private boolean defaultSkin;
  /**
   * Static, so one receiver is shared by all instances: each new instance replaces it, and clean()
   * nulls it, after which finishing downloads only change tab state.
   */
  private static IUpdateRecommendKeyMap updateListener;

  public RecommendEmojiDraw(Rect rect, KeyMapEmoji keyMap)
  {
    // Copied so that later changes to the caller's Rect do not move the card.
    this.bounds = new Rect(rect);
    this.defaultSkin = ServiceLocator3.getState().isSimpleLayout();
    this.keyMap = keyMap;
    layoutRects();
    this.emojiManager = RecommendEmojiManager.getInstance();
    Bitmap bitmap;
    if (!HwTheme.isEnabled())
    {
      bitmap = BitmapFactory.decodeResource(Global.getAppContext().getResources(), R.drawable.recommend_emoji_arrow);
      this.arrowDrawable = new BitmapDrawable(Global.getAppContext().getResources(), bitmap);
    }
    else
    {
      bitmap = BitmapFactory.decodeResource(Global.getAppContext().getResources(), HuaweiUtils.getFlagValue(14));
      this.arrowDrawable = new BitmapDrawable(Global.getAppContext().getResources(), bitmap);
    }
    this.destroyed = false;
    // Makes this instance the receiver of progress and completion callbacks from any download
    // listener.
    updateListener = new UpdateRecommendKeyMapImpl();
  }

  private void layoutRects()
  {
    // With bounds 0,0,1000,500 this gives j=308, k=111 and m=42, which produce the sizes quoted
    // below.
    int j = (int)(0.616D * bounds.height());
    int k = (int)(0.111D * bounds.width());
    int m = (int)(0.042D * bounds.width());

    // Subtraction and addition bind tighter than the shift, so the icon is centered vertically at
    // (h - j)/2 .. (h + j)/2 from zero, then moved down by bounds.top on the next line;
    // horizontally it runs from k to the card's center.
    iconRect = new Rect(bounds.left + k, bounds.height() - j >> 1, bounds.left + (bounds.width() >> 1), bounds.height() + j >> 1);
    iconRect.offset(0, bounds.top);

    int i = iconRect.height();
    nameRect = new Rect(iconRect);
    // The text column starts m pixels right of the icon and has the same height; its width n
    // leaves a margin k on the right.
    nameRect.offset(m + iconRect.width(), 0);

    int n = bounds.width() - m - iconRect.width() - 2 * k;

    nameRect.set(nameRect.left, nameRect.top, n + nameRect.left, nameRect.bottom);
    // The name takes the top 30% of the icon height, the detail line the next 40% less rowGap, and
    // the button the rest.
    nameRect.bottom = (nameRect.top + (int)(0.3F * i));
    detailRect = new Rect(nameRect);

    detailRect.top = nameRect.bottom;
    int rowGap = (int)(0.03F * bounds.width());

    detailRect.bottom = (detailRect.top + (int)(0.4F * i) - rowGap);
    downloadRect = new Rect(detailRect);
    downloadRect.top = (detailRect.bottom + rowGap);
    // This places the download button's bottom edge on the icon's bottom edge. With the sizes
    // above, name is 96..188, detail is 188..281, rowGap is 30, and download is 311..404.
    downloadRect.bottom = (i + downloadRect.top - nameRect.height() - detailRect.height() - rowGap);
    this.progressRect = new Rect();
  }

  /**
   * Offsets add up, so this must follow a fresh layoutRects; draw calls both on every frame.
   */
  private void offsetRects()
  {
    this.iconRect.offset(this.scrollOffset, 0);
    this.nameRect.offset(this.scrollOffset, 0);
    this.downloadRect.offset(this.scrollOffset, 0);
    this.detailRect.offset(this.scrollOffset, 0);
  }

  public void draw(Canvas canvas, int index, int type, int page, boolean visible)
  {
    this.visible = visible;
    if (!visible)
      return;

    pageIndex = page;
    category = type;
    // An empty tab list switches the keyboard to its default tab instead of drawing a card.
    if (emojiManager.getTabs(type).size() == 0) {
      showDefaultPage();
      return;
    }

    // Clamps a stale index, e.g. with 5 tabs an index of 7 becomes 4.
    if (index >= emojiManager.getTabs(type).size()) {
      index = emojiManager.getTabs(type).size() - 1;
    }
    if (index < 0) {
      index = 0;
    }
    RecommendEmojiManager.ReCommendEmojiTab tab = emojiManager.getTabs(type).get(index);

    if ((tab == null) || (tab.thumbnail == null)) {
      showDefaultPage();
      return;
    }
    tab.info.updateState();
    if (tab.info.downloadState != 3)
    {
      // Reattaches to a download already running for this url and path, so progress keeps arriving
      // after the card is redrawn.
      downloadTask = this.downloadManager.get(this.downloadManager.computeKey(tab.info.url, tab.info.path));
      if (downloadTask != null) {
        if (tab.downloadListener == null)
          tab.downloadListener = new RecommendEmojiDownloadListener(tab, category, keyMap.categoryView);

        this.downloadTask.addListener(tab.downloadListener);
      }
    }
    else
    {
      showDefaultPage();
    }

    // Moving to another tab drops any leftover drag offset.
    if (selectedIndex != index)
      this.scrollOffset = 0;

    selectedIndex = index;

    Paint paint = new ImeBasePaint();
    // Keeps the sliding card from drawing outside its bounds.
    canvas.clipRect(bounds);
    layoutRects();
    offsetRects();
    canvas.drawBitmap(tab.thumbnail, null, iconRect, null);

    paint.setStyle(android.graphics.Paint.Style.FILL);
    paint.setTextSize(13.33F * Global.getScale());
    paint.setAntiAlias(true);
    paint.setColor(-9800059);

    // The fixed gray is kept only for the simple layout; other skins use the keymap's text color.
    if (!this.defaultSkin)
      paint.setColor(this.keyMap.normalTextColor);

    this.keyMap.drawWrappedText(canvas, tab.info.name, paint, nameRect);

    // Type 0 shows a click hint; other types show a detail link with an arrow, dimmed to half
    // alpha while pressed.
    if (type == 0)
    {
      paint.setTextSize(11.0F * Global.getScale());
      drawText(canvas, this.keyMap.getString(R.string.def_recommend_click_name), detailRect, paint, false);
    } else {
      paint.setTextSize(10.67F * Global.getScale());

      if (!HwTheme.isEnabled())
        paint.setColor(-14581287);
      else {
        paint.setColor(ThemeColors.getFgColor());
      }

      if (touchRegion == 1) {
        paint.setAlpha(127);
        this.arrowDrawable.setAlpha(127);
      } else {
        this.arrowDrawable.setAlpha(255);
      }

      paint.setTextAlign(Paint.Align.LEFT);
      String str = this.keyMap.getString(R.string.sym_recommend_detail_tip);

      drawText(canvas, str, detailRect, paint, false);

      paint.setTextAlign(Paint.Align.CENTER);
      tipRect = new Rect(detailRect);
      // The arrow sits just right of the measured link text. With a 1000x500 card it has a 14 px
      // gap, is 17 px wide and 30 px tall, and is centered in the detail row: (93 - 30) >> 1 puts
      // it 31 px below the row's top.
      tipRect.left = (int)(detailRect.left + paint.measureText(str) + 0.014F * bounds.width());
      tipRect.right = (tipRect.left + (int)(0.017F * bounds.width()));
      tipRect.top += (-(int)(0.061F * bounds.height()) + detailRect.height() >> 1);
      tipRect.bottom = (tipRect.top + (int)(0.061F * bounds.height()));

      arrowDrawable.setBounds(tipRect);
      arrowDrawable.draw(canvas);
    }
    // drawButton sets its own colors, so the paint's alpha and color from above do not carry over.
    drawButton(canvas, paint);
  }

  /**
   * Returns the keymap to the tab stored in options, scrolls the tab strip to it and requests a
   * redraw.
   */
  private void showDefaultPage()
  {
    this.keyMap.categoryView.dirty = true;
    this.keyMap.selectTabAt(Global.option.getByte(2592), Global.option.getByte(2598), false);
    this.keyMap.categoryView.scrollToSelected();
    Global.imeService.softKeyboardView.update();
  }

  /**
   * Region 1 opens a detail page with the tab's uid, using a different target code for categories
   * 2 and 1 and nothing for category 0. Region 2 acts on the tab state: 2 cancels, 0 starts a
   * download, and 1 or 3 do nothing.
   */
  public void handleClick() {
    if (this.touchRegion == 1) {
      if (this.category == 2)
      {
        IntentManager.startTarget(Global.getAppContext(), (byte)59, this.emojiManager.getTabs(this.category).get(this.selectedIndex).info.uid);
      }

      if (this.category == 1)
        IntentManager.startTarget(Global.getAppContext(), (byte)77, this.emojiManager.getTabs(this.category).get(this.selectedIndex).info.uid);
    }
    else if (this.touchRegion == 2) {
      if (this.emojiManager.getTabs(this.category).get(this.selectedIndex).state != 1)
      {
        if (this.emojiManager.getTabs(this.category).get(this.selectedIndex).state == 2)
        {
          DownloadManager manager = DownloadManager.getInstance();
          DownloadTaskWrapper wrapper = manager.get(manager.computeKey(this.emojiManager.getTabs(this.category).get(this.selectedIndex).info.url, this.emojiManager.getTabs(this.category).get(this.selectedIndex).info.path));

          if (wrapper != null) {
            // The listener is removed before the cancel, so the cancelled task's callbacks no
            // longer reach this tab.
            wrapper.removeListener(this.emojiManager.getTabs(this.category).get(this.selectedIndex).downloadListener);

            this.emojiManager.getTabs(this.category).get(this.selectedIndex).downloadListener = null;
            wrapper.cancelDownload();
          }

          this.emojiManager.getTabs(this.category).get(this.selectedIndex).state = 0;
          this.emojiManager.getTabs(this.category).get(this.selectedIndex).progress = 0;
        }
        else if (this.emojiManager.getTabs(this.category).get(this.selectedIndex).state == 0)
        {
          // An sdcard or network failure only shows a toast, and the tab stays in state 0.
          SysInfo.checkSdcard(Global.getAppContext());
          if (!Global.sdcardAvailable) {
            ToastUtil.showTextRes(Global.getAppContext(), R.string.sdcard_removed, Toast.LENGTH_SHORT);
          }
          else {
            NetworkStateUtils.updateNetworkStateQuick(Global.getAppContext());
            if (Global.networkType <= 0)
              ToastUtil.showText(Global.getAppContext(), Global.getAppContext().getString(R.string.network_nonetwork), Toast.LENGTH_SHORT);
            else
              startDownload();
          }
        }
      }
    }
  }

  /**
   * The task key comes from url and path, so a download already running for this tab just gains
   * the listener instead of starting a second time.
   */
  private void startDownload()
  {
    DownloadManager manager = DownloadManager.getInstance();
    DownloadTaskWrapper wrapper = manager.get(manager.computeKey(this.emojiManager.getTabs(this.category).get(this.selectedIndex).info.url, this.emojiManager.getTabs(this.category).get(this.selectedIndex).info.path));

    if (this.emojiDownloader == null) {
      this.emojiDownloader = EmojiDownloader.getInstance();
    }
    RecommendEmojiManager.ReCommendEmojiTab tab = this.emojiManager.getTabs(this.category).get(this.selectedIndex);
    if (tab.downloadListener == null) {
      tab.downloadListener = new RecommendEmojiDownloadListener(tab, this.category, this.keyMap.categoryView);
    }

    // The tab is set to state 2 before any start, so the next drawButton shows the bar at 0%.
    tab.state = 2;
    tab.progress = 0;

    if (wrapper == null) {
      // Type 0 uses a plain download task with its description hidden; the other types go through
      // EmojiDownloader with the pack info.
      if (this.category == 0) {
        DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(tab.info.url, tab.info.path);
        DownloadTaskWrapper newWrapper = new DownloadTaskWrapper(Global.getAppContext(), param, (byte)2, tab.downloadListener);
        newWrapper.setDescriptionVisible(false);
        newWrapper.start();
      } else {
        this.emojiDownloader.startDownload(tab.info, tab.downloadListener);
      }
    } else
      wrapper.addListener(tab.downloadListener);
  }

  public void drawText(Canvas canvas, String text, Rect rect, Paint paint, boolean center)
  {
    Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
    // Centers the font box vertically: for a rect 188..281 with metrics top -30 and bottom 8, (93
    // - 38) / 2 = 27, so the baseline is 188 + 27 + 30 = 245.
    int baseline = rect.top + (rect.bottom - rect.top - metrics.bottom + metrics.top) / 2 - metrics.top;

    int x = rect.left;
    if (center)
    {
      // The CENTER alignment stays on the paint afterwards; with center false the caller's
      // alignment is used as is.
      paint.setTextAlign(Paint.Align.CENTER);
      x = rect.centerX();
    }

    canvas.drawText(text, x, baseline, paint);
  }

  public static boolean isEnabled()
  {
    return Global.emojiPkgManager.recommendManager.hasAnyTabs();
  }

  public ArrayList<RecommendEmojiManager.ReCommendEmojiTab> getTabs(int type)
  {
    return this.emojiManager.getTabs(type);
  }

  /**
   * Types other than 0, 1 and 2, or a null list, count as zero tabs.
   */
  public int getTabCount(int type)
  {
    if ((type == 2) || (type == 1) || (type == 0))
    {
      if (this.emojiManager.getTabs(type) != null) {
        return this.emojiManager.getTabs(type).size();
      }
    }
    return 0;
  }

  public boolean contains(int x, int y)
  {
    return this.bounds.contains(x, y);
  }

  private void updateTouchRegion(int x, int y)
  {
    // Once dragged, no region is hit, so a release after a swipe never clicks.
    if (this.dragged) {
      this.touchRegion = -1;
    } else {
      this.touchRegion = -1;
      if (detailRect.contains(x, y))
        this.touchRegion = 1;
      else if (downloadRect.contains(x, y))
        this.touchRegion = 2;
    }
  }

  public boolean onDown(int x, int y)
  {
    this.dragged = false;
    // Each new touch starts with no drag and no offset.
    this.scrollOffset = 0;
    updateTouchRegion(x, y);
    this.downX = x;
    this.downY = y;
    this.lastX = x;

    return true;
  }

  public boolean onScroll(int x, int y) {
    // Unlike updateTouchRegion, this ignores dragged, so the highlight follows the finger during a
    // move.
    if (this.detailRect.contains(x, y))
      this.touchRegion = 1;
    else if (this.downloadRect.contains(x, y))
      this.touchRegion = 2;
    else {
      this.touchRegion = -1;
    }
    // The drag flag stays set until the next onDown, e.g. after 31 px sideways or 11 px up or
    // down.
    if ((Math.abs(x - this.downX) > 30) || (Math.abs(y - this.downY) > 10)) {
      this.dragged = true;
    }
    // Deltas add up from lastX; with width 1000, an offset of 980 moved by 50 is clamped to 1000.
    this.scrollOffset += x - this.lastX;
    if (this.scrollOffset > this.bounds.width())
      this.scrollOffset = this.bounds.width();
    else if (this.scrollOffset < -this.bounds.width()) {
      this.scrollOffset = (-this.bounds.width());
    }
    this.lastX = x;

    return true;
  }

  public boolean onRelease(int x, int y, boolean isFirstPage, boolean isLastPage) {
    updateTouchRegion(x, y);

    if (this.dragged) {
      // a horizontal swipe moves to the previous or next page
      if ((this.scrollOffset > 30) && (!isFirstPage)) {
        this.keyMap.selectTabInternal(this.category, this.pageIndex - 1, -1, true, false);
        this.keyMap.categoryView.scrollToSelected();
        // At the first index the next draw may show the same index and keep the offset, so it is
        // cleared here; the last-index branch below does the same.
        if (this.selectedIndex == 0)
          this.scrollOffset = 0;
      }
      else if ((this.scrollOffset < -30) && (!isLastPage)) {
        if (this.selectedIndex == getTabCount(this.category) - 1) {
          this.scrollOffset = 0;
        }
        this.keyMap.selectTabAt(this.category, this.pageIndex + 1, false);
        this.keyMap.categoryView.scrollToSelected();
      } else {
        // A drag of 30 px or less, or toward a missing page, snaps the card back.
        this.scrollOffset = 0;
      }
    } else {
      this.scrollOffset = 0;
      handleClick();
    }
    return true;
  }

  /**
   * After this, bounds and the rects are null, so the instance must not be drawn or touched again;
   * pending Handler messages see destroyed and stop.
   */
  public void clean() {
    this.destroyed = true;
    this.keyMap = null;
    this.bounds = null;
    this.downloadRect = null;
    this.iconRect = null;
    this.nameRect = null;
    this.detailRect = null;
    updateListener = null;
  }

  protected void drawButton(Canvas canvas, Paint paint) {
    paint.setColor(-14184981);
    // The pressed color replaces the normal one, and an enabled HwTheme overrides both.
    if (this.touchRegion == 2) {
      paint.setColor(-16618040);
    }
    if (HwTheme.isEnabled()) {
      paint.setColor(ThemeColors.getFgColor());
    }
    canvas.drawRoundRect(new RectF(this.downloadRect), 3.0F * Global.getScale(), 3.0F * Global.getScale(), paint);
    if (this.emojiManager.getTabs(this.category).get(this.selectedIndex).state != 2) {
      paint.setTextSize(15.0F * Global.getScale());
      paint.setColor(-1);
      paint.setTextAlign(Paint.Align.CENTER);
      String text = this.keyMap.getString(R.string.emoji_ad_download);

      if (this.emojiManager.getTabs(this.category).get(this.selectedIndex).state == 3) {
        text = this.keyMap.getString(R.string.skin_downloaded);
      }
      drawText(canvas, text, this.downloadRect, paint, true);
    } else {
      if (this.downloadButtonDrawable == null) {
        this.downloadButtonDrawable = this.keyMap.mResources.getDrawable(R.drawable.download_button_fore);
      }
      // The fill width is width * progress / 100, multiplied first so integer division keeps
      // precision; a 347 px button at 40% fills 138 px.
      this.progressRect.set(this.downloadRect.left, this.downloadRect.top, this.downloadRect.left + this.downloadRect.width() * this.emojiManager.getTabs(this.category).get(this.selectedIndex).progress / 100, this.downloadRect.bottom);

      this.downloadButtonDrawable.setFilterBitmap(true);
      this.downloadButtonDrawable.setBounds(this.progressRect);
      this.downloadButtonDrawable.draw(canvas);

      if (HwTheme.isEnabled()) {
        paint.setColor(-16749705);
      } else {
        paint.setColor(-14982750);
      }
      paint.setTextSize(13.33F * Global.getScale());
      paint.setTextAlign(Paint.Align.CENTER);
      drawText(canvas, this.emojiManager.getTabs(this.category).get(this.selectedIndex).progress + "%", this.downloadRect, paint, true);
    }
  }

  /**
   * Receives task callbacks, installs the pack when the task succeeds, then forwards the state to
   * a Handler so tab changes and redraws happen on the Handler's thread.
   */
  public static class RecommendEmojiDownloadListener
    implements AbsReqTask.TaskListener
  {
    /**
     * The no-argument Handler binds to the looper of the thread that creates the listener.
     */
    private Handler handler = new Handler()
    {
      @Override
      public void handleMessage(Message message)
      {
        AbsReqTask task = (AbsReqTask)message.obj;
        int state = message.arg1;
        int tabType = message.arg2;
        switch (state)
        {
        // State 3 is completion: the tab's state is refreshed from its info, 3 if that reports 3
        // and 0 otherwise.
        case 3:
          RecommendEmojiDraw.RecommendEmojiDownloadListener.this.tab.info.updateState();
          RecommendEmojiDraw.RecommendEmojiDownloadListener.this.tab.state = (RecommendEmojiDraw.RecommendEmojiDownloadListener.this.tab.info.downloadState == 3 ? 3 : 0);

          if (!task.isSucceeded()) {
            ToastUtil.showText(Global.getAppContext(), RecommendEmojiDraw.RecommendEmojiDownloadListener.this.tab.info.name + Global.getAppContext().getResources().getString(R.string.download_fail), Toast.LENGTH_SHORT);

            if (RecommendEmojiDraw.updateListener != null)
              RecommendEmojiDraw.updateListener.onTabDownloaded(RecommendEmojiDraw.RecommendEmojiDownloadListener.this.tab, false, RecommendEmojiDraw.RecommendEmojiDownloadListener.this.type);
          }
          else
          {
            // On success the tab leaves the recommendation list and its files at tab.path are
            // deleted, as a single file for type 0 and as a directory for the others.
            RecommendEmojiManager.getInstance().getTabs(tabType).remove(RecommendEmojiDraw.RecommendEmojiDownloadListener.this.tab);
            if (tabType == 0) {
              FileSys.delete(RecommendEmojiDraw.RecommendEmojiDownloadListener.this.tab.path);
            }
            else {
              FileSys.deleteDir(RecommendEmojiDraw.RecommendEmojiDownloadListener.this.tab.path);
            }

            if (RecommendEmojiDraw.updateListener != null)
              RecommendEmojiDraw.updateListener.onTabDownloaded(RecommendEmojiDraw.RecommendEmojiDownloadListener.this.tab, true, RecommendEmojiDraw.RecommendEmojiDownloadListener.this.type);
          }
          break;
        default:
          // Any other state only copies progress while the tab is still in state 2, so a late
          // update after a cancel does not bring the bar back.
          if ((RecommendEmojiDraw.RecommendEmojiDownloadListener.this.tab != null) && (RecommendEmojiDraw.RecommendEmojiDownloadListener.this.tab.state == 2))
          {
            RecommendEmojiDraw.RecommendEmojiDownloadListener.this.tab.progress = task.getProgress();

            if (RecommendEmojiDraw.updateListener != null)
              RecommendEmojiDraw.updateListener.onTabUpdated(RecommendEmojiDraw.RecommendEmojiDownloadListener.this.tab);
          }
          break;
        }
      }
    };
    public int type;
    public RecommendEmojiManager.ReCommendEmojiTab tab;
    public EmojiCategory category;

    public RecommendEmojiDownloadListener(RecommendEmojiManager.ReCommendEmojiTab tab, int type, EmojiCategory category)
    {
      this.tab = tab;
      this.type = type;
      this.category = category;
    }

    @Override
    public void onTaskStateChanged(AbsReqTask task, int state)
    {
      if ((state == 3) && (task.isSucceeded())) {
        // The install result replaces the success flag, so a failed install is reported as a
        // failed download; type 0 needs no install and counts as succeeded.
        task.setSucceeded(this.type == 1 ? ((EmojiInfoFactory.SymInfo)this.tab.info).install() : this.type == 2 ? this.tab.info.install() : true);
      }

      dispatch(task, state, this.type);
    }

    private void dispatch(AbsReqTask task, int state, int type)
    {
      // The state goes in arg1, the type in arg2 and the task in obj, with a 20 ms delay; what=1
      // is not read by the handler.
      this.handler.sendMessageDelayed(this.handler.obtainMessage(1, state, type, task), 20L);
    }
  }

  public class UpdateRecommendKeyMapImpl
    implements RecommendEmojiDraw.IUpdateRecommendKeyMap
  {
    public UpdateRecommendKeyMapImpl()
    {
    }

    @Override
    public void onTabUpdated(RecommendEmojiManager.ReCommendEmojiTab tab)
    {
      // Redraws only when the card is visible and the updated tab is the one shown, so progress
      // from another tab's download does not force redraws.
      if (!RecommendEmojiDraw.this.visible)
        return;

      if ((RecommendEmojiDraw.this.emojiManager.getTabs(RecommendEmojiDraw.this.category) == null) || (RecommendEmojiDraw.this.emojiManager.getTabs(RecommendEmojiDraw.this.category).size() == 0))
        return;

      if ((RecommendEmojiDraw.this.selectedIndex >= RecommendEmojiDraw.this.emojiManager.getTabs(RecommendEmojiDraw.this.category).size()) || (RecommendEmojiDraw.this.emojiManager.getTabs(RecommendEmojiDraw.this.category).get(RecommendEmojiDraw.this.selectedIndex).info.id != tab.info.id) || (RecommendEmojiDraw.this.destroyed)) {
        return;
      }
      Global.imeService.softKeyboardView.update();
    }

    @Override
    public void onTabDownloaded(RecommendEmojiManager.ReCommendEmojiTab tab, boolean success, int type)
    {
      if (RecommendEmojiDraw.this.destroyed) {
        return;
      }
      int i = 0;
      // On success the pending package changes are applied and the selection moves to the new tab
      // in the option-stored category, at an index after the fixed categories and the remaining
      // recommended tabs; type 0 reloads the emoji ids and uses index 0.
      if (success) {
        Global.emojiPkgManager.applyPendingChanges(false);
        RecommendEmojiDraw.this.keyMap.categoryView.dirty = true;
        if (type == 2)
          i = EmojiPkgManager.tietuCategories.length + Global.emojiPkgManager.recommendManager.getTabs(type).size();
        else if (type == 1)
          i = 3 + Global.emojiPkgManager.recommendManager.getTabs(type).size();

        if (type == 0) {
          RecommendEmojiDraw.this.keyMap.reloadEmojiIds();
        }
        RecommendEmojiDraw.this.keyMap.selectTabAt(Global.option.getByte(2592), i, false);

        RecommendEmojiDraw.this.keyMap.categoryView.scrollToSelected();

        Global.emojiPkgManager.needsResync(true);
      }

      // Redraws even after a failure so the button returns to its download label.
      Global.imeService.softKeyboardView.update();
    }
  }

  /**
   * Callback contract between the download listener and the card; only one implementation is
   * registered at a time through the static field.
   */
  public static abstract interface IUpdateRecommendKeyMap
  {
    public abstract void onTabUpdated(RecommendEmojiManager.ReCommendEmojiTab tab);

    public abstract void onTabDownloaded(RecommendEmojiManager.ReCommendEmojiTab tab, boolean success, int type);
  }
}
