/*
 * Chooses between the modified and the original handwriting implementations.
 * useModifiedHandWriting reads global state on every call, and each create method asks it again.
 * Objects made at different times can therefore belong to different modes. isCurrentModeView lets
 * a caller check whether a view it holds still matches the mode in force now.
 */
package com.baidu.input.ime.handwriting;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.handwriting.modified.HandWritingComposeHandler;
import com.baidu.input.ime.handwriting.modified.ModifiedHandWritingController;
import com.baidu.input.ime.handwriting.original.OriginalHandWritingView;
import com.baidu.input.pub.Global;

/**
 * 改版手写与旧版手写的统一加载入口。
 */
public class HandWritingFactory {
    /**
     * 是否使用改版手写
     */
    public static boolean useModifiedHandWriting() {
        // This check comes first, so it wins over the candMode test below.
        if(Global.isSupported()) {
            return true;
        }

        // candMode 3 or 4 forces the original implementation.
        if (3 == Global.imeService.inputStat.candMode ||
            4 == Global.imeService.inputStat.candMode) {
            return false;
        }

        // 只在 API level 21 及以上启用
        if(!Global.isRestrictedMode() && Global.sdkInt >= Build.VERSION_CODES.LOLLIPOP && ImePref.modifiedHandWritingEnabled) {
            return true;
        } else {
            return false;
        }
    }

    public static IHandWritingView createView(Context context) {
        if(useModifiedHandWriting()) {
            return new ModifiedHandWritingController(context);
        } else {
            return new OriginalHandWritingView(context);
        }
    }

    /**
     * 改版手写不需要 HandWritingComposeView
     */
	public static HandWritingComposeView createComposeView(View anchorView) {
	    // Returns null in modified mode, so callers must expect null.
	    if(!useModifiedHandWriting()) {
	        return new HandWritingComposeView(anchorView);
	    } else {
	        return null;
	    }
	}

    /**
     * 改版、旧版手写使用不同的 HandWritingComposeDrawer
     */
    public static IHandWritingComposeDrawer createComposeDrawer(InputEventHandler handler) {
        // Whichever mode applies, a drawer is always returned.
        if(!useModifiedHandWriting()) {
            return new HandWritingComposeDrawer(handler);
        } else {
            return new HandWritingComposeHandler(handler);
        }
    }

   public static boolean isCurrentModeView(IHandWritingView view) {
       if(view != null) {
           final boolean modify = useModifiedHandWriting();
           // A view counts as current only if its class matches the mode in force now; a view of
           // the other class returns false.
           boolean modifyView = modify && (view instanceof ModifiedHandWritingController);
           boolean originalView = !modify && (view instanceof OriginalHandWritingView);

           if(modifyView || originalView) {
               return true;
           } else {
               return false;
           }
       }

       // A null view is never current.
       return false;
    }
}
