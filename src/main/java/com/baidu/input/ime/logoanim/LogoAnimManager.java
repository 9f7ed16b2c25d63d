/*
 * Chooses which logo, if any, the keyboard shows in its logo slot, animates it and draws it.
 * checkAndShowLogo is the entry point. When option flag 2710 is clear it prepares the swinging
 * intro animator that startIntro plays. Otherwise updateLogoDrawable tries a priority chain of
 * sources: the theme, emoji, lazy and ck menu items, operating beans, pinned menu icons, the
 * festival config and smart reply. Each source sets logoDrawable and starts the shared click
 * animator, whose scale drawLogo applies. If no logo results, shouldShowPermissionHint may switch
 * to the hint painted by drawPermissionHint. A click runs the one-shot clickListener, which clears
 * the stored flags and lists, including option flag 2711 that the chain uses to persist its
 * choice.
 */
package com.baidu.input.ime.logoanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.baidu.ServiceLocator3;
import com.baidu.BitmapNightUtil;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.SysIO;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.editor.popupdelegate.guide.GuideUtils;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.event.OperatingBean;
import com.baidu.input.ime.event.OperatingManager;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.reconstruction.DraggableManager;
import com.baidu.input.ime.reconstruction.LogoMenuDataUtil;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.theme.ThemeArranger;
import com.baidu.util.GraphicsLibrary;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;

import java.io.File;
import java.util.List;

