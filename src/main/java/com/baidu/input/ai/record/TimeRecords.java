/*
 * Shows a debug overlay of timestamped voice-performance entries in the candidate container and
 * can save its text to a file. Every logging method first reads the debug_instruction_performance
 * preference, and when it is off, it detaches the overlay and returns. startTimeLog and
 * appendTimeLog put a new entry on top, creating and attaching the shared static TextView when
 * none is attached. endTimeLog adds the milliseconds elapsed since the last startTimeLog, but it
 * only updates a view that already exists. reset saves the text, detaches the view and drops it,
 * so the next session starts empty.
 */
package com.baidu.input.ai.record;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.DensityUtils2;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.view.container.IViewContainer;
import com.baidu.input.view.container.ViewContainer;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class TimeRecords {

    /**
     * The one overlay shared by all methods. It stays referenced even while detached, so its text
     * is carried forward until reset clears the reference.
     */
    private static TextView recordView;

    /**
     * Set by startTimeLog and zeroed by reset; endTimeLog subtracts it from markTime.
     */
    private static long startTime;
    private static long markTime;

    public static void appendTimeLog(String log) {
        if (!PreferenceManager.mmkvPreference.getBoolean("debug_instruction_performance", false)) {
            if (recordView != null) {
                if (recordView.getParent() != null) {
                    ((ViewGroup) recordView.getParent()).removeView(recordView);//每次需要删除
                }
            }
            return;
        }
        String hint = log + "\t" + formatTime(System.currentTimeMillis());
        // Strips the six-newline padding from the old text before the new entry is prefixed, so
        // only one padding block ever leads the text and the newest entry sits on top. For
        // example, padding+"A \nB" gives oldLog " \nA \nB", and the new text becomes
        // padding+hint+" \nA \nB".
        String oldLog = recordView == null ? null : " \n" + recordView.getText().toString().replaceAll("\n\n\n\n\n\n", "");
        if (recordView != null && recordView.getParent() != null) {
            recordView.setText("\n\n\n\n\n\n" + hint + oldLog);
        } else {
            // With no attached view, a 1dp placeholder is added through the container so that its
            // real parent ViewGroup can be read back and the overlay added to it directly. If
            // anything throws, the trace is printed and a view that was already built stays
            // unattached with its text, so the next call tries attaching again.
            try {
                ViewGroup scrollView = null;
                TextView parentView = new TextView(Global.getContext());
                //先添加一个占位view，再把记录view加到它的父容器中
                RelativeLayout.LayoutParams placeholderParams = new RelativeLayout.LayoutParams((int) DensityUtils2.dipToPx(1.0F), (int) DensityUtils2.dipToPx(1.0F));
                IViewContainer viewGroup = ViewContainer.getViewContainer("KEY_CAND");

                viewGroup.addView(parentView, placeholderParams);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ((int) DensityUtils2.dipToPx(350.0F)));//固定高度方便滚动浏览
                recordView = new TextView(Global.getContext());
                recordView.setLayoutParams(params);
                // oldLog is null only when no view existed before, so a first overlay starts with
                // just the hint.
                recordView.setText(oldLog == null ? hint : "\n\n\n\n\n\n" + hint + oldLog);
                recordView.setTextColor(Color.parseColor("#FF3D46EF"));
                recordView.setVerticalScrollBarEnabled(true);
                recordView.setMaxLines(999);
                recordView.setMovementMethod(ScrollingMovementMethod.getInstance());//可滚动
                scrollView = (ViewGroup) parentView.getParent();
                scrollView.addView(recordView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void startTimeLog(String log) {
        if (!PreferenceManager.mmkvPreference.getBoolean("debug_instruction_performance", false)) {
            if (recordView != null) {
                if (recordView.getParent() != null) {
                    ((ViewGroup) recordView.getParent()).removeView(recordView);//每次需要删除
                }
            }
            return;
        }
        startTime = System.currentTimeMillis();
        String hint = log + "\t" + formatTime(startTime);
        String oldLog = recordView == null ? null : " \n" + recordView.getText().toString().replaceAll("\n\n\n\n\n\n", "");
        if (recordView != null && recordView.getParent() != null) {
            recordView.setText("\n\n\n\n\n\n" + hint + oldLog);
        } else {
            try {
                ViewGroup scrollView = null;
                TextView parentView = new TextView(Global.getContext());
                //先添加一个占位view，再把记录view加到它的父容器中
                RelativeLayout.LayoutParams placeholderParams = new RelativeLayout.LayoutParams((int) DensityUtils2.dipToPx(1.0F), (int) DensityUtils2.dipToPx(1.0F));
                IViewContainer viewGroup = ViewContainer.getViewContainer("KEY_CAND");

                viewGroup.addView(parentView, placeholderParams);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ((int) DensityUtils2.dipToPx(350.0F)));//固定高度方便滚动浏览
                recordView = new TextView(Global.getContext());
                recordView.setLayoutParams(params);
                recordView.setText(oldLog == null ? hint : "\n\n\n\n\n\n" + hint + oldLog);
                recordView.setTextColor(Color.parseColor("#FF3D46EF"));
                recordView.setVerticalScrollBarEnabled(true);
                recordView.setMaxLines(999);
                recordView.setMovementMethod(ScrollingMovementMethod.getInstance());//可滚动
                scrollView = (ViewGroup) parentView.getParent();
                scrollView.addView(recordView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void endTimeLog(String log) {
        if (!PreferenceManager.mmkvPreference.getBoolean("debug_instruction_performance", false)) {
            if (recordView != null) {
                if (recordView.getParent() != null) {
                    ((ViewGroup) recordView.getParent()).removeView(recordView);//每次需要删除
                }
            }
            return;
        }
        markTime = System.currentTimeMillis();
        String hint = log + "\t" + formatTime(markTime);
        // Without an existing overlay nothing is shown, because this method never creates one.
        if (recordView != null) {
            String hintLog = recordView.getText().toString().replaceAll("\n\n\n\n\n\n","");
            // The elapsed figure is markTime minus the last startTimeLog value, so a start at 1000
            // ms and a mark at 1850 ms writes 850ms. The elapsed line and the hint go above the
            // old log, and no padding is added in front.
            hintLog =" \n此刻距离语音开始耗时时间" + (markTime - startTime) + "ms" + "\n" + hint + "\n" + hintLog + "\n";
            recordView.setText(hintLog);
        }
    }

    /**
     * Ends a session: the entries are saved and the overlay is dropped, so the next log starts a
     * fresh one.
     */
    public static void reset() {
        saveRecords();
        if (recordView != null && recordView.getParent() != null) {
            ((ViewGroup) recordView.getParent()).removeView(recordView);
        }
        // With the reference cleared, the next start or append builds a new view whose oldLog is
        // null.
        recordView = null;
        startTime = 0;
    }

    public static void saveRecords() {
        if (recordView != null&&!TextUtils.isEmpty(recordView.getText().toString())) {
            // The file name is appended straight to recordDir with no separator added, and it is
            // stamped with the current milliseconds.
            FileUtils.writeString(recordView.getText().toString(),
                    new File(FilesManager.recordDir+"TimeRecord" + System.currentTimeMillis() + ".txt"));
        }
    }

    public static String formatTime(long time) {
        // Formats only the seconds and milliseconds within the minute, so a clock reading of
        // 10:15:07.042 gives "07:042". A new formatter is built on each call.
        return new SimpleDateFormat("ss:SSS").format(new Date(time));
    }

}
