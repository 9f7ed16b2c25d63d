/*
 * A keymap is rendered by copying the panel, key arrays and other parameters out of a KeymapLoader
 * on create, resetting key events and animations on show, and repainting on every draw. Each draw
 * first lets a subclass fill a shared KeymapRenderParams through prepareRender. It then paints the
 * background, the strategy's key layer, the foreground and the overlay, walks keys from
 * lastKeyIndex down to 1 for per-key drawing, and finishes with drawTop. Keys with regions switch
 * between themselves and a subkey picked by their code, and the anim flag records which one is
 * active. When hasFlagSet is true, keys are drawn through KeymapLoader's static drawKey instead of
 * their own.
 */
package com.baidu.input.ime.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Pair;

import com.baidu.CustomKeyHandler;
import com.baidu.input.ime.params.CandParam;
import com.baidu.input.ime.params.HintParam;
import com.baidu.input.ime.params.IIniParent;
import com.baidu.input.ime.params.InputParam;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.ListParam;
import com.baidu.input.ime.params.MoreParam;
import com.baidu.input.ime.params.PanelParam;
import com.baidu.input.ime.params.SearchEditParam;
import com.baidu.input.ime.params.anim.AnimManagerFactory;
import com.baidu.input.ime.params.util.KeymapInsectInfo;
import com.baidu.input.ime.render.developer.DevHotSpot;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class KeymapRender extends AbsKeyboardRenderLifecycle<Object>
        implements IIniParent, IKeyMapRenderProcedure
{
    /**
     * keymap类型
     */
    public byte keymapType;

    /** Keymap版本 */
    public int version;

    /** keymap上的列表, 一般是候选 */
    public ListParam list;

    /** keymap上的候选条 */
    public CandParam cand;

    /** keymap上可能还有InputParam */
    public InputParam input;

    /** keymap上可能还有HintParam */
    protected HintParam hint;

    /** key数组 */
    public KeyParam[] keys;

    /** keymap上的子按键 */
    public KeyParam[] subKeys;

    /** keymap上显示弹出框 */
    public MoreParam more;

    /** keymap上的搜索编辑框 */
    public SearchEditParam searchEdit;

    /**
     * Needed for any drawing: drawKeys returns early without it. Its keyCount sets lastKeyIndex,
     * and its subKeyCount bounds the subkey codes accepted while drawing.
     */
    public PanelParam panel;

    /**
     * Scratch rectangle passed to every key draw call and overwritten by drawKeyWithInsect; it is
     * created in bindLoader.
     */
    protected Rect tempRect;
    /**
     * Filled by subclasses in prepareRender and cleared at the start of each draw and on hide.
     */
    private final KeymapRenderParams renderParams = new KeymapRenderParams();
    /**
     * Highest key index the draw loops visit. The loops read keys[lastKeyIndex] down to keys[1],
     * so keys must be longer than this value.
     */
    protected short lastKeyIndex;

    private boolean shifted;
    private KeymapLoader keymapLoader;
    /**
     * Set to a RealTimeRenderStrategy in bindLoader; its isCacheable answer decides whether
     * drawKeyWithInsect does anything.
     */
    protected IKeymapRenderStrategy strategy;

    @Override
    protected void onCreate(Object data)
    {
        // 子类需要遵守这个约定, 传进来的数据是这个类型, 否则crash
        bindLoader((KeymapLoader) data);
    }

    /**
     * Copies the loader's parts into fields that the rest of this class and subclasses read. A
     * null loader is reported and leaves the earlier field values untouched, but strategy,
     * tempRect and the shift flag are still reset below.
     */
    protected void bindLoader(KeymapLoader data)
    {
        keymapLoader = data;
        // 在这一层断言不允许为null
        if (keymapLoader == null) {
                CustomKeyHandler.handleCustomCode(3841, Arrays.toString(Thread.currentThread().
                        getStackTrace()));
        } else {
            // 赋值动作, 处理从keymapLoader到keymapRender的数据转移工作
            // 这里, 使用KeymapLoader作为构造器参数, 但是用Keymap(Render)中的属性来进行后续操作
            keymapType = keymapLoader.getSkinId();
            panel = keymapLoader.panel;
            // A missing panel is reported with the input and candidate for context, but binding
            // continues; drawKeys then paints nothing because it needs a panel.
            if (panel == null) {
                    CustomKeyHandler.handleCustomCode(3842, "input: " + keymapLoader.input +
                            " cand: " + keymapLoader.candidate);
            }
            version = keymapLoader.version;
            list = keymapLoader.list;
            input = keymapLoader.input;
            hint = keymapLoader.hint;
            // For keymap type 33 no candidate is taken, so cand stays null and attachRender skips
            // it.
            if (keymapType == 33) {
                cand = null;
            } else {
                cand = keymapLoader.candidate;
            }
            keys = keymapLoader.keys;
            subKeys = keymapLoader.subKeys;
            more = keymapLoader.more;
            searchEdit = keymapLoader.searchEdit;

            // Without a panel lastKeyIndex is 0, so both key loops run zero times.
            if (panel == null) {
                lastKeyIndex = 0;
            } else {
                lastKeyIndex = panel.keyCount;
            }
            // Binding comes after every field is copied, so attachRender sees the new panel, cand
            // and key arrays.
            if (isAutoBind()) {
                attachRender(this);
            }
        }

        // The strategy is rebuilt on every create using the keymap type just read. With a null
        // loader, keymapType keeps its previous value.
        strategy = new RealTimeRenderStrategy(keymapType, this);
        tempRect = new Rect();
        setShifted(false);
    }

    @Override
    protected void onShow()
    {
        // The strategy gets the loader first, because RealTimeRenderStrategy.draw does nothing
        // without it. Offsets, key events, animations, loader keys and state copying are then set
        // up in that order.
        strategy.init(keymapLoader);
        if (keymapLoader != null) {
            keymapLoader.resizeOffsets();
        }
        resetKeys();

        initAnimations();

        prepareLoader();

        initEvent();
    }

    @Override
    protected void onHide()
    {
        // Releasing the strategy drops its loader, so no key layer is painted until the next
        // onShow calls init again.
        renderParams.reset();
        strategy.release();
    }

    @Override
    protected void onDestroy()
    {
        // Parents are detached before the fields are nulled, because attachRender reads panel,
        // cand, keys and subKeys and would skip them once they are null.
        attachRender(null);
        panel = null;
        list = null;
        cand = null;
        input = null;
        hint = null;
        keys = null;
    }

    /**
     * 这个方法是方便用于复写并返回false, 禁止自动绑定到panel, cand, keys这些程序的变量上, 用于扩展
     *
     * @return true if auto bind, or false if not
     */
    public boolean isAutoBind()
    {
        return true;
    }

    public boolean isShifted()
    {
        return shifted;
    }

    protected void setShifted(boolean shifted)
    {
        this.shifted = shifted;
    }

    @Override
    public boolean isActive()
    {
        // True only between initialize and destroy while setVisible(true) is in effect.
        return isInitialized() && isVisible();
    }

    @Override
    public boolean hasFlagSet()
    {
        // Also picks the drawing path: when true, keys go through KeymapLoader.drawKey and
        // initEvent skips its setup. It reads static theme fields of KeymapLoader, so the result
        // can change without this object changing.
        return null != keymapLoader && keymapLoader.shouldDrawPressed(
                KeymapLoader.themeType, KeymapLoader.themeLoader);
    }

    private void attachRender(KeymapRender render)
    {
        // Passing this sets the parent of panel, cand and every non-null key and subkey; passing
        // null clears them.
        if (panel != null) {
            panel.setParent(render);
        }
        if (cand != null) {
            cand.setParent(render);
        }
        if (keys != null) {
            for (KeyParam k : keys) {
                if (k != null) {
                    k.setParent(render);
                }
            }
        }
        if (subKeys != null) {
            for (KeyParam k : subKeys) {
                if (k != null) {
                    k.setParent(render);
                }
            }
        }
    }

    /**
     * 重置Keys状态
     */
    private void resetKeys()
    {
        // All subkeys are turned off first, so only the ones chosen in the key loop below end up
        // active.
        if (subKeys != null && subKeys.length > 0) {
            for (KeyParam k : subKeys) {
                if (k != null) {
                    k.updateFacadeState(0);
                    k.setEventsActive(false);
                }
            }
        }
        if (keys != null && keys.length > 0) {
            for (KeyParam k : keys) {
                if (k != null) {
                    k.setEventsActive(true);
                    k.updateFacadeState(0);
                    // A key with a primary region and a nonzero code hands its events to that
                    // subkey. For example, code 2 with five subkeys turns the key off and
                    // subKeys[2] on. A code at or past subKeys.length leaves both off.
                    if ((k.hasPrimaryRegion) && (subKeys != null)) {
                        short subCode = k.getCodeOrFallback();
                        if (subCode != 0) {
                            k.setEventsActive(false);
                            if (subCode < subKeys.length && subKeys[subCode] != null) {
                                subKeys[subCode].setEventsActive(true);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Protected so subclasses can change how the loader prepares its keys; it runs late in onShow,
     * after key state has been reset.
     */
    protected void prepareLoader()
    {
        if (keymapLoader != null) {
            keymapLoader.initKeys();
        }
    }

    /**
     * 重置动画
     */
    private void initAnimations()
    {
        // Nothing is reset when the root style has no animation. Otherwise all animation managers
        // are disabled first, and key animations are reset only if the manager for this keymap
        // type exists: the overlay manager for type 33, the default manager otherwise.
        if (KeymapLoader.rootCss.hasAnim) {
            AnimManagerFactory.setAllEnabled(false);
            if ((keymapType == 33 ?
                    AnimManagerFactory.getOverlayManager() : AnimManagerFactory.getDefaultManager())
                    != null) {
                if (keys != null && keys.length > 0) {
                    for (KeyParam k : keys) {
                        if (k != null) {
                            k.resetAnims();
                        }
                    }
                }
                if (subKeys != null && subKeys.length > 0) {
                    for (KeyParam k : subKeys) {
                        if (k != null) {
                            k.resetAnims();
                        }
                    }
                }
            }
        }
    }

    private void initEvent()
    {

        // With the flag set, keys are drawn through KeymapLoader.drawKey, so no animation setup or
        // state copying is done here.
        if (hasFlagSet()) {
            return;
        }

        if (keys != null) {
            for (KeyParam k : keys) {
                if (k == null) {
                    continue;
                }
                k.initAnims(hasFlagSet());
                int[] valueCodes = k.getCodeValues();
                if (valueCodes != null) {
                    for (int code : valueCodes) {
                        // Each code value is a subkey index. Codes past subKeys are skipped, and
                        // each matching subkey copies this key's state.
                        if (subKeys != null && code < subKeys.length) {
                            KeyParam sub = subKeys[code];
                            if (sub != null) {
                                sub.copyStateFrom(k);
                            }
                        }
                    }
                }
            }
        }
        if (subKeys != null) {
            for (KeyParam k : subKeys) {
                if (k == null) {
                    continue;
                }
                k.initAnims(hasFlagSet());
            }
        }

        // Animation targets are created only after all keys and subkeys have had their animations
        // initialized.
        if (panel != null) {
            panel.createAnimTargets();
        }
    }

    @Override
    protected final void onDraw(Canvas canvas, Rect rect)
    {
        // 调用外部方法, 准备数据
        renderParams.reset();
        // renderParams was cleared just before, so values from the last frame do not carry over
        // when prepareRender sets only some of them.
        prepareRender(renderParams);

        // 绘制按键
        drawKeys(canvas, renderParams.getPaint(), renderParams.textOffset, rect);
    }

    /**
     * 准备render, 提供一些实际渲染用的数据
     */
    protected abstract void prepareRender(KeymapRenderParams renderParams);

    /**
     * @param clipBounds 绘制区域
     */
    private void drawKeys(Canvas canvas, Paint paint, int textOffset, Rect clipBounds)
    {

        if (panel != null) {

            // Alignment and opacity are reset on the paint before any drawing, so each frame
            // starts from the same paint state.
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAlpha(0xFF);

            // 绘制键盘整体背景
            drawBackground(canvas, paint, textOffset, clipBounds);

            // Only the strategy's key layer is shifted by textOffset. The canvas is restored right
            // after, so background, foreground, overlay and the per-key loop use unshifted
            // coordinates and receive textOffset as an argument instead.
            if (textOffset != 0) {
                canvas.save();
                canvas.translate(textOffset, 0);
            }

            // 绘制所有key
            strategy.draw(canvas, paint);
            if (textOffset != 0) {
                canvas.restore();
            }

            // 绘制前景, 子类扩展
            drawForeground(canvas, paint, textOffset, clipBounds);

            // 绘制覆盖层, 子类扩展
            drawOverlay(canvas, paint, textOffset, clipBounds);

            final boolean hasFlag = hasFlagSet();
            // Deferred insect keys are drawn only when there is no text offset.
            if (textOffset == 0) {
                // 绘制透明insect的底层
                drawDeferredKeys(canvas, paint, hasFlag);
            }
            {
                int index;

                // Keys are drawn from the highest index down to 1, so lower indexes land on top;
                // index 0 is never visited.
                for (index = lastKeyIndex; index > 0; index--) {
                    final KeyParam key = keys[index];
                    if (key == null || !shouldDrawKey(index, key, textOffset)) {
                        continue;
                    }

                    KeyParam subKey = null;

                    if (key.hasRegions()) {
                        short subCode = key.getCodeOrFallback();
                        // The subkey chosen by the code is used only when the code is between 1
                        // and panel.subKeyCount, and it first takes the key's state.
                        if (subCode > 0 && subCode <= panel.subKeyCount) {
                            subKey = subKeys[subCode];
                            if (subKey != null) {
                                subKey.copyStateFrom(key);
                            }
                        }

                        // When the active code differs from the stored anim flag, the previous
                        // target's animations are reset and events move to the new target.
                        if (subCode != key.getAnimFlag()) {
                            updateKeyState(key, subCode);
                        }
                    }
                    // type is -1 unless keyTypes is set and the key's textValueId falls in one of
                    // the ranges getKeyType maps.
                    byte type = renderParams.getKeyType(key.textValueId);
                    // Enabled state is recomputed only on frames where prepareRender asked for a
                    // forced refresh.
                    if (renderParams.forceRefresh) {
                        updateDisabledState(key, subKey);
                    }
                    // 钩子函数, 其他keymap扩展实现
                    onDrawKey(canvas, paint, textOffset, index, key, subKey);

                    // Special keys skip the type and region branches and are drawn at offset 0
                    // through drawKey.
                    if (isSpecialKey(index)) {
                        // 特殊key直接绘制
                        if (subKey != null) {
                            drawKey(subKey, canvas, paint, hasFlag);
                        } else {
                            drawKey(key, canvas, paint, hasFlag);
                        }
                    } else if (key.hasRegions()) {
                        if (hasFlag) {
                            if (subKey != null) {
                                // On the flag path the subkey is tried first; if drawing it
                                // returns false, the parent key is drawn with 4 as the type
                                // argument.
                                if (!KeymapLoader.drawKey(canvas, paint, false,
                                        textOffset, tempRect, false, subKey, 0, 0)) {
                                    KeymapLoader.drawKey(canvas, paint, false,
                                            textOffset, tempRect, false, key, 4, 0);
                                }
                            } else {
                                KeymapLoader.drawKey(canvas, paint, false,
                                        textOffset, tempRect, false, key, 0, 0);
                            }
                        } else if (subKey != null) {
                            // Press animations start only on the non-flag path, on whichever of
                            // subkey or key is active.
                            subKey.tryStartPressAnim();
                            subKey.drawKey(canvas, paint, textOffset, tempRect, false);
                        } else {
                            key.tryStartPressAnim();
                            key.drawKey(canvas, paint, textOffset, tempRect, false);
                        }
                    } else if (type >= 0) {
                        // The flag path passes the key type and padding from renderParams straight
                        // to the loader; the other path draws styles with them first.
                        if (hasFlag) {
                            KeymapLoader.drawKey(canvas, paint, false,
                                    textOffset, tempRect, false, key, type, renderParams.padding);
                        } else {
                            key.drawStyles(canvas, paint, tempRect, textOffset, type, renderParams.padding);
                            // After the style pass, the key itself is drawn only at zero offset,
                            // outside the left and right slots, and when it is ready to draw.
                            if (textOffset == 0 &&
                                    index != renderParams.leftIndex &&
                                    index != renderParams.rightIndex &&
                                    !key.hasRegions() &&
                                    key.isReadyToDraw()) {
                                key.drawKey(canvas, paint, textOffset, tempRect, false);
                            }
                        }
                    } else {
                        // Keys with no regions and no type are drawn as themselves, through the
                        // loader when the flag is set.
                        if (hasFlag) {
                            KeymapLoader.drawKey(canvas, paint, false,
                                    textOffset, tempRect, false, key, 0, 0);
                        } else {
                            key.drawKey(canvas, paint, textOffset, tempRect, false);
                        }
                    }

                    // 钩子函数, 其他keymap扩展实现
                    afterDrawKey(canvas, paint, textOffset, index, key, subKey);
                    DevHotSpot.getInstance().drawKey(canvas, key);
                }
            }

            // 绘制顶层, 子类扩展
            drawTop(canvas, paint, textOffset, clipBounds);
        }
    }

    /**
     * 校验key是否应该被绘制
     */
    private boolean shouldDrawKey(int keyIndex, KeyParam key, int textOffset)
    {
        // A key is drawn if any one test passes. The textOffset check applies only to
        // isReadyToDraw, because && is evaluated before ||. For example, a ready key at offset 8
        // with no regions, no type and not special is skipped unless isKeyHidden returns true.
        return key.hasRegions()
                || renderParams.getKeyType(key.textValueId) >= 0
                || isSpecialKey(keyIndex)
                || textOffset == 0 && key.isReadyToDraw()
                || isKeyHidden(keyIndex, key);
    }

    /**
     * 扩展用, 默认返回false
     */
    public boolean isKeyHidden(int keyIndex, KeyParam key)
    {
        // 空方法, 扩展用
        return false;
    }

    /**
     * Also called from drawKeyWithInsect with offset 0 and the key's rectangle as clip bounds, so
     * overrides must cope with a partial area.
     */
    public void drawBackground(Canvas canvas, Paint paint, int textOffset, Rect clipBounds)
    {
        // 空方法, 扩展用
    }

    public void drawForeground(Canvas canvas, Paint paint, int textOffset, Rect clipBounds)
    {
        // 空方法, 扩展用
    }

    public void drawOverlay(Canvas canvas, Paint paint, int textOffset, Rect clipBounds)
    {
        // 空方法, 扩展用
    }

    public void drawTop(Canvas canvas, Paint paint, int textOffset, Rect clipBounds)
    {
        // 空方法, 扩展用
    }

    /**
     * Called before each key in the main loop, and in drawKeyWithInsect with the deferred key's
     * index and key and a null secondary key.
     */
    public void onDrawKey(Canvas canvas, Paint paint, int textOffset, int keyIndex,
                          KeyParam primaryKey, KeyParam secondaryKey)
    {
        // 空方法, 扩展用
    }

    public void afterDrawKey(Canvas canvas, Paint paint, int textOffset, int keyIndex,
                             KeyParam primaryKey, KeyParam secondaryKey)
    {
        // 空方法, 扩展用
    }

    /**
     * Acts only when either key has textValueId 983047. The key shown (the subkey if present, else
     * the primary) decides: if it has that id both keys are disabled, otherwise both are enabled.
     * Example: a 983047 primary with a subkey of another id enables both, while a plain primary
     * with a 983047 subkey disables both.
     */
    private void updateDisabledState(KeyParam primaryKey, KeyParam secondaryKey)
    {
        boolean updateState = false;
        if (primaryKey.textValueId == 983047) {
            updateState = true;
        } else if (secondaryKey != null &&
                secondaryKey.textValueId == 983047) {
            updateState = true;
        }

        if (updateState) {
            final KeyParam key = (secondaryKey != null) ? secondaryKey : primaryKey;
            if (key.textValueId == 983047) {
                primaryKey.setEnabled(false);
                if (secondaryKey != null) {
                    secondaryKey.setEnabled(false);
                }
            } else {
                primaryKey.setEnabled(true);
                if (secondaryKey != null) {
                    secondaryKey.setEnabled(true);
                }
            }
        }
    }

    /**
     * 绘制需要连同insect一起处理的key
     */
    private void drawDeferredKeys(Canvas canvas, Paint paint, boolean flag)
    {
        // Covers keys without regions from lastKeyIndex down to 1: special keys only when they
        // have an alpha image, other keys when they are ready to draw.
        for (int index = lastKeyIndex; index > 0; index--) {
            KeyParam k = keys[index];
            if ((k != null) && !k.hasRegions()) {
                if (isSpecialKey(index)) {
                    if (k.hasAlphaImage(true)) {
                        drawKeyWithInsect(k, canvas, paint, index, flag);
                    }
                } else if (k.isReadyToDraw()) {
                    drawKeyWithInsect(k, canvas, paint, index, flag);
                }
            }
        }
    }

    private void drawKeyWithInsect(KeyParam key, Canvas canvas, Paint paint,
                                   int index, boolean flag)
    {
        // Non-cacheable strategies skip this, so with the RealTimeRenderStrategy set in bindLoader
        // nothing is drawn here.
        if (!strategy.isCacheable() || keymapLoader == null) {
            return;
        }
        // Clipping to the key rectangle and redrawing background, panel and foreground there
        // paints fresh layers under the listed keys. save and restore keep the clip from affecting
        // later draws.
        canvas.save();
        canvas.clipRect(key.drawRect);
        drawBackground(canvas, paint, 0, key.drawRect);
        keymapLoader.drawPanel(canvas, paint, 0, 0);
        drawForeground(canvas, paint, 0, key.drawRect);

        KeymapInsectInfo insectInfo = keymapLoader.insectInfo;
        ArrayList<Pair<Byte, Byte>> pairs = insectInfo == null ? null : insectInfo.pairs;
        if (pairs != null) {
            for (Pair<Byte, Byte> pair : pairs) {
                // Only pairs whose first byte equals this key index apply. The second byte indexes
                // the key to redraw, and only keys not ready to draw are redrawn.
                if (pair.first != index) {
                    continue;
                }
                KeyParam tempKey = keys[pair.second];
                if (tempKey != null && !tempKey.isReadyToDraw()) {
                    tempRect.set(tempKey.drawRect);
                    onDrawKey(canvas, paint, 0, index, key, null);
                    if (flag) {
                        KeymapLoader.drawKey(canvas, paint, false, 0,
                                tempRect, false, tempKey, 0, 0);
                    } else {
                        tempKey.drawKey(canvas, paint, 0, tempRect, false);
                    }
                    afterDrawKey(canvas, paint, 0, index, key, null);
                }
            }
        }
        canvas.restore();
    }

    /**
     * Flag 0 means the key itself was active, and 1 to subKeyCount means that subkey was. The
     * previous one has its animations reset and its events turned off.
     */
    private void updateKeyState(KeyParam key, int subCode)
    {
        // Example: with flag 0 and new code 2, the key's animations are reset, its events turned
        // off, 2 is stored and subKeys[2] is turned on. An old flag above subKeyCount leaves no
        // previous target to turn off.
        int oldAnimFlag = key.getAnimFlag();
        KeyParam subKey = null;
        if (oldAnimFlag == 0) {
            key.resetAnims();
            subKey = key;
        } else if (oldAnimFlag > 0 && oldAnimFlag <= panel.subKeyCount) {
            subKey = subKeys[oldAnimFlag];
            if (subKey != null) {
                subKey.resetAnims();
            }
        }
        key.setAnimFlag(subCode);
        if (subKey != null) {
            subKey.setEventsActive(false);
        }
        if (subCode == 0) {
            key.setEventsActive(true);
        } else if (subCode > 0 && subCode <= panel.subKeyCount && subKeys[subCode] != null) {
            subKeys[subCode].setEventsActive(true);
        }
    }

    /**
     * textOffset is not taken: both paths draw at offset 0, and the flag path passes true as the
     * third argument, unlike the per-key loop.
     */
    protected void drawKey(KeyParam key, Canvas canvas, Paint paint, boolean flag)
    {
        if (flag) {
            KeymapLoader.drawKey(canvas, paint, true, 0, tempRect, false, key, 0, 0);
        } else {
            key.drawKey(canvas, paint, 0, tempRect, false);
        }
    }

    /**
     * Bounds-checked lookup used by isSpecialKey and RealTimeRenderStrategy; an out-of-range index
     * gives null.
     */
    KeyParam getKey(int index)
    {
        return (keys == null || index < 0 || index >= keys.length) ? null : keys[index];
    }

    boolean isSpecialKey(int index)
    {
        // Special means the index matches leftIndex or rightIndex while enabled, excluding keys
        // whose textValueId is 983093 or 983095. After reset both indexes are 0, so if
        // prepareRender sets neither, only index 0 can match.
        boolean result = false;
        if (renderParams.enabled) {
            result = (index == renderParams.leftIndex || index == renderParams.rightIndex);
            if (result) {
                KeyParam key = getKey(index);
                if (key != null && (key.textValueId == 983093
                        || key.textValueId == 983095)) {
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * One instance per KeymapRender. Setters return this so prepareRender can chain them, and the
     * readers are private so only the outer class uses the values.
     */
    public static class KeymapRenderParams
    {
        private boolean forceRefresh;
        private int textOffset;
        private byte keyTypes[];
        private short leftIndex, rightIndex;
        private boolean enabled = true;
        private int padding;
        private Paint paint;
        private Paint defaultPaint;

        /**
         * enabled and defaultPaint are not cleared, so setEnabled(false) lasts across frames until
         * it is set back.
         */
        private void reset()
        {
            leftIndex = 0;
            rightIndex = 0;
            forceRefresh = false;
            keyTypes = null;
            textOffset = 0;
            paint = null;
            padding = 0;
        }

        public KeymapRenderParams setLeftIndex(short leftIndex)
        {
            this.leftIndex = leftIndex;
            return this;
        }

        public KeymapRenderParams setRightIndex(short rightIndex)
        {
            this.rightIndex = rightIndex;
            return this;
        }

        public KeymapRenderParams setForceRefresh(boolean forceRefresh)
        {
            this.forceRefresh = forceRefresh;
            return this;
        }

        public KeymapRenderParams setKeyTypes(byte[] keyTypes)
        {
            this.keyTypes = keyTypes;
            return this;
        }

        public KeymapRenderParams setTextOffset(int textOffset)
        {
            this.textOffset = textOffset;
            return this;
        }

        public KeymapRenderParams setPadding(int padding)
        {
            this.padding = padding;
            return this;
        }

        public KeymapRenderParams setEnabled(boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }

        public KeymapRenderParams setPaint(Paint paint)
        {
            this.paint = paint;
            return this;
        }

        /**
         * Returns -1 without keyTypes or for ids outside the handled ranges. Id 39 reads slot 26,
         * and ids 97 to 122 read slot id minus 97; for example, id 99 reads keyTypes[2]. An id
         * whose slot lies past the array end gives 0.
         */
        private byte getKeyType(int textValueId)
        {
            if (keyTypes != null) {
                if (textValueId == 39) {
                    return (keyTypes.length > 26) ? keyTypes[26] : 0;
                } else if (textValueId >= 97 && textValueId <= 122) {
                    return (keyTypes.length > textValueId - 97) ? keyTypes[textValueId - 97] : 0;
                }
            }
            return -1;
        }

        private Paint getPaint()
        {
            // Falls back to one lazily created Paint that is kept across frames, because reset
            // clears only paint.
            if (paint != null) {
                return paint;
            } else {
                if (defaultPaint == null) {
                    defaultPaint = new Paint();
                }
                return defaultPaint;
            }
        }
    }

}
