/*
 * Represents one emoji suggestion in the smart-reply bar. fromEmojiKey resolves a key to an index
 * in the emoji picture set, measureWidth caps the slot width at an icon size, draw paints the
 * picture and onClick commits the emoji name to the editor.
 */
package com.baidu.input.ime.smartreply;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.DensityUtils2;
import com.baidu.input.emojis.EmojiPicsDrawer;
import com.baidu.input.emotion.data.manager.emoji.AbsEmojiPicsManager;
import com.baidu.input.pub.Global;

public class SmartReplyEmojiContent extends SmartReplyNormalContent {
    private final static float maxIconSize = DensityUtils2.dpToPx(16f);
    private int mIndex;

    public SmartReplyEmojiContent(String content, String type) {
        super(content, type);
    }

    @Override
    public void onClick() {
        String key = null;
        // Input mode 2, or an edit box reporting isMmEdit, selects name source 3; every other case
        // uses source 1, so the committed text for one index can differ between editors.
        if (Global.inputMode == 2 || (Global.imeService != null && Global.imeService.isMmEdit())) {
            // 按输入模式和编辑框选择emoji的来源类型
            key = AbsEmojiPicsManager.getInstance().getEmojiName(mIndex, (byte) 3);
        } else {
            key = AbsEmojiPicsManager.getInstance().getEmojiName(mIndex, (byte) 1);
        }
        if (Global.imeService.inputEventHandler != null) {
            Global.imeService.inputEventHandler.commitText(key);
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int xOffset, int yOffset, Rect dst, Rect bounds,
                     int leftMargin, int interval) {
        // Insets the slot by leftMargin on both sides before shifting it into canvas coordinates.
        dst.set(bounds);
        dst.left += leftMargin;
        dst.right -= leftMargin;
        dst.offset(xOffset, yOffset);
        EmojiPicsDrawer.getInstance().drawScaled(mIndex, canvas, paint, dst, 1f);
    }

    @Override
    public int measureWidth(Paint paint, int expectWidth) {
        // The cap is 16dp scaled by density over baseScale; with a ratio of 1 and 16dp equal to
        // 48px, an expected width of 60 returns 48, while 40 returns 40.
        float expectIconWidth = Global.getDensity() / Global.baseScale * maxIconSize;
        if (expectWidth >= expectIconWidth) {
            return (int) expectIconWidth;
        }
        return expectWidth;
    }

    static SmartReplyEmojiContent fromEmojiKey(String key) {
        AbsEmojiPicsManager emojiPicsManager = AbsEmojiPicsManager.getInstance();
        int index = emojiPicsManager.getIndex(key);
        // An unknown key gives a negative index and produces null instead of an entry.
        if (index < 0) {
            return null;
        }
        SmartReplyEmojiContent emojiContent = new SmartReplyEmojiContent(key, "normal");
        emojiContent.mIndex = index;
        return emojiContent;
    }
}
