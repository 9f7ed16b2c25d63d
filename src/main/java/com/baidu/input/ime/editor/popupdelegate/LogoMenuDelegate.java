/*
 * Hosts the keyboard's logo menu as a draggable panel inside the popup view. initPaints creates
 * the DraggableManager and preloads icons on a background executor, and initSizes sets text sizes
 * and color filters. updateLayout works out the panel rectangle, keeps it in popupBounds for hit
 * testing, pushes colors and bounds to the manager through updateColors, and adds a
 * DraggableRelativeLayout. releaseResources frees the loaders, bitmaps, paints and the pending
 * self-callback. The constructor dereferences draggableManager, so that field must already hold a
 * manager when the constructor body runs.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.ServiceLocator3;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.editor.popupdelegate.logomenu.IMenuIcon;
import com.baidu.input.ime.logoanim.LogoAnimManager;
import com.baidu.input.ime.params.ImginiLoader;
import com.baidu.input.ime.reconstruction.DraggableManager;
import com.baidu.input.ime.reconstruction.DraggableRelativeLayout;
import com.baidu.input.ime.reconstruction.source.DefLogoIconSource;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;
import com.baidu.util.GraphicsLibrary;

import java.util.List;

public class LogoMenuDelegate extends AbsPopupDelegate implements Runnable {
    /**
     * Preference key that initSizes sets to true on custom ROMs when the permission menu logo has
     * not been shown.
     */
    private static final String MENU_LOGO_PERM_SHOWN_KEY = "permission_menu_logo_shown";
    /**
     * 循环执行间隔 单位毫秒
     */
    private static final int APPEAR_TIME = 200;

    /**
     * Static, so it is shared across instances; releaseResources cleans it and sets it to null so
     * a second release skips it.
     */
    private static ImginiLoader sharedImginiLoader;

    /**
     * 选项图标列表
     */
    private List<IMenuIcon> iconList;

    private ImginiLoader imginiLoader;
    protected Paint textPaint;
    protected ImeBasePaint titlePaint;
    protected Bitmap menuBitmap;
    protected Bitmap logoBitmap;

    private Bitmap shadowBitmap;

    protected ColorFilter shadowFilter;
    protected ColorFilter highlightFilter;

    private byte popupState = 1;
    protected int textSize;
    private int unusedIntB;

    //可拖动横条工具类对象
    protected DraggableManager draggableManager;

    //可拖动区域View
    private DraggableRelativeLayout draggableLayout;

    public LogoMenuDelegate(KeymapPopupView keymapPopupView) {
        super(keymapPopupView);
        textPaint = new ImeBasePaint();
        titlePaint = new ImeBasePaint();
        // draggableManager is assigned in initPaints; these calls need it to be non-null already.
        draggableManager.applyPaintGlow(textPaint);
        draggableManager.applyPaintStyle(titlePaint);
        draggableManager.applyPaintColor(fillPaint);
    }

    @Override
    public final void initPaints() {
        // Icon preloading runs on the RxUtils executor so initPaints does not wait for it.
        RxUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DefLogoIconSource.getInstance().preloadIcons();
            }
        });
        arrowOffset = 4;
        draggableManager = new DraggableManager(imeService);
    }

    /**
     * Recycles each icon bitmap that is non-null and not yet recycled; a null list is ignored.
     */
    private void recycleIcons(List<IMenuIcon> iconList) {
        if (iconList != null) {
            for (int i = 0; i < iconList.size(); i++) {
                if (iconList.get(i).getIconBitmap() != null && !iconList.get(i).getIconBitmap().isRecycled()) {
                    iconList.get(i).getIconBitmap().recycle();
                }
            }
        }
    }

    @Override
    public void releaseResources() {
        //图片加载器清除
        if (sharedImginiLoader != null) {
            sharedImginiLoader.clean();
            sharedImginiLoader = null;
        }
        if (imginiLoader != null) {
            imginiLoader.clean();
            imginiLoader = null;
        }
        if (draggableLayout != null) {
            draggableLayout.onDestory();
        }
        //清除拖动横条管理类对象
        draggableManager.onClose();
        // Icon bitmaps are recycled before the list reference is dropped, because afterwards
        // nothing here could reach them.
        recycleIcons(iconList);
        iconList = null;
        textPaint = null;
        titlePaint = null;
        menuBitmap = null;
        if (logoBitmap != null && !logoBitmap.isRecycled()) {
            logoBitmap.recycle();
            logoBitmap = null;
        }
        if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
            shadowBitmap.recycle();
            shadowBitmap = null;
        }
        highlightFilter = null;
        shadowFilter = null;
        // Cancels any pending run callback so the repeating post loop stops with the popup.
        popupView.removeCallbacks(this);
    }

    @Override
    public void initSizes() {
        // Example: a scale of 2 gives 24; with the game corpus active the size is raised to at
        // least 9dp.
        textSize = (int) (Global.getScale() * 12);
        if(GameKeyboardManager.getInstance().isCorpusActive()){
            textSize = Math.max(SysInfo.dip2px(Global.getContext(), 9), textSize);
        }
        unusedIntB = (int) (density * 15);
        // Only horizontal bounds are set here; updateLayout later overwrites all four edges.
        popupBounds.left = Global.coolDownShort + marginLeft;
        popupBounds.right = Global.secondShort - marginRight;
        titlePaint.setTextSize(textSize);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // A LightingColorFilter with multiply 0 replaces each pixel's RGB with the add color while
        // keeping its alpha, so drawn content takes on borderColor or pressedColor.
        highlightFilter = new LightingColorFilter(0, borderColor);
        shadowFilter = new LightingColorFilter(0, pressedColor);
        // The key is written only on custom ROMs, and only while the logo manager reports the
        // permission menu logo as not yet shown.
        if (RomUtil.isCustomRom() && !LogoAnimManager.getInstance().isPermissionMenuLogoShown()) {
            PreferenceManager.mmkvPreference.putBoolean(MENU_LOGO_PERM_SHOWN_KEY, true).apply();
        }
    }

    @Override
    public final int computeArrowTop(int keyHeight) {
        return 0;
    }

    @Override
    public void updateLayout() {
        // Runs first so the Global.popupHeight values read below are current.
        Global.imeService.initVirtualHeight();
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With the side bar shown and no drag in progress, the panel is pinned to the bottom at
        // its maximum height. Example: popupHeight 800 and max height 500 give top 300 and bottom
        // 800.
        if (!DraggableManager.isDragging() && DraggableManager.isSideBarShown()) {
            layout.leftMargin = Global.coolDownShort;
            layout.topMargin = Global.popupHeight - DraggableManager.getMaxHeight();
            layout.width = Global.secondShort - Global.coolDownShort;
            layout.bottomMargin = 0;
        } else {
            layout.leftMargin = Global.coolDownShort;
            layout.topMargin = draggableManager.getTopMargin();
            layout.width = Global.secondShort - Global.coolDownShort;
            layout.bottomMargin = draggableManager.getBottomMargin();
        }
        //为记录手指事件区域记录坐标
        popupBounds.left = layout.leftMargin;
        popupBounds.top = layout.topMargin;
        popupBounds.right = popupBounds.left + layout.width;
        // The bottom edge is measured up from the popup height, matching how bottomMargin is
        // applied to the layout.
        popupBounds.bottom = Global.popupHeight - layout.bottomMargin;
        // updateColors reads popupBounds for width and bounds, so it has to run after the
        // rectangle above is stored.
        updateColors();
        //添加可拖动区域View
        draggableLayout = new DraggableRelativeLayout(Global.getContext(), draggableManager);
        // draggableLayout then refers to this newest layout, which releaseResources and
        // setMenuVisible act on.
        popupView.addView(draggableLayout, layout);

    }

    @Override
    protected void drawContent(Canvas canvas) {
        // A full-canvas color is drawn only while the side bar is shown.
        if (DraggableManager.isSideBarShown()) {
            canvas.drawColor(1711276032);
        }
    }

    @Override
    protected final void onTouchDownAt(int x, int y) {

    }

    @Override
    protected final void onTouchMoveAt(int x, int y) {

    }

    @Override
    protected void onTouchUpAt(int x, int y) {
        //若在菜单范围外，则关闭弹窗
        if (!popupBounds.contains(x, y)) {
            // Releasing a touch outside the recorded panel rectangle closes the whole global
            // popup.
            Global.keymapPopupView.dismiss();
        }
    }

    /**
     * 更新颜色
     */
    protected final void updateColors() {
        // Copies the inherited theme colors into the paints and the DraggableManager, then
        // refreshes the manager.
        textPaint.setColor(borderColor);
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        titlePaint.setTextSize(textSize);
        titlePaint.setColor(borderColor);
        draggableManager.setBackColor(normalColor);
        if(GameKeyboardManager.getInstance().isCorpusActive()){
            // Keeps normalColor's RGB and forces alpha to 0xf2. Example: 0xff336699 becomes
            // 0xf2336699; & binds tighter than |, so the mask applies only to normalColor.
            draggableManager.getMainParams().setBackgroundColor(0xf2000000 | 0xffffff & normalColor);
        }else if (ServiceLocator3.getState().useDefaultColors()){
            // The default-color state uses a fixed light grey, converted through changeToNightMode
            // when night mode is on.
            final int nightColor = 0xffe8e8e8;
            draggableManager.getMainParams().setBackgroundColor(ImePref.nightMode
                    ? GraphicsLibrary.changeToNightMode(nightColor) : nightColor);
        }else {
            draggableManager.getMainParams().setBackgroundColor(normalColor);
        }
        draggableManager.setForeColor(borderColor);
        draggableManager.setStrokeColor(pressedColor);
        draggableManager.setWidth(popupBounds.width());
        textPaint.setColorFilter(highlightFilter);
        draggableManager.setAltColorFilter(shadowFilter);
        draggableManager.setColorFilter(highlightFilter);
        // Unsigned shift takes the top byte as alpha. Example: 0x80ffffff gives 128, never a
        // negative value.
        textPaint.setAlpha(borderColor >>> 24);
        // The top edge is raised by Global.topOffset and the height grows by the same amount, so
        // the bottom edge stays where it was.
        draggableManager.setBounds(popupBounds.left, popupBounds.top - Global.topOffset, popupBounds.width(), popupBounds.height() + Global.topOffset);
        draggableManager.setNinePatch(pressedButton);
        draggableManager.refresh();

    }

    @Override
    public final void run() {
        // Reposts itself every APPEAR_TIME milliseconds while inputHandler is non-null; once it is
        // null the loop ends.
        if (inputHandler != null) {
            popupView.postDelayed(this, APPEAR_TIME);
        }
    }

    @Override
    public boolean isInteractive() {
        // Outside float mode and game corpus, the launcher is dismissed. The calls below then
        // refresh icons, reset the popup handler and menu state, and send key 97 while the
        // candidate menu is expanded.
        if(!Global.isFloatMode() && !GameKeyboardManager.getInstance().isCorpusActive()) {
            FLauncherManager.getInstance().dismiss();
        }
        DefLogoIconSource.getInstance().refreshIcons();
        popupView.setPopupHandler((byte) -1);
        DraggableManager.setMenuState((byte) 0);
        if (CandHandler.isMenuExpanded()) {
            imeService.inputEventHandler.handleKey(97);
        }
        return true;
    }

    @Override
    public boolean isScrollable() {
        return true;
    }

    @Override
    protected boolean useAltColors() {
        return true;
    }

    @Override
    protected void onPointerDown(MotionEvent ev) {

    }

    @Override
    protected void onMultiTouchMove(MotionEvent ev) {

    }

    @Override
    protected void onPointerUp(MotionEvent ev) {

    }

    /**
     * 切换菜单显示状态
     *
     */
    public void setMenuVisible(boolean isShow) {
        // Requests made while the layout animates are dropped entirely. With no layout, the state
        // is still recorded in DraggableManager.
        if (draggableLayout == null || !draggableLayout.isAnimating()) {
            if (isShow) {
                DraggableManager.setMenuState((byte) 1);
            } else {
                DraggableManager.setMenuState((byte) 2);
            }
            if (draggableLayout != null) {
                draggableLayout.updateVisibility(isShow);
            }
        }

    }


}
