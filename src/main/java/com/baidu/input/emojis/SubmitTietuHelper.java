/*
 * Puts a chosen sticker into the current editor, either by committing text or by handing its file
 * to a share flow. submit picks the path. With the search service on, it commits the submit info's
 * value. Otherwise resolveContent chooses a route from the editor app's type code and the submit
 * info's mType. Routes that share instead of commit return null, so commitText commits nothing and
 * leaves the listener to those routes or their share callback. A caller-supplied getter provides
 * the submit info, file path, description and stat tag.
 */
package com.baidu.input.emojis;

import android.content.Context;

import com.baidu.AutoSendController;
import com.baidu.EmojiStatRecorder;
import com.baidu.StatisticsManager2;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.emojis.beans.SubmitInfo;
import com.baidu.input.emojis.beans.TietuInfo;
import com.baidu.input.emojis.view.EmojiShareDelegate;
import com.baidu.input.ime.searchservice.acs.AcsHandler;
import com.baidu.input.layout.share.qq.QQSdkManager;
import com.baidu.input.pub.Global;
import com.baidu.input.switchguide.AcsSendEmojiGuideDialog;

import java.io.File;

/**
 * Helper class for submitting tietu (sticker) content.
 *
 */
public class SubmitTietuHelper {
    
    private Context mContext;
    private EmojiCommitContent pendingCommit = null;
    /**
     * Supplies every per-sticker value this helper reads, so the routing logic never looks inside
     * TietuInfo except for the empty-key fallback entry.
     */
    private final TietuInfoGetter infoGetter;
    private OnSubmitListener submitListener;
    
    public interface TietuInfoGetter {
        SubmitInfo getSubmitInfo(TietuInfo info);
        String getFilePath(TietuInfo info);
        String getDescription(TietuInfo info);
        String getStatTag();
    }
    
    /**
     * Called after a sticker is committed as non-null text, or after a share route has handed it
     * off.
     */
    public interface OnSubmitListener {
        void onSubmitDone();
    }
    
    public SubmitTietuHelper(Context context, TietuInfoGetter getter, OnSubmitListener listener) {
        mContext = context;
        infoGetter = getter;
        submitListener = listener;
    }
    
    
    /**
     * Do the submit operation 
     * @param info TietuInfo
     */
    public void submit(TietuInfo info){
        // A null info does nothing, not even the usage count.
        if (info != null) {
            if(Global.imeService.isSearchServiceOn()){
                SubmitInfo submit = infoGetter.getSubmitInfo(info);
                // A missing submit info commits an empty string, which still counts and still
                // notifies the listener.
                commitText(submit != null ? submit.mValue : "");
            } else {
                prepareTietu(info);
                String resolvedContent = resolveContent(info);
                commitText(resolvedContent);
            }
        }
    }
    
    public void commitText(String text){
        // The usage counter is bumped on every call, including the null returned by share routes
        // and guide interruptions.
        Global.option.addCount((short) 322);
        // Null means the content was shared or dropped, so nothing reaches the editor and the
        // listener is not called here.
        if(text != null) {
            Global.imeService.inputEventHandler.commitText(text);
            if(submitListener != null) submitListener.onSubmitDone();
        }
    }

    private void prepareTietu(TietuInfo info){
        infoGetter.getFilePath(info);
    }

