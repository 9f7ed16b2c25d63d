/*
 * Builds a decorated copy of the current candidate characters for the candidate bar, with emoji
 * cells and plain characters wrapped in a randomly chosen symbol, then measures, draws and commits
 * it. A delayed handler message rebuilds the word from the candidate state and asks the candidate
 * view to redraw. While message 1 or 2 is queued, getInvertString returns null, so a half-built
 * word is never offered. measureInvertWord has to run after each rebuild and before
 * drawInvertWord, because measure fills the per-cell widths, total width and scale that draw
 * reads. commitInvertWord turns the cells into text and sends it through the input handler. Every
 * static entry point works on the one shared instance.
 */
package com.baidu.input.emojis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.baidu.input.emotion.data.manager.emoji.AbsEmojiPicsManager;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EmojiInvertManager {
    private static EmojiInvertManager instance = new EmojiInvertManager();
    /**
     * Decoration set; buildInvertWord picks one entry at random on each rebuild and places it
     * around the plain characters.
     */
    private String[] symbols = {"\u055e", "\u059f", "\u02d0"};
    private Random random;
    private EmojiInvertWord invertWord;
    private CoreString invertString;
    /**
     * Created without an explicit Looper, so its messages run on the looper of the thread that
     * first loads this class.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            CandState cs = Global.imeService.inputEventHandler.getCandState();

            switch (message.what) {
                case 1:
                    // Code 1 refreshes the candidate counts from the core before the characters
                    // are read; any other code rebuilds from the state as it is.
                    cs.refreshCountFromCore();
                    break;
                default:
                    break;
            }

            // The rebuild runs for every message code, not only for code 1.
            instance.buildInvertWord(cs.getNijigenChars());

            // invertString stays null until some non-empty character array has been built, so no
            // redraw is requested before that.
            if (invertString != null) {
                Global.imeService.candidateView.postInvalidate();
            }
        }
    };

    private EmojiInvertManager() {
        random = new Random();
    }

    /**
     * invertWord is created together with invertString, so it exists whenever getInvertString has
     * returned non-null.
     */
    public static final int measureInvertWord(CoreString str, Paint p, Rect keyRect) {
        return instance.invertWord.measure(p, keyRect);
    }

    public static void drawInvertWord(CoreString str, Rect rect, Paint p, Canvas canvas) {
        instance.invertWord.draw(rect, p, canvas);
    }

    /**
     * 是否启用并清除翻转emoji
     */
    public static boolean clearIfEnabled() {
        if (isEnabled()) {
            instance.clear();
            return true;
        }
        return false;
    }

    public static void sendDelayedMessage(int message) {
        // The 200 ms delay covers codes 1 and 2, and getInvertString reports nothing while either
        // is pending.
        instance.handler.sendEmptyMessageDelayed(message, 200);
    }

    public static void commitInvertWord(CoreString str, InputEventHandler ih) {
        instance.invertWord.send(ih);
    }

    public static CoreString getInvertString() {
        // Returns null while a rebuild is queued, and also when the feature is off, in which case
        // the cached string is dropped too.
        if (instance.handler.hasMessages(2)
                || instance.handler.hasMessages(1)) {
            return null;
        }

        if (!isEnabled()) {
            instance.invertString = null;
            return null;
        } else {
            return instance.invertString;
        }
    }

    private static boolean isEnabled() {
        // Enabled when preference 224 is true (true if unset) and feature flag 9 is not set.
        return PreferenceManager.defaultPreference.getBoolean(224, true)
                && !Global.featureFlags[9];
    }

    public static void clear() {
        // Cancels pending rebuilds and drops the string, but invertWord keeps its cells until the
        // next build.
        instance.handler.removeMessages(1);
        instance.handler.removeMessages(2);
        instance.invertString = null;
    }

    private final void buildInvertWord(char[] chars) {
        // The symbol is drawn before the emptiness check. For null or empty input the method
        // returns and leaves the previous string and cells as they were.
        int index = random.nextInt(symbols.length);
        String s = symbols[index];
        if (chars == null || chars.length <= 0) {
            return;
        }

        if (invertString == null) {
            invertString = new CoreString();
        }
        if (invertWord == null) {
            invertWord = new EmojiInvertWord();
        }
        invertWord.clear();
        // The shared string only carries flag 512 and value "1"; the visible content lives in
        // invertWord's cells.
        invertString.setFlag((short) 512);
        invertString.value = "1";
        CoreString word = null;
        // Tracks whether the next plain character needs a leading symbol, so that neighbours share
        // one symbol. For "ab" with symbol s the cells are [s a s][b s], which gives s a s b s.
        // For "a", emoji, "b" the cells are [s a s][emoji][s b s], because an emoji sets the flag
        // again.
        boolean loseQuota = true;
        for (int i = 0; i < chars.length; i++) {
            word = null;
            char c = chars[i];
            // Private-use characters are looked up as emoji, first through the parser if the
            // pictures manager exists, then through the package manager. If both give null, the
            // character is dropped.
            if (EmojiPkgManager.isPrivateUseChar(c)) {
                if (AbsEmojiPicsManager.getInstance() != null) {
                    word = EmojiCoreStringParser.createFromText("" + c);
                }
                if (word == null && Global.emojiPkgManager != null){
                    word = Global.emojiPkgManager.findCoreString("" + c);
                }
                loseQuota = true;
            } else {
                word = new CoreString();
                word.value = "";
                if (loseQuota) {
                    for (char sc : s.toCharArray()) {
                        word.value += sc;
                    }
                }
                word.value += c;
                for (char sc : s.toCharArray()) {
                    word.value += sc;
                }
                loseQuota = false;
            }
            if (word != null) {
                invertWord.strings.add(word);
            }
        }
    }

    /**
     * Ordered cells of the built word; measure keeps widths at the same length and order as
     * strings, and draw relies on that.
     */
    static class EmojiInvertWord {
        public ArrayList<CoreString> strings = new ArrayList<>();
        public ArrayList<Integer> widths = new ArrayList<>();
        public int totalWidth = 0;
        private float scale;

        private EmojiInvertWord() {}

        public void clear() {
            strings.clear();
            widths.clear();
            totalWidth = 0;
        }

        public final int measure(Paint p, Rect keyRect) {
            Paint.FontMetrics fontMetrics = p.getFontMetrics();
            int frameHeight = EmojiPicsDrawer.getInstance().getFrameHeight();

            // Scales emoji frames to the font's line height. For example, ascent -30 and descent
            // 10 give 40; with a frame height of 80 the scale is 0.5. A frame height of 0 (no
            // frame loaded) falls back to 1.
            scale = (frameHeight != 0
                    ? (fontMetrics.descent - fontMetrics.ascent)
                    / EmojiPicsDrawer.getInstance().getFrameHeight() : 1f);

            widths.clear();
            int width = 0;
            for (CoreString str : strings) {
                int w = 0;
                // Emoji use the scaled frame width and available text is measured with the paint.
                // Any other cell still gets a width of 0, so indices stay aligned with strings.
                if (str.isEmoji()) {
                    w = (int) (EmojiPicsDrawer.getInstance().getFrameWidth() * scale);
                } else if (str.isAvailable()) {
                    w = (int) p.measureText(str.value);
                }
                widths.add(w);
                width += w;
            }

            totalWidth = width;
            return width;
        }

        public void draw(Rect rect, Paint p, Canvas canvas) {
            // Centres the run. For rect 100..300 (width 200) and total 120, x0 = 100 + 40 = 140. A
            // total wider than the rect starts left of rect.left.
            int x0 = rect.left + ((rect.width() - totalWidth) >> 1);
            Rect left2Right = new Rect(rect);

            int i = 0;
            for (CoreString str : strings) {
                left2Right.left = x0;
                left2Right.right = left2Right.left + widths.get(i);
                // Flag 4 picks bitmap drawing, using the scale computed by the last measure.
                if (str.hasFlag((short) 4)) {
                    EmojiPicsDrawer.getInstance().drawScaled(str.index, canvas, p, left2Right, scale);
                } else {    //原有文字绘制
                    CandHandler.drawTextFitted(canvas, str.value, left2Right, p, true);
                }

                x0 += widths.get(i);
                i++;
            }
        }

        public void send(InputEventHandler inputEventHandler) {
            //清除内核数据
            CoreString emptyOre = new CoreString();
            // The three core calls run under one lock on imeCore, so other threads using the core
            // cannot interleave with them.
            synchronized (Global.imeCore) {
                Global.imeCore.getStrWithMode(emptyOre, 0x0000);
                Global.imeCore.PlQueryCmd(0, 1);
                Global.imeCore.PlQueryCmd(0, 3);
            }

            StringBuilder commitStringBuilder = new StringBuilder();
            int count = strings.size();
            for (int i = 0; i < count; i++) {
                CoreString str = strings.get(i);
                if (str.isEmoji()) {
                    // App type 2 or the isMmEdit editor takes emoji name form 3; everything else
                    // takes form 1.
                    if (Global.appTypeDetector.getType() == 2
                            || (Global.imeService != null && Global.imeService.isMmEdit())) {
                        commitStringBuilder.append(
                                AbsEmojiPicsManager.getInstance().getEmojiName(str.index, (byte) 3));
                    } else {
                        commitStringBuilder.append(
                                AbsEmojiPicsManager.getInstance().getEmojiName(str.index, (byte) 1));
                    }
                    // On panel type 8, emoji names are separated by a space, with none after the
                    // last cell.
                    if (AbsEmojiPicsManager.getInstance().getPanelType()
                            == 8 && i != count - 1) {
                        commitStringBuilder.append(" ");
                    }
                } else {
                    commitStringBuilder.append(str.value);
                }
            }

            inputEventHandler.handleEmojiInput(commitStringBuilder.toString());
            inputEventHandler.resetState();
            //只有1个的时候才更新recentId
            if (strings.size() == 1 && strings.get(0).isEmoji()) {
                List<List<Integer>> groups = AbsEmojiPicsManager.getInstance().loadGroups();
                AbsEmojiPicsManager.getInstance().updateRecentIds(groups, strings.get(0).index);
            }
        }
    }
}
