/*
 * Declares what an AR feature needs from the input method: emoji tab content, soft view and window
 * queries, popup previews, an image picker, voice modes, image classification and assistant
 * availability. Tabs are addressed by position, with separate calls for first, second and third
 * tab content, while soft views are chosen by an index argument. Asynchronous results come back
 * through the callback interfaces passed in, not through return values.
 */
package com.baidu.input.cocomodule.aradapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.input.ime.editor.InputAlertDialog;

import java.util.ArrayList;

public interface IARAdapter {
    boolean isAvailable();

    void hideSoft();

    int getRecentCount();

    int getRecentIndex();

    void setRecentIndex(int index);

    int getTabItemCount(int index);

    ArrayList<Bitmap> getFirstTabBitmaps();

    int getRecommendEmojiCount(int tabIndex);

    BitmapDrawable getEmojiPreviewFirstTab(int index);

    ArrayList<String> getSecondTabStrings();

    /**
     * ARAdapter forwards the second argument to the emoji package manager as a type value.
     */
    String queryText(String word, int count);

    String getEmojiText(int index);

    ArrayList<Bitmap> getThirdTabBitmaps();

    BitmapDrawable getEmojiIcon(int index);

    void requestNetworkState(IARNetworkStateReceiver receiver);

    void startUserExperience(Context context, IARFlowDialogListener listener);

    Context wrapContext(Context context);

    boolean isSupportedPreview();

    View getSoftView(int index);

    boolean isSoftViewDetached(int index);

    boolean isSoftViewShown(int index);

    boolean hasSoftWindow();

    IBinder getSoftWindowToken();

    void dismissPopup();

    void showAlertDialog(InputAlertDialog dialog);

    boolean showDrawablePreview(Drawable drawable, Rect rect, View offsetView);

    boolean showVideoPreview(String videoPath, Rect rect, View offsetView);

    PopupWindow showImagePicker(View contentView, int[] imageSize, IPickImageCallBack callBack);

    void updateImagePicker();

    int getImeState();

    void openBrowser(Context context, String url);

    /**
     * Returns a code where ARAdapter uses 0 for available and 1 to 4 for the first blocking
     * condition it finds.
     */
    int getAssistantState(boolean isVoiceAvailable);

    void startWakeUpVoice();

    void startAbsenceVoice();

    void classifyImageUrl(String image,ImgClassifyCallback callback);

    void classifyBitmap(Bitmap bitmap,ImgClassifyCallback callback);

    String getCuid();
}
