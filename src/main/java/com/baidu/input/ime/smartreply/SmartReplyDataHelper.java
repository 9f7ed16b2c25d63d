/*
 * Fetches smart-reply suggestions for the newest chat message by racing a cloud request against a
 * local fallback, and separately picks a cached AI-reply entry that matches current candidates.
 * fetchSmartReplies posts the local fetcher to the main looper with a delay and starts the cloud
 * fetcher; the shared handler and the local fetcher's started flag decide which path delivers.
 * getCloudService reads the cached AI reply data and returns the first entry whose word shares a
 * three-character prefix with one of the first four candidates.
 */
package com.baidu.input.ime.smartreply;

import android.os.Handler;
import android.os.Looper;

import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.cloudinput.manage.ICloudCallback;
import com.baidu.input.ime.searchservice.acs.AcsHandler;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;
import com.baidu.input.whitelist.instance.SmartReplyWLManager;
import com.baidu.ActionLogger;

public class SmartReplyDataHelper {

    public static void fetchSmartReplies(int sessionId, AcsHandler.AcsResult acsResult, final ICloudCallback<SmartReplyResult> callback) {
        ActionLogger.getInstance().logAction(674);
        Handler handler = new Handler(Looper.getMainLooper());
        // The last message of the result is the text to reply to, so the message list must be
        // non-empty.
        String currentMessage = acsResult.getMessages().get(acsResult.getMessages().size() - 1).getContent();

        AbsSRDataFetcher nativeDataFetcher = new NativeSRDataFetcher(sessionId, currentMessage, callback);
        handler.postDelayed(nativeDataFetcher, 1000);// 1s内云端无数据返回，启动native方法，准备本地数据
        CloudSRDataFetcher cloudDataFetcher = new CloudSRDataFetcher(sessionId, acsResult, currentMessage, 0, (target, smartReplyResult) -> {
            // A cloud result that arrives after the local fetcher has started is dropped.
            if (!nativeDataFetcher.isStarted()) {// 判断native线程是否已经开启
                handler.removeCallbacks(nativeDataFetcher);
                if (smartReplyResult == null)// 异常情况兜底
                {
                    // Runs the local fetcher at once on the thread that delivered the cloud
                    // callback, instead of waiting for the delayed post.
                    nativeDataFetcher.run();
                    return;
                }
                if (smartReplyResult.isContentsEmpty()) {// 云端无数据，直接启动native线程
                    nativeDataFetcher.run();
                    return;
                }
                callback.onResult(target, smartReplyResult);
            }
        });
        cloudDataFetcher.run();
    }


    //针对AI建议进行特殊处理
    public static CloudOutputService getCloudService(CoreString[] cores) {
        CloudOutputService service = null;
        if (!SmartReplyWLManager.getInstance().isPackageAllowed(Global.getCurrentPackage())) {
            return null;
        }
        CloudOutputService[] aiReplyData = CloudDataManager.getInstance().getAIReplyData();
        if (cores != null && cores.length > 0 && aiReplyData != null && aiReplyData.length > 0) {
            int coreCount;
            // coreCount <= 3 limits the scan to indices 0 to 3; an earlier candidate beats a later
            // one, and within one candidate the first matching service in array order wins.
            for (coreCount = 0; coreCount < cores.length && coreCount <= 3; coreCount++){
                if (cores[coreCount] != null) {
                    for (CloudOutputService cloudService : aiReplyData) {
                        if (matchesPrefix(cloudService, cores[coreCount].value)) {
                            service = cloudService;
                            return service;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches only entries of type 101 where the word and the candidate value both have at least
     * three characters and the first three are equal; for example, word "hello" and value "help"
     * match on "hel", while value "he" never matches.
     */
    private static boolean matchesPrefix(CloudOutputService service, String value) {
        return value != null && service.type == 101
                && service.word != null && service.word.length() >= 3 && value.length() >= 3
                && service.word.substring(0, 3).equals(value.substring(0, 3));
    }
}