public class LogoAnimManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built object.
     */
    private static volatile LogoAnimManager instance;

    private int state = 0;
    /**
     * The drawable drawLogo paints. Each successful try* branch replaces it, and
     * updateLogoDrawable nulls it whenever option flag 2711 is clear.
     */
    private BitmapDrawable logoDrawable;
    /**
     * Badge drawn by drawLogo and drawPermissionHint. Its bitmap is recycled and decoded again on
     * each draw that needs it.
     */
    private BitmapDrawable redStarDrawable;
    /**
     * Gates the red star in drawLogo. It turns true when the click animation ends or an operating
     * logo is chosen, and false when the click animation starts.
     */
    private boolean logoReady;
    /**
     * Set when the click animator ends or is cancelled. While true, no try* method restarts the
     * animation, and checkAndShowLogo reports false. handleLogoClick, a festival logo or the
     * smart-reply logo clears it again.
     */
    private boolean animationFinished;
    private ValueAnimator introAnimator;
    private ValueAnimator clickAnimator;
    public  boolean introShowing;
    public  boolean menuLogoShowing;
    /**
     * When true, and not in hw input mode, drawLogo recolours the bitmap's visible pixels to the
     * computed logo colour instead of drawing its own colours.
     */
    private boolean useDarkTint = false;
    /**
     * Current scale from the click animator, running from 0.1 to 1. A cancel resets it to 1;
     * drawLogo and drawPermissionHint scale about the rect centre by it.
     */
    private float logoScale = 1.0f;
    private OnLogoAnimUpdateListener updateListener;
    /**
     * One-shot handler. handleLogoClick nulls it after the first call, so a second click does not
     * run the reset again.
     */
    private OnLogoClickListener clickListener;
    private boolean smartReplyShown = false;
    public boolean hintLogoShowing ;
    public boolean playing;

    /**
     * Used as the statistic key when a click lands within ten minutes of the click animation
     * starting.
     */
    public static String bearheadKey="bearhead";
    public static String toolbarKey="toolbar";

    private LogoAnimManager() {
    }

    /**
     * Double-checked lazy singleton: the unsynchronized first test avoids locking once the
     * instance exists, and the second test inside the lock stops two threads both constructing it.
     */
    public static  LogoAnimManager getInstance() {
        if (instance == null) {
            synchronized (LogoAnimManager.class) {
                if (instance == null) {
                    instance = new LogoAnimManager();
                }
            }
        }
        return instance;
    }


    /**
     * True while any of the three public display flags is set; checkAndShowLogo and
     * resetLogoPreferences maintain them.
     */
    public boolean isShowing() {
        return (menuLogoShowing || introShowing||hintLogoShowing);
    }

    /**
     * 弹开全键盘后，根据条件显示logo
     * @return true 正在执行开机logo或点击轮滚logo， false允许显示其它更换皮肤、静态配置logo或不显示logo
     */
    public boolean checkAndShowLogo() {
        boolean isShowing = false;
        // For non-Chinese languages every display flag is dropped and the method reports false, so
        // no logo is drawn.
        if (Global.isNonChineseLanguage()) {
            menuLogoShowing = false;
            introShowing = false;
            hintLogoShowing = false;
            smartReplyShown = false;
        } else {
            // Option flag 2710 clear selects the intro path. The animator is only prepared here;
            // it starts once startIntro is called. This path always reports true.
            if (!Global.option.getFlag(2710)) {
                introShowing = true;
                isShowing = true;
                prepareIntroAnimator();
            } else {
                // A logo was found. The return value is true only until the click animation has
                // finished or been cancelled, which lets other logos take over afterwards.
                if (updateLogoDrawable()) {
                    // Records once that the menu logo was seen, which later makes
                    // needsPermissionPrompt false.
                    if (!isPermissionMenuLogoShown()){
                        PreferenceManager.mmkvPreference.putBoolean("permission_menu_logo_shown",true).apply();
                    }
                    menuLogoShowing = true;
                    hintLogoShowing = false;
                    isShowing = !animationFinished;
                } else if(shouldShowPermissionHint()){
                        if (!isPermissionMenuLogoShown()){
                            PreferenceManager.mmkvPreference.putBoolean("permission_menu_logo_shown",true).apply();
                        }
                        hintLogoShowing=true;
                        menuLogoShowing =false;
                        introShowing = false;
                }  else {
                    menuLogoShowing = false;
                    introShowing = false;
                    hintLogoShowing = false;
                    smartReplyShown = false;
                }
            }
        }
        return isShowing;
    }

    /**
     * 开机动画播放
     * @param listener   播放过程中回调
     * @param animListener 动画状态回调
     */
    public void startIntro(OnLogoAnimUpdateListener listener, Animator.AnimatorListener animListener) {
        // Does nothing unless checkAndShowLogo has already prepared the animator and it is idle.
        // Listeners added here pile up across calls until release removes them.
        if (introAnimator != null && !introAnimator.isRunning()) {
            if (listener != null) {
                this.updateListener = listener;
                introAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The evaluated value is the decaying cosine swing from
                        // prepareIntroAnimator. It is passed as the radius, with zero offset and
                        // unit scale.
                        float animatedValue = (float) animation.getAnimatedValue();
                        updateListener.onLogoAnimUpdate(0, 0,1,1,animatedValue);
                    }
                });
            }
            if (animListener != null) {
                introAnimator.addListener(animListener);
            }
            introAnimator.start();
            playing = true;
        }
    }

    public boolean isAnimating() {
        return (introAnimator != null && introAnimator.isRunning())
                || (clickAnimator != null && clickAnimator.isRunning());
    }

    /**
     * 中断动画播放
     */
    public void cancelAnimations() {
        // Cancelling the click animator runs its cancel callback and then its end callback. That
        // sets logoScale to 1 and makes animationFinished and logoReady true.
        if (clickAnimator != null && clickAnimator.isRunning()) {
            clickAnimator.cancel();
        }
        if (introAnimator != null && introAnimator.isRunning()) {
            introAnimator.cancel();
        }
    }

    /**
     * Drops the listeners that startIntro added to the intro animator.
     */
    public void release() {
        if (introAnimator != null) {
            introAnimator.removeAllUpdateListeners();
            introAnimator.removeAllListeners();
        }
        updateListener = null;
    }

    /**
     * 响应点击
     */
    public void handleLogoClick() {
        // The order matters. Cancelling sets animationFinished through the callback, and the next
        // line clears it so the next updateLogoDrawable can restart the click animation.
        cancelAnimations();
        animationFinished = false;
        if (clickListener != null) {
            clickListener.onLogoClick();
            clickListener = null;

            // Counts the click only if the click animator was started (stamped into option long
            // 2860) less than 600,000 ms, that is ten minutes, ago.
            if(System.currentTimeMillis() - Global.option.getLong((short) 2860) < 10 * 60 * 1000){
                StatisticsManager2.getInstance().addCount(50090,bearheadKey);
            }

        }

    }

    /**
     * 获取节日logo对象
     */
    private boolean loadFestivalLogo(){
        // Reloads when more than 3,600,000 ms (one hour) have passed since the stamp in option
        // long 2712. It also reloads when flag 2711 is set but the current drawable is missing or
        // recycled.
        long currTime = System.currentTimeMillis();
        if (currTime - Global.option.getLong((short) 2712) >  60 * 60 * 1000 ||
                (Global.option.getFlag(2711) && (logoDrawable == null ||
                (logoDrawable != null && logoDrawable.getBitmap() == null) ||
                (logoDrawable.getBitmap() != null && logoDrawable.getBitmap().isRecycled())))){
            // Each parsed bean carries an image URL, a colour-wash flag and a start and end time;
            // a missing file leaves beans null, so nothing is tried.
            byte[] festivalLogo = SysIO.readFile(FilesManager.getInstance().getFilePath("festival_logo_config"),false);
            List<LogoBitmapReplaceBean> beans = null;
            if (festivalLogo != null) {
                LogoReplaceBitmapParser bitmapParser = new LogoReplaceBitmapParser();
                beans = bitmapParser.parse(new String(festivalLogo));
            }
            if (beans != null){
                for (int i = 0; i < beans.size(); i++) {
                    LogoBitmapReplaceBean logoBitmapReplaceBean = beans.get(i);
                    // Set before the time check, so it takes the value of every bean visited,
                    // including beans outside their time window.
                    useDarkTint = logoBitmapReplaceBean.isColorWash();
                    // The cached image is named by the MD5 characters of its URL and stored under
                    // the /.download/ folder, so each URL maps to one file.
                    char[] chars = SysInfo.md5(logoBitmapReplaceBean.getImageUrl());
                    if (chars != null){
                        String fileName = new String(chars);
                        // The window is in seconds and exclusive at both ends. For example, start
                        // 1000, end 2000 and now 1,500,000 ms gives 1500, which is inside.
                        if (currTime / 1000 > logoBitmapReplaceBean.getStartTime() && currTime / 1000 < logoBitmapReplaceBean.getEndTime()){
                            File file = new File(FilesManager.getInstance().getSdcardPath("/.download/") + fileName);
                            if (file.exists()){
                                Bitmap bitmap = BitmapFactory.decodeFile(FilesManager.getInstance().getSdcardPath("/.download/") + fileName);
                                // An undecodable file is skipped so that a later bean can still
                                // match.
                                if (bitmap == null) {
                                    continue;
                                }
                                logoDrawable = new BitmapDrawable(Global.getAppContext().getResources(),bitmap);
                                // Success stamps the load time and clears the animation state. No
                                // click listener is set for a festival logo.
                                Global.option.setFlag(2711,true);
                                Global.option.setLong((short) 2712,currTime);
                                logoReady = false;
                                animationFinished = false;
                                clickListener = null;
                                return true;
                            }else {
                                // The image is not cached yet, so a download to the same file is
                                // started and this bean yields nothing now. A later call that
                                // reaches this loop finds the file.
                                if (file.getParentFile().exists() || file.getParentFile().mkdirs()){
                                    Downloader.Builder builder = new Downloader.Builder();
                                    builder.setUrl(logoBitmapReplaceBean.getImageUrl()).
                                            setTargetFile(new File(FilesManager.getInstance().getSdcardPath("/.download/") + fileName));
                                    builder.build().subscribe(new Callback<Downloader.Result>() {
                                        @Override
                                        public void onSuc(Downloader.Result o) {
                                        }

                                        @Override
                                        public void onFail(int code, String msg) {
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
            // No bean produced a bitmap, so the flag is cleared and updateLogoDrawable will report
            // no logo.
            Global.option.setFlag(2711,false);
        }
        // Also reached inside the hour with a valid drawable. Flag 2711 and logoDrawable are left
        // as they are, so the cached festival logo still counts.
        return false;
    }

    /**
     * 判断是否满足展示智能回复logo的条件
     */
    public boolean canShowSmartReplyLogo() {
        // States 50 and 53 count as the speak button. Any of the listed states blocks the
        // smart-reply logo.
        boolean isSpeakBtn  =  (Global.imeService.inputStat.currentState == 50
                || Global.imeService.inputStat.currentState == 53)? true : false;
        // Any open tip, speak state, candidate panel, tiny voice or game keyboard blocks the logo;
        // only when all are clear does SmartReplyManager decide.
        boolean isShowTip = SmartReplyManager.getInstance().isShowingTip();
        boolean isAuxShowing = Global.imeService.moreCandidateView.isShowing();
        boolean isLongSppeek = Global.imeService.isTinyVoiceOn();

        if (!isShowTip && !isSpeakBtn && !isAuxShowing && !isLongSppeek&&!GameKeyboardManager.getInstance().isGameKeyboard()){
            return  SmartReplyManager.getInstance().canShowLogo();
        }
        return false;
    }

    /**
     * 判断是否有必要显示点击logo菜单, 获取logo对象
     */
    private boolean tryThemeLogo() {
        // Qualifies when flag 2813 is set, the menu item's click index reaches the shared
        // threshold and option int 2894 equals 2. The value 1 is instead handled by
        // shouldShowPermissionHint.
        int themeClickIndex = FLauncherManager.getInstance().getIconIndex(LogoMenuDataUtil.getCode(MenuFunction.CLICK_INDEX_THEME));
        if (Global.option.getFlag(2813)
                && themeClickIndex >= DraggableManager.getClickThreshold()
                && Global.option.getInt(2894) == 2) {
            // Flag 2711 is set and true is returned even when the animation is not restarted, so
            // the logo keeps showing after its animation has played.
            Global.option.setFlag(2711, true);
            prepareClickAnimator();
            // The animation starts once per cycle: not while it is running, and not after it has
            // finished until a click clears animationFinished.
            if (clickAnimator != null && !clickAnimator.isRunning() && !animationFinished) {
                logoDrawable = new BitmapDrawable(Global.getAppContext().getResources(), DraggableManager.getIcon(LogoMenuDataUtil.getCode(MenuFunction.CLICK_INDEX_THEME)));
                clickAnimator.start();
                // Stamps the start time read by the ten-minute statistic check in handleLogoClick.
                Global.option.setLong((short) 2860,System.currentTimeMillis());
                // The first click on the logo clears all logo preferences through
                // resetLogoPreferences, so this logo stops qualifying.
                clickListener = new OnLogoClickListener() {
                    @Override
                    public void onLogoClick() {
                        resetLogoPreferences();
                    }
                };
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean tryCkLogo() {
        // Same pattern as tryThemeLogo, for the ck item, with flag 2859 and option int 2896 equal
        // to 2.
        int ckClickIndex = FLauncherManager.getInstance().getIconIndex(LogoMenuDataUtil.getCode(MenuFunction.CLICK_INDEX_CK));
        if (ckClickIndex >= DraggableManager.getClickThreshold() &&
                  Global.option.getFlag(2859)
                && Global.option.getInt(2896) == 2) {
            Global.option.setFlag(2711, true);
            prepareClickAnimator();
            if (clickAnimator != null && !clickAnimator.isRunning() && !animationFinished) {
                logoDrawable = new BitmapDrawable(Global.getAppContext().getResources(), DraggableManager.getIcon(LogoMenuDataUtil.getCode(MenuFunction.CLICK_INDEX_CK)));
                clickAnimator.start();
                Global.option.setLong((short) 2860,System.currentTimeMillis());
                clickListener = new OnLogoClickListener() {
                    @Override
                    public void onLogoClick() {
                        resetLogoPreferences();
                    }
                };
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean tryEmojiLogo() {
        // Same pattern for the emoji item, with flag 2782 and option int 2895 equal to 2.
        int emojiClickIndex = FLauncherManager.getInstance().getIconIndex(LogoMenuDataUtil.getCode(MenuFunction.CLICK_INDEX_EMOJI));
        if (Global.option.getFlag(2782)
                && emojiClickIndex >= DraggableManager.getClickThreshold()
                && Global.option.getInt(2895) == 2) {
            Global.option.setFlag(2711, true);
            prepareClickAnimator();
            if (clickAnimator != null && !clickAnimator.isRunning() && !animationFinished) {
                // The drawable made here from code 3846 is replaced right after by
                // updateLogoDrawable with the CLICK_INDEX_EMOJI icon.
                logoDrawable = new BitmapDrawable(Global.getAppContext().getResources(), DraggableManager.getIcon((short) 3846));
                clickAnimator.start();
                Global.option.setLong((short) 2860,System.currentTimeMillis());
                clickListener = new OnLogoClickListener() {
                    @Override
                    public void onLogoClick() {
                        resetLogoPreferences();
                    }
                };
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean tryLazyLogo() {
        // Same pattern for the lazy item, with flag 2814 and option int 2897 equal to 2.
        int lazyClickIndex = FLauncherManager.getInstance().getIconIndex(LogoMenuDataUtil.getCode(MenuFunction.CLICK_INDEX_LAZY));
        if (Global.option.getFlag(2814)
                && lazyClickIndex >= DraggableManager.getClickThreshold()
                && Global.option.getInt(2897) == 2) {
            Global.option.setFlag(2711, true);
            prepareClickAnimator();
            if (clickAnimator != null && !clickAnimator.isRunning() && !animationFinished) {
                logoDrawable = new BitmapDrawable(Global.getAppContext().getResources(), DraggableManager.getIcon(LogoMenuDataUtil.getCode(MenuFunction.CLICK_INDEX_LAZY)));
                clickAnimator.start();
                Global.option.setLong((short) 2860,System.currentTimeMillis());
                clickListener = new OnLogoClickListener() {
                    @Override
                    public void onLogoClick() {
                        resetLogoPreferences();
                    }
                };
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否有活动logo, 获取logo对象
     */
    private boolean tryOperatingLogo() {
        // Runs at most once per hour, timed from the stamp in option long 2826, and only while
        // flag 2898 is set.
        long currTime = System.currentTimeMillis();
        if(currTime - Global.option.getLong((short) 2826)
                <  60 * 60 * 1000 || !Global.option.getFlag(2898)){
            return false;
        }
        List<OperatingBean> beans = OperatingManager.getInstance().getBeans(1);
        // Walks the type-1 beans and stops at the first with menu show type 2 that leaves a
        // non-null drawable.
        for (int i = 0; i < beans.size();i++){
            OperatingBean bean = beans.get(i);
            if (bean.getMenuShowType() == 2){
                bean = beans.get(i);
                int id = bean.getId();
                String operatingPath  = null;
                // Colour-washed beans use path variant 3 with tinting, unless the logo version is
                // 1. In that case, and for beans without colour wash, variant 2 is used untinted.
                if (!bean.isNeedColorWash()){
                    useDarkTint = false;
                    operatingPath = OperatingManager.getBeanPath((byte) 2, id);
                } else {
                    if (DraggableManager.getLogoVersion() == 1){
                        useDarkTint = false;
                        operatingPath = OperatingManager.getBeanPath((byte) 2, id);
                    } else {
                        useDarkTint = true;
                        operatingPath = OperatingManager.getBeanPath((byte) 3, id);
                    }
                }
                Bitmap bitmap = BitmapFactory.decodeFile(operatingPath);
                // In night mode the bitmap is swapped for its night version, and the original is
                // recycled only when a distinct bitmap came back.
                if (ImePref.nightMode&&bitmap!=null) {
                    Bitmap nightBitmap = BitmapNightUtil.toNightBitmap(bitmap);
                    if (nightBitmap!=null&&bitmap!=nightBitmap){
                        bitmap.recycle();
                        bitmap = nightBitmap;
                    }
                }
                // A file that fails to decode leaves logoDrawable as it was.
                if (bitmap != null){
                    logoDrawable = new BitmapDrawable(Global.getAppContext().getResources(),bitmap);
                }
                prepareClickAnimator();
                if (clickAnimator != null && !clickAnimator.isRunning() && !animationFinished) {
                    Global.option.setLong((short) 2860,System.currentTimeMillis());
                    clickAnimator.start();
                    clickListener = new OnLogoClickListener() {
                        @Override
                        public void onLogoClick() {
                            resetLogoPreferences();
                        }
                    };
                }
                // The flag, logoReady and the hourly stamp are set even when decoding failed. The
                // test below reads the field, so a drawable left by an earlier source also counts.
                Global.option.setFlag(2711, true);
                logoReady = true;
                Global.option.setLong((short) 2826,currTime);
                if(logoDrawable!=null){
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * 判断下发logo中是否有固定logo, 获取logo对象
     */
    private boolean tryPinnedLogo() {
        // Returns true for the first menu icon that is pinned (status 2 from getLogoStatus) and
        // whose click index reaches the threshold.
        List<Short> shortcuts = FLauncherManager.getInstance().getMenuIcons();
        if (shortcuts != null) {
            if (shortcuts.size() > 0) {
                for (Short code : shortcuts) {
                    int swing = FLauncherManager.getInstance().getIconIndex(code);
                    int statusLaunch = getLogoStatus(code);
                    if (statusLaunch == 2 && swing >= DraggableManager.getClickThreshold()) {
                        Global.option.setFlag(2711, true);
                        prepareClickAnimator();
                        if (clickAnimator != null && !clickAnimator.isRunning() && !animationFinished) {
                            logoDrawable = new BitmapDrawable(Global.getAppContext().getResources(), DraggableManager.getIcon(code));
                            clickAnimator.start();
                            Global.option.setLong((short) 2860,System.currentTimeMillis());
                            clickListener = new OnLogoClickListener() {
                                @Override
                                public void onLogoClick() {
                                    resetLogoPreferences();
                                }
                            };
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断下发logo中是否有热点候选logo
     */
    private boolean hasCandidateLogo() {
        // Like tryPinnedLogo but looks for status 1, the hot-candidate list, and only reports; it
        // changes no state.
        List<Short> shortcuts = FLauncherManager.getInstance().getMenuIcons();
        if (shortcuts != null) {
            if (shortcuts.size() > 0) {
                for (Short code : shortcuts) {
                    int swing = FLauncherManager.getInstance().getIconIndex(code);
                    int statusLaunch = getLogoStatus(code);
                    if (statusLaunch == 1 && swing >= DraggableManager.getClickThreshold()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean hasThemeOperating(){
        // Scans from the last bean backwards. The match is a plain substring test, so a token
        // "blue,red" matches theme name "red" and also "re".
        if (Global.option.getFlag(2899)){
            List<OperatingBean> beans = OperatingManager.getInstance().getBeans(1);
            String themeName = ThemeArranger.getCurrentThemeName();
            for (int i = beans.size() - 1; i >= 0; i--){
                OperatingBean bean = beans.get(i);
                if (bean.getMenuShowType() == 1&&bean.getSkinToken()!=null&&bean.getSkinToken().contains(themeName)){
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    private boolean needsSkinOperatingNotice() {
        if (OperatingManager.getInstance().isCurrentThemeOperating()) {
            String oldToken = PreferenceManager.mmkvPreference.getString("skin_operating_tokens", null);
            // Wrapping both sides in commas matches whole entries. Stored "blue,red" gives
            // ",blue,red,", which contains ",red," but not ",re,".
            if (TextUtils.isEmpty(oldToken) || !("," + oldToken + ",").contains("," + ThemeArranger.getCurrentThemeName() + ",")) {
                return true;
            }
        }
        return false;
    }


    private void prepareIntroAnimator() {
        if (introAnimator == null) {
            // Built once and reused. The animated value runs from 0 to 26.69 over 3000 ms before
            // the evaluator reshapes it.
            introAnimator = ValueAnimator.ofFloat(0, 26.69f);
            introAnimator.setDuration(3000);
            introAnimator.setEvaluator(new TypeEvaluator<Float>() {
                @Override
                public Float evaluate(float fraction, Float startValue, Float endValue) {
                    final float maxRadius = 20.0f;
                    float curr = startValue + (endValue - startValue) * fraction;
                    // 振幅随进度线性衰减的余弦摆动
                    float ratio = -curr / endValue + 1.0f;
                    return (float)(Math.cos(curr) * (ratio * maxRadius));
                }
            });
        }
    }

    private void prepareClickAnimator() {
        if (clickAnimator == null) {
            // Built once and shared by all click-driven logos. The scale runs from 0.1 to 1 over
            // 1000 ms.
            clickAnimator = ValueAnimator.ofFloat(0.1f, 1.0f);
            clickAnimator.setDuration(1000);
            clickAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    logoScale = (float) animation.getAnimatedValue();
                    if (Global.imeService != null && Global.imeService.softKeyboardView != null) {
                        // Invalidating from the update callback makes the keyboard redraw, so
                        // drawLogo picks up the new logoScale on each frame.
                        Global.imeService.softKeyboardView.postInvalidate();
                    }
                }
            });
            clickAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    logoReady = true;
                    animationFinished = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled grow-in would otherwise leave the logo drawn at a partial scale.
                    logoScale = 1.0f;
                    animationFinished = true;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    logoReady = false;
                }
            });
        }
    }

    /**
     * True when the logo version is 1; callers then set useDarkTint to its negation.
     */
    private boolean isThemeDark() {
        return DraggableManager.getLogoVersion() == 1;
    }

    /**
     * 判断logo条件并获取logo对象
     * @return 是否有可显示的logo
     */
    private boolean updateLogoDrawable() {
        // While the click animation runs, the chain is skipped so the animating drawable is not
        // swapped.
        if (clickAnimator == null || !clickAnimator.isRunning()) {
            // Order is priority: the first source that reports true wins, and later sources are
            // not consulted.
            if (tryThemeLogo()) {
                // Each of the four menu-item branches replaces the drawable with its icon and
                // tints it unless the logo version is 1.
                useDarkTint = !isThemeDark();
                logoDrawable = new BitmapDrawable(Global.getAppContext().getResources(), DraggableManager.getIcon(LogoMenuDataUtil
                        .getCode(MenuFunction.CLICK_INDEX_THEME)));
                Global.option.getFlag(2711);

            } else if (tryEmojiLogo()) {
                useDarkTint = !isThemeDark();
                logoDrawable = new BitmapDrawable(Global.getAppContext().getResources(), DraggableManager.getIcon(LogoMenuDataUtil
                        .getCode(MenuFunction.CLICK_INDEX_EMOJI)));
                Global.option.getFlag(2711);


            } else if (tryLazyLogo()) {
                useDarkTint = !isThemeDark();
                logoDrawable = new BitmapDrawable(Global.getAppContext().getResources(), DraggableManager.getIcon(LogoMenuDataUtil
                        .getCode(MenuFunction.CLICK_INDEX_LAZY)));
                Global.option.getFlag(2711);

            } else if (tryCkLogo()) {
                useDarkTint = !isThemeDark();
                logoDrawable = new BitmapDrawable(Global.getAppContext().getResources(), DraggableManager.getIcon(LogoMenuDataUtil
                        .getCode(MenuFunction.CLICK_INDEX_CK)));
                Global.option.getFlag(2711);
            } else if (tryOperatingLogo()) {
                Global.option.getFlag(2711);
            } else if (tryPinnedLogo()) {
                Global.option.getFlag(2711);
            } else if (loadFestivalLogo()) {
                Global.option.getFlag(2711);
            } else if (canShowSmartReplyLogo()) {
                // The smart-reply logo resets the animation state, sets flag 2711 itself and logs
                // action 642. It starts no animation.
                smartReplyShown = true;
                logoReady = false;
                animationFinished = false;
                useDarkTint = !isThemeDark();
                short code = LogoMenuDataUtil.getCode(MenuFunction.CLICK_INDEX_SMART_REPLY_OFF);
                logoDrawable = new BitmapDrawable(Global.getAppContext().getResources(), DraggableManager.getIcon(code));
                Global.option.setFlag(2711, true);
                Global.option.getFlag(2711);
                ActionLogger.getInstance().log(642);
            }
        }

        // Flag 2711 persists across calls, so a logo chosen earlier stays valid until
        // resetLogoPreferences or a failed festival load clears it.
        boolean success = Global.option.getFlag(2711);
        if (!success) {
            logoDrawable = null;
        }
        // Reports success only with the flag set and a non-null, unrecycled bitmap.
        return success && logoDrawable != null && !logoDrawable.getBitmap().isRecycled();
    }

    public boolean isSmartReplyShown() {
        return smartReplyShown;
    }

    public void resetSmartReply() {
        smartReplyShown = false;
        menuLogoShowing = false;

    }

    public void drawLogo(Rect outRect, Canvas canvas, Paint paint, boolean focused) {
        // Reading the field once keeps the whole draw on one drawable even if another call
        // replaces the field meanwhile.
        BitmapDrawable logoDrawable = this.logoDrawable;
        if (logoDrawable != null && !logoDrawable.getBitmap().isRecycled()) {
            // Alias, not a copy: the caller's rect is resized here and later overwritten with the
            // star bounds.
            Rect rect = outRect;

            boolean hwInputMode = ServiceLocator3.getInstance().isHwInputMode();
            if (hwInputMode) {
                // In hw input mode the intrinsic size is scaled and capped by height, keeping the
                // aspect ratio. For example, 60×80 with scale 1 and cap 40 gives 30×40, centred in
                // the rect.
                int width = (int) (logoDrawable.getIntrinsicWidth() * ServiceLocator3.getInstance().getScale());
                int height = (int) (logoDrawable.getIntrinsicHeight() * ServiceLocator3.getInstance().getScale());
                if (height > Global.maxLogoSize) {
                    width = (int) ((1.0f * Global.maxLogoSize / height) * width);
                    height = Global.maxLogoSize;
                }
                rect.left = rect.centerX() - (width >> 1);
                rect.right = rect.left + width;
                rect.top = rect.centerY() - (height >> 1);
                rect.bottom = rect.top + height;
            } else {
                // Otherwise a square brick of 20 dp, or 85% of the rect height on the game
                // keyboard, is capped at maxLogoSize. It only shrinks the rect vertically: at
                // density 3 the brick is 60 px, so a rect 100 high centred at 50 gets top 20 and
                // bottom 80.
                int brickSize = (int) (20 * Global.getDensity());
                if (GameKeyboardManager.getInstance().isGameKeyboard()){
                    brickSize = (int) (rect.height()*0.85f);
                }
                if (brickSize > Global.maxLogoSize) {
                    brickSize = Global.maxLogoSize;
                }
                if (rect.height() > brickSize) {
                    rect.set(rect.left, rect.centerY() - brickSize / 2,  rect.right, rect.centerY() + brickSize / 2);
                }
            }
            int logoColor = pickLogoColor(focused);
            // The paint colour acts as a cache key, so the colour filter is rebuilt only when the
            // chosen colour changes.
            if (logoDrawable.getPaint().getColor() != logoColor) {
                logoDrawable.getPaint().setColor(logoColor);
                if (useDarkTint && !hwInputMode) {
                    // Multiplier 0 plus the added colour turns every visible pixel into logoColor
                    // while keeping its alpha.
                    logoDrawable.setColorFilter(new LightingColorFilter(0x0, logoColor));
                } else {
                    if (ImePref.nightMode) {
                        logoDrawable.setColorFilter(new LightingColorFilter(GraphicsLibrary.changeToNightMode(
                                0xFFFFFFFF), 0x0));
                    } else {
                        logoDrawable.setColorFilter(null);
                    }
                }
            }
            canvas.save();

            // Translating by c − s·c before scaling by s keeps the rect centre fixed. With s = 0.5
            // and centre 100, x is 50 and a left edge at 80 lands at 90.
            float x = rect.centerX() - logoScale * rect.centerX();
            float y = rect.centerY() - logoScale * rect.centerY();
            canvas.translate(x, y);
            canvas.scale(logoScale, logoScale);

            GuideUtils.drawBitmapFitted(canvas, logoDrawable, rect);
            // The red star is decoded on each draw, and the previous star bitmap is recycled
            // first.
            if (logoReady) {
                if (redStarDrawable != null && redStarDrawable.getBitmap() != null &&  ! redStarDrawable.getBitmap().isRecycled()) {
                    redStarDrawable.getBitmap().recycle();
                }
                Bitmap redStar = BitmapFactory.decodeResource(Global.getAppContext().getResources(),
                        R.drawable.logo_red_star);
                if (ImePref.nightMode) {
                    Bitmap newBitmap = BitmapNightUtil.toNightBitmap(redStar);
                    if (newBitmap!=null&&newBitmap!=redStar) {
                        redStar.recycle();
                        redStar = newBitmap;
                    }
                }
                redStarDrawable = new BitmapDrawable(Global.getAppContext().getResources(), redStar);
                // The star's left edge sits 6 dp right of the logo centre and its top 6 dp above
                // the logo top. Its size follows scalePercent.
                float starHorizontalPadding = 6 * Global.getDensity();
                float starVerticalPadding = -6 * Global.getDensity();
                int starLeft = (int)(rect.centerX() + starHorizontalPadding);
                int starTop = (int)(rect.top + starVerticalPadding);
                int starRight = (int)(starLeft + redStarDrawable.getIntrinsicWidth() * Global.scalePercent / 100f);
                int starBottom = (int)(starTop + redStarDrawable.getIntrinsicHeight() * Global.scalePercent / 100f);
                rect.set(starLeft, starTop, starRight,  starBottom);
                GuideUtils.drawBitmapFitted(canvas, redStarDrawable, rect);
            }
            canvas.restore();
        }
    }

    /**
     * With a custom skin panel style, focus selects its pressed colour. Otherwise focus selects
     * the candidate style's normal colour, falling back to the foreground colour, or the pressed
     * colour when no candidate handler is available. Unfocused, both cases use the computed
     * pressed colour.
     */
    private int pickLogoColor(boolean focused) {
        int logoColor;
        if (KeymapLoader.customSkinEnabled && KeymapLoader.panelStyle != null) {
            if (focused) {
                logoColor = KeymapLoader.panelStyle.pressedColor;
            } else {
                logoColor = ThemeColors.computePressedColor();
            }
        } else {
            if (focused) {
                logoColor = ThemeColors.computePressedColor();
                if (Global.imeService.softKeyboardView != null) {
                    CandHandler handler = Global.imeService.softKeyboardView.candHandler;
                    if (handler != null && handler.candParam != null && handler.candParam.loader.getStyleParam() != null) {
                        StyleParam param = KeymapLoader.rootCss.getStyle(handler.candParam.loader.getStyleParam().styleId);
                        if (param != null) {
                            logoColor = param.normalColor;
                        } else {
                            logoColor = ThemeColors.computeFgColor();
                        }
                    }
                }
            } else {
                logoColor = ThemeColors.computePressedColor();
            }
        }
        return logoColor;
    }
    private  boolean shouldShowPermissionHint(){
        // Installed before the test, so whatever logo shows next, a click clears all logo
        // preferences.
        clickListener = new OnLogoClickListener() {
            @Override
            public void onLogoClick() {
                resetLogoPreferences();
            }
        };
        int themeClickIndex = FLauncherManager.getInstance().getIconIndex(LogoMenuDataUtil.getCode(MenuFunction.CLICK_INDEX_THEME));
        int ckClickIndex = FLauncherManager.getInstance().getIconIndex(LogoMenuDataUtil.getCode(MenuFunction.CLICK_INDEX_CK));

        int emojiClickIndex = FLauncherManager.getInstance().getIconIndex(LogoMenuDataUtil.getCode(MenuFunction.CLICK_INDEX_EMOJI));
        int lazyClickIndex = FLauncherManager.getInstance().getIconIndex(LogoMenuDataUtil.getCode(MenuFunction.CLICK_INDEX_LAZY));


        // Status value 1 for any of the four items above the threshold qualifies. The three helper
        // checks run only if every item test fails, because || short-circuits.
        return  (Global.option.getInt(2894) == 1&& themeClickIndex >= DraggableManager.getClickThreshold())
                ||
                (Global.option.getInt(2896) == 1&& ckClickIndex >= DraggableManager.getClickThreshold())
                ||
                (Global.option.getInt(2895) == 1&& emojiClickIndex >= DraggableManager.getClickThreshold())
                ||
                (Global.option.getInt(2897) == 1&& lazyClickIndex >= DraggableManager.getClickThreshold())

                ||hasThemeOperating()||hasCandidateLogo()||needsSkinOperatingNotice();
    }

    /**
     * Shrinks the rect like the brick path of drawLogo, without the maxLogoSize cap, then scales
     * about its centre by logoScale.
     */
    public void drawPermissionHint(Rect outRect, Canvas canvas,boolean focused) {
        Rect rect = outRect;
        int brickSize = (int) (20 * Global.getDensity());
        if (rect.height() > brickSize) {
            rect.set(rect.left, rect.centerY() - brickSize / 2,  rect.right, rect.centerY() + brickSize / 2);
        }
            canvas.save();

            float x = rect.centerX() - logoScale * rect.centerX();
            float y = rect.centerY() - logoScale * rect.centerY();
            canvas.translate(x, y);
            canvas.scale(logoScale, logoScale);
        BitmapDrawable hintDrawable;
        // Focused draws the red star, recycling and decoding it again as drawLogo does. Unfocused
        // decodes a hint bitmap on each call, choosing the resource by HwTheme.
        if (focused){
            if (redStarDrawable != null && redStarDrawable.getBitmap() != null &&  ! redStarDrawable.getBitmap().isRecycled()) {
                redStarDrawable.getBitmap().recycle();
            }
            Bitmap redStar = BitmapFactory.decodeResource(Global.getAppContext().getResources(),
                    R.drawable.logo_red_star);
            if (ImePref.nightMode) {
                Bitmap newBitmap = BitmapNightUtil.toNightBitmap(redStar);
                if (newBitmap!=null&&newBitmap!=redStar) {
                    redStar.recycle();
                    redStar = newBitmap;
                }
            }
            redStarDrawable = new BitmapDrawable(Global.getAppContext().getResources(), redStar);
            hintDrawable = redStarDrawable;
        }else {
            if (HwTheme.isHwTheme()){
                hintDrawable = new BitmapDrawable(Global.getAppContext().getResources(),
                        BitmapFactory.decodeResource(Global.getAppContext().getResources(),
                                HuaweiUtils.getFlagValue(21)));
            }else {
                hintDrawable = new BitmapDrawable(Global.getAppContext().getResources(),
                        BitmapFactory.decodeResource(Global.getAppContext().getResources(),
                                R.drawable.permission_menu_logo_hint));
            }
        }

        // Uses the same offsets as the red star in drawLogo, so the hint sits above and to the
        // right of the slot centre.
        float horizontalPadding = 6 * Global.getDensity();
        float verticalPadding = -6 * Global.getDensity();
        int starLeft = (int)(rect.centerX() + horizontalPadding);
        int starTop = (int)(rect.top + verticalPadding);
        int starRight = (int)(starLeft + hintDrawable.getIntrinsicWidth() * Global.scalePercent / 100f);
        int starBottom = (int)(starTop + hintDrawable.getIntrinsicHeight() * Global.scalePercent / 100f);
        rect.set(starLeft, starTop, starRight,  starBottom);
            GuideUtils.drawBitmapFitted(canvas, hintDrawable, rect);
            canvas.restore();


    }

    /**
     * Returns 2 if the code's key is in the comma list at preference 271, 1 if it is in the list
     * at 270, else 0. Pinned is checked first, so a key in both lists yields 2.
     */
    private int getLogoStatus(short logoCode) {
        IPreference mPref = PreferenceManager.defaultPreference;
        if (mPref == null) {
            return 0;
        }

        String pinnedLogo = mPref.getString(271, null);
        String[] pinnedStr = null;
        if (pinnedLogo != null && pinnedLogo.length() > 0) {
            pinnedStr = pinnedLogo.split(",");
        }

        if (pinnedStr != null) {
            for (String logo : pinnedStr) {
                if (logo.equals(DraggableManager.getKey(logoCode))) {
                    return 2;
                }
            }
        }

        String hotCandidate = mPref.getString(270, null);
        String[] candidateStr = null;

        if(hotCandidate != null && hotCandidate.length() > 0){
            candidateStr = hotCandidate.split(",");
        }

        if (candidateStr != null){
            for(String logo : candidateStr) {
                if (logo.equals(DraggableManager.getKey(logoCode))) {
                    return 1;
                }
            }
        }

        String candidateLogo = mPref.getString(269, null);
        String[] candidates = null;
        if (candidateLogo != null && candidateLogo.length() > 0) {
            candidates = candidateLogo.split(",");
        }

        if (candidates != null) {
            for (String logo : candidates) {
                if (logo.equals(DraggableManager.getKey(logoCode))) {
                    break;
                }
            }
        }


        return 0;
    }

    /**
     * Same lookup keyed by a raw string, against the lists at preferences 274 (status 2) and 273
     * (status 1).
     */
    public int getLogoStatusForKey(String logoKey) {
        IPreference mPref = PreferenceManager.defaultPreference;
        if (mPref == null) {
            return 0;
        }

        String pinnedLogo = mPref.getString(274, null);
        String[] pinnedStr = null;
        if (pinnedLogo != null && pinnedLogo.length() > 0) {
            pinnedStr = pinnedLogo.split(",");
        }

        if (pinnedStr != null) {
            for (String logo : pinnedStr) {
                if (logo.equals(logoKey)) {
                    return 2;
                }
            }
        }

        String hotCandidate = mPref.getString(273, null);
        String[] candidateStr = null;

        if(hotCandidate != null && hotCandidate.length() > 0){
            candidateStr = hotCandidate.split(",");
        }

        if (candidateStr != null){
            for(String logo : candidateStr) {
                if (logo.equals(logoKey)) {
                    return 1;
                }
            }
        }


        String candidateLogo = mPref.getString(272, null);
        String[] candidates = null;
        if (candidateLogo != null && candidateLogo.length() > 0) {
            candidates = candidateLogo.split(",");
        }

        if (candidates != null) {
            for (String logo : candidates) {
                if (logo.equals(logoKey)) {
                    break;
                }
            }
        }

        return 0;
    }

    /**
     * 从固定和热点候选列表中移除指定logo
     */
    public void removeLogoKey(String logoKey) {
        // Rebuilds each list without the key and strips the trailing comma. For example, "a,b,c"
        // minus "b" becomes "a,c," and then "a,c". If every entry is removed, an empty string is
        // stored.
        IPreference mPref = PreferenceManager.defaultPreference;
        if (mPref == null) {
            return;
        }
        String pinnedLogo = mPref.getString(274, null);
        String[] pinnedStr = null;
        if (pinnedLogo != null && pinnedLogo.length() > 0) {
            pinnedStr = pinnedLogo.split(",");
        }
        StringBuilder builder = new StringBuilder();
        if (pinnedStr != null) {
            for (String logo : pinnedStr) {
                if (!logo.equals(logoKey)) {
                    builder.append(logo);
                    builder.append(",");
                }

            }
        }
        String resultPinned = builder.toString();
        if (resultPinned != null && !resultPinned.equals("")) {
            resultPinned = resultPinned.substring(0,resultPinned.lastIndexOf(","));
        }
        // 更新本地存储
        mPref.setString(274, resultPinned);

        String candidateLogo = mPref.getString(273, null);

        String[] candidates = null;
        if (candidateLogo != null && candidateLogo.length() > 0) {
            candidates = candidateLogo.split(",");
        }

        StringBuilder candidateBuilder = new StringBuilder();
        if (candidates != null) {
            for (String logo : candidates) {
                if (!logo.equals(logoKey)) {
                    candidateBuilder.append(logo);
                    candidateBuilder.append(",");
                }
            }
        }
        String resultCandidate = candidateBuilder.toString();
        if (resultCandidate != null && !resultCandidate.equals("")) {
            resultCandidate = resultCandidate.substring(0,resultCandidate.lastIndexOf(","));
        }
        mPref.setString(273,resultCandidate);

        // Both lists are written first and applied together by this single call.
        mPref.apply();
    }

    /**
     * 点击logo后清除所有logo提示状态
     */
    private void resetLogoPreferences() {
        // Clears the flags and status ints of all four menu items, the operating flags 2815, 2898
        // and 2899, and flag 2711. This stops every source in the chain, apart from a festival
        // reload or smart reply, from qualifying again.
        Global.option.setFlag(2813, false);
        Global.option.setInt(2894, 0);

        Global.option.setFlag(2859, false);
        Global.option.setInt(2896, 0);

        Global.option.setFlag(2782, false);
        Global.option.setInt(2895, 0);

        Global.option.setFlag(2814, false);
        Global.option.setInt(2897, 0);

        Global.option.setFlag(2815, false);
        Global.option.setFlag(2898,false);
        Global.option.setFlag(2899,false);

        Global.option.setFlag(2711, false);
        final IPreference pref = PreferenceManager.defaultPreference;
        if (pref != null) {
            // Nulling lists 269–271 makes getLogoStatus return 0 for every code, ending the pinned
            // and candidate logos.
            pref.setString(269, null);
            pref.setString(270,null);
            pref.setString(271, null);
            pref.apply();
        }
        menuLogoShowing = false;
        hintLogoShowing = false;
        // Recording the current theme makes needsSkinOperatingNotice false for it, so the hint is
        // not raised again for the same theme.
        saveSkinOperatingToken();

    }

    private void saveSkinOperatingToken() {
        // Appends the theme name to the comma list only while the current theme is operating and
        // not yet listed. For example, "blue" plus "red" gives "blue,red".
        boolean needShowOpertaing = OperatingManager.getInstance().isCurrentThemeOperating();
        String token = ThemeArranger.getCurrentThemeName();
        if(needShowOpertaing) {
            String oldToken = PreferenceManager.mmkvPreference.getString("skin_operating_tokens", null);
            if (oldToken == null) {
                PreferenceManager.mmkvPreference.putString("skin_operating_tokens",token).apply();
            } else if (!("," + oldToken + ",").contains("," + token + ",")) {
                StringBuilder builder = new StringBuilder();
                builder.append(oldToken).append(",").append(token);
                PreferenceManager.mmkvPreference.putString("skin_operating_tokens", builder.toString()).apply();

            }

        }
    }

    public boolean isPermissionMenuLogoShown(){

        // Below API 23 there are no runtime permissions, so the menu logo is treated as already
        // shown.
        if (!RomUtil.isSdkAtLeast23()){
            return true;
        }
        return PreferenceManager.mmkvPreference.getBoolean("permission_menu_logo_shown",false);
    }

    public boolean needsPermissionPrompt(){
        return RomUtil.isSdkAtLeast23() &&
                !isPermissionMenuLogoShown() &&
                hasMissingPermissions();
    }
    public boolean hasMissingPermissions(){

        // True if either contacts or coarse location permission is not yet granted.
        return !PermissionUtils.checkSelfPermission("android.permission.READ_CONTACTS") ||
                !PermissionUtils.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");


    }

    interface OnLogoClickListener {
        void onLogoClick();
    }

    public interface OnLogoAnimUpdateListener {
        /**
         * startIntro calls this with x and y 0, scales 1 and the intro swing value as radius.
         */
        void onLogoAnimUpdate(int x, int y,float scaleX, float scaleY,float radius);
    }
}