    /**
     * Returns the text to commit directly, "" when there is no submit info,
     * or null when the content was shared instead (the share is then recorded).
     */
    private String resolveContent(TietuInfo info){
        SubmitInfo submitInfo = infoGetter.getSubmitInfo(info);
        if (submitInfo == null) return "";

        String content = null;
        // Without a current app, aimType is -1 and the default share path is taken.
        int aimType = Global.getEditorPackageName() != null ? Global.appTypeDetector.getAppType(Global.getEditorPackageName()) : -1;
        // mType 0 carries text in mValue, while 1 and 2 use the file path. Unlisted mType values
        // fall to a break and yield null.
        switch (aimType) {
            case 5:
                // When showAcsGuide returns true, the break leaves content null, so nothing is
                // committed, but the stat record below still runs.
                if (showAcsGuide()) break;
                switch (submitInfo.mType) {
                    case 0: return submitInfo.mValue;
                    case 1: return infoGetter.getFilePath(info);
                    // Shares the file with its description and notifies the listener right away,
                    // without waiting for any share result.
                    case 2: shareWithDescription(infoGetter.getFilePath(info), infoGetter.getDescription(info));
                        if(submitListener != null) submitListener.onSubmitDone();
                        break;
                }
                break;
            case 2:
            case 32:
            case 93:
            case 94:
                if (showAcsGuide()) break;
                switch (submitInfo.mType) {
                    case 1:
                    case 2:
                        // If the QQ version is unsupported, the entry stored under the
                        // empty-string key is used only when its mType is 0. Otherwise null is
                        // returned.
                        if (QQSdkManager.isQqVersionSupported()) {
                            Sharer sharer = Sharer.getInstance(mContext);
                            String filePath = infoGetter.getFilePath(info);
                            sharer.shareFile(3, filePath, null);
                            if(submitListener != null) submitListener.onSubmitDone();
                        } else {
                            SubmitInfo defaultInfo = info.submitInfo.get("");
                            if (defaultInfo != null && defaultInfo.mType == 0) {
                                return defaultInfo.mValue;
                            }
                        }
                        break;
                    case 0:
                        return submitInfo.mValue;

                }
                break;
            default:
                ShareParam shareParam = new ShareParam();
                String filePath = infoGetter.getFilePath(info);
                // Replaces the first dot followed by exactly three word characters and a word
                // boundary. For example, "/s/a.png" becomes "/s/a.gif". "/s/a.jpeg" has no such
                // match, so gifPath equals filePath, and the existing file is then shared as share
                // type 5.
                String gifPath = filePath.replaceFirst("\\.(\\w){3}\\b", ".gif");
                if (new File(gifPath).exists()) {
                    shareParam.setShareType(5);
                    shareParam.setFilePath(gifPath);
                } else {
                    shareParam.setShareType(2);
                    shareParam.setImagePath(filePath);
                }
                // With no popup view, no share is shown and the listener is never called, yet null
                // is still returned and the stat recorded.
                if (Global.keymapPopupView != null) {
                    Global.keymapPopupView.dismiss();
                    EmojiShareDelegate shareDelegate = new EmojiShareDelegate(Global.keymapPopupView, shareParam, result -> {
                        if(submitListener != null) submitListener.onSubmitDone();
                    });
                    Global.keymapPopupView.setPopupHandler(shareDelegate);
                    Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getKeymapView());
                }
                break;
        }
        // Reached only by routes that break out, since direct returns skip this record.
        EmojiStatRecorder.appendMessageRecord(1, infoGetter.getStatTag());
        return content;
    }

    private final void shareWithDescription(String uri, String description) {
        ShareParam param = new ShareParam().setPlatform(1).setShareType(5).setFilePath(uri).setDescription(description);
        Sharer sharer = Sharer.getInstance(mContext);
        sharer.share(param);
    }

    private boolean showAcsGuide() {
        AcsHandler handler = AcsHandler.getInstance(Global.imeService);
        // Auto-send starts and an event is logged only when ACS is both available and enabled.
        boolean shouldDirectlySend = handler.isAcsAvailable() && handler.isAcsServiceEnabled();
        if (shouldDirectlySend) {
            AutoSendController.startAutoSend();
            StatisticsManager2.getInstance().recordEvent(50134, Global.getEditorPackageName());
        }
        // The dialog's result alone decides whether the caller abandons its route, whatever
        // shouldDirectlySend was.
        return new AcsSendEmojiGuideDialog(Global.imeService.softKeyboardView.getRootView()).showIfNeeded(false);
    }

}
