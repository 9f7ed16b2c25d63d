/*
 * Shared touch handling, sizing and layout for a full-width candidate bar whose subclasses supply
 * hitTest and their content layout. loadCandParam must run first: it initializes the base handler
 * with a fresh mode-4 parameter and computes sizes that layoutCandidates recomputes on each call.
 * Touches inside contentRect while candidates exist go through the base class's hover and drag
 * helpers; other touches go through hitTest, where 0 means no hit and 16 is a menu press.
 */
package com.baidu.input.ime.cand;

import android.graphics.Rect;

import com.baidu.ServiceLocator3;
import com.baidu.input.common.utils.MathUtils;
import com.baidu.input.ime.params.CandParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.render.CandRender;
import com.baidu.input.pub.Global;

public abstract class AbsHKCand extends CandHandler
{
  int bgPadding;
  protected byte pressedAction;
  protected boolean sizeFixed;

  protected AbsHKCand()
  {
  }

  protected abstract byte hitTest(int x, int y);

  @Override
  public final void loadCandParam(CandParam param)
  {
    CandParam newParam = new CandParam();
    newParam.mode = 4;
    newParam.bounds = new Rect();
    if (param != null)
    {
      newParam.bounds.set(param.bounds);
      newParam.loader = param.loader;
    }
    super.initialize(new CandRender.CandInitParam(newParam, KeymapLoader.themeLoader, KeymapLoader.themeType, false, true));
    updateSizes();
    // This replaces the paddingId that updateSizes just set; the next layoutCandidates call runs
    // updateSizes again and replaces it in turn.
    this.paddingId = ((short)(this.candFontSize + Global.candExtraHeight));
  }

  private void updateSizes()
  {
    // Sizes scale with screenScale and are truncated by the casts: at screenScale 2 the compact
    // branch gives font size 30 and bgPadding 60, the normal branch 37 and 80 with paddingId 46 or
    // 66.
    if (Global.isCompactLayout() == true)
    {
      this.candFontSize = ((short)(int)(Global.screenScale * 15.0F));
      this.bgPadding = ((int)(30.0F * Global.screenScale));
      this.paddingId = ((short)(int)(Global.screenScale * 15.0F));
    }
    else
    {
      this.candFontSize = ((short)(int)(18.666666F * Global.screenScale));
      this.bgPadding = ((int)(40.0F * Global.screenScale));
      if (Global.shortCandBar == true)
      {
        this.paddingId = ((short)(int)(23.333334F * Global.screenScale));
      }
      else
      {
        this.paddingId = ((short)(int)(33.333332F * Global.screenScale));
      }
    }
  }

  @Override
  public boolean showsExtras()
  {
    return false;
  }

  @Override
  public boolean hasSelectIcon()
  {
    return false;
  }

  @Override
  public final boolean layoutCandidates(int top)
  {
    updateSizes();
    ServiceLocator3.getState().setMode((byte)2);
    ServiceLocator3.getState().setEnabled(true);
    // Font 28, margin 12 and top 100 give bounds from (0,100) to (screenWidth,140).
    int height = this.candFontSize + Global.candMargin;
    this.bounds.left = 0;
    this.bounds.top = top;
    this.bounds.right = Global.screenWidth;
    this.bounds.bottom = height + top;
    return true;
  }

  @Override
  public final boolean onTouchDown(int touchX, int touchY)
  {
    touchDownX = touchX;
    this.menuAnimTimes[1] = System.currentTimeMillis();
    this.pressedAction = 0;
    this.touchInWords = false;
    if ((this.cand.hasCandidates()) && (this.contentRect.contains(touchX, touchY)))
    {
      updateHoverIndex(touchX, touchY);
      if (canMoveSelection())
        markPressedSelection();
      else
        this.candPendingAction = 0;
      this.touchInWords = true;
    }
    else
    {
      // Outside the words, 0 returns false so the touch is not consumed, and 16 starts a menu
      // press. Any other action is only shown as pressed and not left pending, so onTouchUp runs
      // hitTest again at the release point.
      this.candPendingAction = hitTest(touchX, touchY);
      if (this.candPendingAction == 0)
        return false;
      if (this.candPendingAction == 16)
      {
        beginMenuPress();
      }
      else
      {
        this.pressedAction = this.candPendingAction;
        this.candPendingAction = 0;
      }
      this.selectedIndex = -1;
    }
    return true;
  }

  @Override
  public final boolean onTouchMove(int touchX, int touchY, int lastX)
  {
    // Cleared on every move, so the pressed look stays only where the latest hitTest still finds a
    // non-menu action.
    this.pressedAction = 0;
    if (this.touchInWords)
    {
      this.candPendingAction = handleMenuDrag(touchX - lastX);
    }
    else
    {
      this.candPendingAction = hitTest(touchX, touchY);
      if (this.candPendingAction != 0)
      {
        if (this.candPendingAction == 16)
        {
          endMenuPress();
        }
        else
        {
          this.pressedAction = this.candPendingAction;
          this.candPendingAction = 0;
        }
        this.selectedIndex = -1;
      }
    }
    return true;
  }

  @Override
  public final boolean onTouchUp(int touchX, int touchY)
  {
    if (this.touchInWords)
      this.candPendingAction = onTouchDownMenu(touchX, touchY);
    // A pending action is kept for the caller, and a chosen word keeps its selection instead; with
    // neither, the release point is tested again.
    if (this.candPendingAction != 0)
    {
      resetFlags(false, true);
    }
    else if (this.selectedIndex >= 0)
    {
      resetFlags(true, false);
      this.scrollStep = MathUtils.or(this.scrollStep, (byte)1);
    }
    else
    {
      this.candPendingAction = hitTest(touchX, touchY);
      resetFlags(false, true);
    }
    return true;
  }

  @Override
  public final void resetFlags(boolean preserveSelection, boolean preserveAction)
  {
    super.resetFlags(preserveSelection, preserveAction);
    this.pressedAction = 0;
  }

  @Override
  public final byte getKeyAction(int keyCode)
  {
    return handleKey(keyCode);
  }

  @Override
  protected final int getTotalCandidates()
  {
    // Lays out at most 9 slots, stopping at the first empty slot (which also sets atFirstPage) or
    // when layoutCandidate returns a negative value; the first argument grows by 5 per slot, so
    // slot 3 gets 15.
    int i = 0;
    int j = 0;
    int k = 0;
    while (k < 9)
    {
      if (this.cand.isSlotEmpty(k))
      {
        this.atFirstPage = true;
        break;
      }
      j = layoutCandidate(i, j, this.cand.getCandString(k), 0, 0);
      if (j < 0)
        break;
      i += 5;
      ++k;
    }
    return getVisibleCount();
  }
}
