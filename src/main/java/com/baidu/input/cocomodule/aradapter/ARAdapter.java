/*
 * Maps an AR feature's requests onto the input method's shared state, which it reaches through the
 * static Global fields at call time. Emoji and sticker content comes from two places. One is the
 * emoji package manager's category lists and icons. The other is the recommend draw of the current
 * keymap, which is read only while that keymap is a KeyMapEmoji. View queries pick the keyboard
 * view for index 0 and the candidate view otherwise, and both preview methods swap the popup
 * handler of the one shared keymap popup view. Image classification runs asynchronously and turns
 * the online result into an int code before calling back.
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

import com.baidu.BaseComponent;
import com.baidu.aiboard.ImeUserExperienceActivity;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.emojis.RecommendEmojiManager;
import com.baidu.input.ime.aremotion.ImeARImagePickerDelegate;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.ime.editor.popupdelegate.EmojiPreviewDelegate;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.keymap.emoji.KeyMapEmoji;
import com.baidu.input.ime.keymap.emoji.RecommendEmojiDraw;
import com.baidu.input.imgclssify.classifyclient.ImgClassifyClient;
import com.baidu.input.imgclssify.classifyclient.online.ImgOnlineClassifyCallback;
import com.baidu.input.imgclssify.classifyclient.online.ImgOnlineType;
import com.baidu.input.network.util.NetworkStateListener;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

import java.util.ArrayList;

public class ARAdapter extends BaseComponent implements IARAdapter {
    /**
     * Picker from the latest showImagePicker call; null until the first call and replaced by each
     * later one.
     */
    private ImeARImagePickerDelegate imagePickerDelegate;

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void hideSoft() {
        Global.imeService.hideSoft(true);
    }

    @Override
    public int getRecentCount() {
        // Read from the option store under a fixed key, separate from the key getRecentIndex and
        // setRecentIndex use.
        return Global.option.getValue(0xa20);
    }

    @Override
    public int getRecentIndex() {
        return Global.option.getValue(0xa21);
    }

    @Override
    public void setRecentIndex(int index) {
        // Written with setByte under the same key that getRecentIndex reads back with getValue.
        Global.option.setByte(0xa21, index);
    }

    @Override
    public int getTabItemCount(int tabIdx) {
        // Counts the entries in the category list at tabIdx of the emoji package manager;
        // getRecommendEmojiCount reads the keymap's recommend draw instead.
        return Global.emojiPkgManager.categoryOrder.get(tabIdx).size();
    }

    @Override
    public ArrayList<Bitmap> getFirstTabBitmaps() {
        // The first tab's icons are categoryIcons entry 0; getSecondTabStrings reads categoryOrder
        // entry 1 and getThirdTabBitmaps reads categoryIcons entry 2.
        return Global.emojiPkgManager.categoryIcons.get(0);
    }

    @Override
    public int getRecommendEmojiCount(int tabIdx) {
        // Stays 0 when the keyboard is not showing an emoji keymap or that keymap has no recommend
        // draw, so callers see both cases as an empty tab.
        int size = 0;
        KeyMap keyMap = Global.imeService.softKeyboardView.keymap;
        if (keyMap instanceof KeyMapEmoji) {
            RecommendEmojiDraw recommendDraw = ((KeyMapEmoji)keyMap).getRecommendDraw();
            if (null != recommendDraw) {
                size = recommendDraw.getTabCount(tabIdx);
            }
        }
        return size;
    }

    @Override
    public BitmapDrawable getEmojiPreviewFirstTab(int index) {
        // Stays null when the current keymap is not an emoji keymap.
        BitmapDrawable drawable = null;
        KeyMap keyMap = Global.imeService.softKeyboardView.keymap;
        if (keyMap instanceof KeyMapEmoji) {
            RecommendEmojiDraw recommendDraw = ((KeyMapEmoji)keyMap).getRecommendDraw();
            // Recommend tab 0 supplies thumbnails here to match the first tab; getEmojiText reads
            // tab 1 and getEmojiIcon reads tab 2.
            ArrayList<RecommendEmojiManager.ReCommendEmojiTab> tabs = recommendDraw.getTabs(0);
            RecommendEmojiManager.ReCommendEmojiTab emoji = tabs.get(index);
            drawable = emoji.thumbDrawable;
        }
        return drawable;
    }

    @Override
    public ArrayList<String> getSecondTabStrings() {
        return Global.emojiPkgManager.categoryOrder.get(1);
    }

    @Override
    public String queryText(String text, int type) {
        // The interface names the second argument count; it is forwarded here as the type argument
        // of getTietuText.
        return Global.emojiPkgManager.getTietuText(text, type);
    }

    @Override
    public String getEmojiText(int index) {
        // Stays null outside an emoji keymap; inside one, a second-tab entry gives its category
        // string, not a drawable.
        String text = null;
        KeyMap keyMap = Global.imeService.softKeyboardView.keymap;
        if (keyMap instanceof KeyMapEmoji) {
            RecommendEmojiDraw recommendDraw = ((KeyMapEmoji)keyMap).getRecommendDraw();
            ArrayList<RecommendEmojiManager.ReCommendEmojiTab> tabs = recommendDraw.getTabs(1);
            RecommendEmojiManager.ReCommendEmojiTab emoji = tabs.get(index);
            text = emoji.category;
        }
        return text;
    }

    @Override
    public ArrayList<Bitmap> getThirdTabBitmaps() {
        return Global.emojiPkgManager.categoryIcons.get(2);
    }

    @Override
    public BitmapDrawable getEmojiIcon(int index) {
        // Same lookup as getEmojiPreviewFirstTab, but on recommend tab 2, which pairs with
        // getThirdTabBitmaps.
        BitmapDrawable drawable = null;
        KeyMap keyMap = Global.imeService.softKeyboardView.keymap;
        if (keyMap instanceof KeyMapEmoji) {
            RecommendEmojiDraw recommendDraw = ((KeyMapEmoji)keyMap).getRecommendDraw();
            ArrayList<RecommendEmojiManager.ReCommendEmojiTab> tabs = recommendDraw.getTabs(2);
            RecommendEmojiManager.ReCommendEmojiTab emoji = tabs.get(index);
            drawable = emoji.thumbDrawable;
        }
        return drawable;
    }

    @Override
    public void requestNetworkState(final IARNetworkStateReceiver receiver) {
        // A null receiver is passed on as a null listener. Otherwise the receiver is wrapped,
        // because IARNetworkStateReceiver does not extend NetworkStateListener, and the wrapper
        // forwards both connect and disconnect events.
        if (null == receiver)
            NetworkStateReceiver.requestNetworkState(null);
        else
            NetworkStateReceiver.requestNetworkState(new NetworkStateListener() {
                @Override
                public void onNetworkConnected() {
                    receiver.onNetworkConnected();
                }

                @Override
                public void onNetworkDisconnected() {
                    receiver.onNetworkDisconnected();
                }
            });
    }

    @Override
    public void startUserExperience(Context context, IARFlowDialogListener listener) {
        // Launches a target through IntentManager, then sets the static callback on
        // ImeUserExperienceActivity, replacing any callback set there earlier.
        IntentManager.startTarget(context, (byte) 37, "41");
        ImeUserExperienceActivity.callback = new ImeUserExperienceActivity.ResultCallback() {
            @Override
            public void onResult(byte result) {

            }

            @Override
            public void onError(byte result) {

            }
        };
    }

    @Override
    public boolean isSupportedPreview() {
        // Returns false in every case, whether or not showDrawablePreview and showVideoPreview
        // succeed.
        return false;

    }

    @Override
    public Context wrapContext(Context context) {
        return Global.identityContext(context);
    }

    @Override
    public View getSoftView(int index) {
        View softWindow = null;
        // Index 0 gives the keyboard container and 1 gives the candidate container; any other
        // index falls through and returns null.
        switch (index) {
            case 0:
                softWindow = Global.imeService.softKeyboardView.getContainer();
                break;
            case 1:
                softWindow = Global.imeService.candidateView.getContainer();
                break;
        }
        return softWindow;
    }

    @Override
    public boolean isSoftViewDetached(int index) {
        // Unlike getSoftView, any nonzero index means the candidate view here. A view counts as
        // detached when the field is null or has no window token, which is how Android reports a
        // view that is not attached to a window.
        if (index == 0) {
            if (Global.imeService.softKeyboardView == null || Global.imeService.softKeyboardView.getWindowToken() == null)
                return true;
        } else {
            if (Global.imeService.candidateView == null || Global.imeService.candidateView.getWindowToken() == null)
                return true;
        }
        return false;
    }

    @Override
    public boolean isSoftViewShown(int index) {
        // Index 0 checks the keyboard view and every other index the candidate view; isShown is
        // true only when the view and all its ancestors are visible.
        return (index == 0)
                ? Global.imeService.softKeyboardView.isShown()
                : Global.imeService.candidateView.isShown();
    }

    @Override
    public boolean hasSoftWindow() {
        // Checks only that the keyboard view exists, not that it is attached; isSoftViewDetached
        // covers that.
        return Global.imeService.softKeyboardView != null;
    }

    @Override
    public IBinder getSoftWindowToken() {
        // Null while the keyboard view is not attached to a window.
        return Global.imeService.softKeyboardView.getWindowToken();
    }

    @Override
    public void dismissPopup() {
        Global.keymapPopupView.dismiss();
    }

    @Override
    public void showAlertDialog(InputAlertDialog dialog) {
        AcgfontUtils.showDialog(dialog);
    }

    @Override
    public boolean showDrawablePreview(Drawable drawable, Rect rect, View offsetView) {
        EmojiPreviewDelegate delegate = new EmojiPreviewDelegate(Global.keymapPopupView, rect, false);
        // The second argument is false for a BitmapDrawable and true for every other drawable
        // type.
        if (drawable instanceof BitmapDrawable) {
            delegate.setPreviewDrawable(drawable, false);
        } else {
            delegate.setPreviewDrawable(drawable, true);
        }
        boolean isShow = false;
        // Returns false and shows nothing when no popup view exists. Otherwise the current popup
        // is dismissed first, so the new delegate replaces the old handler before show is called.
        if (Global.keymapPopupView != null) {
            Global.keymapPopupView.dismiss();
            Global.keymapPopupView.setPopupHandler(delegate);
            Global.keymapPopupView.show(offsetView);
            isShow = true;
        }
        return isShow;
    }

    @Override
    public boolean showVideoPreview(String path, Rect rect, View offsetView) {
        EmojiPreviewDelegate delegate = new EmojiPreviewDelegate(Global.keymapPopupView, rect, true);
        delegate.setVideoPath(path);
        boolean isShow = false;
        if (Global.keymapPopupView != null) {
            Global.keymapPopupView.dismiss();
            // The video path also moves the popup view to a hardware layer before showing it, a
            // step the drawable preview skips.
            Global.keymapPopupView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            Global.keymapPopupView.setPopupHandler(delegate);
            Global.keymapPopupView.show(offsetView);
            isShow = true;
        }
        return isShow;
    }

    @Override
    public PopupWindow showImagePicker(View contentView, int[] imageSize, final IPickImageCallBack callBack) {
        // Each call makes a new delegate that passes the chosen path to callBack.setImagePath and
        // becomes the picker that updateImagePicker refreshes.
        ImeARImagePickerDelegate pickerDelegate = new ImeARImagePickerDelegate();
        pickerDelegate.setCallback(callBack::setImagePath);
        imagePickerDelegate = pickerDelegate;
        return pickerDelegate.showAt(contentView, imageSize);
    }

    @Override
    public void updateImagePicker() {
        // Does nothing until showImagePicker has been called at least once.
        if (null != imagePickerDelegate) {
            imagePickerDelegate.update();
        }
    }

    @Override
    public int getImeState() {
        // The value is the keymap top Y position reported by Global.
        return Global.getKeymapTopY();
    }

    @Override
    public void startWakeUpVoice() {
        // Starts the wake-up mode only when no AI command voice mode is active, while
        // startAbsenceVoice starts its mode without that check.
        if (!Global.imeService.isAiCommandVoiceMode()) {
            Global.imeService.startAIVoiceMode(Global.imeService.getAiWakeUpVoiceMode());
        }
    }

    @Override
    public void startAbsenceVoice() {
        Global.imeService.startAIVoiceMode(Global.imeService.getAiAbsenceVoiceMode());
    }

    @Override
    public void classifyImageUrl(String image, final ImgClassifyCallback callback) {
        // Builds a new classifier client on each call and enqueues an online request; the outcome
        // arrives through the callback, as a failure message or a mapped category code.
        new ImgClassifyClient(Global.getAppContext()).onLineClsCall(image).enqueue(new ImgOnlineClassifyCallback() {
            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }

            @Override
            public void onSuccess(ImgOnlineType result) {
                callback.onCategory(toCategoryCode(result));
            }
        });
    }

    @Override
    public void classifyBitmap(Bitmap bitmap, final ImgClassifyCallback callback) {
        // Same flow as classifyImageUrl, except the classifier call takes the bitmap in place of
        // an image string.
        new ImgClassifyClient(Global.getAppContext()).onLineClsCall(bitmap).enqueue(new ImgOnlineClassifyCallback() {
            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }

            @Override
            public void onSuccess(ImgOnlineType result) {
                int code = toCategoryCode(result);
                callback.onCategory(code);
            }
        });
    }

    @Override
    public void openBrowser(Context context, String url) {
        // Only the URL changes between calls; builder argument 1, Global.appName as the name and
        // the hidden share entry are the same every time.
        IntentManager.startBrowse(context, new BrowseParam.Builder(1)
                .setUrl(url)
                .setName(Global.appName)
                .setHiddenShareEntry(true)
                .build());
    }

    @Override
    public String getCuid() {
        return Global.getCuid();
    }

    // 0 = unknown, 2 = baby, 3 = cat, 4 = dog
    private int toCategoryCode(ImgOnlineType type) {
        // Types without a case keep the starting value 0, so a new enum value needs its own case
        // here to get a distinct code.
        int code = 0;
        switch (type) {
            case BABY:
                code = 2;
                break;
            case CAT:
                code = 3;
                break;
            case DOG:
                code = 4;
                break;
        }
        return code;
    }

    // 0 = available, 1 = not logged in, 2 = float mode, 3 = flag 70 set, 4 = voice unavailable
    @Override
    public int getAssistantState(boolean isVoiceAvailable) {
        // Checks run in a fixed order and the first one that matches sets the state. A logged-out
        // user in float mode therefore gets 1, not 2, and voice availability counts only after
        // every other check has passed.
        int state = 0;
        if (!AccountManagerFactory.getManager().isLogin()) {
            state = 1;
        } else if (Global.isFloatMode()) {
            state = 2;
        } else if (Global.option.getFlag(70)) {
            state = 3;
        } else if (!isVoiceAvailable){
            state = 4;
        }
        return state;
    }
}
